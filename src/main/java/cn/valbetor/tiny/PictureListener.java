package cn.valbetor.tiny;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

/**
 * Saves the captured jpeg and returns its path (extra "path") as the activity's result.
 */
class PictureListener implements Camera.PictureCallback {

	final CameraActivity activity;

	PictureListener(CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		activity.jpegData = data;
		activity.saveCapturedPhoto();
		Intent intent = activity.getIntent();
		Intent result = new Intent();
		result.putExtra("path", intent.getStringExtra("filePath") + "/" + intent.getStringExtra("fileName"));
		activity.setResult(Activity.RESULT_OK, result);
		activity.finish();
	}
}
