/*
 * Shows one recommended book's details and chapter list, and opens a chapter for listening or
 * reading. onCreate reads the book fields from the launching Intent, starts a thread that loads
 * and scales the cover, and calls InitLayout, which starts a second thread that builds the static
 * mBookList from JSON and hands it to BookChapterAdapter. Both threads report back through
 * mHandler, which runs on the main thread and touches the views. Row 0 of mBookList is a header,
 * so chapter rows begin at index 1, and mCurAudioPos indexes that same list. Favorite and history
 * entries are keyed by one pipe-separated string built from the six book fields.
 */
package cn.evvetia.starlib.MainUI.Recommand;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvetia.starlib.MainUI.Fragment.adapter.AdapterUtil;
import cn.evvetia.starlib.MainUI.Fragment.ebook.ExecFileClass;
import cn.evvetia.starlib.MainUI.Fragment.json.audioJson;
import cn.evvetia.starlib.MainUI.Recommand.download.BookDownloadActivity;
import cn.evvetia.starlib.MainUI.Recommand.share.ExpandTextView;
import cn.evvetia.starlib.MainUI.Recommand.share.showBottomDialog;
import cn.evvetia.starlib.onlinereader.EBookReaderActivity;
import cn.evvetia.starlib.onlinereader.ttsSynthesizer;
import cn.evvetia.starlib.radiowork.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookChapterActivity extends Activity {

    /**
     * Message codes for mHandler: 1 sets the cover image, 2 attaches the loaded chapter list, 3
     * opens the download screen.
     */
    private static final int  UPDATE_BOOK_DATA=	1;
    private static final int  UPDATE_BOOK_LIST=	2;
    private static final int  UPDATE_BOOK_MP3	= 3;

    /**
     * Handled in mHandler to step mCurAudioPos one row forward or back and play that row; this
     * class never sends them itself.
     */
    private static final int  PLAY_NEXT_MP3	= 5;
    private static final int  PLAY_PRE_MP3	= 6;

    ImageView share_favorite = null;
    ImageView share_comment = null;
    ImageView share_download = null;
    ImageView share_share = null;
    TextView tv_title = null;

    /**
     * Cover scaled to 200x300 on the loader thread, then read on the main thread by the
     * UPDATE_BOOK_DATA case.
     */
    Bitmap ScaleImage;

    TextView tv_book_name = null;
    TextView tv_book_author = null;
    ExpandTextView tv_book_introduce = null;

    ImageView iv_title_bookicon = null;

    String BookName = null;
    String BookUrl = null;
    String Bookstyle = null;
    String BookAuthor = null;
    String BookIntroduce = null;
    String BookIconUrl = null;

    private ListView BookListView = null;
    /**
     * Static, so it is shared across instances; built on a worker thread in InitLayout, read by
     * the handler and PlayBookInList, and cleared and nulled in onDestroy. Index 0 is always the
     * header row.
     */
    public static List<Map<String, Object>> mBookList ;
    private BookChapterAdapter adapter = null;
    audioJson json = null;

    ExecFileClass fileClass ;

    /**
     * Default under shared external storage; onCreate replaces it with the app's downloads
     * directory plus the same subpath.
     */
    private String sdPath = Environment.getExternalStorageDirectory()
            .getPath()+"/starlibReader/recommand";

    /**
     * Index into mBookList of the row last played; playable values run from 1 to size-1 because
     * row 0 is the header.
     */
    private int mCurAudioPos = 0;
    private ttsSynthesizer tts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_chapter);
        Intent intent = this.getIntent();
        BookName = intent.getStringExtra("BookName");
        BookUrl = intent.getStringExtra("BookUrl");
        Bookstyle = intent.getStringExtra("Bookstyle");
        BookAuthor = intent.getStringExtra("BookAuthor");
        BookIntroduce = intent.getStringExtra("BookIntroduce");
        BookIconUrl = intent.getStringExtra("BookIconUrl");

        try
        {
            // getExternalFilesDir can return null, which throws here; onCreate then returns early,
            // so TTS, the cover thread and InitLayout never run and the views get no data or
            // listeners.
            sdPath = this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                    +"/starlibReader/recommand";
        }catch (Exception ex){
            ex.getMessage();
            return;
        }

        // Speech engine used by the next and previous cases to read notices aloud; it is given
        // mHandler at init.
        tts = new ttsSynthesizer();
        tts.initTTS(this,mHandler);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network fetch runs off the main thread; if no bitmap comes back, no message
                // is posted and the icon view keeps its layout default.
                Bitmap bm = AdapterUtil.returnBitMap(BookIconUrl);
                if (bm != null)
                {
                    int NewWidth = 200;
                    int NewHeight = 300;
                    ScaleImage = AdapterUtil.zoomImg(bm, NewWidth, NewHeight);

                    // Stored in the shared Util.BookShareData next to the text fields that the
                    // share button fills.
                    Util.BookShareData.bmp = ScaleImage;

                    Message msg = new Message();
                    msg.what = UPDATE_BOOK_DATA;
                    mHandler.sendMessage(msg);
                }
            }
        }).start();

        InitLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Because mBookList is the same object the adapter received, clearing it here also empties
        // the adapter's data.
        if (mBookList != null) {
            mBookList.clear();
        }
        mBookList = null;
    }

    /**
     * Created on the main thread, so each case runs there and may touch views; the worker threads
     * only post codes to it.
     */
    Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case UPDATE_BOOK_DATA:
                    iv_title_bookicon.setImageBitmap(ScaleImage);
                    break;

                case PLAY_NEXT_MP3:
                    String tips = "";
                    // A size of 1 only triggers a spoken notice; the step and bounds check below
                    // still run.
                    if (mBookList.size() == 1){
                        tips = "当前书籍只有一个音频资源";
                        tts.speak(tips);
                    }

                    // Example: with a header and three chapters (size 4) and mCurAudioPos 3, the
                    // increment gives 4, which is not below 4, so the last-item notice is spoken
                    // and the position goes back to 3 with nothing replayed.
                    mCurAudioPos ++;
                    if (mCurAudioPos >= mBookList.size())
                    {
                        tips = "已经是最后一个音频资源";
                        tts.speak(tips);
                        mCurAudioPos = mBookList.size() - 1;
                        break;
                    }
                    PlayBookInList(mCurAudioPos);
                    break;


                case PLAY_PRE_MP3:
                    tips = "";
                    if (mBookList.size() == 1){
                        tips = "当前书籍只有一个音频资源";
                        tts.speak(tips);
                    }

                    // Example: at position 2 the decrement gives 1 and row 1 plays; at position 1
                    // it gives 0, the first-item notice is spoken and the position is reset to 1
                    // with nothing played.
                    mCurAudioPos --;
                    if (mCurAudioPos <= 0 ){
                        tips = "已经是第一个音频资源";
                        tts.speak(tips);
                        // 第 0 项是章节列表标题，不可播放
                        mCurAudioPos = 1;
                        break;
                    }
                    PlayBookInList(mCurAudioPos);
                    break;



                case UPDATE_BOOK_MP3:
                    // Makes sure the download folder exists before the download screen is opened
                    // with its path.
                    File filePath = new File(sdPath);
                    if (!filePath.exists())
                    {
                        filePath.mkdirs();
                    }
                    // Same pipe-separated key format as DoFavorite and DoAddHistoryList, passed as
                    // the value extra alongside the separate fields.
                    String sFileUrl = "BookName:"+BookName+"|BookUrl:"+BookUrl+"|Bookstyle:"+Bookstyle+"|BookAuthor:"+BookAuthor+"|BookIntroduce:"+BookIntroduce+"|BookIconUrl:"+BookIconUrl+"|";
                    Intent mintent = new Intent(BookChapterActivity.this, BookDownloadActivity.class);
                    mintent.putExtra("sdPath", sdPath);
                    mintent.putExtra("BookName",BookName);
                    mintent.putExtra("BookUrl",BookUrl);
                    mintent.putExtra("Bookstyle",Bookstyle);
                    mintent.putExtra("BookAuthor",BookAuthor);
                    mintent.putExtra("BookIntroduce",BookIntroduce);
                    mintent.putExtra("BookIconUrl",BookIconUrl);
                    mintent.putExtra("value", sFileUrl);
                    BookChapterActivity.this.startActivity(mintent);
                    break;

                case UPDATE_BOOK_LIST:
                    if ( mBookList != null)
                    {
                        // The worker thread has already given the list to the adapter; attaching
                        // the adapter here, on the main thread, is what makes the rows appear.
                        BookListView.setAdapter(adapter);
                        BookListView.setSelection(0);
                        BookListView.setVisibility(View.VISIBLE);
                        BookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                                // Row 0 is the header and carries no audio URL or chapter index.
                                if (position == 0 ){
                                    return;
                                }

                                if ( position > mBookList.size()){
                                    return;
                                }
                                // Recording the row first lets the next and previous cases step
                                // from the one the user chose.
                                mCurAudioPos = position;
                                PlayBookInList(position);
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Binds views and listeners, then starts the list load; it must run after onCreate has set the
     * book fields and sdPath, because the threads and listeners read them.
     */
    private void InitLayout(){
             json = new audioJson();
        tv_title = findViewById(cn.evvetia.blc.radio.R.id.tv_title);
        tv_title.setText(BookName);

        tv_book_name = findViewById(R.id.tv_book_name);
        tv_book_name.setText(BookName);

             share_favorite = findViewById(R.id.share_favorite);
             share_comment = findViewById(R.id.share_comment);
        share_download = findViewById(R.id.share_download);
        share_share = findViewById(R.id.share_share);

        tv_book_author = findViewById(R.id.tv_book_author);
        tv_book_author.setText(BookAuthor);

        tv_book_introduce = findViewById(R.id.tv_book_introduce);

        BookListView = findViewById(R.id.main_layout_id);

        fileClass = new ExecFileClass();

        tv_book_introduce.setText(BookIntroduce);

        iv_title_bookicon = findViewById(R.id.title_bookicon);

        // Created before the loader thread starts, since that thread calls setListData on it.
        adapter = new BookChapterAdapter(this,mHandler);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sound books list the SubItemList array directly; e-books list the ChapterList of
                // the first Items entry. Any other style leaves mBookList as it was.
                if (Bookstyle.equals("sound")) {
                    mBookList = GetBookContentList("SubItemList");
                } else if (Bookstyle.equals("book")) {
                    try {
                        mBookList = ListOnlineDataEx("Items");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                // A null result, such as a failed fetch in ListOnlineDataEx, ends the thread
                // without posting, so no adapter is attached.
                if (mBookList == null) {
                    return;
                }

                adapter.setListData(mBookList);
                Message msg = new Message();
                msg.what = UPDATE_BOOK_LIST;
                mHandler.sendMessage(msg);
            }
        }).start();

        if (share_download != null )
        {
            share_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click only posts UPDATE_BOOK_MP3; folder creation and navigation then
                    // run in mHandler on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = UPDATE_BOOK_MP3;
                            mHandler.sendMessage(msg);
                        }
                    }).start();
                }
            });
        }

        share_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BookChapterActivity.this, commentActivity.class);
                BookChapterActivity.this.startActivity(intent);
            }
        });

        if (share_share != null )
        {
            share_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The static share fields are filled at the click, so they describe this screen's book.
                    Util.BookShareData.sBookName = BookName;
                    Util.BookShareData.sAuthor = BookAuthor;
                    Util.BookShareData.sIntroduce = BookIntroduce;
                    Util.BookShareData.BookUrl = BookUrl;
                    showBottomDialog dialog = new showBottomDialog();
                    dialog.BottomDialog(BookChapterActivity.this,BookChapterActivity.this);
                }
            });
        }


        share_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoFavorite();
            }
        });
    }

    private void DoFavorite()
    {
        String sFavoriteValue = "BookName:"+BookName+"|BookUrl:"+BookUrl+"|Bookstyle:"+Bookstyle+"|BookAuthor:"+BookAuthor+"|BookIntroduce:"+BookIntroduce+"|BookIconUrl:"+BookIconUrl+"|";
        // 先读入已保存的收藏，新收藏追加在其后
        Util.LoadFavoriteListEt(this);

        // 收藏中不存在时才写入
        if (! Util.IsFavoriteExistUrlEt(this,sFavoriteValue))
        {
            // Example: with 2 favorites stored, the count becomes 3, the value is saved in slot 3,
            // and the entry is then added to the favorite list.
            int curFavoriteCount = Util.getFavoriteCountEt(this);
            curFavoriteCount ++;
            Util.setFavoriteCountEt(this,curFavoriteCount);
            Util.setFavoriteStringEt(this,curFavoriteCount,sFavoriteValue);
            Util.InsertDataToFavoriteListEt(this,this.BookName,this.BookUrl,this.Bookstyle,this.BookAuthor,this.BookIntroduce,this.BookIconUrl);
        }
        // The toast reports success even when the book was already a favorite and nothing was
        // written.
        Toast.makeText(this, "收藏成功", Toast.LENGTH_LONG).show();
    }

    /**
     * Called only for sound books from PlayBookInList; follows the same check, count, store
     * sequence as DoFavorite with the same key string, so a book is recorded once however many
     * chapters are played.
     */
    private void DoAddHistoryList()
    {
        String sHistoryValue = "BookName:"+BookName+"|BookUrl:"+BookUrl+"|Bookstyle:"+Bookstyle+"|BookAuthor:"+BookAuthor+"|BookIntroduce:"+BookIntroduce+"|BookIconUrl:"+BookIconUrl+"|";
        Util.LoadHistoryListEt(this);
        if (! Util.IsExistHistoryUrl(this,sHistoryValue))
        {
            int curHistoryCount = Util.getHistoryCount(this);
            curHistoryCount ++;
            Util.setHistoryCount(this, curHistoryCount);
            Util.setHistoryPrefenceString(this, curHistoryCount, sHistoryValue);
            Util.InsertDataToHistoryListEt(this, this.BookName, this.BookUrl, this.Bookstyle, this.BookAuthor, this.BookIntroduce, this.BookIconUrl);
        }
    }

    private void AddDataToDownloadList()
    {

    }

    private List<Map<String, Object>> DoAddDownloadList()
    {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        String sFileUrl = "BookName:"+BookName+"|BookUrl:"+BookUrl+"|Bookstyle:"+Bookstyle+"|BookAuthor:"+BookAuthor+"|BookIntroduce:"+BookIntroduce+"|BookIconUrl:"+BookIconUrl+"|";
        // The book is added to Util.downloadList only when Util.InsertDownloadValueToXML returns
        // true; the loop below then copies every entry's BookName and BookUrl into title and
        // AudioUrl maps.
        boolean bFlag = Util.InsertDownloadValueToXML(this,sFileUrl);
        if (bFlag)
        {
            Util.InsertDataToDownloadList(this,this.BookName,this.BookUrl,this.Bookstyle,this.BookAuthor,this.BookIntroduce,this.BookIconUrl);
        }

        if (Util.downloadList != null )
        {
            int size = Util.downloadList.size();
            for (int i = 0 ;i < size ; i++)
            {
                Map<String, Object> titleMap = new HashMap<String, Object>();
                Map m = Util.downloadList.get(i);
                Object sTitle = m.get("BookName");
                Object sAudioUrl = m.get("BookUrl");

                titleMap.put("title" , sTitle);
                titleMap.put("AudioUrl", sAudioUrl);
                list.add(titleMap);
            }
        }
        return list;
    }

    /**
     * Turns Items[0].ChapterList into a header row plus one row per chapter, where AudioUrl holds
     * the ChapterIndex later sent as chapterIndex in PlayBookInList. Any exception inside,
     * including a missing key or an empty Items array, makes it return null.
     */
    public List<Map<String, Object>> ListOnlineDataEx(String sArrayKey) throws JSONException{
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        try{

            // "&amp;" becomes "&". This also rewrites the BookUrl field itself, which the later
            // Identifier lookup reads.
            BookUrl = BookUrl.replace("amp;","");
            JSONArray itemsJsonArray = json.getJsonArray(BookUrl,sArrayKey);
            if ( itemsJsonArray == null ){
                return null;
            }

            JSONObject tempObject = itemsJsonArray.getJSONObject(0);
            if ( tempObject == null ){
                return null;
            }

            JSONArray tempArray = tempObject.getJSONArray("ChapterList");
            if ( tempArray == null ){
                return null;
            }

            // Example: 12 chapters give a header carrying the count 12 and rows 1 to 12, so the
            // list size is 13.
            int size = tempArray.length();
            Map<String, Object> titleMap = new ArrayMap<String, Object>();
            titleMap.put("Title", "章节列表 共" + String.valueOf(size) + "章");
            titleMap.put("AudioUrl", "");
            list.add(titleMap);

            for (int i = 0; i<tempArray.length(); i++) {
                Map<String, Object> onemap = new HashMap<String, Object>();
                JSONObject jsonobjTemp = tempArray.getJSONObject(i);
                // A null entry stops parsing and returns the rows read so far.
                if(jsonobjTemp == null){
                    return list;
                }

                String sTitle = jsonobjTemp.getString("ChapterName").toString();
                String sUrl = jsonobjTemp.getString("ChapterIndex").toString();

                Map<String, Object> mapTitle = new HashMap<String, Object>();
                mapTitle.put("Title", sTitle);
                mapTitle.put("AudioUrl", sUrl);

                list.add(mapTitle);
            }
        }
        catch (Exception ex){
            return null;
        }
        return list;
    }

    /**
     * Unlike ListOnlineDataEx, errors are only printed and the rows built before the exception are
     * returned, possibly an empty list; null comes back only when the array itself is missing.
     */
    private List<Map<String, Object>> GetBookContentList(String sArrayKey)
{
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

    try{
        BookUrl = BookUrl.replace("amp;","");
        JSONArray itemsJsonArray = json.getJsonArray(BookUrl,sArrayKey);
        if ( itemsJsonArray == null ){
            return null;
        }

        int size = itemsJsonArray.length();
        Map<String, Object> titleMap = new ArrayMap<String, Object>();
        String sTitle = "章节列表 共" + String.valueOf(size) + "章";
        titleMap.put("Title", sTitle);
        titleMap.put("AudioUrl", "");
        list.add(titleMap);


        for (int i = 0; i < size ; i++) {
            JSONObject jsonobjTemp = itemsJsonArray.getJSONObject(i);
            if(jsonobjTemp == null){
                continue;
            }

            Map<String, Object> onemap = new ArrayMap<String, Object>();
            String Title = jsonobjTemp.getString("Title");
            String AudioUrl = jsonobjTemp.getString("AudioUrl");

            // A number is appended only when there are several items. Example: three items titled
            // Part become Part1, Part2 and Part3, while a single item keeps its title.
            if (size > 1 ){
                Title += String.valueOf(i + 1);
            }
            onemap.put("Title", Title);
            onemap.put("AudioUrl", AudioUrl);
            list.add(onemap);
        }
    }
    catch (Exception ex){
        ex.printStackTrace();
    }

    return list;
}

    /**
     * position indexes mBookList directly, so callers pass 1 or more to skip the header.
     */
    private void PlayBookInList(int position)
    {
        Map<String, Object> tempMap =  mBookList.get(position);
        String Title = tempMap.get("Title").toString();
        final String sAudioUrl = tempMap.get("AudioUrl").toString();

        // Sound rows open the player with the row's audio URL and index; book rows fetch the
        // chapter text, write it to a file and open the reader.
        if (this.Bookstyle.equals("sound")) {
            if ( tempMap != null )
            {
                DoAddHistoryList();

                Intent intent = new Intent(BookChapterActivity.this, BookPlayerActivity.class);
                // 设置自定义的Handler
                BookPlayerActivity.SetChapterHandler(mHandler);

                intent.putExtra("BookName", BookName);
                intent.putExtra("Title", Title);
                intent.putExtra("AudioUrl", sAudioUrl);
                intent.putExtra("index",position);

                BookChapterActivity.this.startActivity(intent);
            }

        } else if (this.Bookstyle.equals("book"))
        {

            // The directory and file are created on the calling thread, before the worker writes
            // the fetched content into them.
            fileClass.createOnlineDir(BookName);
            fileClass.createOnlineFile(Title);

            // Util.getValidData gets the key Identifier= and BookUrl with a trailing pipe; BookUrl
            // already had amp; removed when the list was loaded. The result goes into the request
            // as the Identifier parameter.
            final String sBookId = Util.getValidData("Identifier=",BookUrl+"|");

            // The chapter content is fetched on a worker thread. Any missing level in
            // Items[0].ChapterList[0], or a failed write, ends the thread silently, and no reader opens.
            new Thread(new Runnable() {
                public void run()
                {
                    String httpUrl  =  "http://ebook.example/API/EbookInterface.ashx?requestType=GetChapterContent&Identifier="+sBookId+"&chapterIndex="+sAudioUrl;

                    JSONArray itemsJsonArray = json.getJsonArray(httpUrl,"Items");
                    if (itemsJsonArray == null){ return;}

                    try{
                        JSONObject tempObject = itemsJsonArray.getJSONObject(0);
                        if(tempObject == null){
                            return;
                        }
                        JSONArray tempArray = tempObject.getJSONArray("ChapterList");
                        if ( tempArray == null ){
                            return;
                        }
                        JSONObject  tmpObject =  tempArray.getJSONObject(0);
                        if ( tmpObject == null ){
                            return ;
                        }
                        String bookContent = tmpObject.getString("Content").toString();

                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        //写入内容到实际文件
                        if (!fileClass.writeDataToFile(bookContent)) {
                            return;
                        }
                        // The file name and reader path are read only after a successful write and
                        // are passed to the reader as extras.
                        String realBookName = fileClass.getBookName();
                        String ebookName = fileClass.getCurReaderPath();
                        Intent intent = new Intent(BookChapterActivity.this , EBookReaderActivity.class);
                        intent.putExtra("ebookName",ebookName);
                        intent.putExtra("realBookName",realBookName);
                        BookChapterActivity.this.startActivity(intent);
                    }
                    catch (Exception exce){
                        exce.printStackTrace();
                    }
                }
            }).start();
        }
    }
}
