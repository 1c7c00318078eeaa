package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * Stand-in for the Umeng share SDK (new API). Nothing leaves the device: share() logs what it would
 * share and reports a result when a platform and a link or text were given, else an error.
 */
public class ShareAction {

	private SHARE_MEDIA platform;
	private UMWeb web;
	private String text;
	private UMShareListener listener;

	public ShareAction(Activity activity) {
	}

	public ShareAction withMedia(UMWeb web) {
		this.web = web;
		return this;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.listener = listener;
		return this;
	}

	public void share() {
		Log.i("ShareAction", platform + " " + (web == null ? null : web.url + " " + web.title + " " + web.description) + " " + text);
		if (listener == null) return;
		listener.onStart(platform);
		if (platform == null) listener.onError(null, new IllegalStateException("no platform"));
		else if ((web != null && web.url != null && !web.url.isEmpty()) || (text != null && !text.isEmpty())) listener.onResult(platform);
		else listener.onError(platform, new IllegalArgumentException("nothing to share"));
	}
}
