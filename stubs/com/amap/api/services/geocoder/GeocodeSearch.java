package com.amap.api.services.geocoder;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AMap search SDK. Results go only to a search listener, and the app sets none,
 * so a request is just logged.
 */
public class GeocodeSearch {

	public static final String AMAP = "autonavi";

	public GeocodeSearch(Context context) {
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		Log.d("GeocodeSearch", "regeocode " + query.point.getLatitude() + "," + query.point.getLongitude() + " r=" + query.radius);
	}
}
