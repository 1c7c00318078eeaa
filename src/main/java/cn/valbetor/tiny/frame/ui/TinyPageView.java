/*
 * Frame that, once constructed, posts a TinyLoadTask to load its page's nested content.
 */
package cn.valbetor.tiny.frame.ui;

import android.content.Context;

import cn.valbetor.tiny.frame.dom.element.BackgroundCallback;

public class TinyPageView extends BaseFrame {
    public TinyPageView(Context context,BackgroundCallback page) {
        super(context,page);

        handler.post(new TinyLoadTask(this,page,context));

    }

}
