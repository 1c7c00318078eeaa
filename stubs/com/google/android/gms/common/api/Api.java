package com.google.android.gms.common.api;

/** Stand-in for Google Play services: names an API a client uses. */
public class Api {

	public final String name;

	public Api(String name) {
		this.name = name;
	}
}
