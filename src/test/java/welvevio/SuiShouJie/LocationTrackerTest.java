package welvevio.SuiShouJie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.location.LocationManager;

import cn.valbetor.tiny.LocationCallback;
import cn.valbetor.tiny.LocationTracker;
import cn.valbetor.tiny.Waits;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {

	private final List<Location> fixes = new ArrayList<>();
	private final List<Integer> statuses = Collections.synchronizedList(new ArrayList<>());

	private LocationTracker tracker() {
		LocationTracker tracker = new LocationTracker();
		tracker.addCallback(new LocationCallback() {
			@Override
			public void onLocationUpdate(Location location) {
				fixes.add(location);
			}

			@Override
			public void onProviderStatus(int status) {
				statuses.add(status);
			}
		});
		return tracker;
	}

	private static Location fix(float accuracy, long time) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setAccuracy(accuracy);
		location.setTime(time);
		return location;
	}

	/** A fix far less accurate than the last one, seconds later, is not passed on. */
	@Test
	public void passesOnOnlyBetterFixes() {
		LocationTracker tracker = tracker();
		tracker.start();
		Location good = fix(10, 100000);
		tracker.onLocationChanged(good);
		tracker.onLocationChanged(fix(500, 101000));
		tracker.stop();
		assertEquals(Collections.singletonList(good), fixes);
	}

	@Test
	public void reportsTimeoutWhenNoFixComes() {
		long old = LocationTracker.timeoutMillis;
		LocationTracker.timeoutMillis = 200;
		try {
			tracker().start();
			Waits.until(() -> statuses.contains(101));
			assertTrue(fixes.isEmpty());
		} finally {
			LocationTracker.timeoutMillis = old;
		}
	}
}
