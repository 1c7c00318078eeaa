package cn.valbetor.tiny;

import android.hardware.Camera;
import android.view.View;

/**
 * Opens the next camera (cameraId, then on round the cameras) and restarts the preview on it.
 */
class SwitchCameraClickListener implements View.OnClickListener {

	final CameraActivity activity;

	SwitchCameraClickListener(CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.cameraCount = Camera.getNumberOfCameras();
		if (activity.cameraCount < 2) {
			return;
		}
		try {
			activity.releaseCamera();
			activity.camera = Camera.open(activity.cameraId);
			activity.cameraId = (activity.cameraId + 1) % activity.cameraCount;
			activity.configureCamera();
			activity.camera.setPreviewDisplay(activity.surfaceHolder);
			activity.camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
