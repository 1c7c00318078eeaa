/*
 * Hides the context's lock dialog when run; ShowLockRunnable is its counterpart.
 */
package cn.valbetor.tiny.frame;

class HideLockRunnable implements Runnable {

    final TinyFrameContext context;

    HideLockRunnable(TinyFrameContext context) {
        this.context=context;
    }

    @Override
    public void run() {
        context.lockDialog.hide();
    }

}
