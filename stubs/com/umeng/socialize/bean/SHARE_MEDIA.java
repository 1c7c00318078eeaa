package com.umeng.socialize.bean;

/** Stand-in for the Umeng share SDK (old and new API): the platforms the app shares to. */
public enum SHARE_MEDIA {
	QQ, WEIXIN, WEIXIN_CIRCLE, SINA, SMS
}
