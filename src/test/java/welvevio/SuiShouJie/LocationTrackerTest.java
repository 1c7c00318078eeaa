/*
 * Feeds LocationTracker two GPS fixes directly through onLocationChanged and records what reaches
 * its callback. The test expects the much less accurate fix that arrives a second later to be
 * dropped.
 */
package welvevio.SuiShouJie;

import static org.junit.Assert.assertEquals;

import android.location.Location;
import android.location.LocationManager;

import cn.valbetor.tiny.LocationCallback;
import cn.valbetor.tiny.LocationTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {

	/**
	 * Sets only accuracy, in metres, and time, in milliseconds, and leaves the position at 0,0.
	 */
	private static Location fix(float accuracy, long time) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setAccuracy(accuracy);
		location.setTime(time);
		return location;
	}

	/** A fix far less accurate than the last one, seconds later, is not passed on. */
	@Test
	public void passesOnOnlyBetterFixes() {
		List<Location> fixes = new ArrayList<>();
		LocationTracker tracker = new LocationTracker();
		tracker.addCallback(new LocationCallback() {
			@Override
			public void onLocationUpdate(Location location) {
				fixes.add(location);
			}

			@Override
			public void onProviderStatus(int status) {
			}
		});
		tracker.start();
		Location good = fix(10, 100000);
		tracker.onLocationChanged(good);
		// At 500 m against 10 m, arriving 1000 ms after the first fix, this one is 50 times less
		// accurate.
		tracker.onLocationChanged(fix(500, 101000));
		tracker.stop();
		// Passes only if good was the one fix passed on.
		assertEquals(Collections.singletonList(good), fixes);
	}
}
