/*
 * Shows the radios saved in the Collection table. loadData reads the stored ids newest first,
 * joins them into one comma list, and fetches the radios with CommonRequest.getRadiosByIds,
 * replacing mRadios when the answer arrives. The inner adapter binds each row and its heart
 * toggle, checking the table for every row it draws. A tap deletes or inserts that id, and a
 * delete also drops the row from the same list the fragment hands to the player.
 */
package cn.evvetia.blc.radio.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.evvetia.blc.radio.MainPlayerActivity;
import cn.evvetia.blc.radio.R;
import cn.evvetia.blc.radio.SelectRadioPageActivity;
import cn.evvetia.blc.radio.db.DataBaseManager;
import cn.evvetia.blc.radio.db.RadioSource;
import cn.evvetia.blc.radio.viewholder.ViewHolder;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioListById;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

public class FragmentPage2 extends Fragment {
    private ListView listView;
    private RadioListAdapter myRadioAdapter;
    /**
     * The adapter is given this same list object, so removals made in the adapter also change what
     * a row tap sends to the player.
     */
    private List<Radio> mRadios = new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.radio_exhibition_layout,null);

        listView = view.findViewById(R.id.listview_id);
        myRadioAdapter=new RadioListAdapter(mRadios,getActivity());
        listView.setAdapter(myRadioAdapter);


        // Runs on every view creation, so coming back to this tab rereads the table.
        loadData();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FragmentPage2.this.getActivity(), MainPlayerActivity.class);
                intent.putExtra("ss", (Serializable)mRadios);
                intent.putExtra("id", position);
                startActivity(intent);
            }
        });

        return  view;
    }


    private void loadData(){

        DataBaseManager dataBaseManager  =  new DataBaseManager(getActivity());
        List<RadioSource> sources = dataBaseManager.queryTable("Collection");

        // With no saved ids, no request is made and the list keeps its rows. This also keeps the
        // substring below from getting an end of -1.
        if(sources.isEmpty()){
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();

        for(int i = 0;i<sources.size();++i){
            stringBuilder.append(sources.get(i).getRadio_id());
            stringBuilder.append(",");
        }

        String result = stringBuilder.toString();

        // Drops the trailing comma: ids 12 and 34 give "12,34," and then "12,34".
        String ids  = result.substring(0,result.length()-1);

        Map<String, String> params = new HashMap<>();
        params.put("ids",ids);
        CommonRequest.getRadiosByIds(params,new IDataCallBack<RadioListById>() {

            @Override
            public void onError(int code, String message) {
                Log.v("SSSS", message);
            }

            @Override
            public void onSuccess(RadioListById radioListById) {
                if(radioListById!=null){
                    if(radioListById.getRadios()!=null){
                        // Clearing and refilling keeps the list reference the adapter holds.
                        mRadios.clear();
                        mRadios.addAll(radioListById.getRadios());
                        myRadioAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((SelectRadioPageActivity)getActivity()).setLastIndex(1);
    }


    /**
     * Binds one row per radio in the list it is given, and lets each row add or remove its radio
     * in the Collection table.
     */
    private  class  RadioListAdapter extends BaseAdapter{

        private List<Radio> mData;
        private Context mContext;

        public RadioListAdapter(List<Radio> data,Context context){
            mData = data;
            mContext = context;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return  mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, since rows have no stable key of their own.
            return  i;
        }

        @Override
        public View getView(int delPosition, View convertView, ViewGroup parent) {
            ViewHolder holder ;
            // A new row view is inflated only when none is recycled; the holder saves the view
            // lookups in its tag for later binds.
            if(convertView==null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.track_content,parent,false);
                holder = new ViewHolder();
                holder.content = (ViewGroup)convertView;
                holder.title = (TextView) convertView.findViewById(R.id.trackname);
                holder.intro = (TextView) convertView.findViewById(R.id.intro);
                holder.cover = (ImageView) convertView.findViewById(R.id.imageview);
                holder.islike = convertView.findViewById(R.id.imageViewLove);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            final Radio radio = mData.get(delPosition);
            holder.title.setText(radio.getRadioName());
            holder.intro.setText(radio.getProgramName());
            // xUtils loads the small cover from its URL into the image view.
            x.image().bind(holder.cover,radio.getCoverUrlSmall());

            // The data id, turned into a string, is the key that the Collection table stores in
            // radio_id.
            final  long dataId = radio.getDataId();
            holder.islike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DataBaseManager dataBaseManager = new DataBaseManager(mContext);
                    RadioSource record = new RadioSource(""+dataId);

                    // The table is checked at tap time, so the toggle follows the stored state
                    // rather than the view's selected flag.
                    if(dataBaseManager.hasRecord("Collection",record)){
                        dataBaseManager.deleteFromTable("Collection",record);
                        view.setSelected(false);
                        view.setContentDescription("已取消收藏");
                        // delPosition is the position the row had when bound. Removing it from
                        // mData, which is mRadios, and notifying rebinds the remaining rows with
                        // their new positions.
                        mData.remove(delPosition);
                        notifyDataSetChanged();
                    }else {
                        // insertRecord checks again for the id before adding it.
                        dataBaseManager.insertRecord("Collection",record);
                        view.setSelected(true);
                        view.setContentDescription("已收藏");
                    }
                }
            });


            // Each bind runs one query, so a recycled view never keeps the saved state of the
            // radio it showed before.
            DataBaseManager dataBaseManager = new DataBaseManager(mContext);
            RadioSource radioSource = new RadioSource(""+dataId);
            boolean saved = dataBaseManager.hasRecord("Collection",radioSource);
            if(saved){
                holder.islike.setContentDescription("已收藏");
            }else {
                holder.islike.setContentDescription("未收藏");
            }
            holder.islike.setSelected(saved);

            return convertView;
        }

    }
}
