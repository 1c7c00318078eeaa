package com.umeng.message;

import android.content.Context;

/** Stand-in for the Umeng push SDK's registrar: the id comes from the local PushAgent stand-in. */
public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		return PushAgent.getInstance(context).getRegistrationId();
	}
}
