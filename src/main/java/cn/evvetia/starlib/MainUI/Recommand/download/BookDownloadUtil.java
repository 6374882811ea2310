package cn.evvetia.starlib.MainUI.Recommand.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads one URL into sOutPath/sDownFileName on a background thread, then posts what == 0 to
 * mHandler, or what == -1 when the download failed.
 */
public class BookDownloadUtil extends AsyncTask<Void, Integer, Long> {

    private final String TAG = "DownLoaderTask";// log tag
    private Context mContext = null;// context
    public String sUrlPath = ""; // url
    private URL mUrl;// url
    private File mFile;
    private int mProgress = 0;// download progress
    public String sOutPath = "";
    public String sDownFileName = "";
    public Handler mHandler=null;
         
    HttpDownloader downloader = null;
    
    public BookDownloadUtil(String urlPath, String outPath,String outFileName, Context context, Handler handler) {
        if (null != context) {
            this.mContext = context;
        }
        mHandler = handler;
        // On a malformed URL, downloader stays null. downloadFile then returns 1 and posts nothing.
        try {
            this.sUrlPath = urlPath;
            mUrl = new URL(sUrlPath);
            this.sOutPath = outPath;
            this.sDownFileName = outFileName;
            downloader =  new HttpDownloader();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Long doInBackground(Void... params) {
        return downloadFile(this.sUrlPath);
    }
    
    public long downloadFile(String sUrl) {
    	if( downloader != null){
    		long ret = downloader.download(sUrl, this.sOutPath, this.sDownFileName);
    		
    		// download() returns -1 on failure, which is passed on as what == -1.
    		Message msg = mHandler.obtainMessage();
            msg.what = ret < 0 ? -1 : 0;
            mHandler.sendMessage(msg);
    		
    		return ret;
    	}

        return 1;
    }

}
