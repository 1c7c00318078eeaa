/*
 * Answers a script's location request through the Location embed. getLocation first checks that
 * some provider is enabled. It then registers one LocationTracker with every enabled provider and
 * waits for the tracker's callback. That callback either reports a fix or a failing status, and in
 * both cases tears the listening down.
 */
package welvevio.SuiShouJie.embeds;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import cn.valbetor.tiny.LocationCallback;
import cn.valbetor.tiny.LocationTracker;
import cn.valbetor.tiny.script.ScriptEmbedObject;

import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;

/**
 * Script object exposed as "Location". getLocation() answers success(lat, lng) with the first
 * fix, or error(status) with LocationCallback's 100 (no provider enabled) or 101 (timeout).
 */
public class Location extends ScriptEmbedObject {

	@Override
	public String getClassName() {
		return "Location";
	}

	@Override
	public String init(V8Object v8Object, String... strings) {
		return null;
	}

	/**
	 * object must carry "success" and "error" script functions; both are read here, before any
	 * callback can fire.
	 */
	public void getLocation(V8Object object) {
		final V8Function success = (V8Function) object.getObject("success");
		final V8Function error = (V8Function) object.getObject("error");
		final LocationManager manager = (LocationManager) tiny.getContext().getSystemService(Context.LOCATION_SERVICE);
		// With no enabled provider nothing would ever call back, so the error is sent at once.
		if (manager.getProviders(true).isEmpty()) {
			tiny.callFunction(error, new Object[]{100});
			return;
		}
		final LocationTracker tracker = new LocationTracker();
		tracker.addCallback(new LocationCallback() {
			@Override
			public void onLocationUpdate(android.location.Location location) {
				// Updates are removed and the tracker stopped before success is called, so the
				// providers stop feeding this tracker once a fix has been answered.
				finish(manager, tracker);
				tiny.callFunction(success, new Object[]{location.getLatitude(), location.getLongitude()});
			}

			@Override
			public void onProviderStatus(int status) {
				// 200 (a provider came on) is no answer yet: keep waiting for a fix.
				if (status == 200) return;
				finish(manager, tracker);
				tiny.callFunction(error, new Object[]{status});
			}
		});
		// The tracker is started before any provider is given it to deliver to.
		tracker.start();
		for (String provider : manager.getProviders(true)) {
			// minTime and minDistance 0 ask for every update; passing the main looper makes the
			// callbacks run on the UI thread.
			manager.requestLocationUpdates(provider, 0, 0, tracker, Looper.getMainLooper());
		}
	}

	/**
	 * Shared teardown for both outcomes: unregisters the tracker from the manager, then stops it.
	 */
	private void finish(LocationManager manager, LocationTracker tracker) {
		manager.removeUpdates(tracker);
		tracker.stop();
	}
}
