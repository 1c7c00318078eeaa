/*
 * Fetches one background image on its own thread. run resolves the URI through
 * TinyFrameContext.getResourceUrl against the owner document's base URI, which prefers a local
 * copy. It then sends a GET request of type 98 whose response goes to a BackgroundBitmapCallback
 * holding this loader and the request.
 */
package cn.valbetor.tiny.frame;

import cn.valbetor.tiny.frame.dom.node.BackgroundCallback;
import cn.valbetor.tiny.frame.net.NetRequest;

import java.net.URI;

/**
 * 背景图加载器
 */
class BackgroundImageLoader extends Thread {
    final BackgroundCallback callback;
    final TinyFrameContext frameContext;
    final URI uri;
    BackgroundImageLoader(TinyFrameContext tinyContext,BackgroundCallback backgroundCallback,URI uri){

        frameContext=tinyContext;
        callback=backgroundCallback;
        this.uri=uri;

    }
    @Override
    public void run() {
        try{
            URI baseURI=callback.getOwnerDocument().getBaseURI();
            URI source=frameContext.getResourceUrl(baseURI,uri);
            NetRequest request = new NetRequest(source.toURL().toString(),frameContext.netClient);
            request.method = 0;
            request.requestType = 98;
            request.setListener(new BackgroundBitmapCallback(this,request));
            frameContext.netClient.send(request);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
