package com.umeng.socialize.sso;

import android.app.Activity;

/** Stand-in for the Umeng share SDK (old API): QQ sign-on. */
public class UMQQSsoHandler extends UMSsoHandler {

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		super(5658);
	}
}
