/*
 * Hides the context's progress dialog when run; ShowProgressRunnable shows it.
 */
package cn.valbetor.tiny.frame;

class HideProgressRunnable implements Runnable {

    final TinyFrameContext context;

    HideProgressRunnable(TinyFrameContext context) {
        this.context=context;
    }

    @Override
    public void run() {
        context.progressDialog.hide();
    }

}
