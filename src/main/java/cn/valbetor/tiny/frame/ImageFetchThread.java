/*
 * On its own thread, resolves an image URI against the owner document's URI and queues a network
 * request. The request's ImageLoadCallback hands the decoded bitmap to the image resource.
 * Exceptions here are only printed, and the resource is not notified.
 */
package cn.valbetor.tiny.frame;

import cn.valbetor.tiny.frame.dom.node.ImageCallback;
import cn.valbetor.tiny.frame.net.NetRequest;

import java.net.URI;

class ImageFetchThread extends Thread {

    final ImageCallback resource;
    final URI uri;
    final TinyFrameContext context;

    ImageFetchThread(TinyFrameContext context,ImageCallback resource,URI uri){
        this.context=context;
        this.resource=resource;
        this.uri=uri;
    }

    public void run(){
        try {
            URI documentUri = resource.getOwnerDocument().getDocumentURI();
            URI resourceUri=context.getResourceUrl(documentUri,uri);
            // The resolved URI is passed through toString() rather than toURL(), so a non-absolute
            // result does not throw here, unlike in the script and style fetchers.
            NetRequest request=new NetRequest(resourceUri.toString(),context.netClient);
            request.type=0;
            request.priority=98;
            request.setListener(new ImageLoadCallback(this,request));
            context.netClient.execute(request);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
