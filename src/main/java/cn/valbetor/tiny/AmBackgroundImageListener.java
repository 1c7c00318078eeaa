/*
 * Handles the response for an element's animation background: the downloaded bytes are read as a
 * zip archive of frames, and each frame is scaled by the device-to-resource density ratio when the
 * two densities differ. The resulting list is handed to the loader's element. Errors are only
 * logged, and progress callbacks are ignored.
 */
package cn.valbetor.tiny;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.net.NetClientConfig;
import cn.valbetor.tiny.net.RequestListener;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class AmBackgroundImageListener implements RequestListener {

    final AmBackgroundImageLoader loader;

    AmBackgroundImageListener(AmBackgroundImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onData(byte[] data, String mimeType) {
        try {
            ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
            // The whole response is already in memory, so the archive is read from a byte stream
            // over it; a null array throws here and ends up in the catch.
            ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(data, 0, data.length));
            // 每个zip条目解码为一帧图片
            ZipEntry zipEntry = zis.getNextEntry();
            while (zipEntry != null) {
                Bitmap bitmap = BitmapFactory.decodeStream(zis);
                // An entry that does not decode as an image is skipped.
                if (bitmap != null && NetClientConfig.densityDpi != NetClientConfig.resDensityDpi) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // Example: densityDpi 480 over resDensityDpi 320 gives scale 1.5, so a 100x40
                    // frame becomes 150x60; the float cast keeps the fraction that integer
                    // division would drop.
                    float scale = (float) NetClientConfig.densityDpi / NetClientConfig.resDensityDpi;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    bitmaps.add(Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true));
                } else if (bitmap != null) {
                    bitmaps.add(bitmap);
                }
                zipEntry = zis.getNextEntry();
            }
            // Frames are handed over in archive order; the list is empty if no entry decoded.
            if (loader.element != null) {
                TinyLog.i("TinyContext", "zip:" + bitmaps);
                loader.element.setAmBackgroundImage(bitmaps);
            }
        } catch (Exception e) {
            // A malformed archive or a failed scale is printed, and no frames are set on the
            // element.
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
