/*
 * Builds a table of contents from an HTML file by scanning its text, after "<body>", for heading
 * tags. From each heading it takes the link target, fragment id and link text. getDaisyCatLog
 * reads the file with readSDFile and cuts each "<h ... </a>" segment. Each segment goes to
 * getSeqContent, which returns a map or null, and non-null maps collect in list, which
 * getCatlogList exposes. The list is never cleared, so repeated calls on one instance append to
 * it.
 */
package cn.evvetia.starlib.onlinedaisy.daisy.filesystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class nccParse {
	List<Map<String, Object>> list;

	nccParse() {
		this.list = new ArrayList<Map<String, Object>>();
	}

	// 循环地过滤字符串的方法
	private String formatString(String str, String substr) {
		// The loop continues only while a match is at index 1 or later; a match at index 0 stops
		// it. For example, "a\tb\t" becomes "ab".
		int index = str.indexOf(substr);
		while (index > 0) {
			str = removeFirst(str, substr);
			index = str.indexOf(substr);
		}
		return str;
	}

	// 辅助过滤字符串的方法
	private String removeFirst(String str, String substr) {
		// Precondition: substr occurs in str. With no match, substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		int i = 0;
		String before, after;
		i = str.indexOf(substr);
		before = str.substring(0, i);
		after = str.substring(i + substr.length(), str.length());
		str = before + after;
		return str;
	}

	// 主要的解析方法(目前只读取body中的内容)
	void getDaisyCatLog(String path) {
		String str = "";
		try {
			// On an IOException, str stays "", the first "</a>" search returns -1, and the loop
			// ends without adding entries.
			str = readSDFile(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		int oldIndex = 0;
		int startIndex;
		int endIndex;
		// The +6 skips "<body>" and the +2 skips "<h". Because of the +2, a failed "<h" search
		// yields 1 rather than -1.
		int bodyIndex = str.indexOf("<body>", 0) + 6;
		startIndex = str.indexOf("<h", bodyIndex) + 2;
		endIndex = str.indexOf("</a>", startIndex);
		// When no further "<h" exists, startIndex drops to 1, which is below oldIndex, so the
		// check stops the loop. A negative endIndex means no closing link, which also stops it.
		while (startIndex > 0) {
			// 没有更多标题时结束
			if (startIndex < oldIndex || endIndex < 0)
				break;
			oldIndex = startIndex;
			String tempstring = str.substring(startIndex, endIndex);
			Map<String, Object> map = getSeqContent(tempstring);
			if (map != null)
				list.add(map);
			startIndex = str.indexOf("<h", endIndex) + 2;
			endIndex = str.indexOf("</a>", startIndex);
		}
	}

	// 在字符串中获取关于标签的相关信息
	Map<String, Object> getSeqContent(String str) {
		Map<String, Object> map = new HashMap<String, Object>();
		// The +9 skips `<a href="`. For example, the segment `1><a href="ch1.smil#p1">Chapter 1`
		// gives smil "ch1.smil", smil_id and id "p1", and content and title "Chapter 1" with tabs
		// removed.
		int startIndex = str.indexOf("<a href=\"", 0) + 9;
		int endIndex;
		if (startIndex > 0) {
			int hrefIndex = startIndex;
			endIndex = str.indexOf("#", startIndex);
			if (endIndex < 0)
				return null;
			map.put("smil", str.substring(startIndex, endIndex));

			startIndex = endIndex + 1;
			endIndex = str.indexOf("\">", startIndex);
			if (endIndex < 0)
				return null;
			map.put("smil_id", str.substring(startIndex, endIndex));
			map.put("id", str.substring(startIndex, endIndex));

			// This searches again from the href start, so it lands on the same `">` found above,
			// and the +2 skips it.
			startIndex = str.indexOf("\">", hrefIndex) + 2;
			if (startIndex < 0)
				return null;
			map.put("content",
					formatString(str.substring(startIndex, str.length()), "\t"));
			map.put("title",
					formatString(str.substring(startIndex, str.length()), "\t"));
		} else
			return null;
		return map;
	}

	// 打开文件获取内容
	public String readSDFile(String fileName) throws IOException {
		File file = new File(fileName);
		// 打开文件
		FileInputStream fis = new FileInputStream(file);
		// 获得文件大小
		int size = fis.available();
		byte[] buffer = new byte[size];
		fis.read(buffer);
		String res = EncodingUtils.getString(buffer,
				"UTF-8");
		fis.close();
		return res;

	}
	
	/**
	 * Returns the live list, which later parse calls keep extending.
	 */
	List<Map<String, Object>> getCatlogList(){
		return this.list;
	}
}
