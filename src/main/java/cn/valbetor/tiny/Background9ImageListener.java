/*
 * Decodes a downloaded background-9 image and passes it to the loader's element. It logs how long
 * the fetch took, measured from when the listener was built. Errors are only logged, and progress
 * callbacks are ignored.
 */
package cn.valbetor.tiny;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.net.RequestListener;

import java.net.URI;

class Background9ImageListener implements RequestListener {

    /**
     * Set in the constructor, just before the request is queued, so the logged time covers the
     * whole fetch.
     */
    long startTime;

    final Background9ImageLoader loader;
    final URI uri;

    Background9ImageListener(Background9ImageLoader loader, URI uri) {
        this.loader = loader;
        this.uri = uri;
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onData(byte[] data, String mimeType) {
        try {
            // No density scaling is applied here; decodeByteArray returns null for bytes it cannot
            // decode, and that null is passed to the element.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            TinyLog.i("TinyContext", "TIME loadBG9:" + (System.currentTimeMillis() - startTime) + " " + uri.toURL().toString());
            if (loader.element != null) {
                loader.element.setBackground9Image(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onData(Object content) {
    }

    @Override
    public void onError(Object errorObject, Object... error) {
        TinyLog.e("TinyContext", "loadBakcground9Image error:" + errorObject);
    }

    @Override
    public void onProgress(long progress) {
    }

    @Override
    public void onTransferred(long start, long end) {
    }
}
