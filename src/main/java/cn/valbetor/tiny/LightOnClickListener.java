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
		if (activity.camera == null) {
			return;
		}
		Camera.Parameters parameters = activity.camera.getParameters();
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		activity.camera.setParameters(parameters);
		activity.torchOn = true;
		activity.lightOffButton.setVisibility(View.VISIBLE);
		activity.lightOnButton.setVisibility(View.INVISIBLE);
		activity.lightText.setText(activity.getString(R.string.light2_string));
	}
}
