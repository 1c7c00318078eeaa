/*
 * Deferred setup for a TabButton. It caches the page style in the tab and sizes the tab with new
 * LinearLayout params. It then sets text size, alignment, title and color, hides the radio mark,
 * and wires clicks to the page.
 */
package cn.valbetor.tiny.frame.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.Gravity;
import android.widget.LinearLayout;

import cn.valbetor.tiny.frame.dom.element.BackgroundCallback;
import cn.valbetor.tiny.frame.style.attr.SizeSpec;
import cn.valbetor.tiny.frame.style.attr.TextStyle;

class TabInitTask implements Runnable {

    final TabButton tab;
    final BackgroundCallback page;


    TabInitTask(TabButton tab, BackgroundCallback page) {
        this.tab = tab;
        this.page = page;
    }

    @Override
    public void run() {
        this.tab.tabState = this.tab.page.getLayoutStyle();
        SizeSpec size = this.tab.tabState.getWidth();
        // Unit 1 is pixels. Unit 2 at 100 becomes MATCH_PARENT (-1), and other percentages become
        // a share of the display width; for example, 25 on a 1080 px display gives 270. Any other
        // unit becomes WRAP_CONTENT (-2). The result is written back into the style's SizeSpec
        // while its unit stays unchanged.
        int width = LinearLayout.LayoutParams.WRAP_CONTENT;
        if (size != null) {
            if (size.unit == 1)
                this.tab.getLayoutParams().width = (int) size.value;
            else if (size.unit == 2) {
                if (size.value == 100.0F)
                    size.value = -1.0F;
                else {
                    size.value = ((WindowManager) this.tab.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() * size.value / 100.0F;
                }
            } else {
                size.value = -2.0F;
            }

            width = (int) size.value;
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
        // Weight 1 on each tab splits the row's spare width equally among the tabs.
        layoutParams.weight = 1;
        this.tab.setLayoutParams(layoutParams);

        String textSizeStr = this.page.getTextAttributes().getFontSize();

        if (!TextUtils.isEmpty(textSizeStr)) {
            // The font size must be an integer string, applied in sp; a value like 14.5 throws
            // NumberFormatException.
            this.tab.setTextSize(Integer.parseInt(textSizeStr));
        }

        int textAlign = this.tab.tabState.getTextAlign();
        // 0, 1 and 2 map to start, centre and right; other values keep the default gravity.
        if (textAlign == 0) {
            this.tab.setGravity(Gravity.START);
        }

        if (textAlign == 1) {
            this.tab.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        if (textAlign == 2) {
            this.tab.setGravity(Gravity.RIGHT);
        }

        this.tab.setText(this.page.getAttribute("title"));

        TextStyle textStyle = this.tab.tabState.getTextStyle();
        if (textStyle != null) {
            this.tab.setTextColor(textStyle.getColor());
        }

        this.tab.setSingleLine(true);

        // A transparent drawable hides the radio circle, so only the text and styling show.
        this.tab.setButtonDrawable(android.R.color.transparent);


        this.tab.setOnClickListener(new TabClickListener(this));
    }
}
