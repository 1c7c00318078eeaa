package cn.valbetor.tiny;

import android.hardware.Camera;

/**
 * Shutter moment of a capture; the camera plays its own sound, nothing else is done.
 */
class ShutterListener implements Camera.ShutterCallback {

	final CameraActivity activity;

	ShutterListener(CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onShutter() {
	}
}
