package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

/** Stand-in for the Umeng share SDK (old API): WeChat chat or Moments handler. */
public class UMWXHandler extends UMSsoHandler {

	public boolean toCircle;

	public UMWXHandler(Context context, String appId, String appSecret) {
		super(10086);
	}

	/** The stand-in shows no toasts. */
	public void showCompressToast(boolean show) {
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}
}
