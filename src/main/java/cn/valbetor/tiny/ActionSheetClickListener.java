/*
 * Click handler for one action-sheet entry: it reports the entry's index to the sheet listener,
 * then dismisses the dialog, so the listener runs while the dialog is still showing.
 */
package cn.valbetor.tiny;

import android.app.Dialog;
import android.view.View;

final class ActionSheetClickListener implements View.OnClickListener {

    final TinyActionSheet.ActionSheetListener listener;
    final int which;
    final Dialog dialog;

    ActionSheetClickListener(TinyActionSheet.ActionSheetListener listener, int which, Dialog dialog) {
        this.listener = listener;
        this.which = which;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        listener.onClick(which);
        dialog.dismiss();
    }
}
