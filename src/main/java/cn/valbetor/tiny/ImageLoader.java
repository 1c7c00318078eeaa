/*
 * Loads an image element's picture on its own thread. The src is resolved against the document's
 * base URI, and a request is queued on the context's net client. When bytes arrive they are
 * decoded, and file images are rescaled from the resource density to the screen density. The
 * bitmap then goes to the element; errors are only logged.
 */
package cn.valbetor.tiny;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.net.NetClientConfig;
import cn.valbetor.tiny.net.Request;
import cn.valbetor.tiny.net.RequestListener;
import cn.valbetor.tiny.tml.dom.impl.ImageElement;

import java.net.URI;

/**
 * Fetches an image element's src off the calling thread, decodes it, scales local files to the
 * screen density and hands the bitmap to the element.
 */
class ImageLoader extends Thread {

	final TinyContext context;
	final ImageElement element;
	final URI uri;

	ImageLoader(TinyContext context, ImageElement element, URI uri) {
		this.context = context;
		this.element = element;
		this.uri = uri;
	}

	@Override
	public void run() {
		try {
			URI base = element.getOwnerDocument().getBaseURI();
			URI imageURI = context.getResourceUrl(base, uri);
			final Request request = new Request(imageURI.toURL().toString(), context.netClient);
			request.method = 0;
			request.priority = 98;
			request.addListener(new RequestListener() {
				@Override
				public void onData(byte[] data, String mimeType) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					// Scaling needs all three: a file URI, densities that differ, and a known
					// resource density above zero, which also keeps the division below from
					// dividing by zero.
					if (bitmap != null && request.getURI().toString().startsWith("file")
							&& NetClientConfig.densityDpi != NetClientConfig.resDensityDpi
							&& NetClientConfig.resDensityDpi > 0) {
						// Example: a 480 dpi screen over 320 dpi resources gives 1.5, so a 100x60
						// image becomes 150x90.
						float scale = (float) NetClientConfig.densityDpi / NetClientConfig.resDensityDpi;
						Matrix matrix = new Matrix();
						matrix.postScale(scale, scale);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					}
					// Bytes that do not decode give a null bitmap, which is passed on as it is.
					element.setBitmap(bitmap);
				}

				@Override
				public void onData(Object content) {
				}

				@Override
				public void onError(Object errorObject, Object... error) {
					TinyLog.e(TinyContext.TAG, "loadImage error:" + request.getURI() + " " + errorObject);
				}

				@Override
				public void onProgress(long progress) {
				}

				@Override
				public void onTransferred(long start, long end) {
				}
			});
			context.netClient.sendPacket(request);
		} catch (Exception e) {
			// Covers failures while building the request, such as a URI that cannot become a URL;
			// the element is left untouched.
			TinyLog.e(TinyContext.TAG, "loadImage error:" + uri + " " + e);
		}
	}
}
