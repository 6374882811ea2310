/*
 * Creates directories and files on device storage and copies an input stream into a new file.
 * writeToSDPATHFromInput calls createDir, then createFile on the joined path, then copies the
 * stream in 1024-byte chunks. The storage root stored by the constructor is only handed out by
 * getSDPATH and is not used by the other methods.
 */
package cn.evvetia.starlib.MainUI.Recommand.download;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	private String SDPATH = null;
	
	public FileUtils() {
		// The root ends with a slash so that a relative name can be appended to it directly.
		SDPATH = Environment.getExternalStorageDirectory() + "/";
	}
	
	public String getSDPATH() {
		return SDPATH;
	}
	
	public File createFile(String fileName) throws IOException {
		File file = new File(fileName);
		if(!file.exists()) {
			file.createNewFile();
		}
		return file;
	}
	
	public File createDir(String dir) throws IOException {
		File file = new File(dir);
		if(!file.exists()) {
			// mkdir creates only the last path element, so the parent directories must already
			// exist.
			file.mkdir();
		}
		return file;
	}
	
	public boolean isExist(String fileName) {
		File file = new File(fileName);
		if(file.exists()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns null when creating the directory or the file, or copying into it, throws. A partly
	 * written file is deleted.
	 */
	public File writeToSDPATHFromInput(String path, String fileName, InputStream input) {
		File file = null;
		OutputStream output = null;

		try {
			createDir(path);
			// path and fileName are joined without a separator, so path must end with one, for
			// example "/x/" + "a.txt".
			file = createFile(path + fileName);

			output = new FileOutputStream(file);
			byte buffer[] = new byte[1024];

			int len;
			// read returns -1 at end of stream, and a partly filled buffer is written only up to
			// len bytes.
			while((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}

		} catch(Exception e) {
			e.printStackTrace();
			if(file != null) {
				file.delete();
			}
			file = null;
		} finally {
			try {
				if(output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return file;
	}

}
