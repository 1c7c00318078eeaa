/*
 * Runs the same thread-based fetch as the background image loader: it resolves the URI through
 * getResourceUrl against the owner document's base URI, then sends a GET request of type 98. Here
 * the listener is a NinePatchCallback, which decodes the bitmap and delivers it. Exceptions are
 * printed and end the thread without a request.
 */
package cn.valbetor.tiny.frame;

import cn.valbetor.tiny.frame.dom.node.BackgroundCallback;
import cn.valbetor.tiny.frame.net.NetRequest;

import java.net.URI;

class NinePatchLoader extends Thread {
    final BackgroundCallback callback;
    final TinyFrameContext frameContext;
    final URI uri;

    NinePatchLoader(TinyFrameContext context,BackgroundCallback backgroundCallback,URI uri){
        this.frameContext=context;
        this.callback=backgroundCallback;
        this.uri=uri;
    }

    @Override
    public void run() {
        try {
            URI baseURI=callback.getOwnerDocument().getBaseURI();
            URI source=frameContext.getResourceUrl(baseURI,uri);
            NetRequest request = new NetRequest(source.toURL().toString(),frameContext.netClient);
            request.method = 0;
            request.requestType = 98;
            request.setListener(new NinePatchCallback(this));
            frameContext.netClient.send(request);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
