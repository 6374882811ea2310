/*
 * Keeps two static references: onCreate stores the system-created application in instance, while
 * getInstance returns the one SetInstance builds around the application context, which is null
 * until SetInstance runs.
 */
package cn.evvetia.starlib.onlinereader;

import android.app.Application;
import android.content.Context;

/**
 * @category 全局类
 */
public class ApplicationContext extends Application {

	private Context mContext;
	private static ApplicationContext instance; // 唯一实例
	private static ApplicationContext sInstance;

	private ApplicationContext(Context ct) {
		mContext = ct;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/**
	 * 获取单实例
	 */
	public static ApplicationContext getInstance() {
		return sInstance;
	}

	public static synchronized ApplicationContext SetInstance(Context ct) {
		if (sInstance == null) {
			sInstance = new ApplicationContext(ct.getApplicationContext());
		}
		return sInstance;
	}

}
