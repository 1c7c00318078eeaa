/*
 * Each run schedules the next run 3000 ms later on the activity's handler, then calls focusCamera,
 * so focusing repeats on that interval.
 */
package cn.valbetor.tiny;

class CameraPoller implements Runnable {
    final CameraActivity activity;
    CameraPoller(final CameraActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.handler.postDelayed(this, 3000);
        activity.focusCamera();
    }
}
