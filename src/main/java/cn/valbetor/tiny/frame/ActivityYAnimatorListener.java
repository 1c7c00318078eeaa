/*
 * Moves the activity's content view vertically on every animation frame. Each animated value is
 * cast to Integer and used as y, so the animator must produce int values.
 */
package cn.valbetor.tiny.frame;

import android.animation.ValueAnimator;

class ActivityYAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    final TinyActivity activity;

    ActivityYAnimatorListener(TinyActivity activity) {
        this.activity=activity;
    }

    public void onAnimationUpdate(ValueAnimator animation) {
        activity.contentView.setY((Integer) animation.getAnimatedValue());
    }
}
