/*
 * Forwards a tab click to handleClick on the page held by the TabInitTask that installed this
 * listener.
 */
package cn.valbetor.tiny.frame.ui;

import android.view.View;

class TabClickListener implements View.OnClickListener {
    final TabInitTask task;

    TabClickListener(TabInitTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        this.task.page.handleClick();
    }

}
