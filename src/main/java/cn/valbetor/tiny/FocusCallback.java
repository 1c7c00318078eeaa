/*
 * Receives the end of an autofocus run and ignores it, whether focusing succeeded or not.
 */
package cn.valbetor.tiny;

import android.hardware.Camera;

/**
 * Focus only; nothing follows.
 */
class FocusCallback implements Camera.AutoFocusCallback {

	FocusCallback(CameraActivity activity) {
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
	}
}
