package com.umeng.message;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/** Stand-in for the Umeng push SDK: no server; it keeps the enabled state and the aliases locally. */
public class PushAgent {

	private static PushAgent instance;
	private final Context context;
	boolean enabled;
	private final Set<String> aliases = new HashSet<String>();

	private PushAgent(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) instance = new PushAgent(context);
		return instance;
	}

	public void onAppStart() {
	}

	public void enable() {
		enabled = true;
	}

	/** The device's registration id: empty until push is enabled. */
	String getRegistrationId() {
		return enabled ? UUID.nameUUIDFromBytes(context.getPackageName().getBytes()).toString() : "";
	}

	public synchronized boolean addAlias(String alias, String type) {
		return alias != null && !alias.isEmpty() && aliases.add(type + ":" + alias);
	}

	public synchronized boolean removeAlias(String alias, String type) {
		return aliases.remove(type + ":" + alias);
	}
}
