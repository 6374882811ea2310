/*
 * Shows one level of an online book catalogue (categories, a category's books, a book's chapters,
 * or search hits) as rows in a ListView. Each deeper level is started as a new instance of this
 * same activity, with the level and query passed in intent extras. onCreate reads those extras and
 * picks a layout, then initGUI fetches a JSON array on a worker thread. ListOnlineData turns that
 * array into row maps, and a LIST_UI_UPDATE message makes mHandler bind the rows to listAdapter on
 * the main thread. Tapping a row either launches the next level from the intent stored in that
 * row, or, at chapter depth, gets the chapter text into a file and opens EBookReaderActivity.
 */
package cn.evvetia.starlib.onlinereader;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import cn.evvetia.starlib.onlinereader.share.ExpandBriefText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EBook_onlineDirActivity extends Activity
{
    /**
     * Request code passed to requestPermissions in myRequetPermission.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;

    /**
     * These static fields are shared by every instance; each onCreate replaces decodeTools and
     * downBookWork, so all levels see the newest objects.
     */
    public static EBook_CryptoTools decodeTools = null;
	public static EBook_downloadWork  downBookWork = null;
	public static SharedPreferences previledgePreference = null;

	ListView listview;
	/**
	 * Level this screen shows; it is taken from the dir_index extra and is ONLINE_ROOT when that
	 * extra is absent.
	 */
	public int mDirRank = 0;

	/**
	 * Extra keys that this class both writes (browseIntent, onItemClick) and reads (onCreate), so
	 * their text only has to agree within this class.
	 */
	public static final String dir_callin = "com.online.callin";
	public static final String dir_callout = "com.online.callout";
	public static final String dir_size = "com.online.size";
	public static final String dir_index = "com.onine.index";
	public static final String dir_BookName = "com.online.BookName";
	public static final String dir_image = "com.online.image";
	public static final String dir_author = "com.online.author";
	public static final String dir_content = "com.online.content";

    /**
     * Requested together in one call, so the system shows them as one request.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS};

    EBook_ExecJsonClass jsonClass;
    EBook_ExecFileClass fileClass;

	EBook_onlinelistAdapter listAdapter;
	/**
	 * Level codes: each row stores its child's level as a string, and onItemClick compares it with
	 * ONLINE_DIR_NUM. Search (5) is treated as a book level when the child level is derived.
	 */
	public static final int ONLINE_ROOT = 0;      // 分类目录
	public static final int ONLINE_SHOW_BOOKNAME = 1;      // 书显示
	public static final int ONLINE_SHOW_CHAPTER = 2;      // 章节显示
	public static final int ONLINE_DIR_NUM = 3;          // 书籍下载
    public static  final int LIST_SEARCH_INDEX= 5;          // 书籍查找
	
	/**
	 * Values of Message.what; mHandler acts on LIST_UI_UPDATE and LIST_UI_PROGRESS, and other
	 * values fall through its switch.
	 */
	public static final int LIST_UI_UPDATE = 1;
	public static final int LIST_NET_UPDATE = 2;
	public static final int LIST_UI_PROGRESS = 5;
	
	/**
	 * Last fetched response, written by the worker threads in initGUI and in the search button
	 * handler.
	 */
	JSONArray infArray = null;

	/**
	 * rank_receive is the raw dir_index extra; call_in carries the category code, book id, chapter
	 * path or search text that getJsonFromIndex sends.
	 */
	String rank_receive = null;
	String call_in = null;
	String call_out = null;
	String index_start;

	/**
	 * Progress state written only by the LIST_UI_PROGRESS branch of mHandler.
	 */
	public boolean bProgressUpdate = false;
	public int nProgressUpIndex = 0;
	public float mProgressUpPos = 0;

	SimpleAdapter adapter = null; // 适配器

	/**
	 * Page size sent with book-list and search requests, next to the start taken from index_start.
	 */
	int index_size = 10;
	/**
	 * Tap gate for chapter rows; onItemClick clears it and a Timer sets it again after 3000 ms.
	 */
	boolean mbCanAccessBook = true;
	EditText et_search = null;
	Button btn_Search = null;

	ImageView iv_bookIcon = null;
	TextView tv_bookname = null;
	TextView tv_author = null;
	ExpandBriefText tv_content = null;

	Bitmap bookIcon = null;
	String sAuthor = null;
	String sContent = null;
	String sBookName = null;
	
	public Intent mSaveIntent;
	public List<Map<String,Object>> mSaveData = null;
	public String mSaveKey;
	public String mSaveValue;
	public String mSaveIndex;
	public String mSaveImage;
	public String mSaveAuthor;
	public String mSaveContent;
	public EBook_Mutex mMutex = new EBook_Mutex();
	public EBook_Mutex nMutex = new EBook_Mutex();


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        // A launch without dir_index, such as the first entry into this screen, means the root
        // level.
        Intent intent = getIntent();
        rank_receive = intent.getStringExtra(dir_index);
        index_start = intent.getStringExtra(dir_size);
        call_in = intent.getStringExtra(dir_callin);
        call_out = intent.getStringExtra(dir_callout);

        // A missing or undecodable image extra makes convertStringToIcon return null, so the
        // header icon is then left unset.
        bookIcon = convertStringToIcon(intent.getStringExtra(dir_image));
        sAuthor = intent.getStringExtra(dir_author);
        sContent = intent.getStringExtra(dir_content);
        sBookName = intent.getStringExtra(dir_BookName);
        downBookWork = new EBook_downloadWork();
        listAdapter = new EBook_onlinelistAdapter(this);
        // If construction throws, the stack trace is printed and decodeTools keeps whatever value
        // it held before.
        try
        {
            decodeTools = new EBook_CryptoTools();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        // Root uses the list layout, books use ebook_list_item, and chapters use the chapter
        // layout with its header; other levels set no content view here.
        if (rank_receive == null)
        {
            mDirRank = ONLINE_ROOT;
            setContentView(R.layout.ebook_online_list);
        }
        else
        {
            // dir_index must be a decimal string, because Integer.valueOf throws on anything else
            // and nothing here catches it.
            mDirRank = Integer.valueOf(rank_receive);
            if (mDirRank == ONLINE_SHOW_BOOKNAME)
            {
                setContentView(R.layout.ebook_list_item);
            }
            else if (mDirRank == ONLINE_SHOW_CHAPTER)
            {
                setContentView(R.layout.ebook_online_chapter);
            }
        }
        if (listAdapter != null)
        {
            listAdapter.setDirRank(mDirRank);
        }

        mSaveData = new ArrayList<Map<String,Object>>();

		// listview can be null if the chosen layout lacks that id; mHandler checks for this before
		// binding.
		listview = findViewById(R.id.listview);



        jsonClass = new EBook_ExecJsonClass();
        fileClass = new EBook_ExecFileClass(this);

        // loadUI wires the search box or header before initGUI starts the fetch whose results fill
        // the list.
        loadUI();

		// select_url is written by onItemClick just before it starts this level, so the title is
		// the name of the tapped row.
		setTitle(EBook_ClassifyActivity.select_url);
        initGUI();
    }

    /**
     * Adds level-specific widgets: the root gets the search box and button, and the chapter level
     * fills its header from the book details passed in the extras.
     */
    private void loadUI()
    {
        if (mDirRank == ONLINE_ROOT)
        {
            et_search = findViewById(R.id.tf_search);
            btn_Search = findViewById(R.id.bt_search);
            btn_Search.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {

                    if (et_search == null)
                        return;
                    String sInputBook = et_search.getText().toString();
                    if (sInputBook.length() <= 0)
                        return;

                    // The search text goes into jsonClass so the worker thread can read it back.
                    // It then becomes call_in, which getJsonFromIndex sends as the query.
                    jsonClass.setTextPara(sInputBook);

                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            String para = jsonClass.getTextPara();
                            call_in = para;

                            // Search uses the same paging as the book list, with start from
                            // index_start (or 1) and size index_size.
                            infArray = getJsonFromIndex(LIST_SEARCH_INDEX);
                            if (infArray == null || infArray.length() == 0)
                            {
                                showLoadFailed();
                                return;
                            }
                            jsonClass.setOnlineIndex(LIST_SEARCH_INDEX);
                            try
                            {
                                list = ListOnlineData(infArray, LIST_SEARCH_INDEX, false);
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                            // If ListOnlineData throws, list keeps its earlier rows, and the
                            // update below rebinds those.
                            if (list == null)
                                return;
                            Message msg = new Message();
                            msg.what = LIST_UI_UPDATE;
                            mHandler.sendMessage(msg);
                        }
                    }).start();
                }
            });
        }
        else
            if(mDirRank == ONLINE_SHOW_CHAPTER)
            {
                // The chapter header fields are filled from extras that onItemClick puts only when
                // the tap came from the book-list level.
                iv_bookIcon = findViewById(R.id.BookIcon);
                tv_bookname = findViewById(R.id.bookname);
                tv_author = findViewById(R.id.author);
                tv_content = findViewById(R.id.content);
                if (bookIcon != null)
                    iv_bookIcon.setImageBitmap(bookIcon);
                if (sBookName != null)
                    tv_bookname.setText(sBookName);
                tv_author.setText(sAuthor);
                tv_content.setText(sContent);
            }
    }

    /**
     * Loads this level's rows on a worker thread so the network call stays off the main thread.
     * The root asks jsonClass directly with no parameters, and every other level goes through
     * getJsonFromIndex.
     */
    private void initGUI()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// index stays 0 (ONLINE_ROOT) on the root path, so the later parse and level
					// checks treat the rows as categories.
					int index = 0;
					if (rank_receive == null)
						infArray = jsonClass.getJsonFromList(ONLINE_ROOT,null,null, null, null);
					else
					{
						index = Integer.parseInt(rank_receive);
						infArray = getJsonFromIndex(index);
					}

					// A failed or empty fetch ends the thread with the load-failed message.
					if (infArray == null || infArray.length() == 0)
					{
						showLoadFailed();
						return;
					}

					jsonClass.setOnlineIndex(index);
					try
					{
						list = ListOnlineData(infArray, index, false);
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.what = LIST_UI_UPDATE;
					mHandler.sendMessage(msg);
					// The book list is shown in two passes: first text rows without covers, then,
					// after one second, a rebuild with bEx true. That rebuild downloads each
					// ImageUrl through returnBitMap, so ten books mean ten blocking fetches before
					// the second update.
					if (index == ONLINE_SHOW_BOOKNAME)
					{
						Thread.sleep(1000);
						try
						{
							list = ListOnlineData(infArray, index, true);
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
						msg = new Message();
						msg.what = LIST_UI_UPDATE;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e)
				{
					// Any other exception, such as an interrupted sleep or a bad dir_index, ends
					// the thread without a message.
					e.getMessage();
				}
			}
		}).start();
	}

	/**
	 * Toasts must be shown on the main thread, and this is called from worker threads, so it posts
	 * through runOnUiThread.
	 */
	private void showLoadFailed()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(EBook_onlineDirActivity.this, R.string.common_loadFailed, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Reverses convertIconToString: Base64 text becomes bytes, and the bytes become a Bitmap. Any
	 * exception gives null, and decodeByteArray itself gives null for bytes that are not an image.
	 */
	public Bitmap convertStringToIcon(String st)
	{
		Bitmap bitmap = null;
		try
		{
			byte[] bitmapArray;
			bitmapArray = Base64.decode(st, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
					bitmapArray.length);
			return bitmap;
		} catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the activity,
	 * the main thread. Worker threads therefore hand results here instead of touching views.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// Rebinding the whole list lets the second book-list pass replace text-only rows
				// with rows that carry covers. setSelection(0) returns to the top each time.
				case LIST_UI_UPDATE:
                    if (list == null)
						return;
					if(listview == null)
						return;
					listAdapter.setListData(list);
					listview.setAdapter(listAdapter);
					listview.setSelection(0);
					listview.setVisibility(View.VISIBLE);
					listview.setOnItemClickListener(new listClickListener());
					break;

				case LIST_UI_PROGRESS:
                {
                    bProgressUpdate = true;

                    nProgressUpIndex = msg.arg1;
                    // The cast makes this float division. For example, arg1 3 and arg2 12 give
                    // 25.0, and arg2 0 gives Infinity or NaN instead of an exception.
                    mProgressUpPos = ((float) msg.arg1 / msg.arg2) * 100;
                }
				break;
			}
		};
	};
	class MyObject
	{
		String text;
		Integer progress;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		fileClass.DirBackOps();
		finish();
	}

	/**
	 * Asks for storage permissions only when all three are denied and the stored flag is still 0.
	 * It returns true in every case.
	 */
	private boolean myRequetPermission()
	{
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)!=
				PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!=
                        PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(this,Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS)!=
                        PackageManager.PERMISSION_GRANTED)
		{
			previledgePreference = getSharedPreferences("previledge",Context.MODE_PRIVATE);
			int previledge = previledgePreference.getInt("previledge",0);
			if (previledge == 0)
			{
				ActivityCompat.requestPermissions(this,
                        PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The flag becomes 1 whatever grantResults contain, so after any answer myRequetPermission
		// never asks again while this preference exists.
		previledgePreference = getSharedPreferences("previledge",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = previledgePreference.edit();
		editor.putInt("previledge",1);
		editor.commit();

	}

	/**
	 * Fetches rows for a non-root level. Book and search requests carry a page start and size, for
	 * example "1" and "10" when dir_size is absent. Chapter and content requests send null for
	 * both, and any other level returns null, which callers report as a load failure.
	 */
	private JSONArray getJsonFromIndex(int index)
	{
		JSONArray jsonArray = null;
		int nStart = 1;
		if (index_start == null)
			nStart = 1;
		else
			nStart = Integer.parseInt(index_start);

		int nSize = index_size;
		switch (index)
		{
			case ONLINE_SHOW_BOOKNAME: //书名
				jsonArray = jsonClass.getJsonFromList(index, call_in, call_out, String.valueOf(nStart), String.valueOf(nSize));
					break;
			case ONLINE_SHOW_CHAPTER://章节名
				jsonArray = jsonClass.getJsonFromList(index, call_in, call_out, null, null);
					break;
			case ONLINE_DIR_NUM:
				jsonArray = jsonClass.getJsonFromList(index, call_in, call_out, null, null);
				break;
			case LIST_SEARCH_INDEX:
				jsonArray = jsonClass.getJsonFromList(index,call_in,call_out,String.valueOf(nStart),String.valueOf(nSize));
				break;
			default:
                break;
		}
		return jsonArray;
	}

	/*
	 *				获取栏目列表 
	 */

	public static List<Map<String, Object>> ListOnlineDataEx(String url_s, JSONArray
																jsonArray, int index) throws JSONException
	{
		// Static variant for callers with their own URL: for every level it reads the ChapterList
		// of the first element. Its rows carry only key, value and index, with no intent, cover or
		// author.
		List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
		// org.json throws JSONException here for an empty array rather than returning null; the
		// exception reaches the caller.
		JSONObject dataObject = jsonArray.getJSONObject(0);
		if (dataObject == null)
			return null;

		JSONArray jArray = dataObject.getJSONArray("ChapterList");

		for (int i = 0; i < jArray.length(); i++)
		{
			String bookName = null;
			String bookPath = null;
			Map<String, Object> listItem = new HashMap<String, Object>();
			JSONObject jobject = jArray.getJSONObject(i);
			if (jobject == null)
				return null;
			switch (index)
			{
				case ONLINE_ROOT:      //根目录
					bookName = jobject.getString("CategoryName").toString();
					bookPath = jobject.getString("CategoryCode").toString();
					break;
				case ONLINE_SHOW_BOOKNAME:      //书信息列表
					bookName = jobject.getString("Title").toString();
					bookPath = jobject.getString("Identifier").toString();
					// These reads fail with JSONException when a book entry lacks ImageUrl, Author
					// or Abstract, so every field is required even though the values are dropped.
					String debug = jobject.getString("ImageUrl").toString();
					debug = jobject.getString("Author").toString();
					debug = jobject.getString("Abstract").toString();
					break;
				case ONLINE_DIR_NUM:
					break;
				case ONLINE_SHOW_CHAPTER:
					bookName = jobject.getString("ChapterName").toString();
					// The chapter path appends the index to url_s; for example, url_s "X" and
					// ChapterIndex 7 give "X&ChapterIndex=7".
					bookPath = url_s + "&ChapterIndex=" + jobject.getString("ChapterIndex").toString();
					break;
				case LIST_SEARCH_INDEX:
					bookName = jobject.getString("Title").toString();
					bookPath = jobject.getString("Identifier").toString();
					break;
				default:
                    break;
			}

			Integer childRank;
			// Search hits are books, so they carry "2" like book-list rows.
			childRank = (index == LIST_SEARCH_INDEX ? ONLINE_SHOW_BOOKNAME : index) + 1;
			String value = String.valueOf(childRank);
			listItem.put("key", bookName);
			listItem.put("value", bookPath);
			listItem.put("index", value);
			lists.add(listItem);
		}

		return lists;
	}

	/**
	 * Builds one row map per JSON entry for this activity's adapter, including the intent for the
	 * next level; bEx true also downloads covers, so callers run it off the main thread.
	 */
	private List<Map<String, Object>> ListOnlineData(JSONArray
			jsonArray, int index, boolean bEx) throws JSONException
	{
		//---获取网络基本数据
		JSONArray jArray = jsonArray;
		List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
		// Chapter responses wrap their rows in the ChapterList of the first element, while the
		// other levels return the rows as a plain array.
		if (index == ONLINE_SHOW_CHAPTER)
		{
			JSONObject dataObject = jsonArray.getJSONObject(0);
			if (dataObject == null)
				return null;

			jArray = dataObject.getJSONArray("ChapterList");
			if (jArray == null)
				return null;
		}
		//  --------结束

		for (int i = 0; i < jArray.length(); i++)
		{
			String bookName = null;
			String bookPath = null;
			String bookAuthor = null;
			String bookIcon = null;
			String bookComment = null;
			Map<String, Object> listItem = new HashMap<String, Object>();
			JSONObject jobject = jArray.getJSONObject(i);
			if (jobject == null)
				return null;
			switch (index)
			{
				case ONLINE_ROOT:      //根目录
					bookName = jobject.getString("CategoryName").toString();
					bookPath = jobject.getString("CategoryCode").toString();
					break;
				case ONLINE_SHOW_BOOKNAME:      //书信息列表
					bookName = jobject.getString("Title").toString();
					bookPath = jobject.getString("Identifier").toString();
					bookIcon = jobject.getString("ImageUrl").toString();
					bookAuthor = jobject.getString("Author").toString();
					bookComment = jobject.getString("Abstract").toString();
					//一边显示一边获取书图标
					break;
				case ONLINE_DIR_NUM:
					break;
				case LIST_SEARCH_INDEX:
					bookName = jobject.getString("Title").toString();
					bookPath = jobject.getString("Identifier").toString();
					break;
				case ONLINE_SHOW_CHAPTER:
					bookName = jobject.getString("ChapterName").toString();
					// The chapter path is what a tap later hands to the content request; for
					// example, call_in "abc" and ChapterIndex 4 give "abc&ChapterIndex=4".
					bookPath = call_in + "&ChapterIndex=" + jobject.getString("ChapterIndex").toString();
					//此处无需再取bookIcon
					break;
				default:
                    break;
			}

			// The extra "index" handed to the next screen is this level plus one, so a tap opens
			// the child one level deeper. For example, root rows carry "1", book rows "2" and
			// chapter rows "3", which is ONLINE_DIR_NUM and makes onItemClick read the text
			// instead of opening another list. Search hits are books, so they carry "2" like
			// book-list rows, and every hit is read through the search branch.
			int childRank = (index == LIST_SEARCH_INDEX ? ONLINE_SHOW_BOOKNAME : index) + 1;					//缓冲cache下级的目录
			String value = String.valueOf(childRank); // 台前显示
			// Every row gets a next-level intent, including chapter rows, whose tap opens the
			// reader instead.
			Intent intent = browseIntent(value, bookPath);
			
			addItem(lists, bookName,
					intent, value, bookPath,bookAuthor, bookIcon, bookComment, bEx);
		}

		return lists;
	}

    /**
     * Stores one row under the keys key, value, index, image, imageurl, author, content and
     * intent. The image is fetched over the network only when bEx is true and a URL exists, and a
     * failed fetch stores null.
     */
    protected void addItem(List<Map<String, Object>> data, String name,
                           Intent intent, String idx, String url, String author, String icon, String comment, boolean bEx) {
        Map<String, Object> temp = new HashMap<String, Object>();
        temp.put("key", name);
        temp.put("value", url);
        temp.put("index", idx);
        if (icon != null && bEx == true )
            temp.put("image",EBook_onlineDirActivity.returnBitMap(icon));
        temp.put("imageurl",icon);
        temp.put("author",author);
        // At book level, author and content come from getString and are non-null, which
        // onItemClick relies on when it calls toString on them.
        temp.put("content",comment);
        temp.put("intent", intent);
        data.add(temp);
    }
	
    /**
     * Starts this same activity at the given level with the given query; onItemClick sets both
     * extras again before starting it.
     */
    protected Intent browseIntent(String index, String url)
    {
        Intent intent = new Intent();
        intent.setClass(EBook_onlineDirActivity.this, EBook_onlineDirActivity.class);
        intent.putExtra(dir_index, index); //要传递的参数
        intent.putExtra(dir_callin, url);
        return intent;
    }

    /**
     * Scales to exactly the requested size, with each axis scaled on its own; for example, 200x100
     * to 100x100 uses factors 0.5 and 1.0 and changes the aspect ratio.
     */
    public Bitmap zoomImg(Bitmap bm, int newWidth ,int newHeight){
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
                true);
        return newbm;
    }

	/**
	 * Handles row taps: a row whose child level is ONLINE_DIR_NUM or deeper opens chapter text,
	 * and every other row starts the next catalogue level.
	 */
	public class listClickListener implements AdapterView.OnItemClickListener
	{

		/**
		 * PNG is lossless, so the quality value 100 has no effect. A null bitmap gives "", which
		 * convertStringToIcon later turns into a null icon.
		 */
		public String convertIconToString(Bitmap bitmap) // 转换图片成string
		{
            if (bitmap == null)
                return "";
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);// 参数100表示不压缩
			byte[] bytes = baos.toByteArray();
			return Base64.encodeToString(bytes, Base64.DEFAULT);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{

			Map<?,?> pitem =(Map<?,?>) parent.getItemAtPosition(position);
			String key = pitem.get("key").toString();
			String url = pitem.get("value").toString();
			String index = pitem.get("index").toString();

			// Chapter rows carry "3", so only they reach this branch. A second tap within 3000 ms
			// of the first returns here without doing anything.
			if (Integer.parseInt(index) >= ONLINE_DIR_NUM )						// 只下载最后一级书籍
			{
				if(mbCanAccessBook == true)
				{
					mbCanAccessBook = false;
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run()
						{
							mbCanAccessBook = true;
						}
					},3000);
				}
				else
				{
					return;
				}

				try
				{
					// 根据bookName生成文件
					jsonClass.setTextPara(url);
					String bookName = pitem.get("key").toString();
					// The file name comes from the row text; for example, "Chapter 1" becomes
					// "Chapter 1.txt".
					bookName = bookName + ".txt";

					fileClass.setBookName(bookName);
					// A positive result takes the else branch, which opens the stored file without
					// fetching it again.
					if(fileClass.createOnlineFile(bookName) <= 0)
					{
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								JSONArray response = null;

								String urlIn = jsonClass.getTextPara();
								try
								{
									// Content is requested at level ONLINE_DIR_NUM with the
									// chapter path, and the text comes back in the Content field
									// of the first ChapterList entry.
									response = jsonClass.getJsonFromList(ONLINE_DIR_NUM,urlIn,null,null,
																	null);
									if (response == null)
										return;
									JSONObject dataObject =response.getJSONObject(0);
									if (dataObject == null)
										return;
									JSONArray jArray = dataObject.getJSONArray("ChapterList");
									if (jArray == null)
										return;
									JSONObject jobject = jArray.getJSONObject(0);
									if (jobject == null)
										return;

									String dataString = jobject.getString("Content");
									if (dataString == null)
										return;

									try
									{
										Thread.sleep(200);
									} catch (InterruptedException e)
									{
										e.printStackTrace();
									}

									// A failed write stops here with no message, and the reader is
									// not opened.
									if (!fileClass.writeDataToFile(dataString))
										return;
									String realName = fileClass.getBookName();
									dataString = fileClass.getCurReaderPath();

									Intent intent = new Intent(EBook_onlineDirActivity.this,EBookReaderActivity.class);
									intent.putExtra("ebookName",dataString);
									intent.putExtra("realBookName",realName);
									startActivity(intent);
								} catch (JSONException e)
								{
									e.printStackTrace();
									runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											Toast.makeText(EBook_onlineDirActivity.this,"权限未获取，无法访问",Toast.LENGTH_LONG).show();
										}
									});
								}

							}
						}).start();
					}
					//否则直接打开
					else
					{
						String shortPath = fileClass.getCurReaderPath();
						Intent intent = new Intent(EBook_onlineDirActivity.this,EBookReaderActivity.class);
						intent.putExtra("ebookName",shortPath);
						// createOnlineFile saved the chapter as "<name>.txt.blc" in the folder that
						// getCurReaderPath names, the same name getBookName gives after a download.
						bookName = bookName + ".blc";
						intent.putExtra("realBookName",bookName);
						startActivity(intent);
					}
				}
				catch(Exception ex)
				{
					// This handler runs on the main thread, so the Toast can be shown directly.
					Toast.makeText(EBook_onlineDirActivity.this,"权限未获取，无法访问",Toast.LENGTH_LONG).show();
				}
				return;
			}

			//前缀已经写入
			String dir = EBook_ClassifyActivity.select_url = pitem.get("key").toString();
			fileClass.createOnlineDir(dir);
			Intent intent = (Intent) pitem.get("intent");
			intent.putExtra(dir_callin, url);
			intent.putExtra(dir_index, index);
			// Only the book-list level forwards author, abstract, name and the cover, which the
			// chapter screen shows in its header.
			if (mDirRank == ONLINE_SHOW_BOOKNAME)
			{
				Bitmap bitmap = (Bitmap)pitem.get("image");
				String sAuthor = pitem.get("author").toString();
				String sContent = pitem.get("content").toString();
				String sBookName = pitem.get("key").toString();
                intent.putExtra(dir_author, sAuthor);
				intent.putExtra(dir_content, sContent);
				intent.putExtra(dir_BookName, sBookName);
				// For book rows tapped before the cover pass finishes, there is no "image", so ""
				// is sent and the chapter header shows no icon.
				intent.putExtra(dir_image,convertIconToString(bitmap));
			}
			startActivity(intent);
		}
	};
	public final class BookViewHolder
	{
		public ImageView image;
		public TextView title;
		public TextView status;
	};
	
	public final class ShowBookViewHolder
	{
		public ProgressBar progress;
		public ImageView   btnDownload;
		public ImageView image;
		public TextView author;
		public TextView bookname;
		public TextView content;
	};

	/**
	 * Opens a blocking HTTP connection, so Android requires it to run off the main thread. It
	 * returns null on a bad URL, an I/O error or data that is not an image.
	 */
	public static final Bitmap returnBitMap(String url)
	{
		try
		{
			URL myFileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			return BitmapFactory.decodeStream(is);
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{

			e.printStackTrace();
		}
		return null;
	}

	/**
	 * This level's rows. Each instance keeps its own, so a level still loading (the book list's
	 * cover pass) can't show another level's rows.
	 */
	public List<Map<String, Object>> list = null;
	private static final int MENU_EDIT = 25;
	private static final int MENU_DOWNLOAD = 26;

    /**
     * Both menu ids lead to empty cases, so every click only returns false.
     */
    MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener()
	{
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId())
			{
                case MENU_EDIT:

                    break;
                case MENU_DOWNLOAD:

                    break;
            }
            return false; //false表明该事件还未处理完，需继续处理；true表明该事件已经处理完毕了。
        }

    };
}
