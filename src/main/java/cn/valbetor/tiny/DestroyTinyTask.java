/*
 * Runnable that tears down a Tiny instance: it destroys the instance's context, then stops and
 * clears the shake detector if there is one, and logs the thread it runs on.
 */
package cn.valbetor.tiny;

import cn.valbetor.tiny.log.TinyLog;

class DestroyTinyTask implements Runnable {

    final Tiny owner;

    DestroyTinyTask(Tiny owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        TinyLog.i("Tiny", "tiny destory thread:" + Thread.currentThread().getName());
        owner.tinyContext.destory();
        if (owner.shakeDetector != null) {
            try {
                owner.shakeDetector.stop();
                // The field is cleared only after stop returns normally, so if stop throws the
                // reference is left set.
                owner.shakeDetector = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
