/*
 * Manages one navigator. It keeps a list of page stacks, one per navigator index. seletedIndex
 * picks the stack that load, pop, popToPage, popToTop, hide and getSize act on. The constructor
 * builds stack 0 from the element's first child, and addFragment appends more stacks. push, pop
 * and the pop-to methods change the top of a stack and show whatever is then on top, using
 * support-library fragment transactions into FRAGMENT_CONTENT_ID. topFragment tracks the page
 * treated as visible. pop, popToPage, popToTop, push and switchNavigator then call toggleTabbar so
 * the enclosing tab bar follows that page's hideTabBar flag. destory tears down every stack, roots
 * included.
 */
package cn.valbetor.tiny.frame.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.frame.tml.TML;
import cn.valbetor.tiny.frame.tml.element.BackgroundCallback;
import cn.valbetor.tiny.frame.tml.element.PageElement;
import cn.valbetor.tiny.frame.tml.element.ScriptElement;
import cn.valbetor.tiny.frame.tml.element.TabbarElement;
import cn.valbetor.tiny.frame.script.Page;
import cn.valbetor.tiny.frame.script.Tabbar;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tinyframe.R;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Object;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class Navigator extends BaseFrame {
    private static final String TAG = "Navigator UI";
    /**
     * Container view id for every page fragment of every stack. All pages share this one content
     * area, and which page is seen is decided by add, show, hide and remove.
     */
    public final static int FRAGMENT_CONTENT_ID = R.id.content;
    /**
     * Enter and exit animation resources that setAnimation uses in pairs. The in half and the out
     * half of each pair name opposite sides, for example right_in with left_out.
     */
    public static final int card_flip_horizontal_right_in = R.anim.card_flip_horizontal_right_in;
    public static final int card_flip_horizontal_left_out = R.anim.card_flip_horizontal_left_out;
    public static final int card_flip_horizontal_left_in = R.anim.card_flip_horizontal_left_in;
    public static final int card_flip_horizontal_right_out = R.anim.card_flip_horizontal_right_out;
    public static final int card_flip_vertical_right_in = R.anim.card_flip_vertical_right_in;
    public static final int card_flip_vertical_left_out = R.anim.card_flip_vertical_left_out;
    public static final int card_flip_vertical_left_in = R.anim.card_flip_vertical_left_in;
    public static final int card_flip_vertical_right_out = R.anim.card_flip_vertical_right_out;
    public static final int slide_fragment_horizontal_right_in = R.anim.slide_fragment_horizontal_right_in;
    public static final int slide_fragment_horizontal_left_out = R.anim.slide_fragment_horizontal_left_out;
    public static final int slide_fragment_horizontal_left_in = R.anim.slide_fragment_horizontal_left_in;
    public static final int slide_fragment_horizontal_right_out = R.anim.slide_fragment_horizontal_right_out;
    public static final int slide_fragment_vertical_right_in = R.anim.slide_fragment_vertical_right_in;
    public static final int slide_fragment_vertical_left_out = R.anim.slide_fragment_vertical_left_out;
    public static final int slide_fragment_vertical_left_in = R.anim.slide_fragment_vertical_left_in;
    public static final int slide_fragment_vertical_right_out = R.anim.slide_fragment_vertical_right_out;

    private final int IMPAGE_INDEX = 1;
    /**
     * The navigator's own element. Its frame context supplies the base URL that root page URLs are
     * resolved against, and its grandparent decides whether toggleTabbar has a tab bar to update.
     */
    private BackgroundCallback element;
    /**
     * Holds one stack per navigator index, in the order the stacks were appended. Within a stack,
     * get(0) is the root page and peek() is the page on top.
     */
    public List<Stack<Fragment>> fragmentStackList;

    /**
     * The page treated as currently visible, reassigned after each stack change. When a stack's
     * top is not a PlaceholderFragment, it becomes a new context-less PlaceholderFragment that
     * carries the previous top's URL.
     */
    public PlaceholderFragment topFragment;

    Context context;

    public Navigator(Context context, BackgroundCallback element) {
        super(context, element);
        this.context = context;
        this.element = element;
        fragmentStackList = new ArrayList<Stack<Fragment>>();
        Tiny.frameThreadLocal.add(element.getFrameContext());
        // Only the first child decides the root. A PageElement becomes stack 0's root page, and a
        // ScriptElement is handed to ConversationLoader through the handler. Any other kind, or a
        // url that fails to resolve, leaves fragmentStackList empty.
        TML firstChild = (TML) element.getChildren().get(0);
        String url = firstChild.getAttribute("url");

        // Exposes the script-side Navigator, Page and Tabbar classes through Tiny's window
        // embedding. The Navigator registered here is the class in the script package, not this
        // one.
        Tiny.defineWindowEmbedClass(cn.valbetor.tiny.frame.script.Navigator.class);
        Tiny.defineWindowEmbedClass(Page.class);
        Tiny.defineWindowEmbedClass(Tabbar.class);

        if (firstChild instanceof PageElement) {
            try {
                // URI.resolve takes a relative url from the base URL's directory, while an
                // absolute url replaces the base entirely.
                URL href = this.element.getFrameContext().getBaseURL().toURI().resolve(url).toURL();

                // The root page is built with destroy false, so destroy() leaves its
                // Tiny alone until destory() sets the flag to true.
                PlaceholderFragment fragment = new PlaceholderFragment(context, href, element.getFrameContext(), null, false, null, false, 0);
                fragment.needDidAppear = true;

                topFragment = fragment;
                FragmentTransaction tra = (((FragmentActivity) context).getSupportFragmentManager()).beginTransaction();

                // A freshly built fragment is neither added nor hidden, so in practice this
                // transaction only replaces the container's content. commitAllowingStateLoss keeps
                // the commit from throwing if the activity state was already saved.
                if (!fragment.isAdded()) {
                    tra.replace(FRAGMENT_CONTENT_ID, fragment);
                }

                if (fragment.isHidden()) {
                    tra.show(fragment);
                }

                tra.commitAllowingStateLoss();

                // This becomes stack index 0, which the root page's navigatorIndex of 0 matches.
                Stack<Fragment> fragmentStack = new Stack<>();
                fragmentStack.add(fragment);
                fragmentStackList.add(fragmentStack);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        if (firstChild instanceof ScriptElement) {
            handler.post(new ConversationLoader(this, context));
        }
    }

    /**
     * Maps an animate name, matched case-insensitively, to enter/exit animations, one pair per
     * direction. Any other value, including null, sets no custom animation.
     */
    private void setAnimation(FragmentTransaction tra, String animate) {
        if ("slideFromBottom".equalsIgnoreCase(animate)) {
            tra.setCustomAnimations(
                    Navigator.slide_fragment_vertical_left_in,
                    Navigator.slide_fragment_vertical_right_out
            );
        } else if ("slideFromTop".equalsIgnoreCase(animate)) {
            tra.setCustomAnimations(
                    Navigator.slide_fragment_vertical_right_in,
                    Navigator.slide_fragment_vertical_left_out
            );
        } else if ("slideFromLeft".equalsIgnoreCase(animate)) {
            tra.setCustomAnimations(
                    Navigator.slide_fragment_horizontal_left_in,
                    Navigator.slide_fragment_horizontal_right_out
            );
        } else if ("slideFromRight".equalsIgnoreCase(animate)) {
            tra.setCustomAnimations(
                    Navigator.slide_fragment_horizontal_right_in,
                    Navigator.slide_fragment_horizontal_left_out
            );
        } else if ("flipHorizontal".equalsIgnoreCase(animate)) {
            tra.setCustomAnimations(
                    Navigator.card_flip_horizontal_left_in,
                    Navigator.card_flip_horizontal_right_out
            );
        } else if ("flipVertical".equalsIgnoreCase(animate)) {
            tra.setCustomAnimations(
                    Navigator.card_flip_vertical_left_in,
                    Navigator.card_flip_vertical_right_out
            );
        }
    }

    public void addFragment(BackgroundCallback element) {
        TML firstChild = (TML) element.getChildren().get(0);
        String url = firstChild.getAttribute("url");
        // The index the new stack will occupy, which is the list size before this call appends to
        // it.
        int navigatorIndex = fragmentStackList.size();
        // If the url fails to resolve, or the child is neither a page nor a script, no stack is
        // appended and every later call gets an index one lower.
        if (firstChild instanceof PageElement) {
            try {
                URL href = this.element.getFrameContext().getBaseURL().toURI().resolve(url).toURL();
                final PlaceholderFragment fragm = new PlaceholderFragment(context, href, element.getFrameContext(), null, false, null, false, navigatorIndex);
                // Attaching the page waits 1000 ms per index; for example, index 2 waits 2000 ms.
                // The stack is recorded at once, so a push or switch aimed at this index can find
                // it before the page is attached.
                handler.postDelayed(new FragmentAdder(this, navigatorIndex, fragm), 1000 * navigatorIndex);
                Stack<Fragment> fragmentStack = new Stack<>();
                fragmentStack.add(fragm);
                fragmentStackList.add(fragmentStack);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (firstChild instanceof ScriptElement) {
            try {
                // Script children get an empty stack right away, and ConversationAdder runs after
                // the same 1000 ms-per-index delay.
                handler.postDelayed(new ConversationAdder(this, navigatorIndex), 1000 * navigatorIndex);
                Stack<Fragment> fragmentStack = new Stack<>();
                fragmentStackList.add(fragmentStack);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pops the stack at the given index, not the field: down to its root when force is false, or
     * to nothing when force is true. Each page is removed in one transaction and destroy() is
     * called on it. Pages built with destroy false, such as the roots from the constructor and
     * addFragment, leave the stack but keep their Tiny. topFragment ends on the last page popped,
     * so callers reassign it. A bad index or cast is caught, and the transaction is then not
     * committed.
     */
    public void clear(boolean force, int seletedIndex) {
        int minSize = 0;
        try {
            if (!force)
                minSize = 1;
            FragmentTransaction tra = (((FragmentActivity) context).getSupportFragmentManager()).beginTransaction();

            Stack<Fragment> fragmentStack = fragmentStackList.get(seletedIndex);
            while (fragmentStack.size() > minSize) {
                PlaceholderFragment fragm = (PlaceholderFragment) fragmentStack.pop();
                topFragment = fragm;
                tra.remove(fragm);
                fragm.destroy();
            }
            tra.commitAllowingStateLoss();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties every stack but keeps the stacks in the list. setDestroy(true) runs before destroy()
     * so the constructor's and addFragment's pages also release their Tiny. Each page is guarded
     * on its own, so one failure does not stop the rest. No fragment transaction is made.
     */
    public void destory() {
        for (int i = 0; i < fragmentStackList.size(); i++) {
            Stack<Fragment> fragmentStack = fragmentStackList.get(i);
            while (fragmentStack.size() > 0) {
                try {
                    PlaceholderFragment fragm = (PlaceholderFragment) fragmentStack.pop();
                    topFragment = fragm;
                    fragm.setDestroy(true);
                    fragm.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Delegates to the visible page, which also registers itself again as the frame Tiny's result
     * listener.
     */
    public void didAppear() {
        topFragment.didAppear();
    }

    /**
     * Returns the number of pages on the selected stack, or 0 when seletedIndex has no stack.
     */
    public int getSize() {
        int size = 0;
        try {
            Stack<Fragment> fragmentStack = fragmentStackList.get(seletedIndex);
            size = fragmentStack.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Hides pages of the selected stack from the bottom up in one transaction: all of them with
     * force, otherwise all but the top. For a stack of three with force false, get(0) and get(1)
     * are hidden and the top stays shown.
     */
    public void hide(boolean force) {
        try {
            FragmentTransaction tra = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
            int size = fragmentStackList.get(seletedIndex).size();
            if (!force) {
                size -= 1;
            }
            for (int i = 0; i < size; i++) {
                tra.hide(fragmentStackList.get(seletedIndex).get(i));
            }
            tra.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects which stack the stack methods act on. In the shown code, only switchNavigator
     * changes it.
     */
    public int seletedIndex = 0;

    /**
     * Changes the page the selected stack shows by pointing its root at a new URL. Every page
     * above the root is cleared, then option's page.url is resolved against the root's current URL
     * and the root reloads in place. Only URL parse errors are caught here; any other exception
     * reaches the caller.
     */
    public void load(V8Object option, int... paramArgs) {

        try {
            clear(false, seletedIndex);
            V8Object v8Object = option.getObject("page");
            String urlpart = v8Object.getString("url");
            TinyLog.i(TAG, "load " + urlpart + " ");

            Stack<Fragment> fragmentStack = fragmentStackList.get(seletedIndex);
            // clear(false, …) always leaves the root, so the stack is empty only when it never had
            // one, for example a stack made for a ScriptElement.
            if (fragmentStack.empty()) {
                return;
            }
            URL url = ((PlaceholderFragment) fragmentStackList.get(seletedIndex).peek()).getURL();
            URL href = url.toURI().resolve(urlpart).toURL();
            PlaceholderFragment fragm = (PlaceholderFragment) fragmentStack.peek();
            topFragment = fragm;
            topFragment.setUrl(href);

            topFragment.reload();
            FragmentTransaction tra = (((FragmentActivity) context).getSupportFragmentManager()).beginTransaction();

            TinyLog.i(TAG, "tmlid:" + fragm.tmlId);


            // A page already known to the fragment manager is only shown; otherwise it is first
            // added and put on the back stack. The same pattern recurs in pop, popToPage, popToTop
            // and switchNavigator.
            if(!fragm.isAdded()){
                tra.add(FRAGMENT_CONTENT_ID, fragm);
                tra.addToBackStack(null);
            }

            tra.show(fragm);

            TinyConfig tinyConfig = fragm.tiny.getTinyConfig();
            tinyConfig.DO_NOT_LAYOUT = false;

            tra.commitAllowingStateLoss();




        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the top page of the selected stack and shows the one below. With one page or fewer
     * it does nothing, so the root is never popped. An animate value in option picks an animation
     * pair through setAnimation. The removed page's teardown is posted 1000 ms later through
     * FragmentDestroyer instead of running here. The soft keyboard is then set hidden with pan
     * adjustment.
     */
    public void pop(V8Object option, int... paramArgs) {
        TinyLog.i(TAG, "pop");

        if (fragmentStackList.get(seletedIndex).size() > 1) {
            FragmentTransaction tra = (((FragmentActivity) context).getSupportFragmentManager()).beginTransaction();

            if (option != null && option.get("animate") != null) {
                final String animate = option.get("animate").toString();
                TinyLog.i(TAG, "pop animate:" + animate);
                setAnimation(tra, animate);
            }
            Stack<Fragment> fragmentStack = fragmentStackList.get(seletedIndex);
            Fragment fragm = fragmentStack.pop();
            tra.remove(fragm);
            tra.commit();
            FragmentTransaction showTransaction = (((FragmentActivity) context).getSupportFragmentManager()).beginTransaction();

            if (!fragmentStackList.get(seletedIndex).empty()) {

                Fragment fragment = fragmentStackList.get(seletedIndex).peek();

                if(!fragment.isAdded()){
                    showTransaction.add(FRAGMENT_CONTENT_ID, fragment);
                    showTransaction.addToBackStack(null);
                }

                showTransaction.show(fragment);

                // Giving the page below its layout back undoes what push sets when a page hiding
                // the tab bar covers it. A non-PlaceholderFragment top instead gets a context-less
                // page whose hideTabBar is false, which is what toggleTabbar then reads.
                if (fragment instanceof PlaceholderFragment) {
                    TinyConfig tinyConfig = ((PlaceholderFragment) fragment).tiny.getTinyConfig();
                    tinyConfig.DO_NOT_LAYOUT = false;
                    topFragment = (PlaceholderFragment) fragment;
                } else {
                    topFragment = new PlaceholderFragment(null, topFragment.getURL(), null, null, true, null, false, 1);
                }
            }


            showTransaction.commit();

            handler.postDelayed(new FragmentDestroyer(this, fragm), 1000);
            toggleTabbar(topFragment, false);
            ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
            );
        }
    }

    /**
     * Pops the selected stack until the top page's tmlId equals option.id, destroying each removed
     * page at once. The root is never popped, so an id that is not on the stack unwinds to the
     * root. For example, with [root, A tmlId "a", B, C] and id "a", C and B are removed and A is
     * shown. The keyboard mode is reset even when an exception is caught.
     */
    public void popToPage(V8Object option, int... paramArgs) {

        String id = (String) option.get("id");

        TinyLog.i(TAG, "popToPage " + id);

        try {
            FragmentTransaction tra = (((FragmentActivity) context).getSupportFragmentManager()).beginTransaction();

            while (fragmentStackList.get(seletedIndex).size() > 1) {
                PlaceholderFragment fragm = (PlaceholderFragment) fragmentStackList.get(seletedIndex).peek();
                if (id.equals(fragm.tmlId)) {
                    break;
                } else {
                    fragmentStackList.get(seletedIndex).pop();
                    tra.remove(fragm);
                    fragm.destroy();
                }
            }
            tra.commit();

            FragmentTransaction showTransaction = (((FragmentActivity) context).getSupportFragmentManager()).beginTransaction();
            if (!fragmentStackList.get(seletedIndex).empty()) {

                PlaceholderFragment fragm = (PlaceholderFragment) fragmentStackList.get(seletedIndex).peek();
                TinyLog.i(TAG, "tmlid:" + fragm.tmlId);
                if(!fragm.isAdded()){
                    showTransaction.add(FRAGMENT_CONTENT_ID, fragm);
                    showTransaction.addToBackStack(null);
                }

                showTransaction.show(fragm);

                TinyConfig tinyConfig = fragm.tiny.getTinyConfig();
                tinyConfig.DO_NOT_LAYOUT = false;

                topFragment = fragm;
            }

            showTransaction.commit();

            toggleTabbar(topFragment, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        );
    }

    /**
     * When paramArgs[0] names a stack other than the selected one, that stack is cleared to its
     * root out of view. topFragment is saved and restored around the clear because clear
     * overwrites it. Otherwise the selected stack is cleared to its root, and the root is shown,
     * given layout back and made topFragment.
     */
    public void popToTop(V8Object option, int... paramArgs) {
        TinyLog.i(TAG, "popToTop");
        if (paramArgs != null && paramArgs.length > 0 && paramArgs[0] != seletedIndex) {
            PlaceholderFragment shown = topFragment;
            clear(false, paramArgs[0]);
            topFragment = shown;
        } else {

            clear(false, seletedIndex);


            if (!fragmentStackList.get(seletedIndex).empty()) {

                PlaceholderFragment fragm = (PlaceholderFragment) fragmentStackList.get(seletedIndex).peek();
                topFragment = fragm;
                FragmentTransaction tra = (((FragmentActivity) context).getSupportFragmentManager()).beginTransaction();


                TinyLog.i(TAG, "tmlid:" + fragm.tmlId);

                if(!fragm.isAdded()){
                    tra.add(FRAGMENT_CONTENT_ID, fragm);
                    tra.addToBackStack(null);
                }

                tra.show(fragm);

                TinyConfig tinyConfig = fragm.tiny.getTinyConfig();
                tinyConfig.DO_NOT_LAYOUT = false;

                tra.commitAllowingStateLoss();
            }


            toggleTabbar(topFragment, false);
        }
        ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        );
    }

    /**
     * Pushes a page built from option's page.url onto stack navigatorIndex. For an unselected
     * stack, the URL is resolved against that stack's top page and the page is only recorded, with
     * no transaction, so switchNavigator shows it when that stack is selected. For the selected
     * stack, the URL is resolved against topFragment, and the page is added over the current one
     * without hiding it and becomes topFragment. page.hidesTabBar counts only when present and not
     * undefined. Pages built here have destroy true, so clear and popToPage release their Tiny.
     */
    public void push(V8Object option, int navigatorIndex) {
        FragmentTransaction tra = (((FragmentActivity) context).getSupportFragmentManager()).beginTransaction();
        try {


            V8Object v8Object = option.getObject("page");
            String urlpart = v8Object.getString("url");
            TinyLog.i(TAG, "push " + urlpart + " " + option.get("animate"));


            if (navigatorIndex != seletedIndex) {
                URL url = ((PlaceholderFragment) fragmentStackList.get(navigatorIndex).peek()).getURL();
                URL href = url.toURI().resolve(urlpart).toURL();
                boolean hidden = false;
                if (v8Object.contains("hidesTabBar") && v8Object.get("hidesTabBar") != V8.getUndefined()) {
                    hidden = v8Object.getBoolean("hidesTabBar");
                }
                String errorPage = null;
                if (option.contains("errorPage")) {
                    errorPage = option.getString("errorPage");
                }
                PlaceholderFragment fragm = new PlaceholderFragment(context, href,
                        element.getFrameContext(), option, true, errorPage, hidden, navigatorIndex);
                fragm.needDidAppear = true;
                fragmentStackList.get(navigatorIndex).add(fragm);
            } else {
                URL url = topFragment.getURL();
                URL href = url.toURI().resolve(urlpart).toURL();
                boolean hidden = false;
                if (v8Object.contains("hidesTabBar") && v8Object.get("hidesTabBar") != V8.getUndefined()) {
                    hidden = v8Object.getBoolean("hidesTabBar");
                }
                String errorPage = null;
                if (option.contains("errorPage")) {
                    errorPage = option.getString("errorPage");
                }


                final PlaceholderFragment fragm = new PlaceholderFragment(context, href, element.getFrameContext(),
                        option, true, errorPage, hidden, seletedIndex);


                fragm.needDidAppear = true;

                fragm.setStateListener(new FragmentStateListener(this, fragm));

                tra.add(FRAGMENT_CONTENT_ID, fragm);
                tra.addToBackStack(null);
                tra.commitAllowingStateLoss();

                topFragment.getURL().toString();

                try {


                    // These flags are read after the commit but before topFragment moves, so
                    // currenthideTabBar is the old top's flag. A failure here is swallowed and the
                    // push still completes.
                    final boolean currenthideTabBar = topFragment.isHideTabBar();
                    final boolean pushhideTabBar = fragm.isHideTabBar();

                    // the page below stops laying out while the pushed page hides the tab bar
                    if (!currenthideTabBar && pushhideTabBar) {
                        // load, pop, popToPage and popToTop set this back to false on the page
                        // they show.
                        TinyConfig tinyConfig = topFragment.tiny.getTinyConfig();
                        tinyConfig.DO_NOT_LAYOUT = true;
                    }
                } catch (Exception e) {

                }

                topFragment = fragm;

                toggleTabbar(topFragment, false);

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Switches the visible stack. hide(true) must run before seletedIndex changes because hide
     * reads the field: it hides every page of the old stack, and then the new stack's top is
     * shown. The target stack must not be empty, because peek() runs outside the try.
     */
    public void switchNavigator(BackgroundCallback element, int seletedIndex) {
        TinyLog.i(TAG, "setSelectedIndex:" + seletedIndex);
        hide(true);

        this.seletedIndex = seletedIndex;


        Fragment fragm = fragmentStackList.get(seletedIndex).peek();
        List<BackgroundCallback> list = this.element.getElementsByTag("page");
        BackgroundCallback item = list.get(0);
        FragmentTransaction tra = (((FragmentActivity) context).getSupportFragmentManager()).beginTransaction();
        try {


            String url = item.getAttribute("url");
            if(!fragm.isAdded()){
                tra.add(FRAGMENT_CONTENT_ID, fragm);
                tra.addToBackStack(null);
            }

            tra.show(fragm);
            tra.commit();

            // Same rule as pop: a non-PlaceholderFragment top is turned into a context-less page
            // carrying the previous URL.
            if (fragm instanceof PlaceholderFragment) {
                topFragment = (PlaceholderFragment) fragm;
            } else {
                topFragment = new PlaceholderFragment(null, topFragment.getURL(), null, null, true, null, false, 1);


            }

            toggleTabbar(fragm, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when this navigator's element sits two levels below a TabbarElement. layoutTabs
     * runs for disableCurrent or for a page with hideTabBar true, and refreshTabs runs for a page
     * that shows the bar. A non-PlaceholderFragment with disableCurrent false changes nothing.
     */
    public void toggleTabbar(Fragment fragment, boolean disableCurrent) {
        TML grandparent = element.getParent().getParent();
        if (grandparent instanceof TabbarElement) {


            if (disableCurrent) {
                TabGroup tabGroup = (TabGroup) ((TabbarElement) grandparent).getView();
                tabGroup.layoutTabs();
            } else if (fragment instanceof PlaceholderFragment) {
                PlaceholderFragment fragm = (PlaceholderFragment) fragment;
                if (fragm.isHideTabBar()) {

                    TabGroup tabGroup = (TabGroup) ((TabbarElement) grandparent).getView();
                    tabGroup.layoutTabs();
                } else {
                    TabGroup tabGroup = (TabGroup) ((TabbarElement) grandparent).getView();
                    tabGroup.refreshTabs();
                }
            }
        }


    }
}
