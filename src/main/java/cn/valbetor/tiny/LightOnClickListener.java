package cn.valbetor.tiny;

import android.hardware.Camera;
import android.view.View;

/**
 * Turns the torch on and swaps the light buttons.
 */
class LightOnClickListener implements View.OnClickListener {

	final CameraActivity activity;

	LightOnClickListener(CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		setTorch(activity, true);
	}

	/** Switches the torch and shows the button and text for the other state. */
	static void setTorch(CameraActivity activity, boolean on) {
		if (activity.camera == null) {
			return;
		}
		Camera.Parameters parameters = activity.camera.getParameters();
		parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
		activity.camera.setParameters(parameters);
		activity.torchOn = on;
		activity.lightOffButton.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
		activity.lightOnButton.setVisibility(on ? View.INVISIBLE : View.VISIBLE);
		activity.lightText.setText(activity.getString(on ? R.string.light2_string : R.string.light1_string));
	}
}
