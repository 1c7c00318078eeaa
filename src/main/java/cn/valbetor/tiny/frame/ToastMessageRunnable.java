/*
 * When run, shows the message as a short Toast, using the frame context's Android context.
 */
package cn.valbetor.tiny.frame;

import android.widget.Toast;

class ToastMessageRunnable implements Runnable {

    final TinyFrameContext context;
    final String message;

    ToastMessageRunnable(TinyFrameContext context,String message) {
        this.context=context;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(context.context,message,Toast.LENGTH_SHORT).show();
    }
}
