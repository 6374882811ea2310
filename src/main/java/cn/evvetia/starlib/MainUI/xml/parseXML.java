/*
 * Reads XML files from the Activity's APK assets with a pull parser and turns the attributes of
 * chosen elements into lists of maps keyed by strings. setActivity has to run before any parse
 * method, because each parse method reaches the assets through the static activity field. Each
 * method walks events until END_DOCUMENT, creates its list on START_DOCUMENT, and acts only on
 * START_TAG events for DirI, DirII or DirIII. parseTitle and parseBookInfo also write the Url of
 * each DirI they read into sRoot.
 */
package cn.evvetia.starlib.MainUI.xml;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Xml;

import cn.evvetia.starlib.radiowork.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class parseXML  {

	private String sRoot=null;
	/**
	 * Static, so a value set through any instance is shared by all instances; a parse called
	 * before setActivity throws NullPointerException here.
	 */
	public static Activity activity;
	public void setActivity(Activity activity){
		this.activity=activity;
	}
	/**
	 * Returns one map per DirI element, in document order, with keys name, url and style taken
	 * from the attributes name, Url and style; a missing attribute is stored as null.
	 */
	public List<Map<String, Object>> parseTitle(String XMLFile) throws IOException,
	XmlPullParserException {
		/* 新建XMLPullParser */
		XmlPullParser parser = Xml.newPullParser();
		/* 新建文件对象 */
		File file = new File(activity.getDir("assets", Context.MODE_PRIVATE)
				.toString(), XMLFile);
		/* 传入文档数据源 */
		AssetManager as = activity.getResources().getAssets();
		// The name is looked up among the APK assets, so a missing file surfaces as IOException
		// from open.
		InputStream inputstream = as.open(XMLFile);
		parser.setInput(inputstream, "UTF-8");
		/* 取得文档开始事件 */
		int eventType = parser.getEventType();
		Map<String, Object> map;
		// Stays null until the START_DOCUMENT event, which the parser reports first, so the first
		// loop pass allocates it.
		List<Map<String, Object>> xmlList = null;

		/* 循环直到文档结束 */
		while (eventType != XmlPullParser.END_DOCUMENT) {
			/* 取文档标签名称 */
			String name=parser.getName();
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				/* 新建列表容器 */
				xmlList = new ArrayList<Map<String, Object>>();
				break;
			case XmlPullParser.START_TAG:
				// A start tag without a name ends parsing early and returns the entries collected
				// so far.
				if (name==null)
					return xmlList;
				if (name.equalsIgnoreCase("DirI")) {
					/* 当前标签为DirI */
					map = new HashMap<String, Object>();
					/* 读取属性 */
					String name_attr = parser.getAttributeValue(null, "name");
					String Url_attr = parser.getAttributeValue(null, "Url");
					String style_attr = parser.getAttributeValue(null, "style");
					map.put("name", name_attr);
					map.put("url", Url_attr);
					map.put("style", style_attr);
					// Overwritten at every DirI, so after parsing it holds the Url of the last
					// one.
					sRoot=Url_attr;
					xmlList.add(map);
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			eventType = parser.next();
		}
		return xmlList;
	}

	/**
	 * With type "mainTheme", every DirI that has both name and type is listed. Otherwise, a DirI
	 * whose name equals mainTheme and whose type equals type switches on listing of the following
	 * DirII elements (keys Title, type). A DirII matching the same pair switches on listing of the
	 * following DirIII book details. Example: type "sub" and mainTheme "X"; DirI name="X"
	 * type="sub" lists its DirII children, and a DirII name="X" type="sub" lists its DirIII
	 * children.
	 */
	public List<Map<String, Object>> parse3In100BookInfo(String XMLFile , String type , String mainTheme)
			throws IOException,
			XmlPullParserException
	{
		/* 新建XMLPullParser */
		XmlPullParser parser = Xml.newPullParser();
		/* 新建文件对象 */
		File file = new File(activity.getDir("assets", Context.MODE_PRIVATE)
				.toString(), XMLFile);
		/* 传入文档数据源 */
		AssetManager as = activity.getResources().getAssets();
		InputStream inputstream = as.open(XMLFile);
		parser.setInput(inputstream, "UTF-8");
		/* 取得文档开始事件 */
		int eventType = parser.getEventType();
		/* 标志位置，记录标签类型，若标签符合搜索要求，将其中的信息提取出来 */
		boolean bookBeParsed = false;
		// Both flags persist across elements and are reset only by the next element of their own
		// level, never by end tags.
		boolean searchMainTheme = false;
		int countMainTheme = 0;
		Map<String, Object> map;
		List<Map<String, Object>> xmlList = null;

		/* 循环直到文档结束 */
		while (eventType != XmlPullParser.END_DOCUMENT) {
			/* 取文档标签名称 */
			String name=parser.getName();
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				/* 新建列表容器 */
				xmlList = new ArrayList<Map<String, Object>>();
				break;
			case XmlPullParser.START_TAG:
				if (name==null)
					return xmlList;
				//取出一级主题列表
				if (name.equalsIgnoreCase("DirI")) {
					/* 新建索引Map值 */
					map = new HashMap<String, Object>();
					/* 读取属性 */
					String themeName = parser.getAttributeValue(null, "name");
					String themeBrief = parser.getAttributeValue(null, "brief");
					String typeOfTheme = parser.getAttributeValue(null, "type");

					// A skipped DirI leaves searchMainTheme as the previous DirI set it.
					if (themeName==null || typeOfTheme==null){
						break;
					}
					if (themeName.equals(mainTheme)&&typeOfTheme.equals(type)) {
						searchMainTheme = true;
					} else {
						searchMainTheme = false;
					}

					//将一级主题的列表内容保存
					if (type.equals("mainTheme")) {
						map.put("brief", themeBrief);
						map.put("type", typeOfTheme);
						// The counter rises only for listed entries. With three listed DirI, the
						// names are "", then the second and the third theme's names.
						if (countMainTheme == 0) {
							//第一个信息项是说明，放一张不同的图片
							map.put("name", "");
							map.put("image", R.drawable.img_3in100theme);
						}
						else {
							map.put("name", themeName);
							map.put("image", R.drawable.img_3in100list);
						}

						countMainTheme++;
						xmlList.add(map);
					}
				}
				// 搜索的是二级主题，将DirII元素列出
				else if (name.equalsIgnoreCase("DirII")) {
					/* 读取属性 */
					String subBookTitle = parser.getAttributeValue(null, "name");
					String typeOfSubBook = parser.getAttributeValue(null, "type");
					if (subBookTitle==null || typeOfSubBook==null){
						break;
					}
					map = new HashMap<String, Object>();
					//当前二级主题是搜索的主题，保存该主题下书籍简介信息
					if (subBookTitle.equals(mainTheme)&&typeOfSubBook.equals(type)) {
						bookBeParsed = true;
					} else {
						bookBeParsed = false;
					}

					// Lists DirII only after a DirI that matched both arguments.
					if (searchMainTheme == true) {
						//将该二级主题显示在列表中
						map.put("Title", subBookTitle);
						map.put("type", typeOfSubBook);
						xmlList.add(map);
					}
				}
				// 搜索的是三级主题，将DirIII元素列出
				else if (name.equalsIgnoreCase("DirIII")) {
					/* 新建索引Map值 */
					map = new HashMap<String, Object>();
					/* 读取属性 */
					String name_attr = parser.getAttributeValue(null, "name");
					String author_attr = parser.getAttributeValue(null, "author");
					String publish_attr = parser.getAttributeValue(null, "publish");
					String keywords_attr = parser.getAttributeValue(null, "keywords");
					String introduce_attr = parser.getAttributeValue(null, "introduce");
					String url_attr = parser.getAttributeValue(null, "url");
					String typeOfTheme = parser.getAttributeValue(null, "type");
					String picUrl_attr = parser.getAttributeValue(null, "picUrl");
					// DirIII elements without name or type are skipped; any other missing
					// attribute is stored as null.
					if (name_attr==null || typeOfTheme==null){
						break;
					}
					if (bookBeParsed == true) {
						map.put("name", name_attr);
						map.put("author", author_attr);
						map.put("publish", publish_attr);
						map.put("keywords", keywords_attr);
						map.put("introduce", introduce_attr);
						map.put("url", url_attr);
						map.put("type", typeOfTheme);
						map.put("picUrl", picUrl_attr);
						xmlList.add(map);
					}
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			eventType = parser.next();
		}
		return xmlList;
	}
	/* 解析XML文件 生成书籍信息集合 */
	public List<Map<String, Object>> parseBookInfo(String XMLFile)
			throws IOException,
			XmlPullParserException {
		/* 新建XMLPullParser */
		XmlPullParser parser = Xml.newPullParser();
		/* 新建文件对象 */
		File file = new File(activity.getDir("assets", Context.MODE_PRIVATE)
				.toString(), XMLFile);
		/* 传入文档数据源 */
		AssetManager as = activity.getResources().getAssets();
		InputStream inputstream = as.open(XMLFile);
		parser.setInput(inputstream, "UTF-8");
		/* 取得文档开始事件 */
		int eventType = parser.getEventType();
		// One map spans a DirI and the DirII after it. DirI fills BookName, BookUrl and Bookstyle,
		// and DirII adds the author fields and appends the map. Example: DirI A, DirII, DirI B,
		// DirII gives two maps. Two DirI in a row write into the same map, so the second
		// overwrites the first.
		Map<String, Object> map = null;
		List<Map<String, Object>> xmlList = null;

		/* 循环直到文档结束 */
		while (eventType != XmlPullParser.END_DOCUMENT) {
			/* 取文档标签名称 */
			String name=parser.getName();
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				/* 新建列表容器 */
				xmlList = new ArrayList<Map<String, Object>>();
				break;
			case XmlPullParser.START_TAG:
				if (name==null)
					return xmlList;
				// Created lazily at any start tag, so a DirII with no DirI before it yields a map
				// holding only the three author keys.
				if (map == null)
					map = new HashMap<String, Object>();

				if (name.equalsIgnoreCase("DirI")) {
					/* 读取属性 */
					String name_attr = parser.getAttributeValue(null, "name");
					String Url_attr = parser.getAttributeValue(null, "Url");
					String style_attr = parser.getAttributeValue(null, "style");
					map.put("BookName", name_attr);
					map.put("BookUrl", Url_attr);
					map.put("Bookstyle",style_attr);
					sRoot=Url_attr;
				}
				else if (name.equalsIgnoreCase("DirII")) {
					/* 读取属性 */
					String author = parser.getAttributeValue(null, "author");
					String introduce = parser.getAttributeValue(null, "introduce");
					String iconUrl = parser.getAttributeValue(null, "url");
					map.put("BookAuthor", author);
					map.put("BookIntroduce", introduce);
					map.put("BookIconUrl", iconUrl);
					xmlList.add(map);
					// Dropping the reference makes the next start tag begin a new map, so the map
					// already added is not changed by later elements.
					map = null;
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			eventType = parser.next();
		}
		return xmlList;
	}

}
