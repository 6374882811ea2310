package cn.evvetia.starlib.MainUI.Fragment.ebook;

import android.os.Environment;

import cn.evvetia.starlib.onlinereader.EBook_CryptoTools;
import cn.evvetia.starlib.onlinereader.EBook_onlineDirActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

/**
 * All paths are built as pub_storage + curBookDir. curBookDir and sBookPath are static, so every
 * instance shares one current directory.
 */
public class ExecFileClass {
	private final static  String pub_storage = Environment.getExternalStorageDirectory().getPath() + "/StarlibReader";
	private final static  String pub_dir = "/ebookReader/online";
	public static String curBookDir = "";
	public static String sBookPath = "";
	public String curBookPath = "";
	public String saveOnlineDir = "";
	
	public void setBookName(String name){
		curBookPath = name;
	}
	
	/**
	 * Drops the last path segment, e.g. "/ebookReader/online/A" becomes "/ebookReader/online". A
	 * slash at index 0 is kept, so "/x" stays "/x".
	 */
	public void DirBackOps( ) {
		if ( curBookDir.length() > 0 ) {
			int index = curBookDir.lastIndexOf( "/" );
			if ( index > 0 ) {
				curBookDir = curBookDir.substring( 0,  index );
			}
		}
	}
	
	/**
	 * Returns the text after the last slash, or null when there is no slash or it is only at index
	 * 0.
	 */
	public String getBookName(){
		String name = null;
		int i = this.curBookPath.lastIndexOf( "/" );
		if ( i > 0 ) {
			name = this.curBookPath.substring( i + 1,  this.curBookPath.length() );
		}
		return name;
	}
	
	public void clearBookDir() {
		curBookDir = pub_dir;
	}
	
	/**
	 * Appends bookName as a new segment unless it already is the last one, so repeated calls with
	 * the same name do not nest it. Missing parent folders are made too.
	 */
	public void createOnlineDir(String bookName) {
		String sTempName = null;
		int index =  ExecFileClass.curBookDir.lastIndexOf( "/" );
		if ( index > 0 ) {
			sTempName = ExecFileClass.curBookDir.substring( index + 1,  ExecFileClass.curBookDir.length() );
		}				
		if ( sTempName != null && sTempName.equals( bookName ) ) return;
		ExecFileClass.curBookDir = ExecFileClass.curBookDir + "/" + bookName;
		ExecFileClass.sBookPath = pub_storage + ExecFileClass.curBookDir;
		File file = new File( ExecFileClass.sBookPath );
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	
	/**
	 * Slashes are stripped so the name cannot add segments, e.g. "a/b" gives "ab.blc". Returns 0
	 * for a new file, otherwise available() on the existing one.
	 */
	public int createOnlineFile( String fName ) {
		int file_size = 0;
		fName = fName.replaceAll( "/", "" );
		curBookPath = pub_storage + curBookDir + "/" + fName +".blc";
		File file = new File( curBookPath );
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception e) {
			}
		}
		else {
			try {
				FileInputStream fis = new FileInputStream(file);
				try {
					file_size = fis.available();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return file_size;
	}

	/**
	 * Joins the text of each "<p style" paragraph, one per line. Returns "" when there is none.
	 */
	public  String parseHtmlContent ( String htmlContent ) {
		String retVal = "";
		String spanContent = "";
		boolean bContine = true;
		while ( bContine ) {
			if (  ( spanContent = this.getSpanContent( htmlContent ) ) == null ) {
				bContine = false;
			}
			else {
				retVal += spanContent;
				retVal += "\n";
				
				int i = htmlContent.indexOf( spanContent );
				// Skips past the extracted text and one more character, so the next search starts
				// after this paragraph.
				htmlContent = htmlContent.substring( i + spanContent.length() + 1 );
			}
		}
		return retVal;
	}
	
	// 取<p sytle..></p> 中的文本内容
	private  String getSpanContent( String content ) {
    	// Returns null once no whole "<p style" paragraph is left, which ends the loop in
    	// parseHtmlContent.
    	if ( content == null ) return null;
		int i, j;
		String retVal = null;
		j = content.length();
		i = content.indexOf( "<p style", 0 );
		if ( i >= 0 ) {
			j = content.indexOf( ">", i );
			i = j + 1;
			j = content.indexOf( "</p>", i );
			// A paragraph cut off before its '>' or its "</p>" ends the text here.
			if ( i == 0 || j < 0 ) return null;
			retVal = content.substring( i, j );
			if ( retVal.length() == 0 ) {
				// "</p>" is 4 characters. Empty paragraphs are skipped by searching the rest.
				i = j + 4;
				retVal = this.getSpanContent( content.substring( i, content.length() ) );
				return retVal;
			}
			
			// 去掉开头的标签（到第一个'>'为止）
			i = retVal.indexOf( ">", 0 );
			if ( i >= 0 ) {
				retVal = retVal.substring( i + 1, retVal.length() ); 
			}

		}
		return retVal;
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
	public boolean writeDataToFile(String strcontent) {
		int i = curBookPath.lastIndexOf("/");
		String path = null;
		if ( i > 0 ) path = curBookPath.substring( 0, i ) + "/";		
		String filename = curBookPath.substring( i + 1, curBookPath.length());	
		File file = new File( curBookPath );
		if ( !file.exists() ) {
			File filepath = new File(path, filename);
		}

		// Paragraphs are extracted first, then leftover "</span>" and "&nbsp; " are removed.
		strcontent = this.parseHtmlContent( strcontent );
		strcontent = strcontent.replaceAll( "</span>", "" );
		strcontent = strcontent.replaceAll( "&nbsp; ", "" );
		BufferedWriter writer = null;
		if (curBookPath != null) {
			try {
				OutputStreamWriter streamWriter = new OutputStreamWriter(new FileOutputStream( curBookPath ),  // 以GBK格式写文件
						Charset.forName("gbk"));
				writer = new BufferedWriter(streamWriter, strcontent.length());
			} catch (Exception e) {
				e.toString();
				return false;
			}
		}
		try {
            // The reader decodes every .blc file, so the encoder is made here when no screen made it
            // yet. If encode throws, the unencoded text is written.
            if ( EBook_onlineDirActivity.decodeTools == null ) {
                EBook_onlineDirActivity.decodeTools = new EBook_CryptoTools();
            }
            try {
                strcontent = EBook_onlineDirActivity.decodeTools.encode( strcontent );
            } catch (Exception e) {
                e.printStackTrace();
            }
			writer.write( strcontent );
			writer.flush();
			writer.close();
		} catch (Exception e) {
			e.toString();
			return false;
		}
		return true;
	}

	
}
