/*
 * Runs queued book downloads in the background, taking entries from the shared Util.downloadList.
 * AddDownTask appends a map of book fields and sets the output directory. doInBackground then
 * loops until the list is empty. For entries whose style is "sound", it fetches the chapter list
 * as JSON and downloads each chapter as an .mp3 into a subdirectory named after the book. Each
 * handled entry is removed from the list and reported to the handler as a pipe-separated record.
 * The fields sOutPath and sDownFileName carry the target location into download, so they are
 * changed for each chapter and restored afterward.
 */
package cn.evvetia.starlib.MainUI.Recommand.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.ArrayMap;

import cn.evvetia.starlib.MainUI.Fragment.json.audioJson;
import cn.evvetia.starlib.MainUI.Recommand.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommandDownTask extends AsyncTask {
	private final String TAG = "RecommandDownTask";
	private Context mContext;
	private URL mUrl;
	private File mFile;
	private RecommandProgressReportOutputStream mOutputStream;
	public String sUrlPath = "";
	/**
	 * Bytes written through RecommandProgressReportOutputStream are added here.
	 */
	private int mProgress = 0;
	public String sOutPath = "";
	public String sDownFileName = "";
	public Handler mHandler = null;
	public downloadData mData = null;
	/**
	 * Set true at the start of doInBackground and false once the queue is empty; GetDownloadStatus
	 * reads it.
	 */
	public boolean isDownloadRun = false;

	public RecommandDownTask(Context context, Handler handler) {
		super();

		if (context != null)
			mContext = context;
		mHandler = handler;

	}
	
	/**
	 * Matches on BookName only; sBookUrl is not compared, so an entry with the same name but
	 * another URL still counts as present. A null list gives false.
	 */
	public boolean IsExistInList(String sBookName, String sBookUrl) {
		if (Util.downloadList != null) {
			int iCount = Util.downloadList.size();
			for (int i = 0; i < iCount; i++) {
				Map<String, Object> map = Util.downloadList.get(i);
				if (map.get("BookName").toString().equals(sBookName)) {
					return true;
				}
			}

		}
		return false;
	}

	public boolean AddDownTask(String sOutPath, String sBookName,
			String sBookUrl, String sBookstyle, String sBookAuthor,
			String sBookInstroduction, String sIconUrl) {
		// Returns false without queuing when the shared list or sOutPath is null. Nothing here
		// rejects a name that is already queued; IsExistInList is the check for that.
		if (Util.downloadList != null && sOutPath != null) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("BookName", sBookName);
			map.put("BookUrl", sBookUrl);
			map.put("Bookstyle", sBookstyle);
			map.put("BookAuthor", sBookAuthor);
			map.put("BookIntroduce", sBookInstroduction);
			map.put("BookIconUrl", sIconUrl);

			Util.downloadList.add(map);

			// The output directory belongs to the task, so the last call's path applies to every
			// queued entry.
			this.sOutPath = sOutPath;
			return true;
		}

		return false;
	}

	public boolean GetDownloadStatus() {
		return isDownloadRun;

	}

	private final class RecommandProgressReportOutputStream extends FileOutputStream {
		public RecommandProgressReportOutputStream(File file) throws FileNotFoundException {
			super(file);
		}

		@Override
		public void write(byte[] buffer, int offset, int length)
				throws IOException {
			super.write(buffer, offset, length);
			// The count grows only after the underlying write returns, so a write that throws adds
			// nothing.
			mProgress += length;
		}
	}

	/**
	 * Returns null when the JSON array is missing. An exception partway through returns the
	 * chapters parsed so far.
	 */
	private List<Map<String, Object>> GetBookChapterList(String sUrl) {
		List<Map<String, Object>> mp3List = null;

		try {
			mp3List = new ArrayList<>();

			audioJson mp3Object = new audioJson();

			// Turns HTML-escaped "&amp;" in the URL back into "&".
			sUrl = sUrl.replace("amp;", "");
			JSONArray jsonArray = mp3Object.getJsonArray(sUrl, "SubItemList");
			if (jsonArray == null)
				return null;

			int count = jsonArray.length();
			Map<String, Object> map = new ArrayMap<>();

			for (int i = 0; i < count; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				if (jsonObject != null) {
					map = new ArrayMap<String, Object>();
					// getString throws for a missing key, which ends the loop through the catch
					// below.
					String sTitle = jsonObject.getString("Title");
					String sURL = jsonObject.getString("AudioUrl");
					// With more than one item, each title gets its own number. For example, the
					// third of 3 items turns "Ch" into "Ch3".
					if (count > 1)
						sTitle += String.valueOf(i + 1);

					map.put("Title", sTitle);
					map.put("AudioUrl", sURL);
					mp3List.add(map);
				}

			}
		} catch (Exception e) {
			e.getMessage();
		}

		return mp3List;
	}

	/**
	 * Both paths are resolved canonically, so ".." segments and symbolic links are followed before
	 * comparing. The trailing separator stops a sibling such as /a/bc from matching the base /a/b.
	 * Any IOException counts as outside.
	 */
	private static boolean isInsideDir(String baseDir, File target) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return target.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Writes to sOutPath/sDownFileName, so both must be set first. Always returns 0. A file left
	 * partly written by an error is deleted.
	 */
	private long download(String urlString) {
		OutputStream output = null;
		try {
			URL url = new URL(urlString);
			URLConnection conn = url.openConnection();
			if (conn == null)
				return 0;
			// 与对方建立网络连接
			conn.connect();
			// 获取远程资源的大小，byte
			int fileSize = conn.getContentLength();
			// The data is read from a second stream opened on the URL; conn is used only for the
			// length.
			InputStream input = new BufferedInputStream(url.openStream());
			String sFilePath = sOutPath + "/" + sDownFileName;
			// Opening the file replaces any existing file of that name.
			output = new FileOutputStream(sFilePath);
			byte data[] = new byte[10000];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				total += count;
				// 100L keeps the product in long arithmetic. For example, 5000 of 20000 bytes
				// gives 25. A reply without a length (-1 or 0) reports no progress.
				if (fileSize > 0) {
					int iPercent = (int) (100L * total / fileSize);
					publishProgress(iPercent);
				}

				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			input.close();
		} catch (Exception e) {
			// output is non-null only once the file was opened, so nothing is deleted when the
			// failure came earlier.
			if (output != null)
				new File(sOutPath + "/" + sDownFileName).delete();
		}

		return 0L;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object doInBackground(Object[] params) {
		
		// The loop below ends once the list is drained, and the flag is cleared then.
		isDownloadRun = true;
		
		int i = 0;
		// Removing at index i shifts the next entry into i, and the for loop then steps past it.
		// For example, with [A,B,C], A and C are handled in the first pass and B in the second,
		// which is why the outer loop repeats.
		while (Util.downloadList.size() > 0) {
			for (i = 0; i < Util.downloadList.size(); i++) {
				if (i > Util.downloadList.size()) {
					continue;
				}

				Map<String, Object> map = Util.downloadList.get(i);
				String sBookName = map.get("BookName").toString();
				String sBookUrl = map.get("BookUrl").toString();
				String sBook = map.get("BookName").toString();
				String sURL = map.get("BookUrl").toString();

				String sBookstyle = map.get("Bookstyle").toString();
				String sBookAuthor = map.get("BookAuthor").toString();

				String sBookInstroduction = map.get("BookIntroduce")
						.toString();
				String sIconUrl = map.get("BookIconUrl").toString();

				// Falls back to a fixed directory under external storage when no output path was
				// set.
				if (sOutPath == "")
					sOutPath = Environment.getExternalStorageDirectory()
							.getPath() + "/starlibReader/recommand";

				// Only "sound" entries download anything; other styles wait half a second and are
				// then reported as finished.
				if (sBookstyle.equals("sound")) {
					List<Map<String, Object>> mp3List = GetBookChapterList(sBookUrl);
					if (mp3List != null) {

						// 每本书的章节保存在以书名命名的子目录中
						String sBasePath = sOutPath;
						int iCount = mp3List.size();
						for (int j = 0; j < iCount; j++) {
							Map<String, Object> chapter = mp3List.get(j);
							String title = chapter.get("Title").toString();
							String sAudioUrl = chapter.get("AudioUrl")
									.toString();

							// The chapter title becomes the file name, so the check below keeps a
							// title containing "../" from placing the file outside the base
							// directory.
							sDownFileName = title + ".mp3";
							sOutPath = sBasePath + "/" + sBookName;
							if (!isInsideDir(sBasePath, new File(sOutPath,
									sDownFileName))) {
								continue;
							}
							File bookDir = new File(sOutPath);
							if (!bookDir.exists()) {
								bookDir.mkdir();
							}

							// The result is ignored, so a failed chapter is skipped and the next
							// one is tried.
							download(sAudioUrl);
						}
						// Restores the base path so that the next book's subdirectory is not
						// nested inside this one.
						sOutPath = sBasePath;
					}

				} else {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// Produces text such as "BookName:X|BookUrl:Y|Bookstyle:sound|...|BookIconUrl:Z|",
				// with every field followed by a bar.
				String sRecord = "BookName:" + sBook + "|" + "BookUrl:" + sURL + "|"
						+ "Bookstyle:" + sBookstyle + "|" + "BookAuthor:"
						+ sBookAuthor + "|" + "BookIntroduce:"
						+ sBookInstroduction + "|" + "BookIconUrl:" + sIconUrl
						+ "|";

				if (i < Util.downloadList.size())
					Util.downloadList.remove(i);

				Message message = new Message();
				// The handler receives this once per handled entry.
				message.what = BookDownloadActivity.LIST_FINISH_DOWNLOAD;
				// arg1 is the index the entry had before it was removed.
				message.arg1 = i;
				message.obj = sRecord;

				mHandler.sendMessage(message);
			}
		}
		isDownloadRun = false;
		return null;
	}

}
