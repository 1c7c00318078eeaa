package cn.valbetor.tiny;

import android.hardware.Camera;

/**
 * Focus only; nothing follows.
 */
class FocusCallback implements Camera.AutoFocusCallback {

	final CameraActivity activity;

	FocusCallback(CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
	}
}
