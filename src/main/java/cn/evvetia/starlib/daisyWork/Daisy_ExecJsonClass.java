/*
 * Fetches a Daisy book's content from a web API as JSON, flattens its nested sections into one
 * ordered list of maps, and answers playback-navigation queries by index over that list.
 * getBookContent must run first. It walks the top-level items and recurses through getSubContent,
 * appending to list and menuList, while a shared running counter stamps each map with its
 * position. getNextPhase, getPrePhase and getDaisyCatlog then scan list for Level 2 entries and
 * record each hit in mCurElementIndex. Every HTTP call goes through queryStringForGet, which
 * blocks, so callers must stay off the UI thread.
 */
package cn.evvetia.starlib.daisyWork;

import android.net.ParseException;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Daisy_ExecJsonClass {
	/**
	 * Static, so the selected online book index is shared by every instance.
	 */
	public static int onBook_index = 0;
	/**
	 * Running position given to each new list entry as ContentIndex. getBookContent resets it and
	 * both loaders advance it, so after a first load into an empty list it equals list.size().
	 */
	int mContentListIndex = 0; // 目录
	public String sTextPara = null;

	/**
	 * Flat, document-order list of all entries, with each parent before its children; every
	 * index-based method here reads it.
	 */
	List<Map<String, Object>> list = null;
	// 目录索引信息
	List<Map<String, Object>> menuList = null;
	private int mDaisyDegree = 1; // 当前树目录的深度级别
	public int mCurElementIndex = 0; // 当前目录索引

	private int mDegreeCount = 0; // 层级状态,分析Daisy目录使用。如果大于1，表示已处于子孙目录阶段

	public Daisy_ExecJsonClass() {
		list = new ArrayList<Map<String, Object>>();
		menuList = new ArrayList<Map<String, Object>>();
	}

	public void link() {
		// Runs the fetch on its own thread because queryStringForGet blocks on the network.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String urlstr = "http://www.daisylib.example/API/DaisyInterface.ashx?requestType=GetDaisyBookList";

				String json = queryStringForGet(urlstr);
				if (json == null)
					return;
				try {
					JSONObject jsonObject = new JSONObject(json);
					jsonObject = jsonObject.getJSONObject("ResultObject");

					Message msg = new Message();
					msg.obj = jsonObject;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Returns the named array from the response's top-level object, or null when the fetch fails,
	 * the body isn't JSON, or the key is missing.
	 */
	private JSONArray getJsonArray(String url, String itemsname) {

		String json;
		JSONArray items = null;
		try {
			json = queryStringForGet(url);
			if (json == null)
				return null;
			JSONObject jsonObject = new JSONObject(json);
			items = jsonObject.getJSONArray(itemsname);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return items;

	}

	public JSONArray getJsonFromList(int nPara, String strBood_id,
			String strTitle_id, String strStartIndex, String strCount) {
		// getSpecialUrl returns the same book-list URL for every command, so the other arguments
		// don't change the request.
		String sUrl = getSpecialUrl(nPara, "");
		return getJsonArray(sUrl, "Items");
	}

	public void setOnlineIndex(int index) {
		onBook_index = index;
	}

	public int getOnlineIndex() {
		return onBook_index;
	}

	public String getSpecialUrl(int nCommand, String sPara) {
		return "http://www.daisylib.example/API/DaisyInterface.ashx?requestType=GetDaisyBookList";
	}

	public void setTextPara(String sPara) {
		sTextPara = sPara;
	}

	public String getTextPara() {
		return sTextPara;
	}

	/**
	 * Waits 200 ms on the calling thread, then returns the body decoded as UTF-8 only for HTTP
	 * 200. Any other status, or a thrown protocol, parse or I/O error, yields null.
	 */
	private String queryStringForGet(String url) {

		HttpGet request = new HttpGet(url);
		String response = null;
		try {
			Thread.sleep(200);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		try {
			HttpResponse httpResponse = new DefaultHttpClient().execute(request);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				response = EntityUtils
						.toString(httpResponse.getEntity(), "UTF-8");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return response;
	}

	/*
	 * 字符串拼接
	 */
	public String getBookHtmlContent(String bookId) {
		String strXml = "";

		String url = "http://www.daisylib.example/API/DaisyInterface.ashx?requestType=GetDaisyBookAllContent&BookId="
				+ bookId;
		strXml = queryStringForGet(url);

		return strXml;
	}

	/*
	 * 字符串拼接
	 */
	public String getBookContent(String bookId) {
		String strContent = "";
		// Only the counter restarts; list and menuList are appended to, not emptied.
		mContentListIndex = 0;

		String url = "http://www.daisylib.example/API/DaisyInterface.ashx?requestType=GetDaisyBookAllContent&BookId="
				+ bookId;
		JSONArray items = getJsonArray(url, "Items");
		// A failed fetch gives an empty book.
		if (items == null)
			return strContent;

		int nCount = items.length();
		for (int i = 0; i < nCount; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			try {

				JSONObject obj = items.getJSONObject(i);

				// 过滤
				String strTemp = obj.getString("Content").toString();
				// Entries with empty Content are dropped whole: no list entry and no counter step.
				if (strTemp.length() <= 0) {
					continue;
				}
				// Content is appended before the other fields are read, so if a later getString
				// throws, the text stays in the result but no list entry is added.
				strContent = strContent + strTemp;
				strTemp = obj.getString("Content").toString();
				listItem.put("Content", strTemp);
				listItem.put("Mp3Url", obj.getString("Mp3Url").toString());
				listItem.put("EntryPoint", obj.getString("EntryPoint")
						.toString());
				listItem.put("OutPoint", obj.getString("OutPoint").toString());
				listItem.put("Items", obj.getString("Items").toString());
				String strLevel = obj.getString("Level").toString();
				int nCurrent = Integer.valueOf(strLevel);
				listItem.put("Level", strLevel);
				listItem.put("degree", String.valueOf(mDaisyDegree));
				listItem.put("Id", obj.getString("Id").toString());
				listItem.put("ContentIndex", mContentListIndex);

				// Example: a Level "2" entry with Content "Chapter 1" joins menuList once; a later
				// entry with the same text stays in list but not in the menu.
				if (nCurrent == 2 && IsValidMenuItem(strTemp)) {
					menuList.add(listItem);
				}
				mContentListIndex++;

				list.add(listItem);
				// 字符串拼接
				strContent = strContent + "\n";
				// Example: items "A" (no children) and "B" with children "b1" and "b2" give
				// "A\nB\n\nb1b2".
				if (IsSubContent(obj)) {
					strContent = strContent + "\n";
					// 递归，处理子孙目录
					strContent = strContent + getSubContent(obj, mDaisyDegree);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return strContent;
	}

	public List<Map<String, Object>> getMenuList() {
		return menuList;
	}

	public int getDaisyListSize() {
		return list.size();
	}

	public String getCurDaisyText(int index) {
		int nSize = list.size();
		return (list.get(index).get("Content").toString());
	}

	public Map<String, Object> getCurAudioData(int index) {
		// An index at or past the end gives null; a negative index still throws.
		if (index >= list.size())
			return null;
		return list.get(index);
	}

	/**
	 * Starts at index+1, returns the first Level 2 entry and stores its position in
	 * mCurElementIndex. At the end it returns null and leaves mCurElementIndex as it was. Example:
	 * with Levels [2,3,3,2] and index 0, it returns entry 3.
	 */
	public Map<String, Object> getNextPhase(int index) {
		Map<String, Object> map;
		while (true) {
			index++;
			if (index >= list.size()) // Daisy图书结束
				return null;
			map = list.get(index);
			String strTemp = map.get("Level").toString();

			// 判断是不是目录(Level为2)
			int nCurrent = Integer.valueOf(strTemp);
			if (nCurrent == 2) {
				mCurElementIndex = index;
				break;
			}
		}
		return map;
	}

	public int GetPhaseIndex() {
		return mCurElementIndex;
	}

	/**
	 * Scans backward and stops at index 0, so entry 0 is never returned even when it is Level 2.
	 * An index past the end, as after the book's end, scans from the last entry.
	 */
	public Map<String, Object> getPrePhase(int index) {
		Map<String, Object> map = null;
		int nSize = list.size();
		// Example: with size 10, index 15 is clamped to 10, so the scan checks 9 down to 1.
		index = Math.min(index, nSize);
		while (true) {
			index--;
			if (index <= 0) {
				return null;
			}
			map = list.get(index);
			String strTemp = map.get("Level").toString();

			// 判断是不是目录(Level为2)
			int nCurrent = Integer.valueOf(strTemp);
			if (nCurrent == 2) {
				mCurElementIndex = index;
				break;
			}
		}
		return map;
	}

	// 获取当前目录索引
	public int getElementIndex() {
		return mCurElementIndex;
	}

	// 设置当前目录索引
	public void setElementIndex(int index) {
		mCurElementIndex = index;
	}

	// 判断是否存在子章节
	private boolean IsSubContent(JSONObject obj) {
		String strItem = "";
		try {
			strItem = obj.getString("Items");
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		// getString reads a JSON null Items value back as the text "null", so only that text, or a
		// missing key, counts as having no children.
		if (strItem.equals("null"))
			return false;
		else
			return true;
	}

	public List<Map<String, Object>> mCatlogList = null;

	/*
	 * Daisy图书目录
	 */
	public List<Map<String, Object>> getDaisyCatlog() {
		// Built once and cached; later calls return the same list even if list has grown since.
		if (mCatlogList != null)
			return mCatlogList;

		mCatlogList = new ArrayList<Map<String, Object>>();
		int nIndex = 0;
		// Starting from 0 means entry 0 is never included, because getNextPhase looks from
		// index+1.
		while (true) {
			Map<String, Object> map = getNextPhase(nIndex);
			if (map == null)
				break;
			String strCatlog = String.valueOf(nIndex)
					+ map.get("Content").toString();
			nIndex = getElementIndex();
			// The index key is written into the shared map object, so the matching entry in list
			// gains it too.
			map.put("index", String.valueOf(nIndex));
			Log.d("---getDaisyCatlog---", strCatlog);
			mCatlogList.add(map);
		}

		return mCatlogList;
	}

	// 根据Id查找节点在列表中的索引,找不到时返回0
	public int getConentIndex(Map<String, Object> map) {
		// Matches by Id text; a miss returns 0, the same as a match on the first entry.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).get("Id").toString()
					.equals(map.get("Id").toString())) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Each child keeps its own Level and Id. Sibling children get no "\n" between them.
	 */
	private String getSubContent(JSONObject jsonObject, int nDegree) {
		String strContent = "";
		JSONArray items;
		// Children get their parent's degree plus one: 2 under a top-level item, 3 below that.
		int nTempDegree = nDegree + 1;// 读取子章节内容，层级+1
		mDegreeCount = nTempDegree;
		try {

			items = jsonObject.getJSONArray("Items");
			int nCount = items.length();
			for (int i = 0; i < nCount; i++) {
				String strTemp;
				Map<String, Object> listItem = new HashMap<String, Object>();
				JSONObject obj = items.getJSONObject(i);
				String url;
				url = obj.getString("Mp3Url").toString();
				if (url != null) {
					// Sibling texts are joined directly; a "\n" goes only before a child's own
					// sub-level text.
					strContent = strContent + obj.getString("Content").toString();
					strTemp = obj.getString("Content").toString();
					listItem.put("Content", strTemp);
					listItem.put("Mp3Url", obj.getString("Mp3Url").toString());
					listItem.put("EntryPoint", obj.getString("EntryPoint")
							.toString());

					listItem.put("OutPoint", obj.getString("OutPoint")
							.toString());
					listItem.put("Items", obj.getString("Items").toString());
					listItem.put("degree", String.valueOf(nTempDegree));
					String strLevel = obj.getString("Level").toString();
					int nCurrent = Integer.valueOf(strLevel);
					listItem.put("Level", strLevel);
					listItem.put("Id", obj.getString("Id").toString());
					listItem.put("ContentIndex", mContentListIndex);

					if (nCurrent == 2 && IsValidMenuItem(strTemp)) {
						menuList.add(listItem);
					}
					mContentListIndex++;

					list.add(listItem);
					if (IsSubContent(obj)) {
						// 字符串拼接
						strContent = strContent + "\n";
						// 递归，处理子孙目录
						strContent = strContent + getSubContent(obj, nTempDegree);
					}

				}
			}

		} catch (JSONException e) {
			// Any JSON error drops the text of this whole level, but entries already added to list
			// and menuList stay.
			e.printStackTrace();
			return "";
		}

		return strContent;
	}

	// 判断目录项是否尚未加入目录列表
	public boolean IsValidMenuItem(String strContent) {
		for (int i = 0; i < menuList.size(); i++) {
			if (menuList.get(i).get("Content").toString().equals(strContent)) {
				return false;
			}
		}
		return true;
	}

	public String sTitle_id = "";
	public String sSave_id = "";

	/**
	 * Stores both ids, then returns the position of the first entry whose Id equals strSave_id, or
	 * 0 when none matches or the list is empty.
	 */
	public int setSavePara(String strSave_id, String strTitle_id) {

		sTitle_id = strTitle_id;
		sSave_id = strSave_id;
		if (list == null)
			return 0;
		if (list.size() <= 0)
			return 0;

		for (int i = 0; i < list.size(); i++) {
			String strTemp = list.get(i).get("Id").toString();
			if (sSave_id.equals(strTemp)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * construction must happen on a thread that has one.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			JSONObject jsonObject = (JSONObject) msg.obj;
		};
	};
}
