/*
 * Moves the activity's content view horizontally on every animation frame. Each animated value is
 * cast to Integer and used as x, so the driving animator must produce int values.
 */
package cn.valbetor.tiny.frame;

import android.animation.ValueAnimator;

class ActivityXAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    final TinyActivity activity;

    ActivityXAnimatorListener(TinyActivity activity) {
        this.activity=activity;
    }

    public void onAnimationUpdate(ValueAnimator animation) {
        activity.contentView.setX((Integer) animation.getAnimatedValue());
    }

}
