package com.umeng.socialize.media;

import android.content.Context;

/** Stand-in for the Umeng share SDK (both APIs): an image given by resource id. */
public class UMImage {

	public final int resId;

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}
}
