package cn.valbetor.tiny;

import android.hardware.Camera;

/**
 * Shutter moment of a capture; the camera plays its own sound, nothing else is done.
 */
class ShutterListener implements Camera.ShutterCallback {

	ShutterListener(CameraActivity activity) {
	}

	@Override
	public void onShutter() {
	}
}
