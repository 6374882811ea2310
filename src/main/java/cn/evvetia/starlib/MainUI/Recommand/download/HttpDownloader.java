/*
 * Fetches HTTP resources either as text or into a file. The text form reads the response line by
 * line and joins the lines. The file form first checks for an existing file through FileUtils,
 * then opens the stream with getFromUrl and hands it to FileUtils.writeToSDPATHFromInput. Each
 * call overwrites the url field, so concurrent calls on one instance share it.
 */
package cn.evvetia.starlib.MainUI.Recommand.download;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {
	private URL url = null;
	
	/**
	 * Returns whatever text was read before a failure, so a connection that fails at once gives an
	 * empty string.
	 */
	public String download(String urlStr) {
		HttpURLConnection urlConn = null;
		StringBuffer sb = new StringBuffer();
		String line = null;
		
		BufferedReader bufferedReader = null;
		
		try {
			url = new URL(urlStr);
			urlConn = (HttpURLConnection)url.openConnection();
			bufferedReader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			// readLine drops line terminators, so a body of "a\nb" comes back as "ab".
			while((line = bufferedReader.readLine()) != null) 
				sb.append(line);				
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return sb.toString();
		
	}
	
	/**
	 * Returns 1 if the target file already exists, -1 if the URL could not be opened or the file
	 * could not be written in full, and 0 otherwise.
	 * The existing file is never overwritten.
	 */
	public int download(String urlStr, String path, String fileName) {
		FileUtils fileUtils = new FileUtils();
		if(fileUtils.isExist(path + fileName)) {
			return 1;
		} else {
			InputStream input = null;
			try {
				input = getFromUrl(urlStr);
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
			
			// A null result means the write failed and any partial file was already deleted.
			File resultFile = fileUtils.writeToSDPATHFromInput(path, fileName, input);
			if(resultFile == null) {
				return -1;
			}
		}
		
		return 0;
	}
	
	/**
	 * Opens a connection and returns its response body; for error statuses such as 404,
	 * getInputStream throws instead.
	 */
	public InputStream getFromUrl(String urlStr) throws IOException {
		url = new URL(urlStr);
		HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
		InputStream input = urlConn.getInputStream();
		
		return input;
	}

	
}
