/*
 * Shows the lock dialog only if context.locking is still true when this runs, so a lock cleared
 * after posting shows nothing.
 */
package cn.valbetor.tiny.frame;

import cn.valbetor.tiny.log.TinyLog;

class ShowLockRunnable implements Runnable {

    final TinyFrameContext context;

    ShowLockRunnable(TinyFrameContext context) {
        this.context=context;
    }

    @Override
    public void run() {
        if(context.locking) {
            context.lockDialog.show();
            TinyLog.i("TinyFrameContext","showlock:"+context.lockDialog);
        }
    }

}
