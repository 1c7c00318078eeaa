package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the Umeng share SDK (old API). Nothing leaves the device: a share completes with 200
 * when content with text was set for its platform, else with NO_CONTENT.
 */
public class UMSocialService {

	public static final int NO_CONTENT = 40000;

	private final SocializeConfig config = new SocializeConfig();
	private final Map<SHARE_MEDIA, BaseShareContent> media = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareMedia(BaseShareContent content) {
		media.put(content.platform, content);
	}

	public void directShare(Activity activity, SHARE_MEDIA platform, SnsPostListener listener) {
		BaseShareContent content = media.remove(platform);
		boolean hasText = content != null && ((content.text != null && !content.text.isEmpty())
				|| (content.title != null && !content.title.isEmpty()));
		int code = hasText ? 200 : NO_CONTENT;
		for (SnsPostListener l : config.listeners) {
			if (l != listener) l.onComplete(platform, code, null);
		}
		if (listener != null) {
			listener.onStart();
			listener.onComplete(platform, code, null);
		}
	}

	public void postShare(Activity activity, SHARE_MEDIA platform, SnsPostListener listener) {
		directShare(activity, platform, listener);
	}
}
