/*
 * Background thread that resolves a stylesheet URI against the element's document base and passes
 * the URL through context.getHackCSS unless it points at local storage. It then queues a request
 * whose StyleSheetListener parses the response. Unless the app is debugging with the IDE, the
 * request is marked serialize so the parsed sheet is cached. Setup failures report the element's
 * stylesheet as failed.
 */
package cn.valbetor.tiny;

import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.net.Request;
import cn.valbetor.tiny.tml.dom.Element;
import cn.valbetor.tiny.tml.dom.impl.TmlElementRenderer;

import java.net.URI;

class StyleSheetLoader extends Thread {

    final TinyContext context;
    final Element element;
    final URI uri;

    StyleSheetLoader(TinyContext context, Element element, URI uri) {
        this.context = context;
        this.element = element;
        this.uri = uri;
    }

    @Override
    public void run() {
        try {
            URI base = element.getOwnerDocument().getBaseURI();
            URI styleURI = context.getResourceUrl(base, uri);
            long nowTime = System.currentTimeMillis();
            String styleURL = styleURI.toURL().toString();
            // URLs that start with file:/storage or contain mnt/sdcard skip getHackCSS and are
            // requested as resolved.
            if (!styleURL.startsWith("file:/storage") && !styleURL.contains("mnt/sdcard")) {
                styleURL = context.getHackCSS(styleURL);
            }
            TinyLog.i("TinyContext", "TIME judge hack style:" + (System.currentTimeMillis() - nowTime) + " " + styleURL);
            Request request = new Request(styleURL, context.netClient);
            request.method = 0;
            request.priority = 98;
            if (!TinyConfig.DEBUG_WITH_IDE) {
                // Without this flag, as when debugging with the IDE, StyleSheetListener does not
                // cache the parsed sheet.
                request.serialize = true;
            }
            request.addListener(new StyleSheetListener(this, request));
            context.netClient.sendPacket(request);
        } catch (Exception e) {
            // A setup failure is reported with code 1, the same code StyleSheetListener uses for
            // download and parse errors.
            e.printStackTrace();
            ((TmlElementRenderer) element).onStyleSheetLoaded(1);
        }
    }
}
