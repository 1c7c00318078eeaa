/*
 * Adds the given placeholder fragment to the navigator's content container in a hidden state, so
 * it can be shown later without a fresh add; a fragment that is already added is left as is.
 * Unlike the conversation runnables, it does not touch the fragment stacks, and errors are only
 * printed.
 */
package cn.valbetor.tiny.frame.ui;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import cn.valbetor.tiny.log.TinyLog;

class FragmentAdder implements Runnable {
    final Navigator navigator;
    final int seconds;
    final PlaceholderFragment fragment;

    FragmentAdder(Navigator navigator, int seconds, PlaceholderFragment fragment) {
        this.navigator = navigator;
        this.seconds = seconds;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        TinyLog.i("Navigator UI","addFragment:" + 1000 * seconds);
        try {
            if (!fragment.isAdded()) {
                FragmentTransaction fragmentTransaction = ((FragmentActivity) navigator.context).getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(navigator.FRAGMENT_CONTENT_ID,fragment);
                // Hiding in the same transaction keeps the fragment from appearing before it is
                // chosen.
                fragmentTransaction.hide(fragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
