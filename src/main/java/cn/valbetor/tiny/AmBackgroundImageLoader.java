/*
 * Background thread that resolves an element's animation image URI against its document's base URI
 * through the context. It then queues a request on the context's net client, and the attached
 * AmBackgroundImageListener handles the zip response.
 */
package cn.valbetor.tiny;

import cn.valbetor.tiny.net.Request;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;

import java.net.URI;

class AmBackgroundImageLoader extends Thread {

    final TinyContext context;
    final TmlElement element;
    final URI uri;

    AmBackgroundImageLoader(TinyContext context, TmlElement element, URI uri) {
        this.context = context;
        this.element = element;
        this.uri = uri;
    }

    @Override
    public void run() {
        try {
            URI base = element.getOwnerDocument().getBaseURI();
            URI requestURI = context.getResourceUrl(base, uri);
            Request request = new Request(requestURI.toURL().toString(), context.netClient);
            request.method = 0;
            request.priority = 98;
            // The listener keeps this loader so it can reach the target element.
            request.addListener(new AmBackgroundImageListener(this));
            context.netClient.sendPacket(request);
        } catch (Exception e) {
            // A resolution or URL error is printed, and then no request is sent.
            e.printStackTrace();
        }
    }
}
