/*
 * When the pop window's dialog is dismissed, this tells the root element of the context's current
 * document that it has appeared again. It then clears the context's popWindow reference.
 */
package cn.valbetor.tiny;

import android.content.DialogInterface;

import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;

class PopWindowDismissListener implements DialogInterface.OnDismissListener {

    final TinyPopWindow window;

    PopWindowDismissListener(TinyPopWindow window) {
        this.window = window;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        try {
            TmlDocument curDoc = window.tinyContext.getCurDocument();
            if (curDoc != null) {
                TmlElement root = (TmlElement) curDoc.getDocumentElement();
                root.onDidAppear();
            }
            // Cleared after the notification; if onDidAppear throws, the catch skips this line and
            // popWindow stays set.
            window.tinyContext.popWindow = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
