/*
 * When the pop window's dialog is shown, this inflates the vertical flip-in animator and runs it
 * on the window's content view, so the content flips in as the dialog appears.
 */
package cn.valbetor.tiny;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.DialogInterface;

class FlipVerticalShowListener implements DialogInterface.OnShowListener {

    final TinyPopWindow window;
    final TinyContext context;

    FlipVerticalShowListener(TinyPopWindow window, TinyContext context) {
        this.window = window;
        this.context = context;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The cast requires the animator resource's root to be a set.
        AnimatorSet animation = (AnimatorSet)AnimatorInflater.loadAnimator(context.context, R.anim.flip_vertical_in);
        animation.setTarget(window.contentView);
        animation.start();
    }
}
