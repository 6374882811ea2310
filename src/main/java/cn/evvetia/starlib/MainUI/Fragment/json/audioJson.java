/*
 * Fetches text from the audio and ebook HTTP endpoints and parses it into JSON. getJsonFromList
 * turns a level and its arguments into a query suffix, getSpecialUrl appends that suffix to the
 * level's base URL, and getJsonArray downloads the result through queryStringForGet and pulls out
 * one array. link fetches the category object on a background thread. Every network path blocks,
 * and failures end up as null rather than as exceptions.
 */
package cn.evvetia.starlib.MainUI.Fragment.json;

import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class audioJson {

    public void link() {
        // The request runs on its own thread because queryStringForGet blocks, and Android does
        // not allow network calls on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String value = null;
                //向网址请求资源
                String url = "http://www.library-api.example/API/AudioInterface.ashx?requestType=GetAudioCategory";
                value = queryStringForGet(url);
                if (value == null) {
                    return;
                }
                //分析获取的json结构
                JSONObject jsonObject;
                try {
                    // Throws JSONException if the body is not an object or lacks ResultObject; the
                    // catch below only logs it.
                    jsonObject = new JSONObject(value).getJSONObject("ResultObject");
                    Message message = new Message();
                    message.obj = jsonObject;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //请求json返回json字符串,进行json解析
    public JSONArray getJsonArray(String URL, String topic) {
        // Stays null when the body is not valid JSON or has no array under topic, since
        // getJSONArray throws in both cases; callers must check for null.
        JSONArray jsonArray = null;
        String value = queryStringForGet(URL);
        if (value == null) {
            return null;
        }
        try {
            jsonArray = new JSONObject(value).getJSONArray(topic);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    //该方法将获得的json字符串进行解析
    public JSONArray getJsonFromList(int level,String ebookId,String categoryCode,String pageIndex,String pageSize) {
        // Level 1 pages through a category, levels 2 and 3 pass ebookId as Identifier, and level 5
        // searches titles within a category; any other level gives an empty suffix. Example: level
        // 1 with ebookId "C7", pageIndex "2" and pageSize "20" gives
        // "&pageIndex=2&pageSize=20&CategoryCode=C7".
        String URL = getSpecialUrl(level,level==1?"&pageIndex="+pageIndex+"&pageSize="+pageSize+"&CategoryCode="+ebookId:level==2?"&dbCode=Ebook&Identifier="+ebookId:level==3?"&Identifier="+ebookId:level==5?
                "&categoryCode="+categoryCode+"&pageIndex="+pageIndex+"&pageSize="+pageSize+"&searchField=Title&searchWord="+ebookId:"");
        String topic = "Items";
        return getJsonArray(URL,topic);
    }

    //获得各级网址
    public String getSpecialUrl(int level,String param){
        //level为0时，为分类公共url，不需要跟参数
        String categoryUrl = "http://www.library-api.example/API/AudioInterface.ashx?requestType=GetAudioCategory";
        String ebookListUrl= "http://www.library-api.example/API/EbookInterface.ashx?requestType=GetEbookDataList";
        String audioDetailUrl= "http://www.library-api.example/API/AudioInterface.ashx?requestType=GetAudioDetail";
        String chapterContentUrl= "http://www.library-api.example/API/EbookInterface.ashx?requestType=GetChapterContent";
        String audioListUrl= "http://www.library-api.example/API/AudioInterface.ashx?requestType=GetAudioDataList";

        // Level 0 ignores param; level 4, levels above 5 and negative levels return null.
        String URL = level == 0 ? categoryUrl : level == 1 ? ebookListUrl + param : level == 2 ? audioDetailUrl + param
                : level == 3 ? chapterContentUrl + param : level == 5 ? audioListUrl + param : null;
        return URL;
    }

    //请求网址并返回响应字符串
    private String queryStringForGet(String url) {
        HttpGet request = new HttpGet(url);
        try {
            // Each request waits 200 ms first; an interruption is only logged, and the request
            // still goes ahead.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            HttpResponse response = new DefaultHttpClient().execute(request);

            // Any status other than 200 falls through to return null, as do protocol and I/O
            // failures.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String result = EntityUtils.toString(response.getEntity(), "UTF-8");
                return result;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
