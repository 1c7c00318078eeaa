package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/** Stand-in for the Umeng share SDK (new API): the stand-in opens no platform app, so no result comes back. */
public class UMShareAPI {

	private static final UMShareAPI instance = new UMShareAPI();

	public static UMShareAPI get(Context context) {
		return instance;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
