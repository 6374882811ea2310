/*
 * Reads an XML file from the app's assets with a pull parser and returns its entries as maps with
 * name, style and url. DirI elements are collected when whichRoot is "root". DirII elements are
 * collected only while the last qualifying DirI was named selectRoot. setActivity must run before
 * parsing because the asset manager comes from that activity.
 */
package cn.evvetia.starlib.MainUI.Fragment.ebook;

import android.app.Activity;
import android.util.Xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// 读取H5电子书配置文件

public class parseH5BookList {
	
	private String sRoot = null;
	/**
	 * Static, so the last setActivity call on any instance applies to every parser.
	 */
	public static Activity activity;

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	// 图书列表解析器
	public List<Map<String,Object>> parseH5BookInfo(String xml,String whichRoot,String selectRoot) throws IOException, XmlPullParserException {
		XmlPullParser pullParser = Xml.newPullParser();
		File file = new File(activity.getDir("assets", 0).toString(), xml);
		List<Map<String,Object>> arrayList=null;

		InputStream inputstream = activity.getResources().getAssets().open(xml);

		pullParser.setInput(inputstream, "UTF-8");
		int eventType = pullParser.getEventType();
		boolean isSelectFile = false;
		// 获取map
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String name = pullParser.getName();
			switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// Created at START_DOCUMENT, so a file with no matching elements gives an
					// empty list rather than null.
					arrayList = new ArrayList<Map<String,Object>>();
					break;

				case XmlPullParser.START_TAG:

					if (name == null)
						return arrayList;
					else if (name.equalsIgnoreCase("DirI")) {
						Map<String, Object> map = new HashMap<String, Object>();
						String title = pullParser.getAttributeValue(null, "name");
						String url = pullParser.getAttributeValue(null, "Url");
						String style = pullParser.getAttributeValue(null, "style");
						if (title != null && style != null) {// 只有当DirI节点中name和style不为空时才解析数据
							// Only a DirI that has both name and style can change this flag.
							isSelectFile = title.equals(selectRoot);
							if (whichRoot.equals("root")) {
								map.put("name", title);
								map.put("style", style);
								map.put("url", url);
								arrayList.add(map);
							}
						}
					} else if (name.equalsIgnoreCase("DirII")) {
						String title = pullParser.getAttributeValue(null, "name");
						String style = pullParser.getAttributeValue(null, "style");
						String url = pullParser.getAttributeValue(null, "Url");
						if (title != null && style != null) {
							Map<String, Object> map = new HashMap<String, Object>();
							if (isSelectFile) {
								map.put("name", title);
								map.put("style", style);
								map.put("url", url);
								arrayList.add(map);
							}
						}
					}

					break;

			}
			// Advances one event; the loop stops at END_DOCUMENT and returns what was collected.
			eventType = pullParser.next(); // 进入下一个节点

		}
		return arrayList;
	}
}
