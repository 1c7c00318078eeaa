/*
 * Receives fixes as a LocationListener, forwards each fix that beats the last accepted one to
 * every registered callback, and reports provider status codes. start launches a TimeoutTask that
 * polls once a second until a Timer sets timedOut after timeoutMillis, or until stop clears
 * timeoutEnabled. If the task was not cancelled by then, it posts message 1 to the handler, which
 * sends status 101 to every callback on the handler's thread. An accepted fix or a disabled
 * provider cancels the task, so no 101 follows.
 */
package cn.valbetor.tiny;

import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.valbetor.tiny.log.TinyLog;

import java.util.Timer;
import java.util.Vector;

public class LocationTracker implements LocationListener {
    /**
     * Last accepted fix; it stays null until the first fix arrives, and that first fix is accepted
     * unconditionally.
     */
    private Location lastLocation;
    TimeoutTask timeoutTask;
    /**
     * Untyped list of callbacks, cast to Vector<LocationCallback> wherever it is iterated;
     * duplicate registrations are kept and are notified twice.
     */
    private Vector listeners = new Vector();
    /**
     * Cleared by stop, which ends the polling loop.
     */
    private boolean timeoutEnabled;
    /**
     * Set by TimeoutTimerTask once timeoutMillis has passed, and reset by start.
     */
    boolean timedOut;
    private StatusHandler statusHandler;

    /**
     * Read in onPreExecute at every start, so a change affects the next start of any tracker.
     */
    public static long timeoutMillis = 20 * 1000;

    /**
     * Must be created on a thread with a looper: the status handler delivers there.
     */
    public LocationTracker() {
        statusHandler = new StatusHandler();
        statusHandler.locationTracker = this;
    }

    public void addCallback(LocationCallback callback) {
        listeners.add(callback);
    }

    /**
     * Starts the timeout wait; the caller feeds fixes to this listener from a LocationManager.
     */
    public void start() {
        // Both flags are reset before a new task runs, so a tracker can be started again after a
        // timeout.
        timedOut = false;
        timeoutEnabled = true;
        timeoutTask = new TimeoutTask();
        timeoutTask.locationTracker = this;
        // execute runs onPreExecute, which arms the Timer, and then runs doInBackground on a
        // worker thread.
        timeoutTask.execute();
    }

    /**
     * Ends the timeout wait without a status.
     */
    public void stop() {
        timeoutEnabled = false;
        // cancel(true) interrupts the sleeping loop; the interrupt is swallowed, but the loop
        // exits because timeoutEnabled is now false, and isCancelled stops the status message.
        if (timeoutTask != null) timeoutTask.cancel(true);
    }

    private class StatusHandler extends Handler {

        LocationTracker locationTracker;

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Only message code 1 is handled, and it becomes status 101 for all callbacks.
            switch (message.what) {
                case 1:
                    for (LocationCallback callback : (Vector<LocationCallback>) locationTracker.listeners) {
                        callback.onProviderStatus(101);
                    }
                    break;
            }
        }
    }

    class TimeoutTask extends AsyncTask {

        LocationTracker locationTracker;

        @Override
        protected Object doInBackground(Object[] params) {
            TinyLog.i("TinyLocation", "doInBackground");
            // The loop exits once the Timer marks a timeout or stop disables the wait; because it
            // sleeps one second at a time, the exit can lag by up to a second.
            while (!locationTracker.timedOut && locationTracker.timeoutEnabled) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
            // A task cancelled by an accepted fix, a disabled provider or stop posts nothing; a
            // task that was not cancelled posts message 1.
            if (!isCancelled()) {
                Message message = locationTracker.statusHandler.obtainMessage();
                message.what = 1;
                locationTracker.statusHandler.sendMessage(message);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            TinyLog.i("TinyLocation", "onPreExecute");
            super.onPreExecute();
            // Each start creates a new Timer, whose thread sets timedOut through TimeoutTimerTask
            // after timeoutMillis.
            new Timer().schedule(new TimeoutTimerTask(this), timeoutMillis);
        }
    }

    private boolean stringsEqual(String provider1, String provider2) {
		// Null-safe equality for provider names: two nulls count as equal.
		return (provider1 == null) ? provider2 == null : provider1.equals(provider2);
    }

    /**
     * Decides whether a new fix should replace the previous one; with no previous fix it returns
     * true.
     */
    protected boolean isBetterLocation(Location currentLocation, Location lastLocation) {
		boolean better = true;
		if (lastLocation != null) {
			long timeDelta = currentLocation.getTime() - lastLocation.getTime();
			// Two minutes in milliseconds: a fix more than 120000 ms newer wins outright, and one
			// more than 120000 ms older loses outright.
			boolean significantlyNewer = (timeDelta > 2 * 60 * 1000);
			boolean significantlyOlder = (timeDelta < -2 * 60 * 1000);
			boolean newer = (timeDelta > 0);
			if (significantlyNewer) {
				better = true;
			} else if (significantlyOlder) {
				better = false;
			} else {
				// Accuracy is a radius in metres, so a smaller value is better; the difference is
				// truncated to int, e.g. 12.7 - 5.2 gives 7.
				int accuracyDelta = (int) (currentLocation.getAccuracy() - lastLocation.getAccuracy());
				boolean lessAccurate = (accuracyDelta > 0);
				boolean moreAccurate = (accuracyDelta < 0);
				boolean muchLessAccurate = (accuracyDelta > 200);
				boolean sameProvider = stringsEqual(currentLocation.getProvider(), lastLocation.getProvider());
				// Example: a fix 30 s newer with accuracy 50 against an old accuracy of 40 gives a
				// delta of 10; it is newer but less accurate, so it wins only if it comes from the
				// same provider and the delta is not over 200.
				if (moreAccurate) {
					better = true;
				} else if (newer && !lessAccurate) {
					better = true;
				} else if (newer && !muchLessAccurate && sameProvider) {
					better = true;
				} else {
					better = false;
				}
			}
		}
		return better;
    }

    @Override
    public void onLocationChanged(Location location) {
        TinyLog.i("TinyLocation", "onLocationChanged:" + location);
        if (isBetterLocation(location, lastLocation)) {
            lastLocation = location;
            for (LocationCallback callback : (Vector<LocationCallback>) listeners) {
                callback.onLocationUpdate(location);
            }
            // Once a fix is accepted, the timeout status is no longer sent.
            timeoutTask.cancel(true);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        TinyLog.i("TinyLocation", "onProviderDisabled");
        for (LocationCallback callback : (Vector<LocationCallback>) listeners) {
            // Every callback gets 100, and the timeout wait is cancelled so that 101 does not
            // follow.
            callback.onProviderStatus(100);
        }
        timeoutTask.cancel(true);
    }

    @Override
    public void onProviderEnabled(String provider) {
        TinyLog.i("TinyLocation", "onProviderEnabled");
        for (LocationCallback callback : (Vector<LocationCallback>) listeners) {
            // Enabling a provider reports 200, but the timeout wait keeps running.
            callback.onProviderStatus(200);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Status changes are only logged.
        TinyLog.i("TinyLocation", "onStatusChanged:" + provider);
    }
}
