/*
 * Applies each frame of an int-valued animator as the y position of the activity's content view. A
 * non-Integer animated value fails the cast.
 */
package cn.valbetor.tiny.frame;

import android.animation.ValueAnimator;

class ActivityYOffsetListener implements ValueAnimator.AnimatorUpdateListener {

    final TinyActivity activity;

    ActivityYOffsetListener(TinyActivity activity) {
        this.activity=activity;
    }

    public void onAnimationUpdate(ValueAnimator animation){
        activity.contentView.setY((Integer)animation.getAnimatedValue());
    }
}
