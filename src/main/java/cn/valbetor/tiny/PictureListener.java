package cn.valbetor.tiny;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import cn.valbetor.tiny.log.TinyLog;

import java.io.File;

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
		try {
			activity.saveCapturedPhoto();
		} catch (RuntimeException e) {
			// The file is written first; the media store may still refuse its row ("_data").
			TinyLog.e("CameraActivity", e.toString());
		}
		Intent intent = activity.getIntent();
		Intent result = new Intent();
		String path = intent.getStringExtra("filePath") + "/" + intent.getStringExtra("fileName");
		result.putExtra("path", path);
		// A photo that could not be written is reported as cancelled.
		activity.setResult(new File(path).isFile() ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
		activity.finish();
	}
}
