package com.google.android.gms.common.api;

/** Stand-in for Google Play services: an API a client uses. */
public class Api {
}
