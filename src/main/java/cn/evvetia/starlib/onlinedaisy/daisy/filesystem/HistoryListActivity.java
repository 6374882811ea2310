/*
 * Lists the reading history from BookInfoOP. Tapping a record reopens that book in DaisyPlayer,
 * and long-pressing offers a delete item in a context menu. initLayout loads the history once;
 * after each delete, updateUI reloads it into the same adapter. A null history array means there
 * are no records. The adapter then shows one placeholder row, and on create neither the click
 * listener nor the context menu is attached.
 */
package cn.evvetia.starlib.onlinedaisy.daisy.filesystem;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import cn.evvetia.starlib.daisy.ader.utilities.Logging;
import cn.evvetia.starlib.onlinedaisy.R;
import cn.evvetia.starlib.onlinedaisy.daisy.Model.BookInfoOP;
import cn.evvetia.starlib.onlinedaisy.daisy.Model.DaisyIntent;
import cn.evvetia.starlib.onlinedaisy.daisy.bean.BookInfo;
import cn.evvetia.starlib.onlinedaisy.daisy.bean.Daisy_BookHistory;
import cn.evvetia.starlib.onlinedaisy.daisyplayer.common.Theme;
import cn.evvetia.starlib.onlinedaisy.daisyplayer.common.TitleView;

public class HistoryListActivity extends Activity {
	private Context context;
	private HistoryListAdapter historyListAdapter;
	private ListView listView;
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_classification);
		initLayout();
	}

	private void initLayout() {
		ImageButton imageButton = findViewById(R.id.Backbtn);
		imageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getWindow().setBackgroundDrawable(
				new ColorDrawable(Theme.getWindowBackgroundColor()));
		listView = findViewById(R.id.listView_BookClassification);
		TitleView titleView = findViewById(R.id.daisy_listview_title);
		titleView.setTitle(getResources().getString(R.string.daisy_history));
		// Both fields hold this activity. The listeners and updateUI use them after initLayout
		// returns.
		context = this;
		activity = this;
		Daisy_BookHistory[] history = BookInfoOP.getReadHistory(context);
		historyListAdapter = new HistoryListAdapter(context, history);
		listView.setAdapter(historyListAdapter);
		// Handlers are wired only when records exist, because otherwise the only row is the
		// placeholder.
		if (history != null) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Daisy_BookHistory bookHistory = (Daisy_BookHistory) historyListAdapter
							.getItem(position);
					// This check is needed even though history was non-null at setup. After the
					// last record is deleted, this listener stays attached, but getItem then
					// returns null for the placeholder row.
					if (bookHistory != null) {
						BookInfo oneBookInfo = BookInfoOP.getOneBook(
								bookHistory.getBookName(), context);
						// The stored book is looked up by the history entry's name. Null means its
						// book info no longer exists.
						if (oneBookInfo == null) {
							Toast.makeText(context, "该书已不存在",
									Toast.LENGTH_LONG).show();
						} else {
							int num = BookInfoOP.updateReadTime(oneBookInfo,
									context);
							// Playback starts only if the update reports at least one changed row.
							// A zero count does nothing and shows no message.
							if (num > 0) {// 更新阅读时间成功
								DaisyIntent daisyIntent = new DaisyIntent(
										HistoryListActivity.this,
										DaisyPlayer.class, activity,
										oneBookInfo);
								daisyIntent.start();
							}
						}
					}
				}
			});
			registerForContextMenu(listView);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.history_op_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The position of the long-pressed row is used below to fetch that record from the
		// adapter.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		Log.i("item cliked", info.position + "");
		Log.i("item cliked", info.id + "");
		// Only the delete item is handled here. Every selection, handled or not, is still passed
		// to the superclass.
		if (item.getItemId() == R.id.item_history_delete) {
			BookInfoOP.deleteOneHistoryRecord(context,
					(Daisy_BookHistory) historyListAdapter
							.getItem(info.position));
			updateUI();
		}
		return super.onContextItemSelected(item);
	}

	private void updateUI() {
		Daisy_BookHistory[] history = BookInfoOP.getReadHistory(context);
		historyListAdapter.setBooks(history);
		// A null result means the last record is gone. Unregistering stops a context menu from
		// opening on the placeholder row.
		if (history == null) {
			Logging.logInfo("LBL", "unregisterContextMenu");
			unregisterForContextMenu(listView);
		}
		// Without this notification the ListView would keep showing the old array.
		historyListAdapter.notifyDataSetChanged();
	}

}
