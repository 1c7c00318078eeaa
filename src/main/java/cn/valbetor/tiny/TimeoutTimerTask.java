/*
 * Timer task that marks the tracker owning a LocationTracker.TimeoutTask as timed out, which ends
 * that task's polling loop.
 */
package cn.valbetor.tiny;

import java.util.TimerTask;

class TimeoutTimerTask extends TimerTask {

    final LocationTracker.TimeoutTask task;

    TimeoutTimerTask(LocationTracker.TimeoutTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.locationTracker.timedOut = true;
    }
}
