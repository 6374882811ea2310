/*
 * Lists the locally stored books of one category, named by the "requestType" extra, and lets the
 * user open, delete, move or rename them. onCreate loads the books through BookInfoOP into a
 * LocalBookListAdapter. It attaches the click handler and the long-press context menu only when
 * that array is non-null. Tapping a book records its read time and starts DaisyPlayer only if that
 * update changed a record. Each context-menu action changes storage through BookInfoOP, then calls
 * updateUI to reload the same category, and confirms by speech.
 */
package cn.evvetia.starlib.daisyWork;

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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import cn.evvetia.starlib.daisy.ader.utilities.Logging;
import cn.evvetia.starlib.onlinedaisy.R;
import cn.evvetia.starlib.onlinedaisy.daisy.ListAdapter.LocalBookListAdapter;
import cn.evvetia.starlib.onlinedaisy.daisy.Model.BookInfoOP;
import cn.evvetia.starlib.onlinedaisy.daisy.Model.DaisyIntent;
import cn.evvetia.starlib.onlinedaisy.daisy.bean.BookInfo;
import cn.evvetia.starlib.onlinedaisy.daisy.filesystem.DaisyPlayer;
import cn.evvetia.starlib.onlinedaisy.daisyplayer.common.Daisy_TTSEngine;
import cn.evvetia.starlib.onlinedaisy.daisyplayer.common.Theme;
import cn.evvetia.starlib.onlinedaisy.daisyplayer.common.TitleView;

/**
 * Displays all books that are located in a category selected by the user.
 *
 */
public class LocalBookListActivity extends Activity {

    private Context context;
    /**
     * Set by the move and rename menu items; the rename dialog listener reads it after the dialog
     * closes, so it must be assigned before the dialog is shown.
     */
    private BookInfo currentSelectedBook;
    /**
     * Created fresh for each rename dialog and prefilled with the current name; its text becomes
     * the new name.
     */
    private EditText editText;
    /**
     * Category name from the intent; it serves both as the title and as the query key for every
     * reload.
     */
    private String requestType = "";
    private LocalBookListAdapter local_adapter;
    private ImageButton Backbtn;
    private ListView listView;
    private Activity activity = this;

    /**
     * Shared by both dialog buttons. Only the positive button acts: it renames the stored book,
     * refreshes the list and speaks a confirmation. The negative button falls to default and does
     * nothing.
     */
    DialogInterface.OnClickListener dialogListenerForRename = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            Log.i("Alert Rename", which + "");
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    BookInfoOP.renameOneBook(currentSelectedBook,
                            editText.getText().toString(), context);
                    updateUI();
                    Daisy_TTSEngine.speak("目录重命名成功");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.book_classification);
        getWindow().setBackgroundDrawable(
                new ColorDrawable(Theme
                        .getWindowBackgroundColor()));
        Intent intent = getIntent();
        requestType = intent.getStringExtra("requestType");

        context = this;
        listView = findViewById(R.id.listView_BookClassification);
        final TitleView titleView = findViewById(R.id.daisy_listview_title);
        titleView.setTitle(requestType);

        Backbtn = findViewById(R.id.Backbtn);
        Backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // May return null; the adapter gets the array either way, and in the null case the list
        // has no click or context-menu handling.
        BookInfo[] book_info_array = BookInfoOP.getBooksWithCategory(
                requestType, this);
        local_adapter = new LocalBookListAdapter(this, book_info_array);
        listView.setAdapter(local_adapter);

        if (book_info_array != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    BookInfo bookInfo = (BookInfo) local_adapter.getItem(position);
                    // A null item means the adapter has no book at this position, so the user is
                    // told to download it again.
                    if (bookInfo != null) {
                        {
                            int update_cnt = BookInfoOP.updateReadTime(
                                    bookInfo, context);
                            // The player starts only if the read-time update reports at least one
                            // changed record; otherwise the tap does nothing.
                            if (update_cnt > 0) {
                                DaisyIntent intent = new DaisyIntent(
                                        LocalBookListActivity.this,
                                        DaisyPlayer.class,
                                        activity,
                                        bookInfo);

                                intent.start();

                            }

                        }
                    } else {
                        Toast.makeText(LocalBookListActivity.this,
                                "该书已不存在，请重新下载",
                                Toast.LENGTH_LONG).show();

                    }
                }
            });

            Logging.logInfo("LBL", "registerContextMenu");
            registerForContextMenu(listView);
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The position comes from the menu info, which is the row that was long-pressed.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Log.i("item cliked", menuInfo.position + "");
        Log.i("item cliked", menuInfo.id + "");

        if (item.getItemId() == R.id.item_daisy_delete) {
            BookInfoOP.deleteOneBook((BookInfo) local_adapter.getItem(menuInfo.position), context);
            updateUI();
            Daisy_TTSEngine.speak("文件删除成功");
        } else if (item.getItemId() == R.id.item_daisy_move_to_uplevel) {
            currentSelectedBook = (BookInfo) local_adapter.getItem(menuInfo.position);
            BookInfoOP.moveOneBook(currentSelectedBook, null, context);
            updateUI();
            Daisy_TTSEngine.speak("文件移动成功");
        } else if (item.getItemId() == R.id.item_daisy_rename) {
            // Rename changes nothing in storage here; it only prepares editText and
            // currentSelectedBook and shows the dialog, whose listener performs the rename.
            editText = new EditText(context);
            currentSelectedBook = (BookInfo) local_adapter.getItem(menuInfo.position);
            editText.setText(currentSelectedBook.getBookName());

            new AlertDialog.Builder(context).setTitle("请输入目录名称")
                    .setIcon(android.R.drawable.ic_dialog_info).setView(editText)
                    .setPositiveButton("确定", dialogListenerForRename)
                    .setNegativeButton("取消", dialogListenerForRename)
                    .create().show();
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        MenuInflater inflater = getMenuInflater();
        // Each long-press inflates daisy_op_menu anew and speaks a prompt to choose an action.
        inflater.inflate(R.menu.daisy_op_menu, menu);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Daisy_TTSEngine.speak("请选择列表操作项");
        Log.i("item created", info.position + "");
        Log.i("item created", info.id + "");
    }

    /**
     * Re-queries the category and swaps the array into the existing adapter. When the category has
     * become empty, the context menu is unregistered. Nothing here registers it again if books
     * reappear, and the item click listener set in onCreate stays attached.
     */
    private void updateUI() {
        BookInfo[] book_info_array = BookInfoOP.getBooksWithCategory(
                requestType, this);
        local_adapter.setBooks(book_info_array);
        if (book_info_array == null) {
            Logging.logInfo("LBL", "unregisterContextMenu");
            unregisterForContextMenu(listView);
        }
        local_adapter.notifyDataSetChanged();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
