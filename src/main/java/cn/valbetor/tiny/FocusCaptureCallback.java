/*
 * Chains a capture onto autofocus: once focusing ends, whether or not it succeeded, the picture is
 * taken with the activity's shutter and jpeg callbacks.
 */
package cn.valbetor.tiny;

import android.hardware.Camera;

/**
 * Takes the picture once focusing ends.
 */
class FocusCaptureCallback implements Camera.AutoFocusCallback {

	final CameraActivity activity;

	FocusCaptureCallback(CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		try {
			camera.takePicture(activity.shutterCallback, null, activity.pictureCallback);
		} catch (Exception e) {
			e.printStackTrace();
			// Turns the shutter button back on, since no capture callback will run to end this
			// attempt.
			activity.takePicButton.setEnabled(true);
		}
	}
}
