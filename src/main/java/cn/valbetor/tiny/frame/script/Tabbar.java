/*
 * Backs script tab selection for the current document's first tabBar element. selectIndex looks up
 * the tab on the calling thread and records the index. It then posts two UI tasks, first selecting
 * the tab image and then setting the tabbar's index.
 */
package cn.valbetor.tiny.frame.script;

import cn.valbetor.tiny.frame.TinyFrameContext;
import cn.valbetor.tiny.frame.tml.dom.ImageCallback;
import cn.valbetor.tiny.frame.tml.dom.TabbarElement;
import cn.valbetor.tiny.log.TinyLog;

import com.eclipsesource.v8.V8Object;

public class Tabbar {
    private static final String TAG = "FrameTabbar";
    private int selectedIndex;
    private TinyFrameContext context;

    public Tabbar(Object context) {
        this.context = (TinyFrameContext) context;
    }


    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void init(V8Object params, String... args) {

    }

    public void selectIndex(final int index) {
        TinyLog.i(TAG, "selectedIndex:" + index);

        // A missing tabBar or an out-of-range index throws here, before selectedIndex changes and
        // before anything is posted.
        TabbarElement tabbar = (TabbarElement) context.getCurDocument().getElementsByTagName("tabBar").get(0);
        final ImageCallback tabElement = (ImageCallback) tabbar.getChildren().get(index);
        // Updated once the tab is found, before the posted UI work runs.
        selectedIndex = index;
        final TabbarElement tib = tabbar;
        context.getHandler().post(new Runnable() {
            @Override
            public void run() {

                try {
                    tabElement.select(index);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Runs after the select task, since both go to the same handler queue in posting order;
        // each task catches its own failure.
        context.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    tib.setSelectedIndex(index);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
