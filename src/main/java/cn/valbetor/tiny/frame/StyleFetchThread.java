/*
 * On its own thread, resolves a style sheet's URI against its owner document and queues a
 * cacheable request. The request's StyleLoadCallback parses the result into that document.
 */
package cn.valbetor.tiny.frame;

import cn.valbetor.tiny.frame.dom.StyleSheetCallback;
import cn.valbetor.tiny.frame.dom.impl.StyleSheetElement;
import cn.valbetor.tiny.frame.net.NetRequest;

import java.net.URI;

class StyleFetchThread extends Thread {

    final StyleSheetCallback style;
    final URI uri;
    final TinyFrameContext context;

    StyleFetchThread(TinyFrameContext context,StyleSheetCallback style,URI uri){
        this.context=context;
        this.style=style;
        this.uri=uri;
    }

    public void run(){
        try {
            URI documentUri = style.getOwnerDocument().getDocumentURI();
            URI resourceUri=context.getResourceUrl(documentUri, uri);
            NetRequest request = new NetRequest(resourceUri.toURL().toString(),context.netClient);
            request.type = 0;
            request.priority = 98;
            // Marked cacheable, so StyleLoadCallback stores the parsed StyleSheet and a later hit
            // arrives through its onCached.
            request.cacheable = true;
            request.setListener(new StyleLoadCallback(this, request));
            context.netClient.execute(request);
        }catch(Exception e){
            // A failure to resolve or queue sets load state 1, the same value
            // StyleLoadCallback.onError sets.
            e.printStackTrace();
            ((StyleSheetElement) style).setLoadState(1);
        }
    }
}
