/*
 * Animator callback that moves a view vertically by writing each animated value to its Y, driving
 * the slide in from the bottom.
 */
package cn.valbetor.tiny.frame.ui;

import android.animation.ValueAnimator;
import android.view.View;

class SlideFromBottomUpdater implements ValueAnimator.AnimatorUpdateListener{
    final AnimatedStateListener owner;
    final View view;

    SlideFromBottomUpdater(AnimatedStateListener owner, View view)
    {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if(view!=null) {
            // The cast assumes an int animator such as ValueAnimator.ofInt; a float animator would
            // make it throw ClassCastException.
            int value = (int) animation.getAnimatedValue();
            view.setY(value);
        }
    }
}
