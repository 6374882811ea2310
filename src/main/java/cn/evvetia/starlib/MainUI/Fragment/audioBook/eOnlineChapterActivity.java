/*
 * Shows one audio book's detail page and its chapter list, and starts playback, download, comment,
 * share and favorite actions from it. onCreate reads the book fields from the launching Intent,
 * copies some of them into the static Util.BookShareData, and starts two background threads: one
 * fetches the cover and one builds the chapter rows. Each thread posts a message to mHandler,
 * which does all view updates on the main thread. Clicking a chapter row stores its index in
 * mCurAudioPos and opens BookPlayerActivity. mHandler is also registered with
 * BookPlayerActivity.SetChapterHandler, so PLAY_NEXT_MP3 and PLAY_PRE_MP3 messages step through
 * the same static mBookList, whose row 0 is a header.
 */
package cn.evvetia.starlib.MainUI.Fragment.audioBook;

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
import cn.evvetia.starlib.MainUI.Recommand.BookChapterAdapter;
import cn.evvetia.starlib.MainUI.Recommand.BookPlayerActivity;
import cn.evvetia.starlib.MainUI.Recommand.Util;
import cn.evvetia.starlib.MainUI.Recommand.commentActivity;
import cn.evvetia.starlib.MainUI.Recommand.download.BookDownloadActivity;
import cn.evvetia.starlib.MainUI.Recommand.share.ExpandTextView;
import cn.evvetia.starlib.MainUI.Recommand.share.showBottomDialog;
import cn.evvetia.starlib.onlinereader.ttsSynthesizer;
import cn.evvetia.starlib.radiowork.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class eOnlineChapterActivity extends Activity {

	/**
	 * Filled from Intent extras of the same names, so a missing extra leaves the field null.
	 * Bookstyle is dereferenced with equals on the loader thread and in PlayBookInList, so the
	 * launcher has to supply it.
	 */
	String BookName = null;
	String BookUrl = null;
	String Bookstyle = null;
	String BookAuthor = null;
	String BookIntroduce = null;
	String BookIconUrl = null;
	ImageView share_favorite = null;
	ImageView share_comment = null;
	ImageView share_download = null;
	ImageView share_share = null;
	TextView tv_title = null;
	TextView tv_book_name = null;
	TextView tv_book_author = null;
	ExpandTextView tv_book_introduce = null;
	ImageView iv_title_bookicon = null;
	/**
	 * Written on the cover thread before UPDATE_BOOK_DATA is sent, and read only in that handler
	 * case, so the icon is never set from an unassigned field.
	 */
	Bitmap ScaleImage;
	private ttsSynthesizer tts;

	/**
	 * Made, then passed to BookDownloadActivity as the "sdPath" extra.
	 */
	private String sdPath= Environment.getExternalStorageDirectory().getPath()+"/starlibReader/EAudio";
	/**
	 * Row index into mBookList of the chapter last started. Row 0 is the header, so after a click
	 * the value lies between 1 and size-1.
	 */
	private int mCurAudioPos=0;

	private ListView BookListView = null;
	private BookChapterAdapter adapter = null;
	audioJson json = null;

	/**
	 * Static, so it is shared by every instance of this activity and outlives a single screen
	 * until onDestroy nulls it. Row 0 holds the chapter-count header and the following rows hold
	 * "Title"/"AudioUrl" maps.
	 */
	public static List<Map<String, Object>> mBookList = null;

	private static final int UPDATE_BOOK_DATA = 1;
	private static final int UPDATE_BOOK_LIST = 2;
	private static final int UPDATE_BOOK_MP3 = 3;
	private static final int PLAY_NEXT_MP3 = 5;
	private static final int PLAY_PRE_MP3 = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_chapter);

		Intent intent = getIntent();
		BookName = intent.getStringExtra("BookName");
		BookUrl = intent.getStringExtra("BookUrl");
		Bookstyle = intent.getStringExtra("Bookstyle");
		BookAuthor = intent.getStringExtra("BookAuthor");
		BookIntroduce = intent.getStringExtra("BookIntroduce");
		BookIconUrl = intent.getStringExtra("BookIconUrl");

		// Publishes the text fields to the static Util.BookShareData. The cover thread later
		// stores the scaled bitmap in the same holder.
		Util.BookShareData.sBookName = BookName;
		Util.BookShareData.sAuthor = BookAuthor;
		Util.BookShareData.sIntroduce = BookIntroduce;
		Util.BookShareData.BookUrl = BookUrl;

		// Speaks the tips of PLAY_NEXT_MP3 and PLAY_PRE_MP3.
		tts = new ttsSynthesizer();
		tts.initTTS(this, null);

		InitLayout();

		// Fetches the cover off the main thread and scales it to 200 by 300. When returnBitMap
		// gives null, no message is posted and the icon view keeps whatever the layout set.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = AdapterUtil.returnBitMap(BookIconUrl);
				if (bitmap != null) {
					ScaleImage = AdapterUtil.zoomImg(bitmap, 200, 300);
					Util.BookShareData.bmp = ScaleImage;
					Message msg = new Message();
					msg.what = UPDATE_BOOK_DATA;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		tts.stop();
		// Empties the list object itself, which is the same reference handed to the adapter,
		// before the static field is dropped.
		if (mBookList != null) {
			mBookList.clear();
		}
		mBookList = null;
	}

	/**
	 * Binds the views, starts the chapter-loading thread and wires the button listeners. The
	 * thread only touches views indirectly, through the UPDATE_BOOK_LIST message.
	 */
	private void InitLayout()
	{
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

		tv_book_introduce.setText(BookIntroduce);
		iv_title_bookicon = findViewById(R.id.title_bookicon);
		// The adapter receives mHandler, so it can post messages to the same switch as this
		// activity.
		adapter = new BookChapterAdapter(eOnlineChapterActivity.this,mHandler);

		//更新目录
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Only the "sound" style builds the list. For any other style mBookList keeps its
				// current value (null on a fresh start), and UPDATE_BOOK_LIST then leaves the list
				// view untouched.
				if(Bookstyle.equals("sound")){
					mBookList = GetBookContentList("SubItemList");
				}
				//更新界面
				adapter.setListData(mBookList);
				Message msg = new Message();
				msg.what = UPDATE_BOOK_LIST;
				mHandler.sendMessage(msg);
			}
		}).start();

		// Only the download and share buttons are null-checked. Comment and favorite are assumed
		// present in the layout.
		if(share_download != null)
		{
			share_download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The thread only posts UPDATE_BOOK_MP3, so the Intent for
					// BookDownloadActivity is built and started on the main thread.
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
			public void onClick(View v) {
				Intent intent = new Intent(eOnlineChapterActivity.this, commentActivity.class);
				startActivity(intent);
			}
		});
		if(share_share != null)
		{
			share_share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showBottomDialog showBottomDialog = new showBottomDialog();
					showBottomDialog.BottomDialog(eOnlineChapterActivity.this,eOnlineChapterActivity.this);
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

	/**
	 * Always shows the success toast, but adds the record only when the same record string is not
	 * already stored; the favorite counter advances only for a new record.
	 */
	private void DoFavorite(){
		String separator = "|";
		String sBookName = "BookName:";
		String sBookUrl = "BookUrl:";
		String sBookstyle = "Bookstyle:";
		String sBookAuthor = "BookAuthor:";
		String sBookIntroduce = "BookIntroduce:";
		String sBookIconUrl = "BookIconUrl:";

		// Example record:
		// "BookName:A|BookUrl:B|Bookstyle:sound|BookAuthor:C|BookIntroduce:D|BookIconUrl:E|". A
		// null field is written as "null". The duplicate check compares this whole string, so a
		// change in any field makes a new record.
		String value = sBookName+BookName+separator+sBookUrl +BookUrl+separator+sBookstyle +Bookstyle+separator+sBookAuthor+BookAuthor+separator+sBookIntroduce +BookIntroduce+separator+sBookIconUrl +BookIconUrl + separator;

		// 先读入已保存的收藏，新收藏追加在其后
		Util.LoadFavoriteListEt(eOnlineChapterActivity.this);
		if(Util.IsFavoriteExistUrlEt(eOnlineChapterActivity.this,value) == false)
		{
			// The stored count plus one becomes the slot for the new string. With 3 favorites
			// saved, the record goes into slot 4 and the count becomes 4.
			int favoriteNum = Util.getFavoriteCountEt(eOnlineChapterActivity.this) + 1;
			Util.setFavoriteCountEt(eOnlineChapterActivity.this,favoriteNum);
			Util.setFavoriteStringEt(eOnlineChapterActivity.this,favoriteNum,value);
			Util.InsertDataToFavoriteListEt(eOnlineChapterActivity.this,BookName,BookUrl,Bookstyle,BookAuthor,BookIntroduce,BookIconUrl);
		}
		Toast.makeText(eOnlineChapterActivity.this, "收藏成功", Toast.LENGTH_LONG).show();
	}

	/**
	 * Uses the same record format and count-then-slot scheme as DoFavorite, but with the history
	 * store. It runs on each chapter play and stores only records not already present.
	 */
	private void DoAddHistoryList()
	{
		String separator = "|";
		String sBookName = "BookName:";
		String sBookUrl = "BookUrl:";
		String sBookstyle = "Bookstyle:";
		String sBookAuthor = "BookAuthor:";
		String sBookIntroduce = "BookIntroduce:";
		String sBookIconUrl = "BookIconUrl:";
		String value = sBookName+BookName+separator+sBookUrl +BookUrl+separator+sBookstyle +Bookstyle+separator+sBookAuthor+BookAuthor+separator+sBookIntroduce +BookIntroduce+separator+sBookIconUrl +BookIconUrl + separator;

		Util.LoadHistoryListEt(eOnlineChapterActivity.this);
		if(Util.IsExistHistoryUrl(eOnlineChapterActivity.this, value) == false)
		{
			int historyNum = 0;
			historyNum = Util.getHistoryCount(eOnlineChapterActivity.this);
			historyNum++;
			Util.setHistoryCount(eOnlineChapterActivity.this,historyNum);
			Util.setHistoryPrefenceString(eOnlineChapterActivity.this, historyNum, value);
			Util.InsertDataToHistoryListEt(eOnlineChapterActivity.this,BookName,BookUrl,Bookstyle,BookAuthor,BookIntroduce,BookIconUrl);
		}

	}

	/**
	 * Writes the record through InsertDownloadValueToXML and adds it to the in-memory download
	 * list only when that call returns true. It then copies every Util.downloadList entry's
	 * BookName and BookUrl into "title"/"AudioUrl" maps. The result is empty when
	 * Util.downloadList is null.
	 */
	private List<Map<String, Object>> DoAddDownloadList()
	{
		List<Map<String, Object>> InfoList = new ArrayList<Map<String, Object>>();
		String separator = "|";
		String sBookName = "BookName:";
		String sBookUrl = "BookUrl:";
		String sBookstyle = "Bookstyle:";
		String sBookAuthor = "BookAuthor:";
		String sBookIntroduce = "BookIntroduce:";
		String sBookIconUrl = "BookIconUrl:";

		boolean downloadResult = false;

		String value = sBookName+BookName+separator+sBookUrl +BookUrl+separator+sBookstyle +Bookstyle+separator+sBookAuthor+BookAuthor+separator+sBookIntroduce +BookIntroduce+separator+sBookIconUrl +BookIconUrl + separator;
		downloadResult = Util.InsertDownloadValueToXML(eOnlineChapterActivity.this, value);
		if(downloadResult == true)
		{
			Util.InsertDataToDownloadList(eOnlineChapterActivity.this, BookName, BookUrl, Bookstyle, BookAuthor, BookIntroduce, BookIconUrl);
		}

		if(Util.downloadList != null)
		{
			Object Name = null;
			Object Url = null;

			int listCount = Util.downloadList.size();
			HashMap<String,Object> item;
			Map<?, ?> map;
			for (int i = 0; i < listCount; i++)
			{
				item = new HashMap<String, Object>();
				map = Util.downloadList.get(i);
				Name = map.get("BookName");
				Url= map.get("BookUrl");

				item.put("title", Name);
				item.put("AudioUrl", Url);
				InfoList.add(item);
			}
		}
		return InfoList;
	}

	/**
	 * Reads the JSON array stored under key title at BookUrl and returns a header row followed by
	 * one row per chapter. For 3 chapters it returns 4 rows: "章节列表 共3章" with an empty AudioUrl,
	 * then the 3 chapters. A null array gives an empty list with no header. A JSONException keeps
	 * the rows built so far.
	 */
	private List<Map<String, Object>> GetBookContentList(String title)
	{
		JSONObject jsonObject;
		JSONArray jsonArray;
		String Title = null;
		String AudioUrl = null;

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = null;
		// Turns "&amp;" into "&" and writes the result back to the field, so the download extras
		// later carry the cleaned URL as well.
		BookUrl = BookUrl.replace("amp;", "");
		jsonArray = json.getJsonArray(BookUrl, title);
		if(jsonArray != null)
		{
			try {
				int SubjectNum = jsonArray.length();

				map = new ArrayMap<String, Object>();
				String Name = "章节列表 共"+String.valueOf(SubjectNum)+"章";
				map.put("Title", Name);
				map.put("AudioUrl","");
				list.add(map);

				for (int i = 0; i < SubjectNum; i++) {
					jsonObject = jsonArray.getJSONObject(i);
					if(jsonObject != null)
					{
						Map<String, Object> chapter = new ArrayMap<String, Object>();
						Title = jsonObject.getString("Title");
						AudioUrl = jsonObject.getString("AudioUrl");
						chapter.put("Title", Title);
						chapter.put("AudioUrl",AudioUrl);
						list.add(chapter);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * pos indexes mBookList directly, so the header at 0 is not a chapter and callers pass 1 or
	 * more. It records history first, then starts the player with the row's title, URL and pos as
	 * "index".
	 */
	private void PlayBookInList(int pos)
	{
		Map<String, Object> curmap = mBookList.get(pos);
		String sTitle = null;
		String sAudioUrl = null;
		sTitle = curmap.get("Title").toString();
		sAudioUrl = curmap.get("AudioUrl").toString();

		if(Bookstyle.equals("sound") && curmap != null)
		{
			DoAddHistoryList();
			Intent intent = new Intent(eOnlineChapterActivity.this, BookPlayerActivity.class);
			// Registered before startActivity, so the player can reach this activity's handler.
			BookPlayerActivity.SetChapterHandler(mHandler);
			intent.putExtra("BookName", BookName);
			intent.putExtra("Title", sTitle);
			intent.putExtra("AudioUrl", sAudioUrl);
			intent.putExtra("index", pos);
			startActivity(intent);
		}
	}

	/**
	 * Built with the no-argument constructor while the activity is being created, so it runs on
	 * the main thread's looper. That is why the background threads route all view changes through
	 * it.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case UPDATE_BOOK_DATA:
				{
					iv_title_bookicon.setImageBitmap(ScaleImage);
				}
				break;

				case UPDATE_BOOK_LIST:
				{
					if(mBookList != null)
					{
						// Attached here rather than on the loader thread because list views may
						// only be changed on the main thread.
						BookListView.setAdapter(adapter);
						BookListView.setSelection(0);
						BookListView.setVisibility(View.VISIBLE);
						BookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
								// position 0 is the chapter count header
								if(pos == 0)
								{
									return;
								}

								if(pos > mBookList.size())
								{
									return;
								}

								// Saved before playing, so later next/previous messages step from
								// the row the user chose.
								mCurAudioPos = pos;
								PlayBookInList(pos);
							}
						});
					}
				}
				break;

				case UPDATE_BOOK_MP3:
				{
					String separator = "|";
					String sBookName = "BookName:";
					String sBookUrl = "BookUrl:";
					String sBookstyle = "Bookstyle:";
					String sBookAuthor = "BookAuthor:";
					String sBookIntroduce = "BookIntroduce:";
					String sBookIconUrl = "BookIconUrl:";
					// Uses the same "|"-separated record as favorites and history, passed to the
					// download screen as "value".
					String Audiovalue = sBookName+BookName+separator+sBookUrl +BookUrl+separator+sBookstyle +Bookstyle+separator+sBookAuthor+BookAuthor+separator+sBookIntroduce +BookIntroduce+separator+sBookIconUrl +BookIconUrl + separator;
					// Makes sure the target folder exists before the download screen opens. The
					// boolean result is ignored, so an already existing folder is fine.
					new java.io.File(sdPath).mkdirs();
					Intent intent = new Intent(eOnlineChapterActivity.this, BookDownloadActivity.class);
					intent.putExtra("sdPath",sdPath);
					intent.putExtra("BookName", BookName);
					intent.putExtra("BookUrl", BookUrl);
					intent.putExtra("Bookstyle", Bookstyle);
					intent.putExtra("BookAuthor", BookAuthor);
					intent.putExtra("BookIntroduce", BookIntroduce);
					intent.putExtra("BookIconUrl", BookIconUrl);
					intent.putExtra("value", Audiovalue);
					startActivity(intent);
				}
				break;

				case PLAY_NEXT_MP3:
				{
					// A size of 1 means only the header row. The tip is spoken, and the increment
					// below then gives 1 >= 1, so the "last" tip is spoken too and the index is
					// set to 0.
					if(mBookList.size() == 1)
					{
						tts.speak("当前书籍只有一个音频资源");
					}

					// Moves one row forward; past the last row the index stays on it and
					// nothing new plays.
					mCurAudioPos++;
					// Example with a header and 4 chapters (size 5): from row 4 the index becomes
					// 5, the tip is spoken, and it is set back to 4.
					if(mCurAudioPos >= mBookList.size())
					{
						tts.speak("已经是最后一个音频资源");
						mCurAudioPos = mBookList.size() - 1;
						break;
					}
					PlayBookInList(mCurAudioPos);
				}
				break;

				case PLAY_PRE_MP3:
				{
					if(mBookList.size() == 1)
					{
						tts.speak("当前书籍只有一个音频资源");
					}

					// Moves one row back; row 0 is the header, so the index stays on row 1
					// and nothing new plays.
					mCurAudioPos--;
					// Example: from row 1 the index becomes 0, the tip is spoken, and it is reset
					// to 1 without replaying.
					if(mCurAudioPos <= 0)
					{
						tts.speak("已经是第一个音频资源");
						mCurAudioPos = 1;
						break;
					}
					PlayBookInList(mCurAudioPos);
				}
				break;

				default:
					break;
			}
		}
	};
}
