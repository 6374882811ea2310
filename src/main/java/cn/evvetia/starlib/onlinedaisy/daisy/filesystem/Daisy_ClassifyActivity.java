/*
 * Shows a list of directories read from the asset daisyDir.xml and lets the user pick one.
 * onCreate parses the asset into maps, holding each entry's name under dir and its address under
 * url. It hands these maps to DirlistAdapter and attaches listClickListener. Picking a row stores
 * its url in the static select_url, where other code can read it, and then finishes the activity.
 */
package cn.evvetia.starlib.onlinedaisy.daisy.filesystem;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.evvetia.starlib.onlinedaisy.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Daisy_ClassifyActivity extends Activity {

    public static final String dir_path = "com.fmui.dir";
    public static final String dir_url = "com.fmui.url";
    public static final String xmlPath = "favoriate.xml";
    private static final String DirFile = "daisyDir.xml";
    private List<Map<String, Object>> pItem;
    /**
     * Static, so the chosen url outlives this activity. It stays null until a row is clicked and
     * keeps the last choice afterwards.
     */
    public static String select_url = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.list_item);
        ListView dirShow = findViewById(R.id.listview);
        List<Map<String, Object>> dirlist = null;
        try {
            // If reading or parsing fails, the error is only printed and dirlist stays null.
            dirlist = getListDirFromXML();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        dirShow.setAdapter(new DirlistAdapter(dirlist));
        dirShow.setSelection(0);
        dirShow.setVisibility(View.VISIBLE);
        dirShow.setOnItemClickListener(new listClickListener());

		
	}
	
	@Override
	public void onDestroy() {
		finish();
		super.onDestroy();
	}
	//ListView适配器
	private class DirlistAdapter extends BaseAdapter {
        List<Map<String, Object>> myData = null;

        /**
         * The rows are the maps built by getListDirFromXML, and each row shows the value stored
         * under dir.
         */
        DirlistAdapter( List<Map<String, Object>> data) {
            myData = data;
        }

        @Override
        public int getCount() {
            return myData.size();
        }

        @Override
        public Object getItem( int position) {
            return myData.get( position);
        }

        @Override
        public long getItemId( int position) {
            return 0;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent) {
            if (myData == null) {
                return null;
            }
            Rect bounds = new Rect();
            View view;
            TextView text;

            // Reuses a recycled row view when the list offers one, and inflates list_style only
            // otherwise.
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.list_style, parent, false);
            } else {
                view = convertView;
            }

            text = view.findViewById(R.id.label);
            // Calling toString on the dir value requires every entry to have had a name attribute.
            text.setText(myData.get( position).get("dir").toString());
            return view;
        }
    }
    //生成dicts
    public List<Map<String, Object>> getListDirFromXML() throws IOException,XmlPullParserException {
        List<Map<String, Object>> listDicts = new ArrayList<Map<String, Object>>();
        XmlPullParser parser = Xml.newPullParser();
        InputStream xmlInput = getResources().getAssets().open(DirFile);
        parser.setInput(xmlInput, "utf-8");
        // The parser walks event by event from the initial START_DOCUMENT up to END_DOCUMENT. Only
        // start tags named DirI, in any letter case, produce an entry, and entries keep document
        // order.
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            // A fresh map is made on each event, but it is kept only when a DirI tag is found.
            Map<String, Object> map = new HashMap<String, Object>();
            switch (event) {
                case XmlPullParser.START_TAG:
                    // For example, a DirI tag with name="Local" and Url="x" becomes {dir=Local,
                    // url=x}. A missing attribute is stored as null.
                    if (parser.getName().equalsIgnoreCase("DirI")) {
                        String name = parser.getAttributeValue(null, "name");
                        String url = parser.getAttributeValue(null, "Url");
                        map.put("dir", name);
                        map.put("url", url);
                        listDicts.add(map);
                    }
                // START_TAG falls through into this case, which only breaks; no other event needs
                // handling.
                case XmlPullParser.END_TAG:

                    break;
            }
            event = parser.next();
       }
        // The asset stream is closed once the whole document has been read.
        xmlInput.close();        
        return listDicts;
    }
    //添加事件监听
    public class listClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition returns the map from DirlistAdapter.getItem, so the cast
                // holds.
                Map<String,Object> map =(Map<String,Object>) parent.getItemAtPosition(position);
                String container_url = map.get("dir").toString();
                // The url is stored before finish, so the selection is in place by the time the
                // activity closes.
                select_url = map.get("url").toString();
                if(container_url.equals("\u9366\u3127\u568eDaisy")){
                }else if(container_url.equals("\u93c8\ue100\u6e74Diasy")){
                }else if(container_url.equals("Daisy\u93c0\u60f0\u68cc")){
                }
                finish();
        }
    } 

}
