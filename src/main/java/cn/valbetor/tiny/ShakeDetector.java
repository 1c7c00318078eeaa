/*
 * Detects shakes from accelerometer samples through the SensorListener API. A sample is evaluated
 * at most once every 100 ms, and a change in the summed axes, divided by the elapsed time and
 * scaled, counts as a strong movement when it exceeds 350. The first strong movement starts a
 * shake. Three strong movements, with over a second since the last shake, fire onShake. A sample
 * arriving more than half a second after the last strong movement ends the shake. start and stop
 * register and unregister with the SensorManager, and the listener is optional.
 */
package cn.valbetor.tiny;

import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorListener {

    private Context context;
    private SensorManager sensorManager;
    private int shakeCount = 0;
    /**
     * Time of the last strong movement, used for the 500 ms end-of-shake check.
     */
    private long lastSampleTime;
    /**
     * Time of the last evaluated sample, which limits evaluation to one sample per 100 ms.
     */
    private long lastEventTime;
    private long lastShakeTime;
    /**
     * The first sample is compared against these -1 values and against a lastEventTime of 0, so
     * its delta is the full clock time and its speed comes out near zero.
     */
    private float lastX = -1;
    private float lastY = -1;
    private float lastZ = -1;
    private ShakeListener listener;
    private boolean shaking = false;

    public ShakeDetector(Context context) {
        this.context = context;
    }

    public void setOnShakeListener(ShakeListener listener) {
        this.listener = listener;
    }

    /**
     * Registers for accelerometer samples until stop.
     */
    public void start() {
        // The null check stops a second call to start from registering the listener twice.
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            sensorManager.registerListener(this, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
            sensorManager = null;
        }
    }

    @Override
    public void onAccuracyChanged(int sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(int sensor, float values[]) {
        // 传感器信息改变时执行该方法
        if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
            long time = System.currentTimeMillis();
            // This check runs before the speed test, so a shake ends only when a later sample
            // arrives more than 500 ms after the last strong movement.
            if ((time - lastSampleTime) > 500) {
                shakeCount = 0;
                if (listener != null && shaking) {
                    shaking = false;
                    listener.onShakeEnd();
                }
            }
            if ((time - lastEventTime) > 100) {
                // 两次传感器识别的时间间隔
                long deltaTime = time - lastEventTime;
                // 获取三个坐标值，模拟摇动幅度
                float speed = Math.abs(values[0] + values[1] + values[2] - lastX - lastY
                        - lastZ)
                        / deltaTime * 10000;
                // Example: axes summing to 25 after 15, over 120 ms, give 10 / 120 * 10000 ≈ 833,
                // which is above 350; the same change over 400 ms gives 250 and is ignored.
                if (speed > 350) {
                    if (listener != null && !shaking) {
                        shaking = true;
                        listener.onShakeStart();
                    }
                    shakeCount ++;
                    // The count builds up across strong movements; firing resets it and starts the
                    // one-second gap before the next onShake can fire.
                    if (shakeCount >= 3 && (time - lastShakeTime) > 1000) {
                        lastShakeTime = time;
                        shakeCount = 0;
                        if (listener != null) {
                            listener.onShake();
                        }
                    }
                    // Only strong movements extend the shake window.
                    lastSampleTime = time;
                }

                // The baseline and timestamp are updated on every evaluated sample, whether or not
                // it was strong.
                lastEventTime = time;
                lastX = values[0];
                lastY = values[1];
                lastZ = values[2];
            }
        }
    }

    public interface ShakeListener {

        public void onShakeStart();

        public void onShake();

        public void onShakeEnd();
    }
}
