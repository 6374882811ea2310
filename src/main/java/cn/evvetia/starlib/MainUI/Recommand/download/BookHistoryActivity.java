/*
 * Shows the reading history from Util.historyList in the favorites layout, with its own title, and
 * opens a tapped book based on its Bookstyle. Refreshes go through mHandler's LIST_UI_UPDATE.
 * Delete taps from BookDownloadAdapter arrive as MSG_DELETE_UPDATE, which removes the entry and
 * shows the list again. An empty history shows a toast and closes the page after a one-second
 * pause.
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

public class BookHistoryActivity extends Activity {

	TextView tv_title = null;
	ListView mHistoryList = null;
	BookDownloadAdapter adapter = null;
	
	public final static int LIST_UI_UPDATE = 1;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the favorites page layout, so only the title text tells the two pages apart.
		setContentView(R.layout.book_favorite_page);
		layout_init();
	}

	private void layout_init() {
		mHistoryList = this.findViewById(R.id.main_layout_id);
		// The title id comes from the cn.evvetia.blc.radio R class, while the layout and list ids
		// come from the radiowork R.
		tv_title = this.findViewById(cn.evvetia.blc.radio.R.id.tv_title);
		tv_title.setText("我的阅读历史");
		
		adapter = new BookDownloadAdapter(this, mHandler);
		// Fills Util.historyList, which the checks below read, so it must run first.
		Util.LoadHistoryListEt(this);
		
		if (Util.historyList != null && Util.historyList.size() > 0) {
			adapter.setListData(Util.historyList);
			// 更新adapter
			Message msg = new Message();
			msg.what = LIST_UI_UPDATE;
			mHandler.sendMessage(msg);
		} else if (Util.historyList.size() <= 0) {
			// With no history, the toast is queued, this thread waits one second and then the
			// activity finishes.
			Toast.makeText(this, "无阅读历史", Toast.LENGTH_SHORT).show();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			this.finish();
			return;
		}
	}

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            case LIST_UI_UPDATE:
            	                   
				// Reattaching the adapter redraws every row and scrolls to the top. The click
				// listener is set again on each refresh.
				mHistoryList.setAdapter(adapter);
				mHistoryList.setSelection(0);
				mHistoryList.setVisibility(View.VISIBLE);

				mHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

						// Indexes Util.historyList directly, so position must match the list the
						// adapter shows. Each of the six fields must be non-null or toString
						// throws.
						Map<String, Object> item = Util.historyList.get(position);
						String bookName = item.get("BookName").toString();
                        String bookUrl = item.get("BookUrl").toString();
						String bookStyle = item.get("Bookstyle").toString();
						String bookAuthor = item.get("BookAuthor").toString();
						String bookIntroduce  = item.get("BookIntroduce").toString();
						String bookIconUrl = item.get("BookIconUrl").toString();
						// Styles "sound" and "book" open the chapter page. Every other style,
						// "ebook" included, opens the type-list page with the same six extras.
						if(bookStyle.equals("sound") || bookStyle.equals("book")) {
                        	Intent intent = new Intent(BookHistoryActivity.this, BookChapterActivity.class);                            
                        	intent.putExtra("BookName", bookName);
                        	intent.putExtra("BookUrl", bookUrl);
                        	intent.putExtra("Bookstyle", bookStyle);
                        	intent.putExtra("BookAuthor", bookAuthor);
                        	intent.putExtra("BookIntroduce", bookIntroduce);
                        	intent.putExtra("BookIconUrl", bookIconUrl);
                        	startActivity(intent);
                        } else {
                               Intent intent = new Intent(BookHistoryActivity.this, Book3In100TypeListActivity.class);  
                               intent.putExtra("BookName", bookName);
                               intent.putExtra("BookUrl", bookUrl);
                               intent.putExtra("Bookstyle", bookStyle);
                               intent.putExtra("BookAuthor", bookAuthor);
                               intent.putExtra("BookIntroduce", bookIntroduce);
                               intent.putExtra("BookIconUrl", bookIconUrl);    
                               startActivity(intent);    
                        }
					}
				});
                
                break;
            case BookDownloadAdapter.MSG_DELETE_UPDATE: {
                int position = msg.arg1;
                
                // doDelHistory runs first. The in-memory entry is then removed only while position
                // is still in range, so an index past the end is skipped instead of throwing.
                Util.doDelHistory(BookHistoryActivity.this, position);
                if(position < Util.historyList.size()) {
                	Util.historyList.remove(position);
                }
                // Re-points the adapter at the field before posting the refresh, so the redraw
                // uses whatever list Util.historyList now holds.
                adapter.setListData(Util.historyList);
                Message msg2 = new Message();
                msg2.what = LIST_UI_UPDATE;
                mHandler.sendMessage(msg2);
                Toast.makeText(BookHistoryActivity.this, "删除成功", Toast.LENGTH_LONG).show();
                
                break;
            }
	    default:
                break;
            }
        }
    };
}
