/*
 * Fetches the conversation fragment through a reflective static call and adds it, hidden, to the
 * navigator's content container if it is not yet added. It then pushes the fragment onto the
 * second fragment stack. Any failure, including reflection errors or a missing stack, is printed
 * and ends the run.
 */
package cn.valbetor.tiny.frame.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import cn.valbetor.tiny.log.TinyLog;

import java.lang.reflect.Method;

class ConversationAdder implements Runnable {
    final Navigator navigator;
    final int seconds;

    ConversationAdder(Navigator navigator, int seconds) {
        this.navigator = navigator;
        this.seconds = seconds;
    }

    @Override
    public void run() {
        TinyLog.i("Navigator UI","addFragment:" + 1000 * seconds);
        try {
            Class clz = Class.forName("com.example.hellotiny.im.LoginSampleHelper");
            Method method = clz.getDeclaredMethod("getConversationFragment");
            // Method.invoke ignores the receiver argument for a static method, so the class object
            // passed here is not used as a target.
            Fragment fragment = (Fragment) method.invoke(clz);

            if (!fragment.isAdded()) {
                FragmentTransaction fragmentTransaction = ((FragmentActivity) navigator.context).getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(navigator.FRAGMENT_CONTENT_ID,fragment);
                fragmentTransaction.hide(fragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
            // This push runs even when the fragment was already added, so each run pushes it
            // again; the list needs at least two stacks.
            navigator.fragmentStackList.get(1).add(fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
