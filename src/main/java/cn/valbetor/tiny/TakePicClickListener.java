package cn.valbetor.tiny;

import android.view.View;

/**
 * Takes a picture; the button stays disabled until the capture ends or fails.
 */
class TakePicClickListener implements View.OnClickListener {

	final CameraActivity activity;

	TakePicClickListener(CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.takePicButton.setEnabled(false);
		activity.takePicture();
	}
}
