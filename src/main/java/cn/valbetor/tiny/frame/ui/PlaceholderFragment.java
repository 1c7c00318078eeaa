/*
 * Hosts one page: a Fragment whose view holds a Tiny instance that loads url into the content
 * layout. The Tiny is created in the first onCreateView, and the inflated view is cached, so later
 * calls return the same view and Tiny without loading again. onHiddenChanged routes hide and show
 * into onPause and onResume, and onResume fires didAppear only on the first resume after a pause
 * while the page is not hidden. The page registers itself as the frame Tiny's result listener when
 * its view is built and on each didAppear, and it forwards activity results to its own Tiny.
 * destroy() tears the Tiny down only when the destroy flag is set.
 */
package cn.valbetor.tiny.frame.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.valbetor.tiny.ResultListener;
import cn.valbetor.tiny.StateListener;
import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.frame.TinyFrameContext;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tinyframe.R;

import com.eclipsesource.v8.V8Object;

import java.net.URL;

@SuppressLint("ValidFragment")
public class PlaceholderFragment extends Fragment implements ResultListener {
    private static final String TAG = "TinyFrame PlaceholderFragment";
    public final static int FRAGMENT_CONTENT_RESOURCE = R.layout.tiny_frame_page_content;
    public final static int FRAGMENT_CONTENT_ID = R.id.frame_fragment;
    private ViewGroup contentLayout;
    private Context context;
    private URL url;
    private TinyFrameContext tinyFrameContext;
    /**
     * Always overwritten by the constructor's destroy.
     */
    private boolean destroy = true;
    /**
     * Navigator.popToPage compares this with option.id; it starts empty.
     */
    public String tmlId = "";
    public View fragmentView = null;
    /**
     * Starts true, so the first onResume after the view is built fires didAppear.
     */
    private boolean paused = true;
    public boolean needDidAppear = false;
    /**
     * Holds the last value from onHiddenChanged; onResume skips didAppear while it is true.
     */
    private boolean hidden;
    private String errorPage;
    private boolean hideTabBar;
    private V8Object opts;
    private int navigatorIndex;
    StateListener stateListener;
    public Tiny tiny;
    /**
     * Taken from opts.animate. A null, "default" or "none" value makes the view start fully
     * transparent.
     */
    String animate;


    /**
     * Only stores its arguments. No Tiny exists until onCreateView, so destroy and didAppear do
     * nothing before then, and reload's failure is caught and printed.
     */
    public PlaceholderFragment(Context context, URL url, TinyFrameContext tinyFrameContext, V8Object opts, boolean destroy, String errorPage, boolean hideTabBar, int navigatorIndex) {
        this.context = context;
        this.url = url;
        this.tinyFrameContext = tinyFrameContext;
        this.destroy = destroy;
        this.errorPage = errorPage;
        this.hideTabBar = hideTabBar;
        this.opts = opts;
        this.navigatorIndex = navigatorIndex;
        if (opts != null && opts.contains("animate")) {
            animate = opts.getString("animate");
        }
    }

    public void destroy() {
        if (this.tiny != null && destroy) {
            TinyLog.i(TAG, "destroy:" + url);
            try {
                this.tiny.destory();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void didAppear() {
        if (this.tiny != null) {
            this.tiny.didAppear();
            tinyFrameContext.getTiny().setResultListener(this);
        }
    }

    public URL getURL() {
        return this.url;
    }

    public boolean isHideTabBar() {
        return this.hideTabBar;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (this.tiny != null) {
            tiny.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This runs only once per fragment: a later onCreateView returns the cached view.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(FRAGMENT_CONTENT_RESOURCE, null);

            contentLayout = (ViewGroup) fragmentView.findViewById(FRAGMENT_CONTENT_ID);

            if (animate == null || "default".equals(animate) || "none".equals(animate)) {
                fragmentView.setAlpha(0);
            }


            TinyConfig tinyConfig = new TinyConfig();
            tinyConfig.navigatorIndex = navigatorIndex;
            if (errorPage != null) {
                tinyConfig.errorPage = errorPage;
            }


            if (opts != null && opts.contains("param")) {
                tinyConfig.param = opts.get("param");
            }

            tinyFrameContext.getTiny().setResultListener(this);
            this.tiny = new Tiny(context, contentLayout, tinyConfig);

            this.tiny.setStateListener(new AnimatedStateListener(this));


            this.tiny.load(this.url);


        }
        return fragmentView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.tiny != null && destroy) {

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        TinyLog.i(TAG, "onHiddenChanged:" + this.url + " " + hidden);
        // Fragment hide and show do not trigger the pause and resume lifecycle, so these calls
        // make visibility drive the same paused and didAppear bookkeeping.
        if (hidden) {
            this.onPause();
        } else {
            this.onResume();

        }

    }

    public void onPause() {
        super.onPause();
        TinyLog.i(TAG, "onPause:" + this.url);
        paused = true;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Object data) {
        // data must be an Intent or the cast throws, and tiny must already be created.
        tiny.onActivityResult(requestCode, resultCode, (Intent) data);
    }

    @Override
    public void onResume() {

        super.onResume();
        TinyLog.i(TAG, "onResume:" + this.url + ",paused:" + paused + ",hidden:"
                + hidden);

        // A page that resumes while hidden, or resumes twice without a pause in between, does not
        // get didAppear again.
        if (tiny != null && paused && !hidden) {
            paused = false;
            this.didAppear();

        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Loads url again into the existing Tiny. Navigator.load calls setUrl first to change the page
     * in place.
     */
    public void reload() {
        try {

            this.tiny.load(this.url);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Navigator.destory sets this to true so that pages built with false also release their Tiny.
     */
    public void setDestroy(boolean destroy) {
        this.destroy = destroy;
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }


    public void setUrl(URL url) {
        this.url = url;
    }
}
