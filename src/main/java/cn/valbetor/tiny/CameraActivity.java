/*
 * Full-screen landscape camera screen that shoots one photo into the directory and file name
 * passed in the launching Intent. onCreate reads the preview size and target path, lays out the
 * right-hand button column, and registers an accelerometer listener. onStart opens the camera and
 * reapplies the torch state. surfaceChanged sets picture and preview sizes and starts the preview.
 * surfaceDestroyed and onDestroy release the camera. takePicture either autofocuses first or
 * shoots directly through shutterCallback and pictureCallback. saveCapturedPhoto writes
 * capturedBitmap or jpegData to disk and inserts a MediaStore row.
 */
package cn.valbetor.tiny;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.valbetor.tiny.log.TinyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CameraActivity extends Activity implements
		SurfaceHolder.Callback {

	public static final Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	private int screenWidth;
	private int screenHeight;

	// 被拍摄的图片路径
	private String filePath = "";
	// 相机预览宽高
	public int previewWidth = 320;
	/**
	 * Both preview fields are overwritten in onCreate by the WIDTH and HEIGHT extras, which
	 * default to 640 and 480, so 320x240 holds only before onCreate runs.
	 */
	public int previewHeight = 240;
	private ImageButton backButton;
	ImageButton takePicButton;
	ImageButton lightOnButton;
	ImageButton lightOffButton;
	private TextView backResetText;
	private TextView takeConfirmText;
	TextView lightText;
	private TextView switchText;
	private RelativeLayout rightLayout;
	private int cameraLayoutWidth;
	private Boolean enabled = true;
	private String savedPath = "";
	private String fileName = "";
	Camera camera;
	long lastShakeTime;
	SurfaceHolder surfaceHolder;
	public long startTime = 0;
	private SurfaceView surfaceView;
	private ImageButton switchCameraButton;
	private SensorManager sensorManager = null;
	private SensorEventListener sensorListener = null;
	private final int startDelay = 200;

	int lightState = 0;
	int shakeState = 0;
	float sensorX, sensorY, sensorZ;

	ToneGenerator toneGenerator;

	// 摇动的幅度，达到这个幅度才是认为摇动
	private final float varianceThreshold = 0.08f;
	private final float minVariance = 0.001f;
	/**
	 * Rolling window of float[3] accelerometer samples that motionVariance caps at three entries;
	 * it is created in onCreate, so motionVariance must not run earlier.
	 */
	private List sensorHistory;
	// 暂停标记，若为true是无动作
	Boolean paused = false;

	// 需要做摇动的次数
	private final int sampleCount = 3;

	/**
	 * Filled in surfaceChanged from the supported focus modes and null until then; while null,
	 * takePicture skips autofocus and shoots at once.
	 */
	private List focusModes;

	/**
	 * When true, onStart does not post timeoutTask and onStop does not remove it.
	 */
	boolean disableTimeout = false;

	int cameraCount = 0;
	int cameraId = 1;

	/**
	 * Read by onStart to pick torch or off flash mode, and by initViews to show the matching light
	 * button and label.
	 */
	boolean torchOn = false;

	Handler handler = new Handler();
	/**
	 * Posted 3000 ms after each onStart unless disableTimeout is set; removed in onStop and when
	 * the camera fails to open.
	 */
	Runnable timeoutTask = new CameraPoller(this);

	/**
	 * JPEG bytes that saveImage writes verbatim when capturedBitmap is null.
	 */
	byte[] jpegData;

	Camera.ShutterCallback shutterCallback = new ShutterListener(this);

	Camera.PictureCallback pictureCallback = new PictureListener(this);

	private Bitmap capturedBitmap;

	/**
	 * Appends the sample to the window and returns 0.1 until three samples are held; after that it
	 * returns the squared distance of the newest sample from the window mean. Example: samples
	 * (0,0,0), (0,0,0), (0,0,3) give a mean z of 1, so the result is (1-3)^2 = 4.
	 */
	final float motionVariance(float x, float y,
			float z) {
		float variance = 0.0F;
		float[] sample = new float[3];
		sample[0] = x;
		sample[1] = y;
		sample[2] = z;
		// Once the window is full the oldest sample is dropped before appending, so the list never
		// holds more than three entries.
		if (sensorHistory.size() < 3) {
			sensorHistory.add(sample);
		} else {
			sensorHistory.remove(0);
			sensorHistory.add(sample);
		}
		// The first two calls return 0.1, which is above varianceThreshold (0.08).
		if (sensorHistory.size() < 3) {
			return 0.1F;
		}
		int count = sensorHistory.size();
		float sumX = 0.0F;
		float sumY = 0.0F;
		float sumZ = 0.0F;
		for (int j = 0; j < count; j++) {
			float[] item = (float[]) sensorHistory.get(j);
			sumX += item[0];
			sumY += item[1];
			sumZ += item[2];
		}
		float meanX = sumX / count;
		float meanY = sumY / count;
		float meanZ = sumZ / count;
		for (int k = 0; k < count; k++) {
			float[] item = (float[]) sensorHistory.get(k);
			float dx = meanX - item[0];
			float dy = meanY - item[1];
			float dz = meanZ - item[2];
			float dxy = dx * dx + dy * dy;
			// 只保留最后一个样本的偏差平方
			variance = dz * dz + dxy;
		}
		return variance;
	}

	// 纠正图片的旋转角度
	private Uri saveImage(ContentResolver resolver,
			String title, long dateTaken, String dirPath,
			String name, Bitmap bitmap, byte[] data) {
		OutputStream stream = null;
		String fullPath = dirPath + "/" + name;
		try {
			File dir = new File(dirPath);
			if (!dir.exists())
				dir.mkdirs();
			File file = new File(dirPath, name);
			// An existing file of that name is overwritten.
			if (file.createNewFile() || file.isFile()) {
				stream = new FileOutputStream(file);
				if (bitmap != null) {
					Matrix matrix = new Matrix();
					matrix.reset();
					matrix.setRotate(90.0F);
					// With filter set to true, createBitmap returns a new rotated bitmap; the
					// source bitmap is recycled later by saveCapturedPhoto, not here.
					Bitmap rotated = Bitmap.createBitmap(bitmap, 0,
							0, bitmap.getWidth(), bitmap.getHeight(),
							matrix, true);
					rotated.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				} else {
					stream.write(data);
				}
			}
		} catch (Exception e) {
			// The finally block still closes the stream before this null is returned.
			e.printStackTrace();
			return null;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Throwable ignored) {
				}
			}
		}
		// DATA points the row at the file on disk.
		ContentValues values = new ContentValues(7);
		values.put(MediaStore.MediaColumns.TITLE, title);
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.MediaColumns.DATA, fullPath);
		// saveCapturedPhoto ignores the returned URI.
		return resolver.insert(imageUri, values);
	}

	// 获得最大的分辨率
	private int findLargestSizeIndex(List<Camera.Size> sizes) {
		// Returns the index of the first size with the greatest width; ties keep the earlier index
		// and heights are ignored. Example: widths 640, 1280, 1280 give index 1. An empty list
		// returns 0, and a null list throws NullPointerException at sizes.size().
		Camera.Size size = null;
		int maxWidth = 0;
		int index = 0;
		for (int j = 0;; j++) {
			if (j >= sizes.size())
				return index;
			size = sizes.get(j);
			if (size.width > maxWidth) {
				maxWidth = size.width;
				index = j;
			}
		}
		
	}

	/**
	 * Must run after setContentView and after onCreate has set the screen metrics and preview
	 * size, because every button size, margin and the panel width are derived from them.
	 */
	private void initViews() {
		backResetText = ((TextView) findViewById(R.id.back_and_reset_text));
		backResetText.setTextColor(Color.BLACK);

		takeConfirmText = ((TextView) findViewById(R.id.take_and_confirm_text));
		takeConfirmText.setTextColor(Color.BLACK);

		lightText = ((TextView) findViewById(R.id.light_on_off_text));
		lightText.setTextColor(Color.BLACK);

		switchText = ((TextView) findViewById(R.id.switch_text));
		switchText.setTextColor(Color.BLACK);

		// Example: a screen 1080 pixels high gives 135-pixel square buttons with 108-pixel top
		// margins.
		int width = (int) (screenHeight * 0.125);
		int marginTop = (int) (screenHeight * 0.1);
		// back button
		LayoutParams backParams = new LayoutParams(width, width);
		backParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		backParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		backParams.topMargin = marginTop;
		backButton = ((ImageButton) findViewById(R.id.backbtn));
		backButton.setLayoutParams(backParams);
		backButton.setOnClickListener(new BackClickListener(this));

		// take pictures button
		LayoutParams takepicParams = new LayoutParams(width, width);
		takepicParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		takepicParams.addRule(RelativeLayout.BELOW, R.id.backbtn);
		takepicParams.topMargin = marginTop;
		takePicButton = ((ImageButton) findViewById(R.id.takepic_btn));
		takePicButton.setLayoutParams(takepicParams);
		takePicButton.setOnClickListener(new TakePicClickListener(this));

		// turn on
		LayoutParams lightParams = new LayoutParams(width, width);
		lightParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lightParams.addRule(RelativeLayout.BELOW, R.id.takepic_btn);
		lightParams.topMargin = marginTop;
		lightOnButton = ((ImageButton) findViewById(R.id.lighton));
		lightOnButton.setLayoutParams(lightParams);
		lightOnButton.setOnClickListener(new LightOnClickListener(this));

		// turn off
		lightOffButton = ((ImageButton) findViewById(R.id.lightoff));
		lightOffButton.setLayoutParams(lightParams);
		lightOffButton.setOnClickListener(new LightOffClickListener(this));

		// camera count
		cameraCount = Camera.getNumberOfCameras();

		// switch
		LayoutParams switchCameraParams = new LayoutParams(width, width);
		switchCameraParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		switchCameraParams.addRule(RelativeLayout.BELOW, R.id.lighton);
		switchCameraParams.topMargin = marginTop;
		switchCameraButton = ((ImageButton) findViewById(R.id.switch_camera));
		switchCameraButton.setLayoutParams(switchCameraParams);
		switchCameraButton.setOnClickListener(new SwitchCameraClickListener(this));

		// surface view
		surfaceView = ((SurfaceView) findViewById(R.id.surfaceViwe));

		// rightLayout
		rightLayout = ((RelativeLayout) findViewById(R.id.idcard_rightlyaout));

		// 预览区域以外的右侧宽度
		if ((previewWidth == 1920) && (previewHeight == 1080))
			cameraLayoutWidth = (int) (screenWidth - screenHeight * 1.5);
		else {
			// Integer arithmetic: a 1920x1080 screen gives 1920 - 1080*4/3 = 480 pixels beside a
			// 4:3 preview, while the 1920x1080-preview branch above leaves 1920 - 1620 = 300.
			cameraLayoutWidth = screenWidth - screenHeight * 4 / 3;
		}

		// Exact float comparison: only screens whose ratio rounds to exactly 4:3 or 3:4, such as
		// 1024x768, take this branch. There the surface fills the whole screen and the panel
		// overlays its right quarter.
		if (((float) screenWidth / (float) screenHeight == 1.3333334F)
				|| ((float) screenWidth / (float) screenHeight == 0.75F)) {
			LayoutParams rightLayoutParams = new LayoutParams(
					screenWidth / 4, screenHeight);
			rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			rightLayoutParams.leftMargin = (screenWidth * 3 / 4);
			rightLayout.setLayoutParams(rightLayoutParams);
			LayoutParams surfaceViewParams = new LayoutParams(screenWidth,
					screenHeight);
			surfaceViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			surfaceViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			surfaceView.setLayoutParams(surfaceViewParams);
		} else {
			// Otherwise the panel is right-aligned with the leftover width, and the surface keeps
			// its size from the layout XML.
			LayoutParams rightLayoutParams = new LayoutParams(
					cameraLayoutWidth, screenHeight);
			rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			rightLayout.setLayoutParams(rightLayoutParams);
		}

		//判断torch的设置
		if (torchOn) {
			lightOffButton.setVisibility(View.VISIBLE);
			lightOnButton.setVisibility(View.INVISIBLE);
			lightText.setText(getString(R.string.light2_string));
		} else {
			lightOffButton.setVisibility(View.INVISIBLE);
			lightOnButton.setVisibility(View.VISIBLE);
			lightText.setText(getString(R.string.light1_string));
		}
	}

	// 保存被拍摄的图片
	final void saveCapturedPhoto() {
		// fileName serves both as the MediaStore title and as the file name, and the current time
		// becomes DATE_TAKEN. savedPath is set whether or not saveImage returned a URI.
		long currentTime = System.currentTimeMillis();
		Date date = new Date();
		new SimpleDateFormat("yyyyMMddhhmmss").format(Long
				.valueOf(date.getTime()));
		String name = fileName;
		saveImage(getContentResolver(), name, currentTime, filePath,
				name, capturedBitmap, jpegData);
		savedPath = (filePath + "/" + name);

		// Recycling frees the bitmap's pixels, so capturedBitmap must not be drawn after this
		// point; the null keeps a later call from writing it again.
		if (capturedBitmap != null) {
			capturedBitmap.recycle();
			capturedBitmap = null;
		}
	}

	/**
	 * setRotation(90) marks the captured image as rotated. If setParameters fails, for example on
	 * an unsupported preview size, the camera keeps its previous parameters.
	 */
	final void configureCamera() {
		if(camera!=null){
			Parameters cameraParams = camera.getParameters();
			List<Size> sizes = cameraParams.getSupportedPictureSizes();
			// Chooses the widest supported picture size, so the JPEG is captured at the largest
			// available width.
			int largestIndex = findLargestSizeIndex(sizes);
			if ((sizes != null) && (!sizes.isEmpty())) {
				cameraParams.setPictureSize(sizes.get(largestIndex).width,
						sizes.get(largestIndex).height);
			}
			cameraParams.setPictureFormat(ImageFormat.JPEG);
			cameraParams.setPreviewSize(previewWidth, previewHeight);
			cameraParams.setRotation(90);
			try {
				camera.setParameters(cameraParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops the preview before releasing, and nulls the field so that onStart and surfaceCreated
	 * open the camera again.
	 */
	final void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * When focusModes contains auto, the shot goes through autofocus with a FocusCaptureCallback
	 * built on this activity. Otherwise it fires at once with no raw callback. Any exception
	 * restarts the preview and re-enables the take button.
	 */
	public void takePicture() {
		if (camera != null) {
			try {
				if (focusModes != null && focusModes.contains(Parameters.FOCUS_MODE_AUTO)) {
					camera.autoFocus(new FocusCaptureCallback(this));
				} else {
					camera.takePicture(shutterCallback, null,
							pictureCallback);
				}
			} catch (Exception e) {
				
				e.printStackTrace();
				camera.stopPreview();
				camera.startPreview();
				takePicButton.setEnabled(true);
				TinyLog.i("CameraActivity", "exception:" + e.getMessage());
			}
		}
	}

	/**
	 * Returns without acting when the camera lists no focus modes or lacks auto mode; unlike
	 * takePicture, it queries the live parameters instead of focusModes.
	 */
	public void focusCamera() {
		if (camera != null) {
			try {
				if (camera.getParameters().getSupportedFocusModes() != null){
					if (!camera.getParameters().getSupportedFocusModes().contains(Parameters.FOCUS_MODE_AUTO)) {
						return;
					}
				} else {
					return;
				}
				
				camera.autoFocus(new FocusCallback(this));
			} catch (Exception e) {
				e.printStackTrace();
				camera.stopPreview();
				camera.startPreview();
				takePicButton.setEnabled(true);
			}
		}
	}

	/**
	 * Synchronized on the activity and also clears the preview callback before release; exceptions
	 * are logged with their message only.
	 */
	public void stopCamera() {
		
		synchronized (this) {
			try {
				if (camera != null) {
					camera.stopPreview();
					camera.setPreviewCallback(null);
					camera.release();
					camera = null;
				}
			} catch (Exception ex) {
				TinyLog.i("TAG", ex.getMessage());
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must precede setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		System.out.println("屏幕的宽和高:" + screenWidth + "--" + screenHeight);
		// 解析XML

		setContentView(R.layout.tiny_camera);

		// 获得Intent
		Intent intent = getIntent();
		// fileName and filePath are null when their extras are absent.
		previewWidth = intent.getIntExtra("WIDTH", 640);
		previewHeight = intent.getIntExtra("HEIGHT", 480);
		fileName = intent.getStringExtra("fileName");
		filePath = intent.getStringExtra("filePath");
		// initViews runs after the extras are read because the panel width depends on previewWidth
		// and previewHeight.
		initViews();

		// 获得surfaceHolder
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		sensorHistory = new ArrayList();

		// 传感器启动
		sensorManager = ((SensorManager) getSystemService(SENSOR_SERVICE));
		sensorListener = new RefocusSensorListener(this);
		// onStop drops both references; onStart registers a new listener again.
		sensorManager.registerListener(sensorListener, sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	protected void onDestroy() {
		stopCamera();
		super.onDestroy();
	}

	/**
	 * Registers the shake listener again after onStop, arms the 3 s timeout unless disabled, reopens
	 * the camera released in surfaceDestroyed, and reapplies the torch state on every start.
	 */
	protected void onStart() {
		super.onStart();
		paused = false;
		if (sensorListener == null) {
			sensorManager = ((SensorManager) getSystemService(SENSOR_SERVICE));
			sensorListener = new RefocusSensorListener(this);
			sensorManager.registerListener(sensorListener, sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
		if (!disableTimeout) {
			handler.postDelayed(timeoutTask, 3000L);
		}
		if (camera == null) {
			try {
				// Camera.open() throws when the camera cannot be opened, and returns null when the
				// device has no back-facing camera; the check below handles the null case.
				camera = Camera.open();
			} catch (Exception e) {
				e.printStackTrace();
				handler.removeCallbacks(timeoutTask);
				finish();
				Toast.makeText(getBaseContext(), "相机无法启动，请开启相机权限或重启手机。", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if (camera == null) {
			handler.removeCallbacks(timeoutTask);
			finish();
			Toast.makeText(getBaseContext(), "相机无法启动，请开启相机权限或重启手机。", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// 初始化闪光灯
		Parameters parameters = camera.getParameters();

		//恢复之前torch设置
		if(torchOn){
			// The flash mode is applied on every start because the camera may have just been
			// reopened with default parameters.
			parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
		} else {
			parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
		}
		camera.setParameters(parameters);
	}

	/**
	 * Nulls both sensor references so that onStart's null check registers a fresh listener;
	 * timeoutTask is removed only in the mode where onStart posted it.
	 */
	protected void onStop() {
		super.onStop();
		if (sensorListener != null) {
			sensorManager.unregisterListener(sensorListener);
		}
		sensorManager = null;
		sensorListener = null;
		if (!disableTimeout) {
			handler.removeCallbacks(timeoutTask);
		}
	}

	/**
	 * Repeats configureCamera's parameter setup, binds the preview to the holder and starts it,
	 * then reads focusModes from the locally built parameters. An IOException from
	 * setPreviewDisplay releases and clears the camera; other exceptions are not caught here.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

        try {
        	if(camera!=null){
        		Parameters cameraParams = camera.getParameters();
        		List<Size> sizes = cameraParams.getSupportedPictureSizes();
        		int largestIndex = findLargestSizeIndex(sizes);
        		if ((sizes != null) && (!sizes.isEmpty())) {
        			cameraParams.setPictureSize(sizes.get(largestIndex).width,
        					sizes.get(largestIndex).height);
        		}
        		cameraParams.setPictureFormat(ImageFormat.JPEG);			
        		cameraParams.setPreviewSize(previewWidth, previewHeight);
        		cameraParams.setRotation(90);
        		try {
        			camera.setParameters(cameraParams);
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        		camera.setPreviewDisplay(holder);
        		camera.startPreview();
        		
        		//获取支持的对焦模式
        		focusModes = cameraParams.getSupportedFocusModes();
        	}
        	
        } catch (IOException exception) {
            camera.release();
            camera = null;
            exception.printStackTrace();
        }
	    
	}

	/**
	 * Re-enables the take button and opens the camera if onStart did not; an exception from
	 * Camera.open is not caught here.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		
		TinyLog.i("CameraActivity", "surfaceCreated");
		takePicButton.setEnabled(true);
		if (camera == null)
			camera = Camera.open();
	}

	/**
	 * Releasing here is what makes onStart or surfaceCreated reopen the camera when the surface
	 * comes back.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {

		TinyLog.i("CameraActivity", "surfaceDestroyed");
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	
}
