/*
 * Turns the response for an ImageFetchThread request into the resource's bitmap. Fresh data is
 * decoded and, when it came from a file URL with differing densities, rescaled by
 * densityDpi/resDensityDpi before going to setBitmap. A cache hit passes the cached object
 * straight to setBitmap, and that object must be a Bitmap. Errors are only logged.
 */
package cn.valbetor.tiny.frame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import cn.valbetor.tiny.frame.net.NetRequest;
import cn.valbetor.tiny.frame.net.NetResponseListener;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.net.NetClientConfig;

class ImageLoadCallback implements NetResponseListener {

    final ImageFetchThread owner;
    final NetRequest request;

    ImageLoadCallback(ImageFetchThread owner,NetRequest request) {
        this.owner=owner;
        this.request=request;
    }

    @Override
    public void onSuccess(byte[] data, String options) {
        try {
            // Sizes are in whole kilobytes by integer division: 102400 bytes gives 100 and is not
            // reported, while 103424 bytes gives 101 and is.
            if(data.length/1024>100){
                System.out.println("---data.length:"+data.length/1024);
            }
            Bitmap bitmap= BitmapFactory.decodeByteArray(data,0,data.length);
            if(request.getUrl().toString().startsWith("file")){
                if(NetClientConfig.densityDpi!=NetClientConfig.resDensityDpi){
                    int width=bitmap.getWidth();
                    int height=bitmap.getHeight();
                    // Float division keeps fractional scales; for example, 240 over 160 gives 1.5
                    // rather than 1.
                    float scale=((float)NetClientConfig.densityDpi)/NetClientConfig.resDensityDpi;
                    Matrix matrix=new Matrix();
                    matrix.postScale(scale,scale);
                    bitmap=Bitmap.createBitmap(bitmap,0,0,width,height,matrix,true);
                }
            }
            owner.resource.setBitmap(bitmap);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onProgress(long total, long progress) {

    }

    @Override
    public void onError(Object error, Object... args) {
        TinyLog.e("TinyFrameContext","imageLoad error:"+error);
    }

    @Override
    public void onCached(Object options) {
        // The cast assumes the cache stored a Bitmap for this request; any other type throws
        // ClassCastException here.
        Bitmap bitmap=(Bitmap)options;
        owner.resource.setBitmap(bitmap);
    }

}
