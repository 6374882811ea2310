/*
 * Shows one of three ebook lists, picked by the tab label given to newInstance: online categories
 * fetched as JSON on a worker thread, H5 books read from an XML asset, or the files in a local
 * folder. onCreate must read the label before onCreateView, which picks a builder by it. Each
 * builder sets EBookMode and points the shared listview at its own adapter. The online list
 * arrives later through mHandler, while the H5 and local lists are filled at once. Clicks first
 * send users who are not logged in to the login screen, then open a folder, a reader or a sublist.
 * updateList and DoLocalListClick browse a separate tree under EBook_Utils.EBOOK_PATH through
 * pathStack and the shared EBook_Utils lists.
 */
package cn.evvetia.starlib.MainUI.Fragment.ebook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.evvetia.starlib.MainUI.HomeActivity;
import cn.evvetia.starlib.MainUI.Recommand.BrailleTouchActivity;
import cn.evvetia.starlib.onlinereader.EBookReaderActivity;
import cn.evvetia.starlib.onlinereader.EBook_DeCompressUtil;
import cn.evvetia.starlib.onlinereader.EBook_ExecFileClass;
import cn.evvetia.starlib.onlinereader.EBook_ExecJsonClass;
import cn.evvetia.starlib.onlinereader.EBook_TrackCategoryAdapter;
import cn.evvetia.starlib.onlinereader.EBook_Utils;
import cn.evvetia.starlib.onlinereader.EBook_onlineDirActivity;
import cn.evvetia.starlib.person.loginActivity;
import cn.evvetia.starlib.radiowork.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link onlinePageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class onlinePageFragment extends Fragment {
    /**
     * Shared by all three modes; each mode sets its own adapter and click listener on it. It is
     * looked up again in each new view, so a view made again gets the rows.
     */
    ListView listview = null;

    /**
     * Created once per fragment instance in exec_h5_list and kept when the view is built again.
     */
    private parseH5BookList m_xmlParse = null;
    h5OnlineBookAdapter BookH5ListAdapter =null;

    /**
     * Bundle key for the mode label; newInstance writes it and onCreate reads it.
     */
    private static final String ARG_MODE_LABEL = "param1";


    /**
     * Stays null when the fragment has no arguments, and onCreateView calls equals on it.
     */
    private String mModeLabel;
    /**
     * A Message.what code, not a mode, even though it shares the value 0 with EBOOK_ONLINE.
     */
    private final static int LIST_UI_UPDATE = 0;
    private final static int EBOOK_ONLINE = 0;
    private final static int EBOOK_H5 = 1;
    private final static int EBOOK_LOCAL = 2;
    /**
     * Online-mode state. exec_online_list creates the helpers lazily, and the worker thread in
     * online_initGUI writes infArray.
     */
    EBook_ExecJsonClass jsonClass = null;
    JSONArray infArray = null;
    online_list_Adapter listAdapter = null;
    EBook_ExecFileClass fileClass = null;
    EBook_TrackCategoryAdapter categoryAdapter = null;
    /**
     * Folder names below EBOOK_PATH, outermost first, joined with "/" to form the current
     * directory for updateList and DoLocalListClick.
     */
    private ArrayList<String> pathStack = null;
    /**
     * Each exec_* builder sets this, and listClickListener reads it to choose its branch, so it
     * follows the most recently built view.
     */
    public int EBookMode =EBOOK_ONLINE;
    /**
     * Replaced by a folder's full path when a folder row is clicked, so a view built later lists
     * that folder rather than this starting one.
     */
    public String CurLocalPath= Environment.getExternalStorageDirectory().getPath() + "/starlibReader/";

    public local_list_Adapter local_adapter = null;
    /**
     * Local rows with keys BookPath, BookName and BookType ("file" or "dir"). The click handler
     * indexes this list by row position, so its order must match the adapter's.
     */
    List<Map<String, Object>> localList = new ArrayList<Map<String, Object>>();

    private TextView textView;

    public onlinePageFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param modeLabel the tab label that picks the mode.
     * @return A new instance of fragment onlinePageFragment.
     */
    public static onlinePageFragment newInstance(String modeLabel) {
        // The label travels in the arguments so that it comes back when the framework rebuilds the
        // fragment through the empty constructor.
        onlinePageFragment fragment = new onlinePageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MODE_LABEL, modeLabel);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mModeLabel = getArguments().getString(ARG_MODE_LABEL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Exact string match: the first label gives the online list, the second gives H5, and any
        // other label gives the local list.
        if (mModeLabel.equals("在线书籍")) {
            return exec_online_list(inflater,container);
        }else if(mModeLabel.equals("H5书籍")) {
            return exec_h5_list(inflater,container);
        }else{
            return exec_local_list(inflater,container);
        }
    }

    /**
     * Fills the list on the calling thread from an asset, with no network step.
     */
    private View exec_h5_list(LayoutInflater inflater, ViewGroup container) {
        EBookMode= EBOOK_H5;
        View view = inflater.inflate(R.layout.category_common, container, false);
        if(m_xmlParse==null){
            m_xmlParse = new parseH5BookList();
            m_xmlParse.setActivity(getActivity());
        }
        listview = view.findViewById(R.id.listView_category_common);
        online_h5List();
         return view;
    }


    /**
     * Returns the view with an empty list, which is filled later when mHandler gets
     * LIST_UI_UPDATE. The catch covers only the setup on this thread, because the worker thread
     * handles its own exceptions.
     */
    private View exec_online_list(LayoutInflater inflater, ViewGroup container) {
        EBookMode = EBOOK_ONLINE;
        View view = inflater.inflate(R.layout.ebook_list_item, container, false);
        try {
                if (jsonClass == null) {
                    jsonClass = new EBook_ExecJsonClass();
                }
                if (fileClass == null)
                    fileClass = new EBook_ExecFileClass(getActivity());

                listview = view.findViewById(R.id.listview);
                if (listAdapter == null) {
                    listAdapter = new online_list_Adapter(getActivity());
                }
                online_initGUI();

        } catch (Exception e) {
            Toast.makeText(getActivity(), "当前网络不佳，请稍候再试", Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    /**
     * Returns false when listFiles gives null, for a path that is missing or not a folder; then
     * localList and the adapter keep the previous listing. Otherwise it rebuilds localList and
     * gives it to the one local_adapter.
     */
    private boolean DoLocalDirList(String path)
    {
        File f = new File(path);
        // 得到目录下的所有文件
        File[] files = new File(path).listFiles();

        if (files == null)
            return false;
        // 将每个文件的全路径、文件名和类型存入Map中，再将map加入list中

        if (localList.size() > 0)
            localList.clear();
        for (int i = 0; i < files.length; i++) {
            String bookType="",path_Name="",displayName="";
            Map<String, Object> map = new HashMap<String, Object>();

            path_Name= files[i].getPath();
            displayName=files[i].getName();
            // Skips any name with ".rar" after its first character; "book.rar" gives index 4 and
            // is left out.
            if (displayName.indexOf(".rar") > 0)
                continue;
            if(files[i].isFile())
            {
                //将文件名和序号做成一对值存放进list中
                EBook_Utils.ebooksList.add(new Pair(files[i].getName(),EBook_Utils.getChapterNumber(files[i].getName())));
                bookType="file";
            }
            else
            {
                bookType="dir";
            }
            map.put("BookPath", path_Name);
            map.put("BookName", displayName);
            map.put("BookType", bookType);
            localList.add(map);
        }
        // The adapter is made once; later listings only swap in the refreshed list.
        if(local_adapter==null) {
            local_adapter = new local_list_Adapter(getActivity());
        }
        local_adapter.SetList(localList);
        listview.setAdapter(local_adapter);
        return true;
    }

    /**
     * The item listener and context menu are registered only when the folder could be listed. Any
     * exception while listing shows the toast instead.
     */
    private View exec_local_list(LayoutInflater inflater, ViewGroup container) {
        EBookMode=EBOOK_LOCAL;
        View view = inflater.inflate(R.layout.category_common, container, false);
        listview = view.findViewById(R.id.listView_category_common);
        try {
            if(DoLocalDirList(CurLocalPath)) {
                listview.setOnItemClickListener(new listClickListener());
                registerForContextMenu(listview);
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "权限未获取，无法访问", Toast.LENGTH_LONG).show();
        }
        return view;
    }


    /**
     * Decompresses every .zip or .rar in EBOOK_PATH into DECOMPRESS_PATH, matching the text after
     * the last dot without regard to case, so "a.ZIP" qualifies. Names with no dot are skipped. It
     * returns false if the folder cannot be listed or on the first failed decompression, and
     * leaves the remaining files untouched.
     */
    private boolean unzipFile() {
        String ebookDir = EBook_Utils.EBOOK_PATH;
        File dirFile = new File(ebookDir);
        File[] files = dirFile.listFiles();
        if (files == null)
            return false;
        for (int i = 0; i < files.length; i++) {
            int index = files[i].getName().lastIndexOf(".");
            if (index == -1)
                continue;
            String fileExt = files[i].getName().substring(index + 1);
            if (fileExt.equalsIgnoreCase("zip") ||
                    fileExt.equalsIgnoreCase("rar")) {
                try {
                    EBook_DeCompressUtil.deCompress(files[i].getAbsolutePath(), EBook_Utils.DECOMPRESS_PATH);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Rebuilds EBook_Utils.ebooksList and ebookNameList for the current folder. pathStack ["x",
     * "y"] gives EBOOK_PATH + "/x/y". pathStack must be non-null before this is called.
     */
    public void updateList() {
        EBook_Utils.ebooksList.clear();
        String ebookDir = EBook_Utils.EBOOK_PATH;
        for (int i = 0; i < pathStack.size(); i++) {
            ebookDir = ebookDir + "/" + pathStack.get(i);
        }
        File ebookDirFile = new File(ebookDir);
        File[] files = ebookDirFile.listFiles();


        for (int i = 0; i < files.length; i++) {
            String fileExt;
            int index = files[i].getName().lastIndexOf(".");
            if (index == -1)
                fileExt = "";
            else
                fileExt = files[i].getName().substring(index + 1);
            // Leaves out a folder named mp3 in any case, zip and rar files, and any file whose
            // extension is not doc, txt or docx. "a.pdf" is dropped, but "readme", which has no
            // dot, is kept.
            if ((files[i].isDirectory() && files[i].getName().equalsIgnoreCase("mp3")) ||
                    fileExt.equalsIgnoreCase("zip") || fileExt.equalsIgnoreCase("rar") ||
                    (fileExt != "" && !fileExt.equalsIgnoreCase("doc") && !fileExt.equalsIgnoreCase("txt") && !fileExt.equalsIgnoreCase("docx"))) {
                continue;
            }
            // Folders carry Integer.MIN_VALUE in place of the chapter number that files get from
            // their name.
            if (files[i].isDirectory())
                EBook_Utils.ebooksList.add(new Pair(files[i].getName(), Integer.MIN_VALUE));
            else
                EBook_Utils.ebooksList.add(new Pair(files[i].getName(), EBook_Utils.getChapterNumber(files[i].getName())));
        }
        // True only when pathStack is empty, because then ebookDir is still the same string
        // object. Only the top level gets the built-in entry with number 100. DoLocalListClick
        // finds it among the app's assets when it is not on disk.
        if (ebookDir == EBook_Utils.EBOOK_PATH)
            EBook_Utils.ebooksList.add(new Pair("三国演义.txt", 100));
        EBook_Utils.sortChapter();
        // Rebuilt after sorting, so the names follow the same order as ebooksList, which
        // DoLocalListClick indexes by row position.
        EBook_Utils.ebookNameList.clear();
        for (int i = 0; i < EBook_Utils.ebooksList.size(); i++) {
            EBook_Utils.ebookNameList.add(EBook_Utils.ebooksList.get(i).first);
        }
    }


    /**
     * The request runs on a worker thread because Android does not allow network calls on the main
     * thread. A null result sends no message, so the list stays empty.
     */
    private void online_initGUI() {
        //开启线程异步获取网络数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    infArray = jsonClass.getJsonFromList(0, null, null, null, null);
                    if (infArray == null)
                        return;
                    // Stored in the static list, which the handler later reads on the main thread.
                    list = ListOnlineData(infArray, EBOOK_ONLINE);
                    //调用handle要发送一个消息，用于在handlerMessage中分发处理
                    Message m = new Message();
                    m.what = LIST_UI_UPDATE;
                    mHandler.sendMessage(m);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Serves the online and local modes. H5 mode installs its own listener in online_h5List.
     */
    public class listClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!HomeActivity.mbLogin) {
                Intent loginintent = new Intent(getActivity(), loginActivity.class);
                startActivity(loginintent);
                return;
            }
            if (EBookMode == EBOOK_ONLINE) {
                @SuppressWarnings("unchecked")
                Map<String, Object> infoMap = (Map<String, Object>) parent.getItemAtPosition(position);

                // key is the category name, used to create a folder through fileClass. value is
                // the category code, passed on as com.online.callin together with index "1".
                String key = infoMap.get("key").toString();
                String value = infoMap.get("value").toString();
                fileClass.createOnlineDir(key);
                Intent intent = new Intent();
                intent.setClass(getActivity(), EBook_onlineDirActivity.class);
                intent.putExtra("com.online.callin", value);
                // These keys are the same strings as dir_callin and dir_index.
                intent.putExtra("com.onine.index", "1");
                startActivity(intent);
            }
            else
            if(EBookMode==EBOOK_LOCAL){
                if(localList==null){
                    return;
                }
                // The position indexes localList directly, which works because the adapter was
                // given this same list.
                Map<String, Object> map = localList.get(position);
                 if(map==null)
                     return;

                String bookType=map.get("BookType").toString();
                 String bookPath=map.get("BookPath").toString();
                String bookName=map.get("BookName").toString();

                // Goes into a folder by replacing CurLocalPath and relisting in place, then
                // scrolls back to the top.
                if(bookType.equals("dir")) {
                    CurLocalPath=bookPath;
                    DoLocalDirList(CurLocalPath);
                    if(listview!=null) {
                        listview.setSelection(0);
                        listview.setVisibility(View.VISIBLE);
                    }
                }else
                if(bookType.equals("file")){
                    // Extension after the last dot plus "|", so "/x/a.docx" gives "docx|". With no
                    // dot, lastIndexOf gives -1 and the whole path becomes the style, which
                    // matches no branch and shows the toast. Only all-lower or all-upper doc/docx,
                    // and lower-case blc, are accepted.
                    String styleName= bookPath.substring(bookPath.lastIndexOf(".") + 1,bookPath.length())+"|";
                   if(styleName.equals("doc|")||styleName.equals("docx|")||styleName.equals("DOC|")||styleName.equals("DOCX|")){
                       // 跳转到触屏
                        Intent intent = new Intent(getActivity(), BrailleTouchActivity.class);
                        intent.putExtra("name", bookName);
                        intent.putExtra("url", bookPath);
                        intent.putExtra("style", styleName);
                        startActivity(intent);
                   }else
                    if(styleName.equals("blc|")){
                        Intent intent = new Intent(getActivity(), EBookReaderActivity.class);
                        intent.putExtra("ebookName", bookPath);
                        intent.putExtra("realBookName", bookName);
                        startActivity(intent);
                    }else
                        Toast.makeText(getActivity(), "不支持的电子书文件格式", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Maps each JSON object to key = CategoryName and value = CategoryCode. A missing field makes
     * getString throw, which ends the whole listing.
     */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> ListOnlineData(JSONArray jsonList, int mode) throws JSONException {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
         int num = jsonList.length();
        for (int i = 0; i < num; i++) {
            Map<String, Object> map = new HashMap<String, Object>();

            JSONObject jsonObj = jsonList.getJSONObject(i);
            String key = jsonObj.getString("CategoryName").toString();
            String value = jsonObj.getString("CategoryCode").toString();

            map.put("key",key);
            map.put("value", value);
            list.add(map);
        }
        return list;
    }

    /**
     * Path is EBOOK_PATH, then the pathStack entries, then the row name. If that file is missing,
     * it uses "/assets/<name>" when the app has that asset, and otherwise does nothing. A folder is
     * pushed onto pathStack and the list refreshed. Only .doc/.txt/.docx files open a reader;
     * other files show a dialog.
     */
    private void DoLocalListClick(int position) {
        String ebookName = EBook_Utils.EBOOK_PATH;
        for (int i = 0; i < pathStack.size(); i++) {
            ebookName = ebookName + "/" + pathStack.get(i);
        }
        ebookName = ebookName + "/" + EBook_Utils.ebooksList.get(position).first;
        File ebookFile = new File(ebookName);
        if (!ebookFile.exists()) {
            try {
                // Opening and at once closing the asset only checks that it exists. The "/assets/"
                // path that follows is not on disk, so isDirectory is false and the reader branch
                // is taken.
                getActivity().getAssets().open(EBook_Utils.ebooksList.get(position).first).close();
                ebookName = "/assets/" + EBook_Utils.ebooksList.get(position).first;
                ebookFile = new File(ebookName);
            } catch (IOException e) {
                return;
            }
        }
        if (ebookFile.isDirectory()) {
            pathStack.add(ebookFile.getName());
            updateList();
            // categoryAdapter must already be set; the notify redraws from the lists updateList
            // just rebuilt.
            categoryAdapter.notifyDataSetChanged();
        } else {
            Intent intent = new Intent(getActivity(), EBookReaderActivity.class);
            intent.putExtra("ebookName", ebookName);
            intent.putExtra("realBookName", EBook_Utils.ebooksList.get(position).first);
            // substring over the full length gives the whole name. The extension test ignores
            // case, so "a.TXT" opens.
            String fileName = EBook_Utils.ebooksList.get(position).first.substring(0,
                    EBook_Utils.ebooksList.get(position).first.length());
            int dot = fileName.lastIndexOf('.');
            if (fileName.substring(dot).equalsIgnoreCase(".doc") || fileName.substring(dot).equalsIgnoreCase(".txt")
                    || fileName.substring(dot).equalsIgnoreCase(".docx")) {
                startActivity(intent);
            } else {

                // The dialog cannot be cancelled, so the user has to press its button, which does
                // nothing more than close it.
                new AlertDialog.Builder(getActivity())
                        .setTitle("错误").setMessage("格式不支持").setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setCancelable(false).show();

            }
        }
    }

    /**
     * Static, so every instance of this fragment shares the last fetched category list.
     */
    public static List<Map<String, Object>> list;
    public final static String dir_callin = "com.online.callin";
    public final static String dir_index = "com.onine.index";

    /**
     * Built with no Looper argument, so it runs on the thread that creates the fragment, the main
     * thread, where touching views is allowed. Each update sets the adapter, selection and
     * listener again, and does nothing if no data or no list view exists yet.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LIST_UI_UPDATE:
                    if (list == null || listview == null)
                        return;
                    listAdapter.setListData(list);
                    listview.setAdapter(listAdapter);
                    listview.setSelection(0);
                    listview.setVisibility(View.VISIBLE);
                    listview.setOnItemClickListener(new listClickListener());
                    break;
                default:
                    break;
            }
        }
    };
//H5 start
private void online_h5List(){
    // Passing "root" with an empty selectRoot makes the parser return only the top-level DirI
    // entries, as maps with name, style and url. Any exception is printed, and the list is left
    // without an adapter.
    List<Map<String, Object>> list = null;
    try {

         list = m_xmlParse.parseH5BookInfo("netH5BookList.xml", "root", "");
         BookH5ListAdapter = new h5OnlineBookAdapter(this.getActivity());
        BookH5ListAdapter.SetList(list);
        listview.setAdapter(BookH5ListAdapter);
        listview.setSelection(0);
        listview.setVisibility(View.VISIBLE);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!HomeActivity.mbLogin) {
                    Intent loginintent = new Intent(getActivity(), loginActivity.class);
                    // Gives loginActivity this fragment's handler before the login screen starts.
                    loginActivity.setUserCenterHandler(mHandler);
                    startActivity(loginintent);
                    return;
                }

                @SuppressWarnings("unchecked")
                Map<String,Object> infoMap=(Map<String,Object>)parent.getItemAtPosition(position);
                String str_bookname=infoMap.get("name").toString();
                String str_style=infoMap.get("style").toString();
                String str_url=infoMap.get("url").toString();

                    // 在线电子书列表
                Intent intent = new Intent(getActivity(), h5OnlineBookList.class);
                intent.putExtra("Sytle", str_style);
                intent.putExtra("Title", str_bookname);
                startActivity(intent);

            }
        });

    } catch (Exception e){
        e.printStackTrace();
    }
  }
//H5 end

}
