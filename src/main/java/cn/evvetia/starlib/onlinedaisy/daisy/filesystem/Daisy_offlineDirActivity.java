/*
 * Shows a menu list backed by DaisyNavListAdapter and sends each tapped position to a screen.
 * Position 0 resumes the last opened book, whose full path is kept in shared preferences.
 * Positions 1 to 4 start the local library, online library, feedback and about screens. Routing is
 * by row index only, so the row order in the adapter must match the switch cases.
 */
package cn.evvetia.starlib.onlinedaisy.daisy.filesystem;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.evvetia.starlib.onlinedaisy.daisyplayer.daisy.Tools.DaisyBooksOnSdcard;
import cn.evvetia.starlib.daisyWork.Daisy_onlineDirActivity;
import cn.evvetia.starlib.MainUI.Person.questionActivity;
import cn.evvetia.starlib.onlinedaisy.R;

public class Daisy_offlineDirActivity extends Activity {
	private static final String TAG = "offlineDirActivity";
	public static final String ACTION_THEME_SETTING_CHANGE = "themeSettingChange";
	protected static final int LOGIN_RESULT = 0;    
	private DaisyNavListAdapter daisyNavListAdapter;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainlistview);
		listView = findViewById(R.id.listView_mainMenu);
		daisyNavListAdapter = new DaisyNavListAdapter(Daisy_offlineDirActivity.this);
		listView.setAdapter(daisyNavListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent,
					View view, int position, long id) {
				switch (position) {
				case 0:
					// The preferences file and the key are both named by DaisyPlayer, which
					// presumably stores the path of the book it last opened.
					SharedPreferences sp = Daisy_offlineDirActivity.this.getSharedPreferences(DaisyPlayer.PREFERENCES, MODE_PRIVATE);
					if (null != sp) {
						String lastBook = sp.getString(DaisyPlayer.LAST_BOOK_OPEN, "");
						// These two checks are complementary, so exactly one of them runs. A
						// missing or empty path means there is no reading record yet.
						if (lastBook == null || lastBook.isEmpty()) {
							Toast.makeText(getApplicationContext(), "没有阅读记录", Toast.LENGTH_LONG).show();
						}
						if (lastBook != null && !lastBook.isEmpty()) {
							// The file is checked on storage before launching, because the saved
							// path can outlive the book it points to.
							if (DaisyBooksOnSdcard.daisyBookExists(lastBook)) {
								Intent intent = new Intent(Daisy_offlineDirActivity.this,DaisyPlayer.class);
								// The path is split at its last '/'. For example,
								// "/sdcard/books/a/ncc.html" gives bookPath "/sdcard/books/a/",
								// keeping the trailing slash, and bookName "ncc.html". With no
								// '/', lastIndexOf returns -1, so bookPath is "" and bookName is
								// the whole string.
								intent.putExtra("bookPath", lastBook.substring(0, lastBook.lastIndexOf("/") + 1));
								intent.putExtra("bookName", lastBook.substring(lastBook.lastIndexOf("/") + 1));
								startActivity(intent);
							}else {
								// The stale path is cleared, so the next tap reports "no record"
								// instead of "deleted" again. commit() writes synchronously before
								// the toast is shown.
								SharedPreferences.Editor editor = sp.edit();
								editor.putString(DaisyPlayer.LAST_BOOK_OPEN, "");
								editor.commit();
								Toast.makeText(getApplicationContext(), "该书已被删除", Toast.LENGTH_LONG).show();
							}
						}
					}
					break;
				case 1:
					//播放本地图书
					Intent intent = new Intent(Daisy_offlineDirActivity.this,Daisy_LocalNavActivity.class);
					startActivity(intent);
					break;
				case 2:
					//打开在线书库
					Intent onlineIntent = new Intent(Daisy_offlineDirActivity.this,Daisy_onlineDirActivity.class);
					startActivity(onlineIntent);
					break;
				case 3:
					//意见反馈
					Intent feedbackIntent = new Intent(Daisy_offlineDirActivity.this,questionActivity.class);
					startActivity(feedbackIntent);
					break;
				case 4:
					//了解更多
					Intent aboutIntent = new Intent(Daisy_offlineDirActivity.this,Daisy_AboutActivity.class);
					startActivity(aboutIntent);
					break;
				// Positions outside 0 to 4 are ignored.
				default:
					break;
				
				}
				
			};
		});
	}
	@Override
	public void onDestroy() {
		finish();			
		super.onDestroy();
	}
}
