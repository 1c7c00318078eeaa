/*
 * Decodes a downloaded background image and sets it on the loader's element. Images fetched from
 * file URLs are rescaled by the device-to-resource density ratio when those densities differ, and
 * images from other sources keep their decoded size. Errors are only logged.
 */
package cn.valbetor.tiny;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.net.NetClientConfig;
import cn.valbetor.tiny.net.Request;
import cn.valbetor.tiny.net.RequestListener;

import java.net.URI;

class BackgroundImageListener implements RequestListener {

    final BackgroundImageLoader loader;
    final URI uri;
    /**
     * Kept so the response handler can check the scheme of the URL that was actually requested.
     */
    final Request request;

    BackgroundImageListener(BackgroundImageLoader loader, URI uri, Request request) {
        this.loader = loader;
        this.uri = uri;
        this.request = request;
    }

    @Override
    public void onData(byte[] data, String mimeType) {
        try {
            TinyLog.i("TinyContext", "loadBakcgroundImage:" + uri.toURL().toString());
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // Scaling applies only when the URL string starts with "file"; e.g. densityDpi 240
            // over resDensityDpi 160 gives 1.5, turning a 64x64 image into 96x96.
            if (request.getURI().toString().startsWith("file")) {
                if (NetClientConfig.densityDpi != NetClientConfig.resDensityDpi) {
                    // If decoding failed the bitmap is null and getWidth throws; the catch prints
                    // it, and no image is set.
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    float scale = (float) NetClientConfig.densityDpi / NetClientConfig.resDensityDpi;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                }
            }
            // A network image is passed to the element unscaled, and it may be null if decoding
            // failed.
            if (loader.element != null) {
                loader.element.setBackgroundImage(bitmap);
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
        TinyLog.e("TinyContext", "loadBakcgroundImage error:" + errorObject);
    }

    @Override
    public void onProgress(long progress) {
    }

    @Override
    public void onTransferred(long start, long end) {
    }
}
