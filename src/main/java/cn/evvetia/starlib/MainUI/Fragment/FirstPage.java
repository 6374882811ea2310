/*
 * Shows a tabbed book catalog: tab titles and per-tab URLs come from the catelog.xml catalog, and
 * clicking a tab parses that tab's book list and shows it in one shared ListView. Tab 1 takes its
 * own path, with its own parser call, adapter and row-click handling; the other tabs go through
 * DoRecommand. Parsing runs on the calling thread, while icon downloading runs on worker threads
 * that report back through mHandler with message codes. iSelectItem, bookList and book3InList are
 * shared between tab clicks, worker threads and the handler, so the current tab decides both what
 * is shown and what a row click opens.
 */
package cn.evvetia.starlib.MainUI.Fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import cn.evvetia.starlib.MainUI.Fragment.adapter.AdapterUtil;
import cn.evvetia.starlib.MainUI.Fragment.adapter.Book3In100Adapter;
import cn.evvetia.starlib.MainUI.Fragment.adapter.BookCatelogAdapter;
import cn.evvetia.starlib.MainUI.Fragment.json.audioJson;
import cn.evvetia.starlib.MainUI.HomeActivity;
import cn.evvetia.starlib.MainUI.Recommand.Book3In100Activity;
import cn.evvetia.starlib.MainUI.Recommand.BookChapterActivity;
import cn.evvetia.starlib.MainUI.xml.parseXML;
import cn.evvetia.starlib.person.loginActivity;
import cn.evvetia.starlib.radiowork.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParserException;

public class FirstPage extends Fragment {

    private FirstPageViewModel homeViewModel;

    // 表格数据
    private JSONArray infArray              = null;
    /**
     * Created on the first initLayout and given the host activity, then reused for every tab's
     * parse.
     */
    private parseXML m_xmlParse             = null;
    /**
     * Each entry needs "name" (the tab title) and "url" (the source passed to the parser), and
     * entry i backs tab i.
     */
    private List<Map<String, Object>> list  = null;         // 推荐栏目list
    /**
     * Replaced on each parse for a tab other than 1; the icon worker thread later writes "icon"
     * bitmaps into its maps in place.
     */
    private List<Map<String, Object>> bookList  = null;     // 常规的book list
    /**
     * Filled by parse3In100BookInfo for tab 1; the row-click path reads "name" and "type" from its
     * rows.
     */
    private List<Map<String, Object>> book3InList  = null;  // 百部好书 book list

    /**
     * Catalog name handed to parseTitle; its entries define the tab titles and URLs.
     */
    private String sRecommandList           = "catelog.xml";
    private audioJson jsonClass;

    /**
     * Both adapters are created on first use and then reused across tab switches, with only their
     * list replaced.
     */
    private BookCatelogAdapter       BookAdapter     = null;
    private Book3In100Adapter        B3In100Adapter  = null;

    /**
     * Two numbering schemes share these values: tab indices (LIST_RECOMMAND, LIST_3IN100,
     * LIST_PARTYHISTORY, LIST_MASSAGE, LIST_EMPEROR, LIST_CROSSTALK) and handler message codes
     * (LIST_UI_UPDATE=1, LIST_PIC_SHOW=2, LIST_3IN100_UPDATE=3). mHandler switches only on the
     * message codes, so those three must stay distinct from each other.
     */
    public static final int LIST_RECOMMAND     = 0;
    public static final int LIST_UI_UPDATE     = 1;
    public static final int LIST_3IN100        = 1;    // 重复
    public static final int LIST_PARTYHISTORY  = 2;
    public static final int LIST_PIC_SHOW      = 2;    // 重复
    public static final int LIST_MASSAGE       = 3;
    public static final int LIST_3IN100_UPDATE = 3;    // 重复
    public static final int LIST_EMPEROR       = 4;
    public static final int LIST_CROSSTALK     = 5;

    private TextView tv_recommend           = null;
    private TextView tv_3In100              = null;
    private TextView tv_PartyHistory        = null;
    private TextView tv_massage             = null;
    private TextView tv_emperor             = null;
    private TextView tv_crossTalk           = null;
    /**
     * Slot i must hold the tab whose click sets iSelectItem to i, because SetTitleStatus
     * highlights tabs by index.
     */
    private TextView[] arrTvRecommand       = new TextView[6];
    /**
     * One list view reused by all tabs; the handler swaps its adapter and its click listener.
     */
    private ListView  BookListView          = null;
    /**
     * Index of the current tab, 0 to 5. A tab click sets it before any parsing, and worker
     * threads, the handler and row clicks read it later to choose between the tab-1 path and the
     * rest.
     */
    private int iSelectItem                = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        homeViewModel = new ViewModelProvider(this).get(FirstPageViewModel.class);
        View root = inflater.inflate(R.layout.fragment_first_page, container, false);

        tv_recommend            = root.findViewById(R.id.tv_recommend);
        tv_3In100               = root.findViewById(R.id.tv_3In100);
        tv_PartyHistory         = root.findViewById(R.id.tv_PartyHistory);
        tv_massage              = root.findViewById(R.id.tv_massage);
        tv_emperor              = root.findViewById(R.id.tv_emperor);
        tv_crossTalk            = root.findViewById(R.id.tv_crossTalk);
        BookListView            = root.findViewById(R.id.book_list);

        // 增加推荐栏目列表
        arrTvRecommand[0]       = tv_recommend;
        arrTvRecommand[1]       = tv_3In100;
        arrTvRecommand[2]       = tv_PartyHistory;
        arrTvRecommand[3]       = tv_massage;
        arrTvRecommand[4]       = tv_emperor;
        arrTvRecommand[5]       = tv_crossTalk;

        // 1. 初始化布局文件
        initLayout();

        return root;
    }



    /**
     * 在后台线程中获取音频节目信息
     * @param sUrl 未使用
     */
    public void GetAudioInfo(final String sUrl) {

        // The request runs off the calling thread and its result lands in infArray with no message
        // to the handler; an exception leaves infArray unchanged.
        Thread  jsonThread = new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    infArray = getJsonFromIndex(1);
                } catch (Exception e) {
                    String sError = e.getMessage();
                }
            }
        });
        // 启动线程
        jsonThread.start();
    }

    private JSONArray getJsonFromIndex(int itemID){

        JSONArray jsonArray;
        jsonArray   = jsonClass.getJsonFromList(5, "科技想要什么", "YP18", "1", "10");
        return jsonArray;
    }


    // 初始化布局文件
    private void initLayout()
    {
        // The parser is kept across calls, so a repeated initLayout reuses the same instance.
        if (m_xmlParse == null) {
            m_xmlParse = new parseXML();
            m_xmlParse.setActivity(getActivity());
        }

        // 1. 更新栏目标题
        try {
            list = m_xmlParse.parseTitle(sRecommandList);
        } catch (IOException e) {
            // Without the catalog there are no tabs to fill or load.
            e.printStackTrace();
            return;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return;
        }

        if(list != null){
            int iCount = list.size();
            // Caps the titles at the six tab views: a catalog with 8 entries fills tabs 0 to 5 and
            // ignores the last two, while one with 4 leaves tabs 4 and 5 with their layout text.
            if (iCount > arrTvRecommand.length) iCount = arrTvRecommand.length;

            for( int iLoop=0; iLoop<iCount; iLoop++) {
                String sTitle   = list.get(iLoop).get("name").toString();
                arrTvRecommand[iLoop].setText(sTitle);
            }
        }

        // 2. 触发标签
        if (tv_recommend != null) {
            // Each tab handler sets iSelectItem before loading so that SetTitleStatus and the
            // handler see the new tab. A click reads the list entry at its own index, so the
            // catalog needs an entry for every tab that can be clicked.
            tv_recommend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    iSelectItem   = 0;
                    DoRecommand(list.get(iSelectItem).get("url").toString());
                }
            });
        }

        if (tv_3In100 != null) {
            tv_3In100.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    iSelectItem    = 1;   // 百部经典
                    // Tab 1 does not go through DoRecommand; it uses the separate tab-1 parse and
                    // adapter.
                    Do3In100Recommand(list.get(iSelectItem).get("url").toString());
                }
            });
        }

        if (tv_PartyHistory != null) {
            tv_PartyHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    iSelectItem    = 2;
                    DoRecommand(list.get(iSelectItem).get("url").toString());
                }
            });
        }

        if (tv_massage != null) {
            tv_massage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    iSelectItem    = 3;
                    DoRecommand(list.get(iSelectItem).get("url").toString());
                }
            });
        }

        if (tv_emperor != null) {
            tv_emperor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    iSelectItem    = 4;
                    DoRecommand(list.get(iSelectItem).get("url").toString());
                }
            });
        }

        if (tv_crossTalk != null) {
            tv_crossTalk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    iSelectItem    = 5;
                    DoRecommand(list.get(iSelectItem).get("url").toString());
                }
            });
        }
        // 设置列表状态
        SetTitleStatus(0);

        // 3. 默认执行推荐栏目
        DoRecommand(list.get(0).get("url").toString());
    }

    // 设置标签状态, 字号、颜色
    private void SetTitleStatus(int idSelect) {
        // Restyles all six tabs on every call: the selected one at size 15 in red, the rest at 13
        // in black. An index outside 0 to 5 leaves every tab unselected.
        for(int iLoop=0; iLoop<arrTvRecommand.length; iLoop++) {
            if ( idSelect == iLoop) {
                arrTvRecommand[iLoop].setTextSize(15);
                arrTvRecommand[iLoop].setTextColor(Color.RED);
            } else {
                arrTvRecommand[iLoop].setTextSize(13);
                arrTvRecommand[iLoop].setTextColor(Color.BLACK);
            }
        }
    }

    /**
     *  获取 100recomand mainTheme, 四条数据
     * @return
     */
    private List<Map<String, Object>> Get3In100MainThemeList() {

        // Builds one map per icon with "name" and "image" keys.
        List<Map<String, Object>> listTemp = new ArrayList<Map<String, Object>>();

        // 图片
        int icons[] = {
                R.drawable.img_3in100theme,      // 主题
                R.drawable.img_3in100list,      // 三个一百书籍推荐
                R.drawable.img_3in100list,
                R.drawable.img_3in100list};


        // 名字
        String names[] = {
                "永远跟党走",
                "三个一百”主题出版物",
                "01 百部盲文主题图书推荐",
                "02 百部无障碍主题影片",
                "03 百部瞽书颂党恩展播"};


        // The loop is bounded by icons.length, so it yields four entries, taking the first four
        // names.
        for( int iLoop=0; iLoop<icons.length; iLoop++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name",  names[iLoop]);
            map.put("image", icons[iLoop]);
            listTemp.add(map);
        }

        return listTemp;
    }

    // 获取 recommand, 3in100数据
    private void Do3In100Recommand(final String url) {

        // The tab is highlighted first, so it changes style even if parsing then fails and the
        // method returns early, leaving the old list on screen.
        SetTitleStatus(iSelectItem);

        // 获取并解析数据到book list
        try {
            // Parsing runs synchronously on the calling thread, which for tab clicks is the UI
            // thread.
            book3InList = m_xmlParse.parse3In100BookInfo(url, "mainTheme", "menu1");

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // update title listview
        Message msg = new Message();
        // The list is posted rather than bound here; the handler binds book3InList to the shared
        // ListView with the tab-1 adapter.
        msg.what = LIST_3IN100_UPDATE;
        mHandler.sendMessage(msg);
    }

    // 获取 recommand
    private void DoRecommand(final String url) {

        SetTitleStatus(iSelectItem);

        // 获取并解析数据到book list
        try {
            // Parsed on the calling thread. On failure bookList keeps its previous value and
            // nothing is posted.
            bookList = m_xmlParse.parseBookInfo(url);

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        //启动线程更新列表
        Thread getPicThread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                try {
                    // With false this only reads each entry's BookIconUrl. An entry without it
                    // throws here, and the thread returns without posting any update.
                    UpdateCurData(false);
                } catch (Exception e) {
                    String sError = e.getMessage();
                    return;
                }

                try {
                    // Waits one second before posting the list update.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // 更新列表
                Message msg1 = new Message();
                // Text goes first. LIST_PIC_SHOW then starts the icon download, which posts
                // LIST_UI_UPDATE again so the rows are bound again with their icons.
                msg1.what = LIST_UI_UPDATE;
                mHandler.sendMessage(msg1);

                // 更新图片
                Message msg2 = new Message();
                msg2.what = LIST_PIC_SHOW;
                mHandler.sendMessage(msg2);

            }
        });

        getPicThread.start();
    }

    /**
     *  更新book list, 获取图片
     * @param  bLoadIcons 是否获取图片
     */
    private void UpdateCurData(boolean bLoadIcons) {
        // With bLoadIcons set, each icon is downloaded and scaled with zoomImg(…, 200, 300) into the
        // "icon" key. A failed download leaves that entry's "icon" as it was. Every entry needs
        // "BookIconUrl", or toString() throws.
        if (bookList != null) {
            for (int i = 0; i < bookList.size(); i++) {
                Map<String, Object> map = bookList.get(i);
                String sIconUrl = map.get("BookIconUrl").toString();

                if (bLoadIcons) {
                    // The download runs on whichever thread calls this method, and only the icon
                    // worker thread passes true.
                    Bitmap bmpTemp = AdapterUtil.returnBitMap(sIconUrl);
                    if (bmpTemp != null) {
                        Bitmap bitmap = AdapterUtil.zoomImg(bmpTemp, 200, 300);
                        map.put("icon", bitmap);
                    }
                }
                // flush the curData
                bookList.set(i, map);
            }
        }
    }

    // 避免主ui线程阻塞
    Handler mHandler = new Handler(){
        // A Handler built with no arguments binds to the looper of the thread that constructs the
        // fragment, so every case below runs there and not on the worker threads that post.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case LIST_UI_UPDATE:   // 基本信息， 作者等

                    if (bookList != null) {

                        if ( BookAdapter == null) {
                            BookAdapter = new BookCatelogAdapter(getActivity());
                        }

                        try {
                            // Holds the handler's thread for 300 ms before binding.
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // 如果是三个一百不显示
                        if (iSelectItem != 1) {
                            // 添加数据
                            BookAdapter.SetList(bookList);
                            // Reached only when the current tab is not 1, so a late LIST_UI_UPDATE
                            // from another tab's worker thread cannot replace the tab-1 list.
                            BookListView.setAdapter(BookAdapter);
                            BookListView.setSelection(0);
                            BookListView.setVisibility(View.VISIBLE);
                            // 添加点击事件
                            BookListView.setOnItemClickListener(new listClickListener());
                        }

                    }
                    break;

                case LIST_3IN100_UPDATE:

                    if (book3InList != null) {

                        if (B3In100Adapter == null) {
                            B3In100Adapter  = new Book3In100Adapter(getActivity());
                        }

                        B3In100Adapter.SetList(book3InList);
                        BookListView.setAdapter(B3In100Adapter);
                        BookListView.setSelection(0);
                        BookListView.setVisibility(View.VISIBLE);
                        BookListView.setOnItemClickListener(new listClickListener());
                    }

                    break;

                case LIST_PIC_SHOW:

                    // Downloads icons for the bookList current at this moment off the handler's
                    // thread, then asks for the list to be bound again unless tab 1 is now
                    // selected.
                    Thread  iconThread = new Thread(new Runnable(){
                        public void run()
                        {
                            try {
                                UpdateCurData(true);
                            } catch (Exception e) {
                                String sError = e.getMessage();
                                return;
                            }
                            if (iSelectItem == 1)
                                return;

                            Message msg = new Message();
                            msg.what = LIST_UI_UPDATE;
                            mHandler.sendMessage(msg);
                        }
                    });
                    iconThread.start();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 带点击事件Listener
     */
    public class listClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Rows are the maps the adapter holds, cast without a check; which keys are read below
            // depends on the current tab.
            Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);

            // Without login, any row click only opens the login screen.
            if (!HomeActivity.mbLogin) {

                Intent intent = new Intent(getActivity(), loginActivity.class);
                startActivity(intent);

                return;
            }

            if (iSelectItem != 1) {

                Intent intent = new Intent(getActivity(), BookChapterActivity.class) ;

                // All six keys must exist in the row map, or toString() throws.
                intent.putExtra("BookName", item.get("BookName").toString());
                intent.putExtra("BookUrl", item.get("BookUrl").toString());
                intent.putExtra("Bookstyle", item.get("Bookstyle").toString());
                intent.putExtra("BookAuthor", item.get("BookAuthor").toString());
                intent.putExtra("BookIntroduce", item.get("BookIntroduce").toString());
                intent.putExtra("BookIconUrl", item.get("BookIconUrl").toString());

                startActivity(intent);

            } else {
                // 百部经典， 单独处理
                if (position == 0) {
                    // Row 0 of the tab-1 list does nothing and rows above 1 only show a toast, so
                    // only row 1 opens Book3In100Activity.
                    return;
                }
                else if (position > 1){
                    Toast.makeText(getActivity(), "敬请期待", Toast.LENGTH_LONG).show();
                    return;
                }

                String sTheme = item.get("name").toString();
                String sUrl = item.get("type").toString();

                if (sTheme == null || sUrl == null)
                    return;
                else {
                    Intent intent = new Intent(getActivity(), Book3In100Activity.class);

                    intent.putExtra("name", sTheme);
                    intent.putExtra("type", sUrl);
                    // Passes the tab-1 catalog URL so the next screen works from the same source.
                    intent.putExtra("xmlRoot", list.get(iSelectItem).get("url").toString());

                    startActivity(intent);
                }
            }
        }
    }
}
