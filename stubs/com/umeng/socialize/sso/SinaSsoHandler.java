package com.umeng.socialize.sso;

/** Stand-in for the Umeng share SDK (old API): Sina Weibo sign-on. */
public class SinaSsoHandler extends UMSsoHandler {

	public SinaSsoHandler() {
		super(5650);
	}
}
