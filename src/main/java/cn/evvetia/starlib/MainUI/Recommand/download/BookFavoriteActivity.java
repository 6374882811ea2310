/*
 * Loads the favorites into the shared Util.favoriteList, shows them through BookDownloadAdapter
 * and opens a tapped book based on its Bookstyle. Display refreshes go through mHandler's
 * LIST_UI_UPDATE. The adapter's delete taps arrive on the same handler as MSG_DELETE_UPDATE, which
 * calls Util.DoDelFavoriteDataEt and then shows the list again. When there are no favorites, a
 * toast appears and the page closes after a one-second pause.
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
import android.widget.Toast;

import cn.evvetia.starlib.MainUI.Recommand.Book3In100TypeListActivity;
import cn.evvetia.starlib.MainUI.Recommand.BookChapterActivity;
import cn.evvetia.starlib.MainUI.Recommand.Util;
import cn.evvetia.starlib.onlinereader.EBookReaderActivity;
import cn.evvetia.starlib.radiowork.R;

import java.util.Map;

/**
 * 收藏的列表展示
 */
public class BookFavoriteActivity extends Activity {

	ListView mFavoriteList = null;
	BookDownloadAdapter adapter = null;
    
	public final static int LIST_UI_UPDATE = 1;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_favorite_page);
		layout_init();
	}

	private void layout_init() {
		mFavoriteList = this.findViewById(R.id.main_layout_id);
		// The adapter shares mHandler, so taps on its delete icons come back to this activity.
		adapter = new BookDownloadAdapter(this, mHandler);
		// Fills Util.favoriteList, which the checks below read, so it must run first.
		Util.LoadFavoriteListEt(this);
		if (Util.favoriteList != null && Util.favoriteList.size() > 0) {
            
			adapter.setListData(Util.favoriteList);
			// 更新adapter
			Message msg = new Message();
			msg.what = LIST_UI_UPDATE;
			mHandler.sendMessage(msg);
		} else if (Util.favoriteList.size() <= 0) {
			// With nothing to show, the toast is queued, this thread waits one second and then the
			// activity finishes.
			Toast.makeText(this, "无收藏记录", Toast.LENGTH_SHORT).show();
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
                    // Reattaching the adapter redraws every row and scrolls to the first one. The
                    // click listener is set again on each refresh.
                    mFavoriteList.setAdapter(adapter);
                    mFavoriteList.setSelection(0);
                    mFavoriteList.setVisibility(View.VISIBLE);

                    mFavoriteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

                            // Reads Util.favoriteList directly, so position must match the list
                            // the adapter was given. Each of the six fields must be non-null or
                            // toString throws.
                            Map<String, Object> item = Util.favoriteList.get(position);
                            String bookName = item.get("BookName").toString();
                    String bookUrl = item.get("BookUrl").toString();
                    String bookStyle = item.get("Bookstyle").toString();
                    String bookAuthor = item.get("BookAuthor").toString();
                    String bookIntroduce  = item.get("BookIntroduce").toString();
                    String bookIconUrl = item.get("BookIconUrl").toString();
                    // Styles "sound" and "book" open the chapter page, "ebook" opens the reader,
                    // and any other style opens the type-list page.
                    if(bookStyle.equals("sound") || bookStyle.equals("book") ) {
                        Intent intent = new Intent(BookFavoriteActivity.this, BookChapterActivity.class);                            
                        intent.putExtra("BookName", bookName);
                        intent.putExtra("BookUrl", bookUrl);
                        intent.putExtra("Bookstyle", bookStyle);
                        intent.putExtra("BookAuthor", bookAuthor);
                        intent.putExtra("BookIntroduce", bookIntroduce);
                        intent.putExtra("BookIconUrl", bookIconUrl);
                        startActivity(intent);
                    } else if(bookStyle.equals("ebook")) {
						// The reader takes the book's path (bookUrl) as "ebookName" and its name as
						// "realBookName", not the BookName/BookUrl keys.
						Intent intent = new Intent(BookFavoriteActivity.this, EBookReaderActivity.class);
						intent.putExtra("ebookName", bookUrl);
						intent.putExtra("realBookName", bookName);
						startActivity(intent);
					} else {
                           Intent intent = new Intent(BookFavoriteActivity.this, Book3In100TypeListActivity.class);  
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
                
                // The delete is done entirely by DoDelFavoriteDataEt, with no separate remove
                // here. Re-pointing the adapter at the field covers the case where it now holds a
                // different list object.
                Util.DoDelFavoriteDataEt(BookFavoriteActivity.this, position);
                adapter.setListData(Util.favoriteList);
                Message msg2 = new Message();
                msg2.what = LIST_UI_UPDATE;
                mHandler.sendMessage(msg2);
                Toast.makeText(BookFavoriteActivity.this, "删除成功", Toast.LENGTH_LONG).show();
                
                break;
            }
	    default:
                break;
            }
        }
    };
}
