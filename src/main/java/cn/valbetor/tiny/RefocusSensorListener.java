/*
 * Watches a motion sensor and refocuses the camera once the phone settles. A reading whose
 * variance exceeds MOVING marks the phone as moving and stamps the time. The first calm reading
 * after that clears the mark and triggers one focus.
 */
package cn.valbetor.tiny;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Refocuses the camera when the phone comes to rest after moving.
 */
class RefocusSensorListener implements SensorEventListener {

	static final float MOVING = 0.08f;

	final CameraActivity activity;

	RefocusSensorListener(CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// While paused, readings are dropped and the moving state stays as it was.
		if (activity.paused) {
			return;
		}
		activity.sensorX = event.values[0];
		activity.sensorY = event.values[1];
		activity.sensorZ = event.values[2];
		float variance = activity.motionVariance(activity.sensorX, activity.sensorY, activity.sensorZ);
		if (variance > MOVING) {
			activity.shakeState = 1;
			activity.lastShakeTime = System.currentTimeMillis();
		} else if (activity.shakeState == 1) {
			activity.shakeState = 0;
			activity.focusCamera();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
