/*
 * Unpacks a downloaded zip archive into a list of bitmaps for a background resource. Each entry is
 * decoded straight from the zip stream, and entries that fail to decode are skipped. Every other
 * bitmap is rescaled when densities differ. The collected list, possibly empty, goes to
 * setBackgroundImages when the resource is set. Errors are only logged, and cache hits are
 * ignored.
 */
package cn.valbetor.tiny.frame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import cn.valbetor.tiny.frame.net.NetResponseListener;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.net.NetClientConfig;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class ZipImageLoadCallback implements NetResponseListener {

    final ZipImageFetchThread owner;

    ZipImageLoadCallback(ZipImageFetchThread owner) {
        this.owner=owner;
    }

    @Override
    public void onSuccess(byte[] data, String options) {
        try {
            ArrayList<Bitmap> list = new ArrayList<Bitmap>();
            ZipInputStream input = new ZipInputStream(new ByteArrayInputStream(data, 0, data.length));
            Bitmap bitmap;
            for (ZipEntry entry = input.getNextEntry(); entry != null; entry = input.getNextEntry()) {
                // decodeStream reads just the current entry, because ZipInputStream signals end of
                // stream at each entry boundary; directories and non-image entries yield null.
                bitmap = BitmapFactory.decodeStream(input);
                if (bitmap == null)
                    continue;
                // Unlike the single-image callbacks, scaling here does not depend on a file URL;
                // for example, 320 over 160 doubles a 50x50 image to 100x100.
                if (NetClientConfig.densityDpi != NetClientConfig.resDensityDpi) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    float scale = ((float) NetClientConfig.densityDpi) / NetClientConfig.resDensityDpi;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                }
                // List order follows the order of entries in the archive.
                list.add(bitmap);
            }
            if(owner.resource!=null) {
                TinyLog.i("TinyFrameContext","zip:"+list);
                owner.resource.setBackgroundImages(list);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onProgress(long total, long progress) {

    }

    @Override
    public void onError(Object error, Object... args) {
        TinyLog.e("TinyFrameContext","loadBakcgroundImage error:"+error);
    }

    @Override
    public void onCached(Object options) {

    }
}
