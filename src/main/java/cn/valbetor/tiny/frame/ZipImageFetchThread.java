/*
 * On its own thread, resolves a background-image archive's URI against its owner document and
 * queues a request. The request's ZipImageLoadCallback unpacks the images into the background
 * resource.
 */
package cn.valbetor.tiny.frame;

import cn.valbetor.tiny.frame.dom.node.BackgroundCallback;
import cn.valbetor.tiny.frame.net.NetRequest;

import java.net.URI;

class ZipImageFetchThread extends Thread {

    final BackgroundCallback resource;
    final URI uri;
    final TinyFrameContext context;

    ZipImageFetchThread(TinyFrameContext context,BackgroundCallback resource,URI uri){
        this.context=context;
        this.resource=resource;
        this.uri=uri;
    }

    public void run(){
        try {
            URI documentUri = resource.getOwnerDocument().getDocumentURI();
            URI resourceUri=context.getResourceUrl(documentUri,uri);
            // toURL needs an absolute resolved URI; when it throws, the error is only printed and
            // the resource receives no images.
            NetRequest request=new NetRequest(resourceUri.toURL().toString(),context.netClient);
            request.type=0;
            request.priority=98;
            request.setListener(new ZipImageLoadCallback(this));
            context.netClient.execute(request);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
