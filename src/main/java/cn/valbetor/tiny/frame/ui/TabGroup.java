/*
 * Frame that hosts tab buttons and defers all its work to tasks on its handler. Setup is posted
 * 100 ms after construction, and each added button 100 ms after its call, so a button added right
 * away runs after setup. Refresh and layout are posted with no delay and can run before setup.
 */
package cn.valbetor.tiny.frame.ui;

import android.content.Context;
import android.widget.RadioButton;

import cn.valbetor.tiny.frame.dom.element.BackgroundCallback;

public class TabGroup extends BaseFrame {

    MyRG radioGroup;

    BackgroundCallback page;

    public TabGroup(Context context, BackgroundCallback page) {
        super(context, page);
        this.page = page;

        handler.postDelayed(new TabGroupSetupTask(this, context), 100L);

    }

    public void refreshTabs() {
        handler.post(new RefreshTabsTask(this));
    }


    public void addButton(final RadioButton button) {
        handler.postDelayed(new AddTabTask(this, button), 100L);
    }


    public void layoutTabs() {
        handler.post(new LayoutTabsTask(this));
    }
}
