/*
 * On its own thread, resolves a script's URI against its owner document and queues a network
 * request for it, with a ScriptResponseCallback as listener.
 */
package cn.valbetor.tiny.frame;

import cn.valbetor.tiny.frame.dom.node.ScriptCallback;
import cn.valbetor.tiny.frame.net.NetRequest;

import java.net.URI;

class ResourceFetchThread extends Thread {

    final ScriptCallback resource;
    final URI uri;
    final TinyFrameContext context;

    ResourceFetchThread(TinyFrameContext context,ScriptCallback resource,URI uri){
        this.context=context;
        this.resource=resource;
        this.uri=uri;
    }

    public void run(){
        try {
            URI documentUri = resource.getOwnerDocument().getDocumentURI();
            URI resourceUri=context.getResourceUrl(documentUri,uri);
            NetRequest request=new NetRequest(resourceUri.toURL().toString(),context.netClient);
            request.type=0;
            request.priority=98;
            request.setListener(new ScriptResponseCallback(this));
            context.netClient.execute(request);
        }catch(Exception e){
            e.printStackTrace();
            // If resolving or queuing throws, the script resource is set to state 1. This includes
            // URI.toURL rejecting a resolved URI that is not absolute.
            resource.setState(1);
        }
    }
}
