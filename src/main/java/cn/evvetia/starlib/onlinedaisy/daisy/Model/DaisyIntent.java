/*
 * Starts the target activity class with the book's name and path as the string extras "bookName"
 * and "bookPath". The Intent is built from the stored context but launched through the stored
 * activity.
 */
package cn.evvetia.starlib.onlinedaisy.daisy.Model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.evvetia.starlib.onlinedaisy.daisy.bean.BookInfo;

/**
 * 
 * <ul>
 * <li>功能说明: 携带书名和书籍路径启动目标Activity。</li>
 * </ul>
 */
public class DaisyIntent {

	/** 上下文. */
	private Context context;

	/** 目标Activity的类. */
	private Class<?> cls;
	
	private Activity activity;

	/** 书籍对象. */
	private BookInfo book;

	/**
	 * 
	 * The instantiates of DaisyIntent.
	 * 
	 */
	public DaisyIntent(Context ctx, Class<?> cls, Activity activity, BookInfo book) {
		this.context = ctx;
		this.cls = cls;
		this.activity = activity;
		this.book = book;
	}

	public void start() {
		Intent newIntent = new Intent(context, cls);
		// The receiving activity must read exactly these extra keys.
		newIntent.putExtra("bookName", book.getBookName());
		newIntent.putExtra("bookPath", book.getBookPath());
		activity.startActivity(newIntent);
	}
}
