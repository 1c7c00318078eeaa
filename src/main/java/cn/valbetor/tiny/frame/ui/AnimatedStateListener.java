/*
 * Reacts to state changes from the fragment's page engine. When state 0 arrives, it records the
 * loaded id, forwards the event to the fragment's own listener, and brings the fragment's view in.
 * The view either slides in over 200 ms with deceleration, chosen by the fragment's animate
 * string, or is simply made opaque. When state 2 arrives, it calls didAppear once, clearing
 * needDidAppear first so that later state-2 events are ignored. The slide updaters copy each
 * animated int into the view's X or Y.
 */
package cn.valbetor.tiny.frame.ui;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import cn.valbetor.tiny.StateListener;
import cn.valbetor.tiny.log.TinyLog;

class AnimatedStateListener implements StateListener {
    final PlaceholderFragment fragment;

    AnimatedStateListener(PlaceholderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void stateChanged(int state) {

        if (state == 0) {
            TinyLog.i("TinyFrame PlaceholderFragment", "tmlid:" + fragment.tiny.tmlId + ",state:" + state + ",animate:" + fragment.animate);
            // The id is copied before the outer listener is notified, so the fragment already
            // holds it when that listener runs.
            fragment.tmlId = fragment.tiny.tmlId;
            if (fragment.stateListener != null)
                fragment.stateListener.stateChanged(0);

            View v = fragment.getView();

            // Measured sizes are used here, so the view must already have been measured; if a size
            // is 0, the slide starts and ends at 0 and nothing moves.
            int w = v.getMeasuredWidth();
            int h = v.getMeasuredHeight();

            DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
            // Names match case-insensitively; a null or unknown animate value falls to the last
            // branch, which is the only one that sets alpha.
            if ("slideFromBottom".equalsIgnoreCase(this.fragment.animate)) {


                // The view is placed one full height below its spot before the first frame; for
                // example, h 800 puts it at y 800, and the animator walks it back to 0.
                v.setY(h);
                ValueAnimator animator = ValueAnimator.ofInt(h, 0);
                animator.addUpdateListener(new SlideFromBottomUpdater(this, v));
                animator.setTarget(v);
                animator.setDuration(200);
                animator.setInterpolator(decelerateInterpolator);
                animator.start();

            } else if ("slideFromTop".equalsIgnoreCase(this.fragment.animate)) {

                v.setY(-h);
                ValueAnimator animator = ValueAnimator.ofInt(-h, 0);
                animator.addUpdateListener(new SlideFromTopUpdater(this, v));
                animator.setTarget(v);
                animator.setDuration(200);
                animator.setInterpolator(decelerateInterpolator);
                animator.start();

            } else if ("slideFromLeft".equalsIgnoreCase(this.fragment.animate)) {
                v.setX(-w);
                ValueAnimator animator = ValueAnimator.ofInt(-w, 0);
                animator.addUpdateListener(new SlideFromLeftUpdater(this, v));
                animator.setTarget(v);
                animator.setDuration(200);
                animator.setInterpolator(decelerateInterpolator);
                animator.start();
            } else if ("slideFromRight".equalsIgnoreCase(this.fragment.animate)) {

                v.setX(w);
                ValueAnimator animator = ValueAnimator.ofInt(w, 0);
                animator.addUpdateListener(new SlideFromRightUpdater(this, v));
                animator.setTarget(v);
                animator.setDuration(200);
                animator.setInterpolator(decelerateInterpolator);
                animator.start();

            } else {
                fragment.fragmentView.setAlpha(1);
            }

        }


        if (state == 2 && fragment.needDidAppear) {
            // The flag is cleared before didAppear is called, so a re-entrant or repeated state 2
            // does not call it twice.
            fragment.needDidAppear = false;
            fragment.didAppear();
        }

    }
}
