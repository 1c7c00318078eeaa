/*
 * Shows the context's progress dialog when run; HideProgressRunnable hides it.
 */
package cn.valbetor.tiny.frame;

class ShowProgressRunnable implements Runnable {

    final TinyFrameContext context;

    ShowProgressRunnable(TinyFrameContext context) {
        this.context=context;
    }

    @Override
    public void run() {
        context.progressDialog.show();
    }

}
