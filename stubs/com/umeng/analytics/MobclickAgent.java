package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Umeng analytics SDK: the page and session events are only logged. */
public class MobclickAgent {

	public static void onResume(Context context) {
		Log.d("MobclickAgent", "resume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.d("MobclickAgent", "pause " + context.getClass().getName());
	}

	public static void onPageStart(String page) {
		Log.d("MobclickAgent", "page start " + page);
	}

	public static void onPageEnd(String page) {
		Log.d("MobclickAgent", "page end " + page);
	}
}
