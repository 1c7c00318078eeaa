package com.umeng.socialize.sso;

/** Stand-in for the Umeng share SDK (old API): a platform's single-sign-on handler. */
public class UMSsoHandler {

	private final int requestCode;

	protected UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}

	/** The stand-in registers nothing with the platform apps. */
	public void addToSocialSDK() {
	}

	/** The stand-in signs nobody in, so there is no authorization result to take. */
	public void authorizeCallBack(int requestCode, int resultCode, android.content.Intent data) {
	}
}
