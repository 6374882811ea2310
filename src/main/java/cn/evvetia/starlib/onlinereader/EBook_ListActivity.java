/*
 * Browses local e-books as folders, starting at EBook_Utils.EBOOK_PATH. onCreate first extracts
 * any zip or rar archives found in that folder into DECOMPRESS_PATH, then builds the list.
 * pathStack holds the subfolder names below the root. updateList turns it into a path and refills
 * the shared EBook_Utils.ebooksList and ebookNameList, which the adapter shows. A tap on a folder
 * pushes it onto pathStack, and a tap on a file opens EBookReaderActivity. Back pops one folder,
 * or at the root asks before closing.
 */
package cn.evvetia.starlib.onlinereader;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class EBook_ListActivity extends Activity implements AdapterView.OnItemClickListener{
    private static final String LOG_TAG="RadioCategoryActivity";
    private ListView listView_category;							//栏目列表
    private EBook_TrackCategoryAdapter categoryAdapter;						//栏目列表适配器
    private ArrayList<String> pathStack;								//document文件夹下的目录
    /**活动创建时调用。**/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent();
        // The layout must be set before findViewById can find the list control.
        setContentView(R.layout.category_common);						//读入视图
        listView_category=findViewById(R.id.listView_category_common);	//栏目列表控件
        listView_category.setOnItemClickListener(this);						//栏目单击触发事件
        categoryAdapter=new EBook_TrackCategoryAdapter(this);					//初始化适配器
        // An empty stack means the root folder is shown.
        pathStack=new ArrayList<String>();
        // Extraction runs on the UI thread before the first listing is built.
        unzipFile();
        updateList();
        // updateList clears and refills this same list object in place, so later rebuilds only
        // need notifyDataSetChanged.
        categoryAdapter.setList(EBook_Utils.ebookNameList);
        listView_category.setAdapter(categoryAdapter);						//绑定栏目列表适配器
        // Long-pressing a row opens the context menu built in onCreateContextMenu.
        registerForContextMenu(listView_category);
    }

    /**
     * 解压本地文件名中的压缩文件
     */
    private void unzipFile(){
        // listFiles returns null when EBOOK_PATH is not a folder: then there is nothing to extract.
        String sdRoot=EBook_Utils.EBOOK_PATH;
        File localBookDir= new File(sdRoot);
        File []childFile=localBookDir.listFiles();
        if(childFile==null) return;
        for(int i=0;i<childFile.length;i++){
            int dot= childFile[i].getName().lastIndexOf(".");      //没有后缀名
            if(dot== -1){
                continue;
            }
            // The suffix is the text after the last dot, so "book.tar.zip" gives "zip". Each
            // archive's failure is caught on its own, so the loop goes on to the next file.
            String suffix= childFile[i].getName().substring(dot+1);
            if(suffix.equalsIgnoreCase("zip") || suffix.equalsIgnoreCase("rar")){
                try {
                    EBook_DeCompressUtil.deCompress(childFile[i].getAbsolutePath(), EBook_Utils.DECOMPRESS_PATH);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                continue;
            }
        }
    }

    /**更新电子书列表数据，用来被列表适配器填充。**/
    public void updateList(){
        EBook_Utils.ebooksList.clear();
        int i=0;
        String hierarchy= EBook_Utils.EBOOK_PATH;
        // Joins the stack onto the root; a stack of ["A","B"] gives EBOOK_PATH + "/A/B".
        while(i<pathStack.size()){
            hierarchy+="/"+pathStack.get(i);
            i++;
        }
        File f=new File(hierarchy);
        File []childFile=f.listFiles();
        // A missing folder lists as empty.
        if(childFile==null) childFile=new File[0];
        for(i=0;i<childFile.length;i++){
            int dot= childFile[i].getName().lastIndexOf(".");      //没有后缀名
            String suffix;
            if(dot==-1){
                suffix="";
            }else{
                suffix= childFile[i].getName().substring(dot+1);
            }
            // Folders named mp3, in any letter case, are left out.
            if(!(childFile[i].isDirectory() && childFile[i].getName().equalsIgnoreCase("mp3"))){
                // Keeps entries with no dot, whose suffix is the literal "" (this covers folders),
                // and files ending in doc, txt or docx.
                if(!(suffix.equalsIgnoreCase("zip") || suffix.equalsIgnoreCase("rar")) && (suffix=="" || suffix.equalsIgnoreCase("doc") || suffix.equalsIgnoreCase("txt") || suffix.equalsIgnoreCase("docx"))){
                    if(childFile[i].isDirectory()){
                        // Folders carry Integer.MIN_VALUE in place of a chapter number.
                        EBook_Utils.ebooksList.add(new Pair<String,Integer>(childFile[i].getName(),Integer.MIN_VALUE));    //Pair<dir_name,INT_MIN>
                    }else{
                        EBook_Utils.ebooksList.add(new Pair<String,Integer>(childFile[i].getName(),EBook_Utils.getChapterNumber(childFile[i].getName())));      //Pair<chapter_name,chapter_index>
                    }
                }
            }
        }
        // hierarchy is still the same string object as EBOOK_PATH only when pathStack is empty,
        // because no concatenation ran. So this fixed entry appears only at the root, whether or
        // not the file exists on disk.
        if(hierarchy== EBook_Utils.EBOOK_PATH){
            EBook_Utils.ebooksList.add(new Pair<String,Integer>("三国演义.txt",100));
        }
        // The name list is copied after sorting, so a row position in ebookNameList points at the
        // same entry in ebooksList; onItemClick depends on this.
        EBook_Utils.sortChapter();
        EBook_Utils.ebookNameList.clear();
        for(i=0;i< EBook_Utils.ebooksList.size();i++){
            EBook_Utils.ebookNameList.add(EBook_Utils.ebooksList.get(i).first);
        }
    }

    /**列表项点击事件，用于栏目列表项点击后的响应。
     　 * 打开目录或打开单个文件。
     　 **/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        String hierarchy= EBook_Utils.EBOOK_PATH;
        int i=0;
        while(i<pathStack.size()){
            hierarchy+="/"+pathStack.get(i);
            i++;
        }
        // position indexes ebooksList, which matches the adapter rows because of the copy in
        // updateList.
        hierarchy+="/"+ EBook_Utils.ebooksList.get(position).first;
        File file=new File(hierarchy);
        // If the file is missing on disk, look for it among the app's assets. If found, the
        // /assets path is passed on, which the reader opens from the assets. File.isDirectory is
        // false for a path that does not exist, so it takes the file branch.
        if(!file.exists()){
            try{
                // Opening and closing the asset only tests that it exists; if it is absent the tap
                // is ignored.
                getAssets().open(EBook_Utils.ebooksList.get(position).first).close();
                hierarchy="/assets/"+ EBook_Utils.ebooksList.get(position).first;
                file=new File(hierarchy);
            }catch(IOException e){
                return;
            }
        }
        if(file.isDirectory()){
            pathStack.add(file.getName());
            updateList();
            categoryAdapter.notifyDataSetChanged();
        }else{
            Intent ebookIntent=new Intent(EBook_ListActivity.this,EBookReaderActivity.class);
            ebookIntent.putExtra("ebookName", hierarchy);
            ebookIntent.putExtra("realBookName", EBook_Utils.ebooksList.get(position).first);   //存储带后缀的文件名
            // substring(0, length) yields the whole name, suffix included.
            String fileName= EBook_Utils.ebooksList.get(position).first.substring(0, EBook_Utils.ebooksList.get(position).first.length());
            int dot=fileName.lastIndexOf('.');
            // The comparison includes the dot and ignores case, so "notes.TXT" opens. A file with
            // no dot, or any other suffix, shows the error dialog.
            if(dot!=-1 && (fileName.substring(dot).equalsIgnoreCase(".doc") || fileName.substring(dot).equalsIgnoreCase(".txt") || fileName.substring(dot).equalsIgnoreCase(".docx"))){
                startActivity(ebookIntent);
            }else{
                // The button only dismisses the dialog, and setCancelable(false) stops the back
                // key from closing it.
                new AlertDialog.Builder(EBook_ListActivity.this).setTitle("错误").setMessage("格式不支持").setPositiveButton("确定", new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setCancelable(false).show();
            }
        }
    }

    /**当用户点击返回键时发生。
     　 * 如果在目录下，则返回上层目录，如果在根目录下，则询问后关闭活动**/
    public void onBackPressed(){
        // At the root, a confirm dialog decides; the cancel button has a null listener, so it only
        // dismisses.
        if(pathStack.size()==0){
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setTitle(R.string.common_exit);
            builder.setMessage(R.string.common_exitConfirm);
            builder.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog,int i){
                    finish();
                }
            }).setNegativeButton(R.string.common_cancel, null);
            builder.create().show();
        }
        else{
            // Removes the deepest folder and rebuilds the list for its parent.
            pathStack.remove(pathStack.size()-1);
            updateList();
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /**该方法在onCreate之后被调用，用于提醒用户该活动变为可见的。**/
    @Override
    protected void onStart(){
        super.onStart();
    }

    /** 该方法在onStart之后被调用，用于提醒用户该活动变为可交互的。**/
    protected void onResume(){
        // The shared can_exit flag, once set elsewhere, makes this screen close each time it
        // resumes.
        if(EBook_GlobalVariable.isCan_exit()){
            finish();
        }
        super.onResume();
    }

    /**创建上下文菜单**/
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Both items share group, id and order, so only their titles tell them apart.
        menu.add(0,v.getId(),0,"问题反馈");
        menu.add(0,v.getId(),0,"关于");
    }

    /**上下文菜单事件**/
    public boolean onContextItemSelected(MenuItem item) {
        boolean bSelected = false;
        // Items are matched by title, and both branches only report the item as handled.
        if(item.getTitle()=="问题反馈") {
            bSelected = true;
        }
        else if(item.getTitle()=="关于") {
            bSelected = true;
        }
        return bSelected;
    }

    /**创建options menu**/
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("问题反馈");
        menu.add("关于");
        return super.onCreateOptionsMenu(menu);
    }

    /* 处理options菜单 */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bSelected = false;
        // Same title matching as the context menu; neither item does more than return true.
        if(item.getTitle()=="问题反馈") {
            bSelected = true;
        }
        else if(item.getTitle()=="关于") {
            bSelected = true;
        }
        return bSelected;
    }

}
