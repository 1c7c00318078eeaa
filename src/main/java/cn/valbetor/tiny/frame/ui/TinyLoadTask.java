/*
 * Loads a nested Tiny page into the side frame of the host's view. It sets the frame's width from
 * the page style and reads the url attribute of the page's first child. It then loads that url,
 * resolved against the host's base URL, into a new Tiny bound to the frame.
 */
package cn.valbetor.tiny.frame.ui;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.frame.dom.Element2;
import cn.valbetor.tiny.frame.dom.element.BackgroundCallback;
import cn.valbetor.tiny.frame.style.attr.SizeSpec;
import cn.valbetor.tinyframe.R;

import java.net.MalformedURLException;
import java.net.URISyntaxException;

class TinyLoadTask implements Runnable {

    final TinyPageView owner;
    final BackgroundCallback page;
    final Context context;

    TinyLoadTask(TinyPageView owner, BackgroundCallback page, Context context) {
        this.owner = owner;
        this.page = page;
        this.context = context;
    }

    @Override
    public void run() {
        // The page must have a width style and at least one child that is an Element2; if either
        // is missing, this throws.
        SizeSpec size = this.page.getLayoutStyle().getWidth();
        FrameLayout frameLayout = (FrameLayout) this.page.getHost().getTiny().getView().findViewById(R.id.pad_frame_side);
        // The width value is truncated, e.g. 320.7 gives 320.
        frameLayout.setLayoutParams(new RelativeLayout.LayoutParams((int) size.value, RelativeLayout.LayoutParams.MATCH_PARENT));

        String url = (String) ((Element2) this.page.getChildren().get(0)).getAttribute("url");
        TinyConfig config = new TinyConfig();
        Tiny tiny = new Tiny(this.context, frameLayout, config);
        try {
            // A relative url is resolved against the base; for example, side.xml against a base
            // ending in /app/index.xml becomes .../app/side.xml. A bad URI or URL is printed, and
            // nothing loads.
            tiny.load(this.page.getHost().getBaseURL().toURI().resolve(url).toURL());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }
}
