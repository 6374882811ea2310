package cn.evvetia.starlib.onlinereader;

import android.net.Uri;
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

public class EBook_ExecJsonClass {

	public void link() {

		// Runs the category request on a new thread because Android does not allow network calls
		// on the main thread. A failed request ends the thread; a JSONException from a missing
		// ResultObject is only logged.
		new Thread(new Runnable() {
			public void run() {

				String httpUrl = "http://www.library.example/API/EBrailleInterface.ashx?requestType=GetEBrailleCategory";
				String body = queryStringForGet(httpUrl);
				if (body == null) {
					return;
				}
				try {
					JSONObject jsonObjs = new JSONObject(body)
							.getJSONObject("ResultObject");
					Message msg = new Message();

					msg.obj = jsonObjs;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Fetches httpUrl and returns the array stored under the key sType. Returns null when the
	 * request fails or the body has no such array.
	 */
	private JSONArray getJsonArray(String httpUrl, String sType) {
		String body = queryStringForGet(httpUrl);
		if (body == null) {
			return null;
		}
		JSONArray array = null;
		try {
			array = new JSONObject(body).getJSONArray(sType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * type: 0:获取电子书类别 1:按类别分页获取电子书列表 2：电子书的卷和章信息 3：获取电子书具体章的内容 5：按标题分页搜索电子书
	 * identifier: 类别代码、电子书Identifier或搜索词
	 */
	public JSONArray getJsonFromList(int type, String identifier,
			String httpTextUrl, String sPageIndex, String sPageSize) {
		// Builds the query suffix for getSpecialUrl. For example, type 1 with page "2", size "20"
		// and code "A" gives "&pageIndex=2&pageSize=20&CategoryCode=A". Type 0 and unlisted types
		// get an empty suffix. Only the search word (type 5) is URL-encoded; other values are
		// appended as they are.
		return getJsonArray(getSpecialUrl(type, type == 1 ? "&pageIndex=" + sPageIndex + "&pageSize="
				+ sPageSize + "&CategoryCode=" + identifier
				: type == 2 ? "&dbCode=Ebook&Identifier="
						+ identifier
						: type == 3 ? "&Identifier="
						+ identifier
						: type == 5 ? "&pageIndex=" + sPageIndex + "&pageSize="
								+ sPageSize + "&searchField=Title&searchWord="
								+ Uri.encode(identifier)
								: ""),
				"Items");
	}

	/**
	 * This field is static, so every instance shares the same index.
	 */
	public static int onBook_index;
	public String sTextPara = null; // URL参数

	public void setOnlineIndex(int index) {
		onBook_index = index;
	}

	public int getOnlineIndex() {
		return onBook_index;
	}

	// 得到和设置URL参数
	public void setTextPara(String sArg) {
		sTextPara = sArg;
	}

	public String getTextPara() {
		return sTextPara;
	}

	private static final String GET_ENBOOK_CATEGORY = "http://www.library.example/API/EbookInterface.ashx?requestType=GetEbookCategory";
	private static final String GET_ENBOOK_ITEMLIST = "http://www.library.example/API/EbookInterface.ashx?requestType=GetEbookDataList";
	private static final String GET_CHAPTER_ITEMLIST = "http://www.library.example/API/EbookInterface.ashx?requestType=GetEbookDetail";
	private static final String GET_CHAPTER_DETAIL = "http://www.library.example/API/EbookInterface.ashx?requestType=GetChapterContent";

	/**
	 * Types 1 and 5 use the same list endpoint and differ only in the suffix. Type 0 ignores
	 * sText. Any other type returns null.
	 */
	public String getSpecialUrl(int type, String sText) {
		String httpUrl = null;
		switch (type) {
		case 0:
			httpUrl = GET_ENBOOK_CATEGORY;
			break;
		case 1:
			httpUrl = GET_ENBOOK_ITEMLIST + sText;
			break;
		case 2:
			httpUrl = GET_CHAPTER_ITEMLIST + sText;
			break;
		case 3:
			httpUrl = GET_CHAPTER_DETAIL + sText;
			break;
		case 5:
			httpUrl = GET_ENBOOK_ITEMLIST + sText;
			break;
		default:
			break;
		}
		return httpUrl;
	}

	/**
	 * This call blocks: it waits 200 ms and then sends the GET. It returns the body decoded as
	 * UTF-8 only on HTTP 200. On any other status or an I/O error it returns null. An interrupt
	 * during the wait is logged and the request still runs.
	 */
	private String queryStringForGet(String httpUrl) {

		HttpGet request = new HttpGet(httpUrl);

		try {
			Thread.sleep(200);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		HttpResponse response;
		try {
			response = new DefaultHttpClient().execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(response.getEntity(),
						"UTF-8");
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
