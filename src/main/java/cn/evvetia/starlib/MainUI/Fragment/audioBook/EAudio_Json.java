/*
 * Talks to the library's audio and e-book HTTP API. getJsonFromList turns a request type and its
 * arguments into query parameters, getSpecialUrl prefixes the matching endpoint, and getJsonArray
 * fetches the body and pulls out its "Items" array. All fetching goes through queryStringForGet,
 * which blocks, so these calls belong on a worker thread, as link shows by starting its own. Fetch
 * failures come back as null rather than being thrown.
 */
package cn.evvetia.starlib.MainUI.Fragment.audioBook;

import android.net.Uri;
import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EAudio_Json {

    public String sTextPara = null;
    public static int onAudio_index = 0;

    public void link() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Same endpoint that getSpecialUrl returns for type 0; a failed fetch just ends
                // the thread.
                String info = queryStringForGet("http://api.library.example/API/AudioInterface.ashx?requestType=GetAudioCategory");
                if (info == null)
                    return;
                try {
                    JSONObject json = new JSONObject(info);
                    JSONObject jsonobject = json.getJSONObject("ResultObject");
                    Message msg = new Message();
                    msg.obj=jsonobject;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }

    /**
     * Returns null when the fetch fails, or when the body is not a JSON object or lacks the named
     * array, because the JSONException is caught here.
     */
    private JSONArray getJsonArray(String url, String ListName) {
        String info = queryStringForGet(url);
        JSONArray jsonARR = null;
        if (info == null)
            return null;
        try {
            JSONObject json = new JSONObject(info);
            jsonARR = json.getJSONArray(ListName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonARR;
    }

    //用于从在线中获取相应的信息并返回
    public JSONArray getJsonFromList(int type, String CategoryCode, String sysid, String pageindex, String pagesize) {
        // Type 1 pages a category and type 2 sends the pageindex argument as dbCode and pagesize
        // as sysid. Type 3 sends CategoryCode as Identifier, type 5 searches titles for the
        // encoded CategoryCode, and other types add no parameters. For example, type 1 with "A1",
        // "2", "20" yields the data-list endpoint followed by
        // &CategoryCode=A1&pageIndex=2&pageSize=20.
        return getJsonArray(getSpecialUrl(type, type == 1 ? "&CategoryCode=" + CategoryCode + "&pageIndex=" + pageindex + "&pageSize=" + pagesize :
                type == 2 ? "&dbCode=" + pageindex + "&sysid=" + pagesize :
                        type == 3 ? "&Identifier=" + CategoryCode :
                                type == 5 ? "&pageIndex=" + pageindex + "&pageSize=" + pagesize + "&searchField=Title&searchWord=" + Uri.encode(CategoryCode) : ""), "Items");
    }


    //用于获取一个特殊的 url链接
    public String getSpecialUrl(int type, String mpara) {
        // Type 0 ignores mpara; types 1, 2, 3 and 5 append it to their endpoint, and any other
        // type returns null.
        return type == 0 ? "http://api.library.example/API/AudioInterface.ashx?requestType=GetAudioCategory"
                : type == 1 ? "http://api.library.example/API/AudioInterface.ashx?requestType=GetAudioDataList" + mpara :
                        type == 2 ? "http://api.library.example/API/AudioInterface.ashx?requestType=GetAudioDetail" + mpara :
                                type == 3 ? "http://api.library.example/API/EbookInterface.ashx?requestType=GetChapterContent" + mpara :
                                        type == 5 ? "http://api.library.example/API/EbookInterface.ashx?requestType=GetEbookDataList" + mpara : null;
    }

    private String queryStringForGet(String url) {
        HttpGet request = new HttpGet(url);
        String strResult = null;
        try {
            // Waits 200 ms before each request; an interrupt is printed and the request still goes
            // out.
            Thread.sleep(200);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        try {
            HttpResponse response = new DefaultHttpClient().execute(request);
            // Only status 200 returns a body, decoded as UTF-8; other statuses and I/O errors give
            // null.
            if (response.getStatusLine().getStatusCode() == 200) {
                strResult = EntityUtils
                        .toString(response.getEntity(), "UTF-8");
                return strResult;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
