/*
 * Runnable that calls destroy on a fragment; the fragment must be a PlaceholderFragment, or the
 * cast throws ClassCastException.
 */
package cn.valbetor.tiny.frame.ui;

import android.support.v4.app.Fragment;

class FragmentDestroyer implements Runnable {

    final Navigator navigator;
    final Fragment fragment;

    FragmentDestroyer(Navigator navigator, Fragment fragment) {
        this.navigator = navigator;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ((PlaceholderFragment) fragment).destroy();
    }
}
