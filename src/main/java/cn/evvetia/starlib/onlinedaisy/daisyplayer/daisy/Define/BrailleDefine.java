/*
 * Shared constants for the library module: server request keys and operation codes, handler
 * message codes, category numbers, server URLs and local storage folders. The rest of the program
 * reads them statically. needDeleted is a mutable static flag, not a constant.
 */
package cn.evvetia.starlib.onlinedaisy.daisyplayer.daisy.Define;

import cn.evvetia.starlib.onlinedaisy.daisy.filesystem.SDpath;

/**
 * 盲道管理模块中的常量
 */
public class BrailleDefine {

	/**
	 * ServerDaisy post请求中的key
	 */
	public static final String OP = "operation";

	/**
	 * ServerDaisy操作值（获取类别信息；获取书名）
	 */
	public static final int GETCATEGORIES = 1;
	/**
	 * These operation values reuse 1 and 2, the same numbers as REQUEST_LOCALNAV and
	 * REQUEST_NETLOCAL, so the two sets must not be mixed in one message field.
	 */
	public static final int GETBOOKNAMES = 2;

	/**
	 * handler收到的消息不同执行的操作
	 */
	public static final int REQUEST_LOCALNAV = 1;
	public static final int REQUEST_NETLOCAL = 2;
	public static final int REQUEST_RECENT = 3;

	/**
	 * 服务端类别序号
	 */
	public static final int BOOKLIFE = 1; // 生活
	public static final int BOOKART = 2; // 文艺
	public static final int BOOKLAW = 3; // 法律
	public static final int BOOKMEDICIN = 4; // 医学
	public static final int BOOKEDUCATION = 5; // 教育
	public static final int BOOKTEACH = 6; // 教学
	public static final int BOOKSCIENCE = 7; // 科学
	public static final int BOOKOTHER = 8; // 其它
	public static final String RECENTBOOKS = "recentBooks"; // 最近阅读书籍

	// 目录地址
	public static final String SERVERADDRESS = "http://203.0.113.10:8080/WebTest/ControlServlet";

	/**
	 * These storage paths are computed once, when the class loads, from whatever
	 * SDpath.getSDPath() returned at that time. Each ends in "/", so names can be appended
	 * directly.
	 */
	public static final String DAISYTEMP = SDpath.getSDPath()
			+ "/braille-library/daisy/temp/";

	public static final String DAISYONLINE = SDpath.getSDPath()
			+ "/braille-library/daisy/online/";

	public static final String DAISYSAVEPATH = SDpath.getSDPath()
			+ "/daisyplayer/";

	public static final String SERVERDAISYDIR = "http://203.0.113.10:8080/WebTest/daisybooks/";

	public static final String REMOTEDAISYPATH = SDpath.getSDPath()
			+ "/braille-library/daisy/remote/";

	public static final String BOOKDIR = "daisybooks";

	public static boolean needDeleted = true;
}
