package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/** Stand-in for the AMap search SDK: a reverse-geocode request (point, radius in metres, coordinate type). */
public class RegeocodeQuery {

	public final LatLonPoint point;
	public final float radius;
	public final String latLonType;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
		this.radius = radius;
		this.latLonType = latLonType;
	}
}
