/*
 * Deletes off the main thread and updates the list back on it. doInBackground walks a snapshot of
 * the ticked entries and counts what the disk reports deleted. onPostExecute then drops every
 * snapshot entry from the caller's list, deleted or not, and asks the list view's adapter to
 * redraw.
 */
package cn.evvetia.starlib.onlinereader;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Deletes the entries ticked in a folder list from disk. Each entry holds the full path in "url"
 * and "dir" or "file" in "style"; a folder is deleted with everything in it. When done, the
 * deleted entries leave the ticked list and the activity's list view is redrawn.
 */
public class MyFileEditAsyncTask extends AsyncTask<Void, Void, Integer> {
	private Activity activity;
	private List<Map<String, Object>> editList;
	// A copy, so that ticking rows while the task runs does not change what it deletes.
	private List<Map<String, Object>> deleteList;

	public MyFileEditAsyncTask(Activity activity, List<Map<String, Object>> list) {
		this.activity = activity;
		this.editList = list;
		this.deleteList = new ArrayList<Map<String, Object>>(list);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int count = 0;
		for (int i = 0; i < deleteList.size(); i++) {
			Object url = deleteList.get(i).get("url");
			// An entry without "url" is skipped and not counted.
			if (url == null) {
				continue;
			}
			File file = new File(url.toString());
			boolean deleted;
			// Any style other than exactly "dir", a missing one included, is deleted as a single
			// file.
			if ("dir".equals(deleteList.get(i).get("style"))) {
				deleted = deleteDir(file);
			} else {
				deleted = file.delete();
			}
			if (deleted) {
				count++;
			}
		}
		return count;
	}

	@Override
	protected void onPostExecute(Integer result) {
		editList.removeAll(deleteList);
		View view = activity.findViewById(R.id.listview);
		if (view instanceof ListView) {
			ListAdapter adapter = ((ListView) view).getAdapter();
			if (adapter instanceof BaseAdapter) {
				((BaseAdapter) adapter).notifyDataSetChanged();
			}
		}
	}

	private static boolean deleteDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteDir(f);
				} else {
					f.delete();
				}
			}
		}
		// A folder can only be removed once empty, so its contents go first; the result reflects
		// this folder alone, as inner results are ignored.
		return dir.delete();
	}
}
