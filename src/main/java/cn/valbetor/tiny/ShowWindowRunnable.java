/*
 * Runnable that shows the pop window held by its StateChangeListener; the listener posts it to the
 * context's handler.
 */
package cn.valbetor.tiny;

class ShowWindowRunnable implements Runnable {

    final StateChangeListener listener;

    ShowWindowRunnable(StateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.window.show();
    }
}
