/*
 * Every message is passed through String.valueOf, so null is logged as "null". DEBUG is a public
 * static field that starts false, and any caller can change it at run time.
 */
package cn.valbetor.tiny.log;

import android.util.Log;

/**
 * android.util.Log wrapper; only errors and warnings are written while DEBUG is off.
 */
public class TinyLog {
	public static boolean DEBUG;

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void v(String tag, String msg) {
		if (DEBUG) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
