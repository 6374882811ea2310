/*
 * List adapter whose rows come from a string-array resource, each row a title above an edit field;
 * rows 0 and 1 are filled from setLoginInfo. Every edit writes its text into arrEditText at its
 * row position, and GetEditCtlStr hands that array back to the caller.
 */
package cn.evvetia.starlib.person;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import cn.evvetia.starlib.radiowork.R;

public class Loginadapter extends BaseAdapter {

	private String[] list;
	private Context context;
	/**
	 * Null until the first getView call allocates it; an entry stays null until that row's text
	 * changes.
	 */
	public String[] arrEditText;
	public String mUserName = "";
	public String mPassword = "";

	public final class adapterLoginHolder {
		public TextView title;
		public EditText edit;
	}

	public Loginadapter(Context context, int ItemArrayId) {
		this.context = context;
		// 得到String数组的值；
		list = context.getResources().getStringArray(ItemArrayId);
	}

	public void setLoginInfo(String username, String password) {
		mUserName = username;
		mPassword = password;
	}

	public String[] GetEditCtlStr() {
		return arrEditText;
	}

	@Override
	public int getCount() {
		return list.length;
	}

	@Override
	public Object getItem(int position) {

		return list[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		String rowTitle = list[position];
		final adapterLoginHolder finalHolder = new adapterLoginHolder();
		if (convertView == null) {
			convertView = (LayoutInflater.from(context)).inflate(
					R.layout.adapter_login, null);
		}
		if (arrEditText == null)
			arrEditText = new String[list.length];

		finalHolder.title = convertView.findViewById(R.id.title);

		finalHolder.edit = convertView.findViewById(R.id.edit);
		
		// The text is set before this call's watcher is added, so prefilled values reach
		// arrEditText only through a watcher left on a recycled view or through a later edit.
		if (position == 0) {
			finalHolder.edit.setText(mUserName);
		} else if (position == 1) {
			finalHolder.edit.setText(mPassword);
		}

		finalHolder.edit.setTag(position);

		// Watchers accumulate on recycled views; each reads the tag when the text changes, so all
		// of them write to the row's current position.
		finalHolder.edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable text) {
				String str = text.toString();
				int position = Integer.parseInt(finalHolder.edit.getTag()
						.toString());

				arrEditText[position] = str;
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}
		});

		if (finalHolder.title != null) {
			finalHolder.title.setText(rowTitle);
		}

		return convertView;
	}

}
