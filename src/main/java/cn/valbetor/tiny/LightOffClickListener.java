package cn.valbetor.tiny;

import android.hardware.Camera;
import android.view.View;

/**
 * Turns the torch off and swaps the light buttons.
 */
class LightOffClickListener implements View.OnClickListener {

	final CameraActivity activity;

	LightOffClickListener(CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (activity.camera == null) {
			return;
		}
		Camera.Parameters parameters = activity.camera.getParameters();
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		activity.camera.setParameters(parameters);
		activity.torchOn = false;
		activity.lightOffButton.setVisibility(View.INVISIBLE);
		activity.lightOnButton.setVisibility(View.VISIBLE);
		activity.lightText.setText(activity.getString(R.string.light1_string));
	}
}
