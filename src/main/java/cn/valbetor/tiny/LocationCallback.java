/*
 * Callback for location fixes accepted by LocationTracker and for the numeric provider status
 * codes it reports.
 */
package cn.valbetor.tiny;

import android.location.Location;

public interface LocationCallback {

    public void onLocationUpdate(Location location);

    public void onProviderStatus(int status);
}
