package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Stand-in for the Umeng share SDK (old API): share content for one platform. */
public class BaseShareContent {

	public final SHARE_MEDIA platform;
	public String text, title, targetUrl;
	public UMImage image;

	protected BaseShareContent(SHARE_MEDIA platform) {
		this.platform = platform;
	}

	public void setShareContent(String text) {
		this.text = text;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String url) {
		targetUrl = url;
	}

	public void setShareImage(UMImage image) {
		this.image = image;
	}
}
