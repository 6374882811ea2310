/*
 * Ties one row of the online e-book list to download progress. doInBackground reads the row at
 * viewId from myData and records its "value" as the file being downloaded. mHandler receives
 * progress and completion messages. For progress it updates the row fields, saves a percentage
 * record to ebookReader.txt and publishes progress. On completion it writes a blank record and
 * forwards the completion to outHandler.
 */
package cn.evvetia.starlib.onlinereader;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class EBook_MyAsyncTask extends AsyncTask<EBook_onlineDirActivity.MyObject, Integer, Void>
{
    JSONArray jArray=null;
    private EBook_onlineDirActivity activity;

    private List<View> viewList;
    private Integer viewId;

    List<Map<String,Object>> myData = null;
    List<Map<String,Object>> myList = null;
    private EBook_onlineDirActivity.MyObject myObject;

    String mKey, mIndex, mDir;

    /**
     * index is the row position used both in views and in mylist; hand receives the completion
     * message.
     */
    public EBook_MyAsyncTask(List<View> views, Integer index, EBook_onlineDirActivity ac, List<Map<String,Object>> mylist, Handler hand)
    {
        viewList = views;
        viewId = index;
        activity = ac;
        myData = mylist;
        outHandler = hand;
    }

    protected void onProgressUpdate(Integer... progress)
    {
        /*得到该item的视图对象*/
        View layout = viewList.get(viewId);

        if (layout != null)
        {
            EBook_onlinelistAdapter.ShowBookViewHolder holder = (EBook_onlinelistAdapter.ShowBookViewHolder) layout.getTag();
        }
    }

    @Override
    protected Void doInBackground(EBook_onlineDirActivity.MyObject... objects)
    {
        int index=viewId;
        myObject=objects[0];
        // Each of the keys "value", "index" and "key" must be present in the row, since toString
        // is called on each value.
        this.mKey=myData.get(index).get("value").toString();
        this.mIndex=myData.get(index).get("index").toString();
        this.mDir=myData.get(index).get("key").toString();
        // sDownFile becomes the name saved by saveDownloadInfo.
        sDownFile=mKey;

        return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
    }

    public final static int LIST_UI_PROGRESS=5;      // update列表UI的下载进度条（更新控件）
    public final static int LIST_DOWNLOAD_COMPLETE=6;   // 列表界面的下载完成
    public final static int DOWNLOAD_COMPLETE=6;   // 下载完成

    public boolean bProgressUpdate = false;//是否更新进度
    public int nProgressUpIndex = 0; //进度更新的项目
    public int mProgressUpPos = 0;//进度
    public String sDownFile = "";//准备下载的文件名
    private int mProgressOffset = 1;
    public Handler outHandler;
    /**
     * Built with the no-argument Handler constructor, it is bound to the looper of the thread that
     * creates the task.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg){
            switch(msg.what)
            {
                case LIST_UI_PROGRESS:	//列表界面进度更新
                    // 更新当前更新的项目与进度
                    bProgressUpdate = true;
                    nProgressUpIndex = msg.arg1;
                    // arg1 is bytes done and arg2 the total, so 30 of 120 gives 25. Integer
                    // division drops any fraction.
                    mProgressUpPos = msg.arg1*100/msg.arg2;
                    // 每次保存进度条
                    saveDownloadInfo(msg.arg1, msg.arg2);
                    publishProgress(mProgressUpPos);
                    break;
                // LIST_DOWNLOAD_COMPLETE and DOWNLOAD_COMPLETE share the value 6, so this case
                // handles both.
                case LIST_DOWNLOAD_COMPLETE:	// 下载完成,清空更新进度
                    mProgressUpPos = 100;
                    publishProgress(mProgressUpPos);//最后更新下进度条
                    Message msgs = new Message();
                    msgs.what = LIST_DOWNLOAD_COMPLETE;
                    // The blank record is written before outHandler is told the download finished.
                    downloadFinish();
                    outHandler.sendMessage(msgs);
                    break;
            }
        }
    };

    /**
     * done is the byte count so far and total the whole size, not a percentage.
     * Writes only when fraction = done/total makes fraction*10 exceed mProgressOffset, which rises
     * by one per write. Offset 1 needs a fraction above 0.1, offset 2 above 0.2. For a fraction of
     * 0.25 the stored text is "25%".
     */
    public void saveDownloadInfo(int done, int total) {
        float fraction = (float)done/(float)total;
        if (!(fraction > 0 && fraction*10 > mProgressOffset)) {
            return;
        }
        // Rounds to a whole percent, half up: a fraction of 0.125 becomes 12.5 and is stored as
        // "13%".
        BigDecimal percent = new BigDecimal(fraction*100).setScale(0, BigDecimal.ROUND_HALF_UP);
        mProgressOffset++;

        EBook_SerialUser user = new EBook_SerialUser(sDownFile, percent+"%");
        try {
            File file = new File(Environment.getExternalStorageDirectory()+"/ebookReader.txt");
            // A new FileOutputStream replaces the file's contents, so the file holds only the
            // latest record.
            ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(file));
            os.writeObject(user); // writes the object
            os.close();
        } catch (IOException e) {
        }
    }

    public void downloadFinish() {
        EBook_SerialUser user = new EBook_SerialUser("", "");
        try {
            File file = new File(Environment.getExternalStorageDirectory()+"/ebookReader.txt");
            ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(file));
            os.writeObject(user); // writes the object
            os.close();
        } catch (IOException e) {
        }
    }
};
