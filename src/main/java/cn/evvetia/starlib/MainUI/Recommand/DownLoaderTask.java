/*
 * Downloads a URL into a file named sDownFileName in the directory sOutPath and reports the
 * outcome through a Handler. Running the task calls download and then downloadFile, which only
 * enqueues an OkHttp call. doInBackground therefore returns 0 at once, and the transfer finishes
 * later on OkHttp's callback thread. A completed download sends a message with what 0 to mHandler;
 * a network failure, an HTTP error or a broken transfer sends CMD_DOWN_FAIL.
 */
package cn.evvetia.starlib.MainUI.Recommand;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载文件到指定路径
 */

public class DownLoaderTask   extends AsyncTask<Void, Integer, Long> {
    private final String TAG = "DownLoaderTask";

    public String sUrlPath = ""; //地址
    private URL mUrl;
    private int mProgress = 0;
    private File mFile;
    private ProgressReportingOutputStream mOutputStream;
    public String sOutPath =""; //文件输出目录
    public String sDownFileName =""; //文件输出命名
    private Context mContext = null;
    public Handler mHandler = null;
    /** Sent to mHandler when the download fails; no file is left at sOutPath/sDownFileName. */
    public static final int CMD_DOWN_FAIL = -1;

    /**
     * For a malformed URL the exception is only printed. sUrlPath still holds the string, but
     * sOutPath and sDownFileName stay "" and mFile stays null, because the assignments after new
     * URL are skipped.
     */
    public DownLoaderTask(String UrlPath, String outPath, String FileName, Context ctx, Handler handler) {
        if (ctx != null) {
            mContext = ctx;
        }
        mHandler = handler;
        try {
            sUrlPath = UrlPath;
            mUrl = new URL(sUrlPath);
            sOutPath = outPath;
            sDownFileName = FileName;
            mFile = new File(outPath, FileName);
            Log.d(TAG, "out="+outPath+", name="+sDownFileName+",mUrl.getFile()="+ mUrl.getFile());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {

    }


    protected Long doInBackground(Void ... params)  {
        // The returned value is always 0, since download only queues the request.
        return download(sUrlPath);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        int percent = -1;
        if (values.length > 1) {
            percent = values[1];
        }
    }



    protected void onPostExecute(Long result) {
       if (isCancelled()){

       }
    }

    private void downloadFile(final String url) {
        // Connecting may take up to 20 s; each read or write then times out after 5 s.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        //创建request
        Request request = new Request.Builder().url(url).build();
        // A failure sends CMD_DOWN_FAIL to mHandler, a completed download what 0.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(CMD_DOWN_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                byte[] buf = new byte[4096];
                int len = 0;
                long total = response.body().contentLength();//总长度
                FileOutputStream out = null;
                InputStream is = null;
                File file = new File( sOutPath, sDownFileName);
                try {
                    is = response.body().byteStream();
                    // A non-2xx status throws before the file is opened, so no file is created;
                    // the catch sends CMD_DOWN_FAIL.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    out = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        out.write(buf, 0, len);
                         // Sleeps 10 ms after each chunk of up to 4096 bytes, which holds
                         // throughput below about 400 KB/s. A 4 MiB file is 1024 chunks, so it
                         // takes at least 10.24 s.
                         Thread.sleep(10);
                    }
                    out.flush();
                    // The streams are closed again in finally, where any IOException from the
                    // second close is ignored.
                    out.close();
                    is.close();
                    Message msg = mHandler.obtainMessage();
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // An error status or a broken transfer leaves no partial file behind.
                    if (out != null) {
                        // The file is deleted only if it was opened, so a failure before opening
                        // has nothing to remove.
                        file.delete();
                    }
                    mHandler.sendEmptyMessage(CMD_DOWN_FAIL);
                }finally {
                    if (is!=null){
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    if (out!=null){
                        try {
                            out.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });

    }

    /**
     * An exception thrown while building or enqueuing the request, such as an invalid URL rejected
     * by Request.Builder.url, is swallowed here, and no message reaches mHandler.
     */
    private long download(String url) {
        long result = 0;

        try {
            downloadFile(url);
        } catch (Exception e) {
            e.getMessage();
        }
        return result;
    }

    /**
     * Copies through 8 KB buffers and returns the byte count. A read or write error stops the copy
     * and returns the count so far. Both wrapper streams are closed in every case, which also
     * closes input and output.
     */
    private int copy(InputStream input, OutputStream output) {

        byte[] buffer = new byte[8192];
        BufferedInputStream in = new BufferedInputStream(input, 8192);
        BufferedOutputStream out = new BufferedOutputStream(output, 8192);
        int count = 0, n = 0;
        try {
            try {
                while ((n = in.read(buffer, 0, 8192)) != -1) {
                    out.write(buffer, 0, n);
                    count += n;
                }
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return count;
    }


    /**
     * Adds the byteCount of every write(byte[], int, int) call to the task's mProgress.
     */
    private final class ProgressReportingOutputStream extends FileOutputStream {

        public ProgressReportingOutputStream(File file) throws FileNotFoundException {
            super(file);

        }

        @Override
        public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            super.write(buffer, byteOffset, byteCount);
            mProgress += byteCount;
        }

    }
}
