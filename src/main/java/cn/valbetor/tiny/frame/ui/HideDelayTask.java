/*
 * Delayed step of FragmentStateListener that calls hide(false) on the listener's navigator.
 */
package cn.valbetor.tiny.frame.ui;

class HideDelayTask implements Runnable {

    final FragmentStateListener listener;

    HideDelayTask(FragmentStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.navigator.hide(false);
    }
}
