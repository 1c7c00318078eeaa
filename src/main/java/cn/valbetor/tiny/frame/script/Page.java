/*
 * Gives scripts control of the hosting screen: opening and closing the side drawer that wraps the
 * Tiny view, dismissing the current page, and presenting a new TinyActivity for a URL resolved
 * against the frame's base URL. REQUEST_CODE_PRESENT tags the activity that present starts.
 */
package cn.valbetor.tiny.frame.script;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.frame.TinyActivity;
import cn.valbetor.tiny.frame.TinyFrameContext;
import cn.valbetor.tiny.log.TinyLog;

import com.eclipsesource.v8.V8Object;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

public class Page {
    private static final String TAG = "TinyFramePage";
    public static final int REQUEST_CODE_PRESENT = 4001;
    public static final int REQUEST_CODE_DISMISS = 4002;

    TinyFrameContext tinyFrameContext;

    public Page(Object context) {
        this.tinyFrameContext = (TinyFrameContext) context;
    }

    public void closeDrawer() {
        TinyLog.i("TinyFramePage", "closeDrawer");
        // The Tiny view's parent must be a DrawerLayout, otherwise this cast throws.
        DrawerLayout drawer = (DrawerLayout) tinyFrameContext.getTiny().getView().getParent();
        drawer.closeDrawers();
    }


    public void dismiss(V8Object params) {
        TinyLog.i(TAG, "dismiss");
        String animate = params.get("animate").toString();
        tinyFrameContext.getNavigator().destory();
        tinyFrameContext.getTiny().back(animate);
        // Pops the frame thread-local stack only while it holds more than one entry, so the bottom
        // entry always survives.
        if (Tiny.frameThreadLocal.size() > 1)
            Tiny.frameThreadLocal.pop();
    }

    public void init(V8Object params, String... args) {

    }

    public void openDrawer(String pos) {
        TinyLog.i("TinyFramePage", "openDrawer:" + pos);
        DrawerLayout drawer = (DrawerLayout) tinyFrameContext.getTiny().getView().getParent();
        // Matching is exact and case-sensitive; any other value, including null, opens nothing.
        if ("left".equals(pos)) {
            drawer.openDrawer(Gravity.LEFT);
        }
        if ("right".equals(pos)) {
            drawer.openDrawer(Gravity.RIGHT);
        }
    }

    public void present(V8Object params) {
        try {
            String url = params.get("url").toString();
            // Standard URI resolution: with a base ending in app/index.tml, "next.tml" becomes
            // app/next.tml, while "/x.tml" replaces the whole path.
            URI uri = tinyFrameContext.getBaseURL().toURI().resolve(url);
            TinyLog.i(TAG, "present:" + uri.toURL().toString());
            Intent intent = new Intent(tinyFrameContext.context, TinyActivity.class);
            boolean close = false;
            String animate = params.get("animate").toString();
            if (params.contains("closePrevious")) {
                try {
                    // Boolean.valueOf gives true only for "true" in any letter case, so any other
                    // value leaves close false.
                    close = Boolean.valueOf(params.get("closePrevious").toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            intent.putExtra("url", uri.toURL().toString());
            intent.putExtra("animation", animate);
            tinyFrameContext.getTiny().startActivityForResult(intent, REQUEST_CODE_PRESENT);
            ((Activity) tinyFrameContext.context).overridePendingTransition(0, 0);
            // The previous page closes only when the hosting context is a TinyActivity by simple
            // class name, and only after a 3000 ms delay once the new activity has been requested.
            if (close && TinyActivity.class.getSimpleName().equals(((Activity) tinyFrameContext.context).getClass().getSimpleName())) {
                tinyFrameContext.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tinyFrameContext.getNavigator().destory();
                        tinyFrameContext.getTiny().back();
                    }
                }, 3000);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }
}
