/*
 * Runs on the frame context's handler to lay out a parsed document and then start its scripts. The
 * root panel is loaded at the root view's measured size, and the state listener is told 0. Only
 * after that are the document's scripts loaded. The owning DocumentLoadCallback's startTime is
 * reused for these timings.
 */
package cn.valbetor.tiny.frame;

import cn.valbetor.tiny.frame.dom.impl.Document;
import cn.valbetor.tiny.frame.ui.RootPanel;
import cn.valbetor.tiny.log.TinyLog;

class DocumentLayoutRunnable implements Runnable {

    final DocumentLoadCallback owner;
    final RootPanel layout;
    final Document document;

    DocumentLayoutRunnable(DocumentLoadCallback owner,RootPanel layout,Document document){
        this.owner=owner;
        this.layout=layout;
        this.document=document;
    }

    @Override
    public void run() {
        owner.startTime = System.currentTimeMillis();
        // getMeasuredWidth and getMeasuredHeight return 0 if the root view has not been measured
        // yet.
        layout.load(document, owner.context.rootView.getMeasuredWidth(), owner.context.rootView.getMeasuredHeight());

        TinyLog.i("TinyFrameContext", "TIME loadDocument:" + (System.currentTimeMillis() - owner.startTime));
        if(owner.context.stateListener!=null)
            owner.context.stateListener.onStateChanged(0);
        TinyLog.i("TinyFrameContext",Thread.currentThread().getName()+"--TIME frame end:" + System.currentTimeMillis());

        owner.startTime=System.currentTimeMillis();
        document.loadScripts();

        TinyLog.i("TinyFrameContext","TIME loadScripts:"+(System.currentTimeMillis()-owner.startTime));
    }

}
