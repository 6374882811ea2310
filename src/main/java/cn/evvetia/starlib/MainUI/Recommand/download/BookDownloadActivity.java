/*
 * Shows two lists held in Util, pending downloads and finished downloads, and switches between
 * them with two tab views. It can also start a background download task. layout_init reads the
 * intent extras and loads both lists. If sdPath is present and value is not yet recorded, it
 * records value and queues a RecommandDownTask. Otherwise it starts a task only when pending
 * entries exist and no task is held. Every list refresh goes through mHandler's LIST_UI_UPDATE.
 * mHandler is also passed to the task and to the adapter, so their messages land in the same
 * switch. downloadStatus decides which list taps and deletes act on.
 */
package cn.evvetia.starlib.MainUI.Recommand.download;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvetia.starlib.MainUI.Recommand.Book3In100TypeListActivity;
import cn.evvetia.starlib.MainUI.Recommand.BookChapterActivity;
import cn.evvetia.starlib.MainUI.Recommand.Util;
import cn.evvetia.starlib.radiowork.R;

import java.util.Map;

public class BookDownloadActivity extends Activity {

	ListView mDownloadList = null;
	BookDownloadAdapter adapter = null;
	/**
	 * Tracks which tab is shown: DOWNLOAD_IN for pending or DOWNLOAD_OUT for finished. Item taps
	 * and delete messages branch on it, so it must be set before a refresh is posted.
	 */
	public int downloadStatus = DOWNLOAD_IN;
	TextView tv_download = null;
    TextView tv_finishDownload = null;
    
	/**
	 * These are the what codes that mHandler handles. The adapter's MSG_DELETE_UPDATE (11) is
	 * handled in the same switch, so a new code here must not reuse 11.
	 */
	public final static int LIST_UI_UPDATE = 1;
	public final static int LIST_FINISH_DOWNLOAD = 2;
	/**
	 * These are values of downloadStatus, not message codes.
	 */
	public final static int DOWNLOAD_IN = 11;
	public final static int DOWNLOAD_OUT = 12;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_download_page);
		layout_init();
	}

	private void layout_init() {
		Intent intent = getIntent();
		// A non-null sdPath means the caller wants a new download queued. A null sdPath means the
		// page was opened only to view the lists.
		String sdPath = intent.getStringExtra("sdPath");
		String bookName = intent.getStringExtra("BookName");
		String bookUrl = intent.getStringExtra("BookUrl");     
		String bookStyle = intent.getStringExtra("Bookstyle"); 
		String bookAuthor = intent.getStringExtra("BookAuthor");
		String bookIntroduce = intent.getStringExtra("BookIntroduce");
		String bookIconUrl = intent.getStringExtra("BookIconUrl");
		String value = intent.getStringExtra("value");
        
		// Both loads must run first, because every check below reads Util.downloadList and
		// Util.finishDownloadList.
		Util.LoadDownloadList(this);
		Util.LoadFinishDownloadList(this);
		
		if (sdPath != null) {			
			// value serves as the duplicate check. If it is already recorded, nothing is queued.
			// It is recorded before the task is built, so reopening the page with the same value
			// queues nothing more.
			if (!Util.IsExistFinishDownloadValue(this, value)) {
				Util.InsertFinishDownloadValueToXML(this, value);
				// A new task replaces Util.downTask for each accepted book. It is executed only
				// when AddDownTask returns true and GetDownloadStatus() returns false.
				Util.downTask = new RecommandDownTask(this, mHandler);
				boolean bStatus = Util.downTask.AddDownTask(sdPath, bookName, bookUrl, bookStyle,
							bookAuthor, bookIntroduce, bookIconUrl);
				if (bStatus) {
					if (!Util.downTask.GetDownloadStatus()) {
						Util.downTask.execute();
					}
				}
			}
		} else {
			if (Util.downloadList != null && Util.downloadList.size() > 0) {
				// Without sdPath, an existing Util.downTask is left alone. A task is created only
				// when pending entries exist and none is held.
				if (Util.downTask == null) {
					Util.downTask = new RecommandDownTask(this, mHandler);

					if (!Util.downTask.GetDownloadStatus()) {
						Util.downTask.execute();
					}
				}
			}
		}

		// Both empty cases show a toast, wait one second on this thread and call finish().
		// finish() does not return early, so the setup below still runs, which is why it guards
		// against null lists.
		if (Util.downloadList == null || Util.finishDownloadList == null) {
			Toast.makeText(this, "无下载记录", Toast.LENGTH_SHORT).show();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			this.finish();
			
		} else if (Util.downloadList.size() <= 0 && Util.finishDownloadList.size() <= 0) {
			Toast.makeText(this, "无下载记录", Toast.LENGTH_SHORT).show();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			this.finish();
		}
		
		mDownloadList = this.findViewById(R.id.main_layout_id);
		tv_download = this.findViewById(R.id.btn_downloading);
		tv_finishDownload = this.findViewById(R.id.btn_downloaded);
		
		// The adapter shares mHandler, so a tap on a row's delete icon comes back here as
		// MSG_DELETE_UPDATE.
		adapter = new BookDownloadAdapter(this, mHandler);
		if (Util.downloadList != null) {
			adapter.setListData(Util.downloadList);

			// 更新adapter
			Message msg = new Message();
			// The refresh is queued on mHandler instead of being applied directly, so it runs on
			// the main looper after onCreate returns, when the views are already looked up.
			msg.what = LIST_UI_UPDATE;
			mHandler.sendMessage(msg);
		} 
		
		if (tv_download != null) {
			tv_download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Set before the refresh so that the click listener attached by LIST_UI_UPDATE
					// sees the new tab.
					downloadStatus = DOWNLOAD_IN;
					adapter.setListData(Util.downloadList);
					// 更新adapter
					Message msg = new Message();
					msg.what = LIST_UI_UPDATE;
					mHandler.sendMessage(msg);
				}
			});
        }
        
		if (tv_finishDownload != null) {
			tv_finishDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					downloadStatus = DOWNLOAD_OUT;
					adapter.setListData(Util.finishDownloadList);

					Message msg = new Message();
					msg.what = LIST_UI_UPDATE;
					mHandler.sendMessage(msg);
				}
			});
        }
        
	}

    /**
     * Built during construction on the main thread, so it runs on the main looper and can touch
     * views.
     */
    Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
    
                switch (msg.what) {
                case LIST_UI_UPDATE:
                    // Reattaching the adapter rebuilds every row and scrolls back to the top. The
                    // item-click listener is replaced on each refresh.
                    mDownloadList.setAdapter(adapter);
                    mDownloadList.setSelection(0);
                    mDownloadList.setVisibility(View.VISIBLE);
                    mDownloadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                            // Taps on pending rows do nothing; only finished rows open a book.
                            if (downloadStatus == DOWNLOAD_IN) {
                                return;
                            } else { 
                                // Indexes Util.finishDownloadList directly, so position matches
                                // only while the adapter shows that same list, which is the
                                // DOWNLOAD_OUT tab. Each field must be non-null or toString
                                // throws.
                                Map<String, Object> item = Util.finishDownloadList.get(position);
                                String bookName = item.get("BookName").toString();
                        String bookUrl = item.get("BookUrl").toString();
                        String bookStyle = item.get("Bookstyle").toString();
                        String bookAuthor = item.get("BookAuthor").toString();
                        String bookIntroduce  = item.get("BookIntroduce").toString();
                        String bookIconUrl = item.get("BookIconUrl").toString();
                        // Styles "sound" and "book" open the chapter page, and every other style
                        // opens the type-list page. Both targets receive the same six extras.
                        if(bookStyle.equals("sound") || bookStyle.equals("book")) {
                            Intent intent = new Intent(BookDownloadActivity.this, BookChapterActivity.class);                            
                            intent.putExtra("BookName", bookName);
                            intent.putExtra("BookUrl", bookUrl);
                            intent.putExtra("Bookstyle", bookStyle);
                            intent.putExtra("BookAuthor", bookAuthor);
                            intent.putExtra("BookIntroduce", bookIntroduce);
                            intent.putExtra("BookIconUrl", bookIconUrl);
                            startActivity(intent);
                        } else {
                               Intent intent = new Intent(BookDownloadActivity.this, Book3In100TypeListActivity.class);  
                               intent.putExtra("BookName", bookName);
                               intent.putExtra("BookUrl", bookUrl);
                               intent.putExtra("Bookstyle", bookStyle);
                               intent.putExtra("BookAuthor", bookAuthor);
                               intent.putExtra("BookIntroduce", bookIntroduce);
                               intent.putExtra("BookIconUrl", bookIconUrl);     
                               startActivity(intent);    
                        }
                        
                            }
                        }
                    });
                    
                    break;
                // arg1 is the row position, and obj is a record string holding "Key:" fields. The
                // book is added to the finished list and its XML before the pending entry is
                // removed at that row.
                case LIST_FINISH_DOWNLOAD: {
                    int position = msg.arg1;
                    String value = (String) msg.obj;
                    String sBookName = Util.getValidData("BookName:", value);
                    String sBookUrl = Util.getValidData("BookUrl:", value);
                    String sBookstyle = Util.getValidData("Bookstyle:", value);
                    String sBookAuthor = Util.getValidData("BookAuthor:", value);
                    String sBookIntroduce = Util.getValidData("BookIntroduce:", value);
                    String sBookIconUrl = Util.getValidData("BookIconUrl:", value);
                    Util.InsertDataToFinishDownloadList(sBookName, sBookUrl, sBookstyle, sBookAuthor, sBookIntroduce, sBookIconUrl);
    
                    Util.InsertFinishDownloadValueToXML(BookDownloadActivity.this, value);
                    Util.doDelDownload(BookDownloadActivity.this, position);
    
                    // The adapter is not re-pointed here, so the refresh redraws whichever list
                    // the tab last set.
                    Message msg2 = new Message();
                    msg2.what = LIST_UI_UPDATE;
                    mHandler.sendMessage(msg2);
                    
                    break;
                }
                // Receives the adapter's delete tap, with arg1 as the tapped row. The
                // entry is removed from whichever list the current tab shows.
                case BookDownloadAdapter.MSG_DELETE_UPDATE: {
                    int position = msg.arg1;
                    
                    // On the pending tab, doDelDownload runs first. The in-memory entry is then
                    // removed only if position is still in range, so an index past the end is
                    // skipped instead of throwing.
                    if(downloadStatus == DOWNLOAD_IN) {
                        Util.doDelDownload(BookDownloadActivity.this, position);
                        if (position < Util.downloadList.size()) {
                            Util.downloadList.remove(position);
                        }
                        adapter.setListData(Util.downloadList);
                        Message msg2 = new Message();
                        msg2.what = LIST_UI_UPDATE;
                        mHandler.sendMessage(msg2);
                    } else if (downloadStatus == DOWNLOAD_OUT) {
                        // On the finished tab, only doDelFinishDownload is called, with no
                        // separate remove here. The adapter is then re-pointed at the field.
                        Util.doDelFinishDownload(BookDownloadActivity.this, position);
                        adapter.setListData(Util.finishDownloadList);
                        Message msg2 = new Message();
                        msg2.what = LIST_UI_UPDATE;
                        mHandler.sendMessage(msg2);
                    }
                    Toast.makeText(BookDownloadActivity.this, "删除成功", Toast.LENGTH_LONG).show();
                    
                    break;
                }
               default:
                    break;
                }
            }
        };
    }
