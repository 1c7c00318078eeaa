package com.umeng.socialize.bean;

import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Umeng share SDK (old API): listeners and the SSO handler of one share service. */
public class SocializeConfig {

	public final List<SnsPostListener> listeners = new ArrayList<SnsPostListener>();
	private UMSsoHandler ssoHandler;

	/** The stand-in shows no toasts. */
	public void closeToast() {
	}

	public void registerListener(SnsPostListener listener) {
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandler = handler;
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandler != null && ssoHandler.getRequestCode() == requestCode ? ssoHandler : null;
	}
}
