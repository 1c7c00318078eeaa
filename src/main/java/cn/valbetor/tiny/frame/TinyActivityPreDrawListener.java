/*
 * Starts the frame when the activity's content view is about to draw for the first time. It
 * unregisters itself so this runs once, and hides the content view. It then builds a TinyFrame in
 * the container view with a fresh TinyConfig and the saved state, and loads the activity's URL.
 * Whether or not that succeeds, it schedules DelayedStartRunnable after TinyConfig.PRESENT_DELAY
 * to reveal the view.
 */
package cn.valbetor.tiny.frame;

import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tinyframe.R;

import java.net.MalformedURLException;
import java.net.URL;

class TinyActivityPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final TinyActivity activity;
    final Bundle savedState;

    TinyActivityPreDrawListener(TinyActivity activity,Bundle savedState) {
        this.activity=activity;
        this.savedState=savedState;
    }

    @Override
    public boolean onPreDraw() {
        activity.contentView.getViewTreeObserver().removeOnPreDrawListener(this);
        activity.contentView.setAlpha(0);
        try {
            ViewGroup v= (ViewGroup) activity.findViewById(R.id.container);
            TinyConfig config = new TinyConfig();
            // The saved state goes into a static field of TinyConfig, shared by all instances, not
            // into the config just created.
            TinyConfig.savedInstanceState=savedState;
            activity.tinyFrame = new TinyFrame(activity,v,config);
            activity.tinyFrame.setBackListener(activity);
            try {
                activity.tinyFrame.load(new URL(activity.url));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // new Handler() binds to the calling thread's Looper. Returning true lets the current draw
        // pass proceed.
        new Handler().postDelayed(new DelayedStartRunnable(this),TinyConfig.PRESENT_DELAY);
        return true;
    }

}
