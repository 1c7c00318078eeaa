/*
 * Receives the response of a fetch started by NinePatchLoader and decodes the bytes into a Bitmap
 * for the loader's BackgroundCallback. Errors are only logged, and progress and cancel events are
 * ignored.
 */
package cn.valbetor.tiny.frame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.valbetor.tiny.frame.net.NetResponseListener;
import cn.valbetor.tiny.log.TinyLog;

class NinePatchCallback implements NetResponseListener {
    final NinePatchLoader loader;

    NinePatchCallback(NinePatchLoader ninePatchLoader){
        loader=ninePatchLoader;
    }
    @Override
    public void onProgress(long total, long progress) {

    }

    @Override
    public void onCancel(Object obj) {

    }

    @Override
    public void onError(Object error, Object... args) {
        TinyLog.e(TinyFrameContext.TAG,"loadBakcground9Image error:"+error);
    }

    @Override
    public void onSuccess(byte[] data, String options) {
        TinyLog.i(TinyFrameContext.TAG,"TIME background");
        try {
            // decodeByteArray returns null for bytes it cannot decode, and that null is still
            // passed to setBackgroundBitmap when a callback exists.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (loader.callback != null) {
                loader.callback.setBackgroundBitmap(bitmap);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
