/*
 * Fetches the conversation fragment by reflection and makes it the visible content of the
 * navigator's container. It then registers the fragment as the root of a new stack appended to the
 * navigator's fragment stack list. An exception is printed, and if it happens before the append,
 * the list stays unchanged.
 */
package cn.valbetor.tiny.frame.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import java.lang.reflect.Method;
import java.util.Stack;

class ConversationLoader implements Runnable {
    final Navigator navigator;
    final Context context;

    ConversationLoader(Navigator navigator, Context context) {
        this.navigator = navigator;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            // the conversation fragment is provided by the host app and looked up by name
            Class clz = Class.forName("com.example.hellotiny.im.LoginSampleHelper");
            Method method = clz.getDeclaredMethod("getConversationFragment");
            Fragment fragment = (Fragment) method.invoke(clz);

            FragmentTransaction fragmentTransaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
            if (!fragment.isAdded()) {
                // replace removes whatever else sits in the container; a fragment that is already
                // added keeps its place and is only shown.
                fragmentTransaction.replace(navigator.FRAGMENT_CONTENT_ID, fragment);
            }

            if (fragment.isHidden()) {
                fragmentTransaction.show(fragment);
            }

            // commitAllowingStateLoss does not throw after the activity has saved its state, but
            // the change may be lost on restore.
            fragmentTransaction.commitAllowingStateLoss();
            Stack<Fragment> childStack = new Stack<>();
            childStack.add(fragment);
            // A new stack is appended on every run, so the new stack's index is the list size
            // before the call.
            navigator.fragmentStackList.add(childStack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
