package cn.valbetor.tiny;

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
		LightOnClickListener.setTorch(activity, false);
	}
}
