/*
 * Ends the camera activity on a click, leaving without taking or saving any picture.
 */
package cn.valbetor.tiny;

import android.view.View;

/**
 * Leaves the camera without a picture.
 */
class BackClickListener implements View.OnClickListener {

	final CameraActivity activity;

	BackClickListener(CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}
}
