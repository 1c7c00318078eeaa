/*
 * Finishes the delayed start begun by TinyActivityPreDrawListener: makes the hidden content view
 * opaque, then plays the activity's enter animation.
 */
package cn.valbetor.tiny.frame;

class DelayedStartRunnable implements Runnable {

    final TinyActivityPreDrawListener source;

    DelayedStartRunnable(TinyActivityPreDrawListener source) {
        this.source=source;
    }

    @Override
    public void run() {
        source.activity.contentView.setAlpha(1);
        source.activity.playEnterAnimation();
    }

}
