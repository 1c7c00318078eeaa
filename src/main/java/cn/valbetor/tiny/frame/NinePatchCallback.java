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
    public void onProgress(long l, long l1) {

    }

    @Override
    public void onCancel(Object obj) {

    }

    @Override
    public void onError(Object obj, Object... aobj) {
        TinyLog.e(TinyFrameContext.TAG,"loadBakcground9Image error:"+obj);
    }

    @Override
    public void onSuccess(byte[] img, String s) {
        TinyLog.i(TinyFrameContext.TAG,"TIME background");
        try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
            if (loader.callback != null) {
                loader.callback.setBackgroundBitmap(bitmap);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
