/*
 * Manages the on-disk layout of downloaded online chapters under the app's external
 * Download/StarlibReader folder. The constructor sets the static pub_storage root, which the last
 * constructed instance decides, and creates it. The static curBookDir is a relative path that
 * createOnlineDir extends, DirBackOps trims and clearBookDir resets. createOnlineFile derives
 * curBookPath, a .blc file, and writeDataToFile then fills that file with paragraph text pulled
 * from HTML, optionally encoded through EBook_onlineDirActivity.decodeTools, in GBK.
 * createOnlineFile or setBookName must run before writeDataToFile so that curBookPath is set.
 */
package cn.evvetia.starlib.onlinereader;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public class EBook_ExecFileClass {
     
	public String curBookPath = "";
	/**
	 * Shared by every instance, starts empty, and each segment begins with '/', for example
	 * "/ebookReader/online".
	 */
	public static String curBookDir = "";
	/**
	 * Absolute path of the last folder made by createOnlineDir.
	 */
	public static String sBookPath = "";
	public String saveOnlineDir = "";
	private static String pub_storage = "/mnt/sdcard/StarlibReader";
	private static final String pub_dir = "/ebookReader/online";
	
	public EBook_ExecFileClass(Context context){
		// The root ends in '/' and curBookDir starts with one, so joined paths contain "//", which
		// java.io.File normalizes.
		pub_storage = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/StarlibReader/";
		File path = new File(pub_storage);
		if(!path.exists()) path.mkdir();
	}
	public void setBookName(String bookName){
		curBookPath = bookName;
	}
	/**
	 * Drops the last segment: "/a/b" becomes "/a", while "/a" is unchanged because its only '/' is
	 * at index 0.
	 */
	public void DirBackOps() {
		if(curBookDir.length() > 0) {
  	    	int iCount = curBookDir.lastIndexOf("/");
  	    	if(iCount > 0) {
  	    		curBookDir = curBookDir.substring(0,iCount);
  	    	} else {
  	    		
  	    	}
  	    	
  	    }
		return;
	}
	
	/**
	 * Returns the text after the last '/', so "/x/y.blc" gives "y.blc"; it returns null when there
	 * is no '/' or the only one is at index 0.
	 */
	public String getBookName(){
		String pathname = null;
		int index = curBookPath.lastIndexOf("/");
		if(index >0){
			pathname = curBookPath.substring(index+1, curBookPath.length());
		}	
		return pathname;
	}
	public void clearBookDir() {
		// Resets to the fixed "/ebookReader/online" path.
		curBookDir = pub_dir;
		
	}
	public void createOnlineDir(String dirName) { 
  		
  		try {
	    	String lastDir = null;
	    	
	    	// A name equal to the current last segment is not appended twice. Example: "" becomes
	    	// "/ebookReader", and "online" then gives "/ebookReader/online".
	    	int iCount = curBookDir.lastIndexOf("/");
	    	if(iCount > 0) {
	    		lastDir = curBookDir.substring(iCount + 1,curBookDir.length());
	    	}
	    	if(lastDir != null) {
	    		if(lastDir.equals(dirName)) return;
	    	}
	    	
	    	curBookDir = curBookDir+"/"+dirName;
	    	
		    sBookPath = pub_storage + curBookDir;
		    File file = new File(sBookPath);
			if (!file.exists()) {// 目录不存在则创建目录
				
				// mkdir creates only one level, so the parent segments must have been created by
				// earlier calls.
				file.mkdir();// 新建目录
			}
  		}	catch (Exception err) {
  			err.getMessage();
  		}
  		
			
	}
	
	public int createOnlineFile(String dirName)	{
		// Slashes are removed so a chapter title cannot add folders. Example: "Ch/1" becomes
		// ".../Ch1.blc".
		dirName = dirName.replaceAll("/", "");
		curBookPath = pub_storage + curBookDir+"/"+dirName+".blc";
			
	    File file = new File(curBookPath);
	    // Stays 0 for a new file; for an existing one available() is returned as a size estimate.
	    int bLength = 0;
		if(!file.exists())
		{
			try
			{
				file.createNewFile();
			}
			catch (Exception err)
			{
				err.getMessage();
			}
		} else {

			try {
				FileInputStream fis = new FileInputStream(file);
				try {
					bLength = fis.available();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
				
		}
		return bLength;
	}
	
	/**
	 * Joins the text of each styled paragraph with a newline, then cuts the input one character
	 * past that text's first occurrence before searching again. Example: "<p style=x>Hi</p>" gives
	 * "Hi\n".
	 */
	public String parseHtmlContent(String strData){
		String curContent="";
		String subStr;
		while((subStr = getSpanContent(strData)) != null) {
			curContent += subStr;
			curContent +="\n";
			int end =strData.indexOf(subStr)+subStr.length();
			strData = strData.substring(end+1);
		}
		
		return curContent;
	}
	
	private String getSpanContent(String strData) {
		String subStr = null;
		int iStart,iCount,iStart2,iCount2;
		if(strData == null) return null;
		int length = strData.length();
		
		// A paragraph runs from the '>' after "<p style" to the next "</p>"; an empty one makes
		// the search continue after its "</p>".
		iStart = strData.indexOf("<p style",0);  
		if(iStart < 0) {  
			return null;
		}
		else {  
			iCount = strData.indexOf(">",iStart)+1; //表示从这个字符串中的指定位置之后查找 ">" 第一次出现的位置
			iStart2 = iCount;    
		} 
		iCount2 =  strData.indexOf("</p>",iStart2);
		// A paragraph cut off before its '>' or its "</p>" ends the text here.
		if(iStart2 == 0 || iCount2 < 0) return null;
		subStr = strData.substring(iStart2, iCount2);
		if(0 == subStr.length()) {
			subStr = strData.substring(iCount2+4,strData.length());
			subStr = getSpanContent(subStr);
		} else {
			// Only the first inner tag is removed: "<span>Hi</span>" becomes "Hi</span>".
			iCount = subStr.indexOf(">",0);
			if(iCount >=0) {
				
				subStr = subStr.substring(iCount+1,subStr.length());
			}	
		}
		return subStr;
	}
	
	public String getCurReaderPath(){
		return pub_storage + curBookDir;
	}
	
	public static String getBookPath(){
		return sBookPath;
	}
	
	/**
	 * Returns false when the file could not be opened or written, so the caller opens no reader.
	 */
	public boolean  writeDataToFile(String curContent){
		File file2 = null;
		 int iCount = curBookPath.lastIndexOf("/");
		 BufferedWriter bw =null;
         	 String name = null;
         	 	String pathname = null;
        	 if(iCount >0) {
        		 name = curBookPath.substring(0,iCount);
                  pathname = name+"/";
        	 } 
        	 name = curBookPath.substring(iCount+1, curBookPath.length());
        		      File file = new File(curBookPath);// 创建文件对象
        		      if(!file.exists()) {
        		     
        		        file2 = new File(pathname, name);
        		        
        		      }
           
        	   
        	   // The HTML is reduced to plain paragraph text first, and the writer's buffer is
        	   // sized to that text.
        	   curContent = parseHtmlContent(curContent);
        	   if( curBookPath != null)
			try {
				// Opening the file for writing truncates any earlier content, and the text is
				// encoded as GBK.
				OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(curBookPath),Charset.forName("gbk"));
				bw = new BufferedWriter(osw,curContent.length());
			} catch (Exception ex) {
				ex.toString();
				return false;
			}
			
			try {
				// Encoding is optional; if encode throws, the plain text is written instead.
				if(EBook_onlineDirActivity.decodeTools != null)
					try {
						curContent = EBook_onlineDirActivity.decodeTools.encode(curContent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				bw.write(curContent);				
				bw.flush();
				bw.close();
			} catch (Exception ex) {
				ex.toString();
				return false;
			}	
			return true;
	}
	public static void createPath(String filepath)
	{
		while(true)
		{
			
		}
	}
	
	
}
