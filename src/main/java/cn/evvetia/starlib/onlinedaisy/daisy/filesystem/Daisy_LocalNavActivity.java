/*
 * Main screen for books stored locally: one list mixes categories and books, built by
 * LocalNavListAdapter from BookInfoOP data. A row whose item id is 0 is a category and any other
 * row is a book. Clicking a category opens LocalBookListActivity; clicking a book updates its read
 * time and starts the player. A long press offers delete, move and rename through a context menu,
 * and names are typed into dialogs. Move takes two steps: the menu marks the book, and the next
 * click picks its target category.
 */
package cn.evvetia.starlib.onlinedaisy.daisy.filesystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cn.evvetia.starlib.daisyWork.LocalBookListActivity;
import cn.evvetia.starlib.onlinedaisy.R;
import cn.evvetia.starlib.onlinedaisy.daisy.ListAdapter.LocalNavListAdapter;
import cn.evvetia.starlib.onlinedaisy.daisy.Model.BookInfoOP;
import cn.evvetia.starlib.onlinedaisy.daisy.Model.DaisyIntent;
import cn.evvetia.starlib.onlinedaisy.daisy.bean.BookInfo;
import cn.evvetia.starlib.onlinedaisy.daisyplayer.common.Daisy_TTSEngine;
import cn.evvetia.starlib.onlinedaisy.daisyplayer.common.Theme;
import cn.evvetia.starlib.onlinedaisy.daisyplayer.daisy.Define.BrailleDefine;
import cn.evvetia.starlib.onlinedaisy.daisyplayer.daisy.Tools.DaisyBooksOnSdcard;

public class Daisy_LocalNavActivity extends Activity {
	private LocalNavListAdapter local_nav;

	private int currentSelected  = -1;
	/**
	 * Book picked by the last move or rename choice in the context menu. The next category click,
	 * or the rename dialog, acts on it.
	 */
	private BookInfo currentSelectedBook = null;
	private String currentSelectedDirectory = null;
	/**
	 * True between choosing move in the context menu and the next list click, which then reads the
	 * clicked row as the target category.
	 */
	private boolean isFileMoveState = false;
	/**
	 * Holds the text of whichever dialog is open; the dialog listeners read it when the positive
	 * button is pressed.
	 */
	private EditText editText;
	private Button button_text;
	/**
	 * Tells dialogListenerForRename whether the entered name renames currentSelectedDirectory or
	 * currentSelectedBook.
	 */
	private boolean isDirectoryRename = false;
	private Context context = this;
	private BookInfo[] daisybooks = null;
	
	private Activity activity = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.daisy_local_book_list);
		// The TTS engine must be initialized before any speak call on this screen; onDestroy shuts
		// it down.
		Daisy_TTSEngine.init(this);
		
		//设置整个背景颜色
		getWindow().setBackgroundDrawable(new ColorDrawable(Theme.getWindowBackgroundColor()));
		BookInfoOP.initialBook(context);
		ListView listview = findViewById(R.id.listView_local_book);
	    String[] categories = BookInfoOP.searchCategories();
	    
	    // May be null; the adapter is built with whatever comes back, and onResume refills it.
	    daisybooks = BookInfoOP.searchBookInfos(BrailleDefine.DAISYSAVEPATH, context);
		if (null != daisybooks) {
			for (int i = 0; i < daisybooks.length; i++) {
				System.out.println(daisybooks[i].getBookName());
			}
		}
		
		//初始化列表控件
		local_nav = new LocalNavListAdapter(this, categories, daisybooks);
		editText = new EditText(context);
		listview.setAdapter(local_nav);
		
		// The click listener is attached even when the list starts empty; books found in onResume
		// are then clickable too.
			//点击列表事件监听
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// In move state the clicked row is cast to a String category, so this relies
					// on a category being shown at that position. The state clears after one move.
					if (isFileMoveState) { //进入到文件移动状态
						String category = (String) local_nav.getItem(position);
						BookInfoOP.moveOneBook(currentSelectedBook, category, context);
						isFileMoveState = false;
						updateUI();
						Daisy_TTSEngine.speak("文件移动成功");
					}else {
						// Item id 0 marks a category row, the same test the context menu uses.
						if(local_nav.getItemId(position) == 0){
							//如果点击的是categories，跳转到该分类的书籍列表
							Intent intent = new Intent(Daisy_LocalNavActivity.this, LocalBookListActivity.class);
							// requestFrom 1 and the category name as requestType tell
							// LocalBookListActivity which books to list.
							intent.putExtra("requestFrom", 1);
							intent.putExtra("requestType", local_nav.getItem(position).toString());
							startActivity(intent);
						}else {
							//如果点击的是一本具体的书籍，则更新最近阅读时间并播放
							BookInfo clickedBook = (BookInfo) local_nav.getItem(position);
							if (null != clickedBook) {
								// The player starts only when updateReadTime returns a positive
								// result; otherwise the click does nothing.
								if (BookInfoOP.updateReadTime(clickedBook, context)>0) {
									new DaisyIntent(Daisy_LocalNavActivity.this, DaisyPlayer.class, activity, clickedBook).start();
								}
							} else {
								// A null item means the book is gone.
								Toast.makeText(Daisy_LocalNavActivity.this, "该书已不存在，请重新下载", Toast.LENGTH_LONG).show();
							}
							
						}
						
					}
					
				}
				
			});
			
		
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listview);
	
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position indexes the adapter and info.id is the adapter's item id, so an id of 0
		// again means a category.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Log.i("item cliked", ""+info.position);
		Log.i("item cliked", ""+info.id);
		if(item.getItemId() == R.id.file_item_delete){
			if (info.id == 0) { //删除文件类
				// After a category is deleted, only the category list is reloaded and redrawn.
				BookInfoOP.deleteCategories((String)local_nav.getItem(info.position), context);
				local_nav.setDaisyCategories(BookInfoOP.searchCategories());
				local_nav.notifyDataSetChanged();
				Daisy_TTSEngine.speak("文件删除成功");
			} else { //删除一本书
				BookInfoOP.deleteOneBook((BookInfo)local_nav.getItem(info.position), context);
				// A fresh search after deleting a book makes the list drop it.
				local_nav.setDaisyBooks(BookInfoOP.searchBookInfos(BrailleDefine.DAISYSAVEPATH,context));
				local_nav.notifyDataSetChanged();
				Daisy_TTSEngine.speak("文件删除成功");
			}
				
			
		}else if (item.getItemId() == R.id.file_item_move) {
			isFileMoveState  = true;
			currentSelectedBook = (BookInfo) local_nav.getItem(info.position);
			// Books are cleared from the adapter until the move completes, when updateUI reloads
			// them.
			local_nav.setDaisyBooks(null);
			local_nav.notifyDataSetChanged();
			Daisy_TTSEngine.speak("请选择想要移入的文件夹");
		}else if(R.id.file_item_rename == item.getItemId()){
			// Each dialog gets a fresh EditText, because a view that already sits in an earlier
			// dialog cannot be given another parent.
			editText = new EditText(context);
			button_text = new Button(this);
			if (info.id == 0) {//重命名文件类
				currentSelectedDirectory = (String) local_nav.getItem(info.position);
				editText.setText(currentSelectedDirectory);
				isDirectoryRename = true;
			}else {//重命名文件类下的一本书
				currentSelectedBook = (BookInfo) local_nav.getItem(info.position);
				editText.setText(currentSelectedBook.getBookName());
				isDirectoryRename = false;
			}
			// The negative button uses dialogListenerForCreate, which acts only on
			// BUTTON_POSITIVE, so cancelling changes nothing.
			new AlertDialog.Builder(context).setTitle("请输入目录名称").setIcon(android.R.drawable.ic_dialog_info)
			.setView(editText).setNegativeButton("取消", dialogListenerForCreate)
			.setPositiveButton("确定", dialogListenerForRename)
			.create().show();

		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.file_op_menu, menu);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		Log.i("item created", ""+info.position);
		Log.i("item created", ""+info.id);
		Daisy_TTSEngine.speak("请选择列表操作项");
		// Category rows get the second menu item hidden and disabled, so that item can be chosen
		// only for books.
		if (info.id == 0) {//如果长按的是文件类，则隐藏第二个菜单项
			menu.getItem(1).setVisible(false);
			menu.getItem(1).setEnabled(false);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads categories and books each time the screen returns to the front, so changes made
		// on another screen show up here.
		String[] categories = DaisyBooksOnSdcard.searchCategories();
		local_nav.setDaisyCategories(categories);
		local_nav.setDaisyBooks(BookInfoOP.searchBookInfos(BrailleDefine.DAISYSAVEPATH, context));
		local_nav.notifyDataSetChanged();
	}

	DialogInterface.OnClickListener dialogListenerForRename = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Log.i("Alert Rename", "" + which);
			// Only the positive button renames, and the entered text is passed on as typed.
			if (DialogInterface.BUTTON_POSITIVE == which) { //更新后的目录名
				if (isDirectoryRename) {
					BookInfoOP.renameDirectory(currentSelectedDirectory, editText.getText().toString(), context);
					updateUI();
				}else {
					//重命名一本daisy书
					BookInfoOP.renameOneBook(currentSelectedBook, editText.getText().toString(), context);
					updateUI();
				}
				Daisy_TTSEngine.speak("目录重命名成功");
			}
		}
	};
	
	DialogInterface.OnClickListener dialogListenerForCreate = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Log.i("Alert Create", "" + which);
			if (DialogInterface.BUTTON_POSITIVE == which) {
				// Creates the directory from the typed name, then reloads the categories so the
				// new one appears in the list.
				DaisyBooksOnSdcard.createFileDirectory(editText.getText().toString());//创建输入的目录
				local_nav.setDaisyCategories(BookInfoOP.searchCategories());
				local_nav.notifyDataSetChanged();
				Daisy_TTSEngine.speak("目录创建成功");
			}
		}
	};
	
	/**
	 * Asks the user to confirm the typed name. Both buttons of the confirm dialog go to
	 * dialogListenerForCreate, which creates the directory only for the positive one.
	 */
	DialogInterface.OnClickListener dialogListenerBeforeCreate = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(DialogInterface.BUTTON_POSITIVE == which){
				AlertDialog.Builder ad = new AlertDialog.Builder(context).setTitle("请确认创建的目录是，" + editText.getText().toString()).setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定", dialogListenerForCreate)
				.setNegativeButton("取消", dialogListenerForCreate);
				ad.create().show();
			
			}
		}
	};
	
	/**
	 * Reloads books and categories together and keeps daisybooks in step with what the adapter
	 * shows.
	 */
	private void updateUI(){
		daisybooks = BookInfoOP.searchBookInfos(BrailleDefine.DAISYSAVEPATH, context); 
		local_nav.setDaisyBooks(daisybooks);
		local_nav.setDaisyCategories(BookInfoOP.searchCategories());
		local_nav.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the TTS engine that onCreate started.
		Daisy_TTSEngine.shutdown();
	}
}
