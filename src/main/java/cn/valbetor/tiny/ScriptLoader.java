/*
 * Loads one script element's source on its own thread. The src is resolved against the document's
 * base URI, and a request is queued on the context's net client. Each of the three outcomes ends
 * in a setScriptText call on the element: UTF-8 text on data, and null after a request error. A
 * failure while building the request also gives null, posted to the context's handler.
 */
package cn.valbetor.tiny;

import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.net.Request;
import cn.valbetor.tiny.net.RequestListener;
import cn.valbetor.tiny.tml.dom.impl.ScriptElement;

import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * Fetches a script's source off the calling thread and hands the text to its element; a failure
 * hands null, so the page's other scripts still run.
 */
class ScriptLoader extends Thread {

	final TinyContext context;
	final ScriptElement element;
	final URI uri;

	ScriptLoader(TinyContext context, ScriptElement element, URI uri) {
		this.context = context;
		this.element = element;
		this.uri = uri;
	}

	@Override
	public void run() {
		try {
			URI base = element.getOwnerDocument().getBaseURI();
			URI scriptURI = context.getResourceUrl(base, uri);
			final Request request = new Request(scriptURI.toURL().toString(), context.netClient);
			request.method = 0;
			request.priority = 98;
			request.addListener(new RequestListener() {
				@Override
				public void onData(byte[] data, String mimeType) {
					element.setScriptText(new String(data, StandardCharsets.UTF_8));
				}

				@Override
				public void onData(Object content) {
				}

				@Override
				public void onError(Object errorObject, Object... error) {
					TinyLog.w(TinyContext.TAG, "load script failed:" + request.getURI() + " " + errorObject);
					element.setScriptText(null);
				}

				@Override
				public void onProgress(long progress) {
				}

				@Override
				public void onTransferred(long start, long end) {
				}
			});
			context.netClient.sendPacket(request);
		} catch (final Exception e) {
			TinyLog.w(TinyContext.TAG, "load script failed:" + uri + " " + e);
			// This failure happens before any request exists, so null is handed to the element
			// through the context's handler rather than from this loader thread.
			context.getHandler().post(new Runnable() {
				@Override
				public void run() {
					element.setScriptText(null);
				}
			});
		}
	}
}
