/*
 * One-shot listener: on the first state change of any value, it unregisters itself and pushes the
 * fragment onto the selected tab's stack. One second later, it asks the navigator to hide through
 * HideDelayTask.
 */
package cn.valbetor.tiny.frame.ui;

import cn.valbetor.tiny.StateListener;

class FragmentStateListener implements StateListener {
    final Navigator navigator;
    final PlaceholderFragment fragment;

    FragmentStateListener(Navigator navigator, PlaceholderFragment fragment) {
        this.navigator = navigator;
        this.fragment = fragment;
    }

    @Override
    public void stateChanged(int state) {
        // Removing itself first keeps later events from pushing the fragment twice.
        fragment.setStateListener(null);
        navigator.fragmentStackList.get(navigator.seletedIndex).add(fragment);
        navigator.handler.postDelayed(new HideDelayTask(this), 1000);
    }
}
