/*
 * Shows one book's detail page from the launching intent's extras and lets the user save it as a
 * favorite, open the download screen, share it, or tap its single list row to download the book
 * file. The cover fetch, list building and file download run off the main thread and report back
 * through mHandler, which updates views on the UI thread. initLayout must run first because it
 * fixes sdPath, the folder every download and extraction uses. downloadRarUrl sets sDownRar and
 * resets mbDownload, and the handler then reads both to extract a .rar archive or open a Word file
 * in a reader screen.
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
import cn.evvetia.starlib.MainUI.Fragment.json.audioJson;
import cn.evvetia.starlib.MainUI.Recommand.download.BookDownloadActivity;
import cn.evvetia.starlib.MainUI.Recommand.share.ExpandTextView;
import cn.evvetia.starlib.MainUI.Recommand.share.showBottomDialog;
import cn.evvetia.starlib.radiowork.R;

import com.github.maoabc.unrar.RarFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Book3In100TypeListActivity extends Activity {

    /**
     * Message codes posted to mHandler by the worker threads in this class: 1 means the scaled
     * cover is ready and 2 means the chapter list is built.
     */
    private static final int UPDATE_BOOK_DATA	= 0x0001;
    private static final int UPDATE_BOOK_LIST	= 0x0002;

    ImageView share_favorite	= null;
    ImageView share_comment		= null;
    ImageView share_download	= null;
    ImageView share_share		= null;
    TextView tv_title			= null;
    TextView tv_book_name		= null;
    TextView tv_book_author		= null;
    ExpandTextView tv_book_introduce	= null;
    ImageView iv_title_bookicon	= null;

    /**
     * Filled on a worker thread and checked for null in the handler before the ListView gets its
     * adapter.
     */
    List<Map<String, Object>> mBookList = null;

    String BookName		= null;
    String BookUrl		= null;
    String Bookstyle	= null;
    String BookAuthor	= null;
    String BookIntroduce = null;
    String BookIconUrl	= null;
    private ListView BookListView = null;

    private BookChapterAdapter adapter = null;
    audioJson json = null;

    /**
     * Written by the cover thread and read only by the handler after UPDATE_BOOK_DATA arrives.
     */
    Bitmap ScaleImage;

    /**
     * Ends with a slash, so file names are appended directly, for example sdPath + "Tale.rar".
     */
    public String sdPath = "";
    DownLoaderTask downTask = null;
    public String sOutZipFile = "";

    /**
     * The handler treats a message whose what is 0 as a finished download and then acts on
     * sDownRar.
     */
    public static final int CMD_DOWN_FINISH = 0;
    /**
     * The book title plus the extension chosen from the URL; it names both the downloaded file and
     * the branch taken when the download finishes.
     */
    public String sDownRar = "";
    /**
     * Makes one download lead to at most one extraction or reader launch; downloadRarUrl resets it
     * before each download.
     */
    public boolean mbDownload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_chapter);

        Intent intent = getIntent();
        BookName = intent.getStringExtra("BookName");
        BookUrl = intent.getStringExtra("BookUrl");
        Bookstyle = intent.getStringExtra("Bookstyle");
        BookAuthor = intent.getStringExtra("BookAuthor");
        BookIntroduce = intent.getStringExtra("BookIntroduce");
        BookIconUrl = intent.getStringExtra("BookIconUrl");

        // Copies the book fields into the static Util.BookShareData holder.
        Util.BookShareData.sBookName = BookName;
        Util.BookShareData.sAuthor = BookAuthor;
        Util.BookShareData.sIntroduce = BookIntroduce;
        Util.BookShareData.BookUrl = BookUrl;


        // Fetches the cover over the network away from the main thread; when returnBitMap gives
        // null, no message is sent and the icon keeps its layout default.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = AdapterUtil.returnBitMap(BookIconUrl);
                if(bitmap != null) {
                    // Scales the cover to 200 by 300 before it is shown.
                    ScaleImage = AdapterUtil.zoomImg(bitmap, 200, 300);

                    Message msg = new Message();
                    msg.what = UPDATE_BOOK_DATA;
                    mHandler.sendMessage(msg);

                }
            }
        }).start();

        // Safe to run after the thread starts because the handler runs on the main thread and
        // handles the message only after onCreate returns, by which time iv_title_bookicon is
        // assigned.
        initLayout();
    }

    private void initLayout()
    {
        json = new audioJson();

        // This id comes from a different generated R class than the other views.
        tv_title = findViewById(cn.evvetia.blc.radio.R.id.tv_title);
        tv_title.setText(this.BookName);

        tv_book_name = findViewById(R.id.tv_book_name);
        tv_book_name.setText(this.BookName);

        share_favorite = findViewById(R.id.share_favorite);
        // Each action button is optional, so a listener is attached only when the layout contains
        // that view.
        if (share_favorite != null)
        {
            share_favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DoFavorite();
                }
            });
        }

        share_comment = findViewById(R.id.share_comment);
        if (share_comment != null)
        {
            share_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳去评论页面
                    Intent intent = new Intent(Book3In100TypeListActivity.this, commentActivity.class);
                    startActivity(intent);
                }
            });
        }

        share_download = findViewById(R.id.share_download);
        if (share_download != null)
        {
            share_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DoDownload();
                }
            });
        }

        share_share = findViewById(R.id.share_share);
        if (share_share != null)
        {
            share_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showBottomDialog ShowBottom = new showBottomDialog();
                    ShowBottom.BottomDialog(Book3In100TypeListActivity.this, Book3In100TypeListActivity.this);
                }
            });
        }
        tv_book_author = findViewById(R.id.tv_book_author);
        tv_book_author.setText(this.BookAuthor);

        tv_book_introduce = findViewById(R.id.tv_book_introduce);


        //创建出当前手机的sd卡存储路径
        try{
            // If getExternalFilesDir returns null, the exception is caught and sdPath keeps its
            // empty default; mkdir creates only the last folder level.
            sdPath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/starlibReader/";
            if (!Book3In100TypeListActivity.isPathExist(sdPath)) {
                File fileZipPath = new File(sdPath);
                if (!fileZipPath.exists()) {
                    fileZipPath.mkdir(); //新建文件夹
                }
            }
        }catch(Exception e){
            String s = e.getMessage();
        }

        BookListView = findViewById(R.id.main_layout_id);

        tv_book_introduce.setText(this.BookIntroduce);

        iv_title_bookicon = findViewById(R.id.title_bookicon);

        // The adapter gets mHandler so it can post to the same handler as the worker threads.
        adapter = new BookChapterAdapter(Book3In100TypeListActivity.this, mHandler);

        // Builds the rows off the main thread but attaches the adapter to the ListView only in the
        // handler, on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mBookList = GetBookContentList(BookName);

                adapter.setListData(mBookList);

                Message msg = new Message();
                msg.what = UPDATE_BOOK_LIST;
                mHandler.sendMessage(msg);

            }
        }).start();

    }

    /**
     * True for an existing file as well as an existing directory.
     */
    public static boolean isPathExist(String path) {  //判断路径是否存在
        Boolean flag = false;
        File f=new File(path);
        if (f.exists()) {
            flag = true;
        }
        return flag;
    }

    /**
     * Created without a Looper argument while the activity is constructed, so it binds to the main
     * thread and can update views.
     */
    Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);

            switch(msg.what) {
                case UPDATE_BOOK_DATA:
                {
                    iv_title_bookicon.setImageBitmap(ScaleImage);
                }
                break;

                case UPDATE_BOOK_LIST:
                {
                    if(mBookList != null) {

                        BookListView.setAdapter(adapter);
                        BookListView.setSelection(0);
                        BookListView.setVisibility(View.VISIBLE);

                        // Every row tap records history and downloads the whole book from BookUrl;
                        // the tapped position is not used.
                        BookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                                DoAddHistoryList();
                                downloadRarUrl(BookName, BookUrl);
                            }

                        });
                    }
                }
                break;

                case CMD_DOWN_FINISH:
                {
                    // Example: "Tale.rar" is extracted. For "Tale.docx", indexOf("doc") returns a
                    // positive index, so it opens the reader with style "docx|".
                    if(sDownRar.endsWith(".rar"))
                    {
                        if(mbDownload == false)
                        {
                            mbDownload = true;
                            unRarRun();
                        }
                    }
                    else if((sDownRar.indexOf("doc") > 0) || (sDownRar.indexOf("docx") > 0))
                    {
                        if(mbDownload == false) {
                            mbDownload = true;

                            String outWordFile = sdPath + sDownRar;

                            Intent intent = new Intent(Book3In100TypeListActivity.this, BrailleTouchActivity.class);
                            String type = "";

                            // "docx" is tested first because every name containing "docx" also
                            // contains "doc".
                            if (sDownRar.indexOf("docx") > 0)
                                type = "docx|";
                            else if (sDownRar.indexOf("doc") > 0)
                                type = "doc|";
                            intent.putExtra("name", sDownRar);
                            intent.putExtra("url", outWordFile);
                            intent.putExtra("style", type);

                            startActivity(intent);
                        }
                    }
                }
                break;

                case DownLoaderTask.CMD_DOWN_FAIL:
                    Toast.makeText(Book3In100TypeListActivity.this, "下载失败", Toast.LENGTH_LONG).show();
                    break;
            }

        }
    };

    /**
     * Returns a single row keyed "Title"; for key "Tale" the result is [{Title=Tale}].
     */
    private List<Map<String, Object>> GetBookContentList(String key )
    {
        List<Map<String,Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> item = new ArrayMap<String, Object>();

            item.put("Title", key);
            list.add(item);

        return  list;
    }

    /**
     * The record string has the form "BookName:Tale|BookUrl:...|...|BookIconUrl:...|", and a null
     * field appears as the text "null".
     */
    private void DoDownload()
    {
        String value = "";
        value = "BookName:" + BookName + "|" +
                "BookUrl:" + BookUrl  + "|" +
                "Bookstyle:" + Bookstyle + "|" +
                "BookAuthor:" + BookAuthor + "|" +
                "BookIntroduce:" + BookIntroduce + "|" +
                "BookIconUrl:" + BookIconUrl + "|";

        Intent intent = new Intent(Book3In100TypeListActivity.this, BookDownloadActivity.class);
        intent.putExtra("sdPath", sdPath);
        intent.putExtra("BookName", BookName);
        intent.putExtra("BookUrl", BookUrl);
        intent.putExtra("Bookstyle", Bookstyle);
        intent.putExtra("BookAuthor", BookAuthor);
        intent.putExtra("BookIntroduce", BookIntroduce);
        intent.putExtra("BookIconUrl", BookIconUrl);

        intent.putExtra("value", value);
        startActivity(intent);
    }

    private void DoFavorite()
    {
        int nfavoriteCount = 0;
        String value = "";
        value = "BookName:" + BookName + "|" +
                "BookUrl:" + BookUrl  + "|" +
                "Bookstyle:" + Bookstyle + "|" +
                "BookAuthor:" + BookAuthor + "|" +
                "BookIntroduce:" + BookIntroduce + "|" +
                "BookIconUrl:" + BookIconUrl + "|";
        // The counter is raised and stored on every tap, even when the record already exists; a
        // new record is saved under the new count.
        nfavoriteCount = Util.getFavoriteCountEt(this);

        nfavoriteCount = nfavoriteCount + 1;
        Util.setFavoriteCountEt(this, nfavoriteCount);

        boolean bExist = Util.IsFavoriteExistUrlEt(this, value);
        if(!bExist)
        {
            Util.setFavoriteStringEt(this, nfavoriteCount, value);

            Util.InsertDataToFavoriteListEt(this, BookName, BookUrl, Bookstyle, BookAuthor, BookIntroduce, BookIconUrl);
        }

        Toast.makeText(this,"收藏成功",Toast.LENGTH_LONG).show();

    }

    /**
     * The extension comes from the URL, tested in the order docx, doc, rar. A URL ".../a.docx"
     * with title "Tale" gives "Tale.docx"; a URL matching none of them leaves sDownRar at its
     * earlier value.
     */
    private void downloadRarUrl(String title, String url)
    {
        mbDownload = false;
        if(url.indexOf("docx") > 0)
        {
            sDownRar = title + ".docx";
        }
        else if(url.indexOf("doc") > 0)
        {
            sDownRar = title + ".doc";
        }
        else if(url.indexOf("rar") > 0)
        {
            sDownRar = title + ".rar";
        }

        File fileZipPath = new File(sdPath);
        if (!fileZipPath.exists()) {
            fileZipPath.mkdir(); //新建文件夹
        }

        // The target path is resolved canonically, so a title such as "../x" that would land
        // outside sdPath ends the method before any download starts.
        if (!isInsideFolder(fileZipPath, new File(sdPath + sDownRar))) {
            return;
        }

        downTask = new DownLoaderTask(url, sdPath, sDownRar, Book3In100TypeListActivity.this, mHandler);
        downTask.execute();
    }

    private void unRarRun()
    {
        // Removes the ".rar" suffix: "Tale.rar" becomes "Tale", and the archive is extracted into
        // the folder sdPath + "Tale".
        String sRarName = sDownRar.substring(0, sDownRar.length() - ".rar".length());
        sOutZipFile = sdPath + sRarName;
        if (!isInsideFolder(new File(sdPath), new File(sOutZipFile))
                || !isInsideFolder(new File(sdPath), new File(sdPath + sDownRar))) {
            return;
        }
        if (!Book3In100TypeListActivity.isPathExist(sOutZipFile)) {
            File fileZipPath = new File(sOutZipFile);
            if (!fileZipPath.exists()) {
                fileZipPath.mkdir(); //新建文件夹
            }
        }

        //rar格式解压
        RarFile archive = new RarFile(sdPath + sDownRar);
        try {
            // An IOException is only logged, and the list screen is opened for the output folder
            // anyway.
            archive.extractAll(sOutZipFile,(String)null);

        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(Book3In100TypeListActivity.this, Book3In100BookListActivity.class);
        intent.putExtra("outRarPath", sOutZipFile);

        startActivity(intent);
    }

    /**
     * Appending the separator keeps a sibling such as "starlibReader2" from matching the prefix
     * "starlibReader", and means the folder itself does not count as inside it.
     */
    private static boolean isInsideFolder(File folder, File target)
    {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void DoAddHistoryList()
    {
        int nHistoryCount = 0;
        String value = "";

        boolean bExist = false;
        value = "BookName:" + BookName + "|" +
                "BookUrl:" + BookUrl  + "|" +
                "Bookstyle:" + Bookstyle + "|" +
                "BookAuthor:" + BookAuthor + "|" +
                "BookIntroduce:" + BookIntroduce + "|" +
                "BookIconUrl:" + BookIconUrl + "|";

        // History is added only when this exact record string is not already stored; the count is
        // then raised and the record saved under the new count.
        bExist = Util.IsExistHistoryUrl(this, value);
        if (bExist == false) {
            nHistoryCount = Util.getHistoryCount(this);

            nHistoryCount = nHistoryCount + 1;
            Util.setHistoryCount(this, nHistoryCount);

            Util.setHistoryPrefenceString(this, nHistoryCount, value);

            Util.InsertDataToHistoryListEt(this, BookName, BookUrl, Bookstyle, BookAuthor, BookIntroduce, BookIconUrl);
        }
    }
}
