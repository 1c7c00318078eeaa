/*
 * Receives the outcome of a script-initiated asynchronous request and posts every script-facing
 * step to the frame context's handler, so the V8 callbacks run there rather than on the thread
 * that delivers the response. Success goes out as an AsyncResponseRunnable and progress as a
 * ProgressUpdateRunnable. Errors go out as an inline runnable that calls the script's error
 * function. All three read this object's fields for the document, executor and callbacks. onCached
 * does nothing.
 */
package cn.valbetor.tiny.frame;

import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.frame.net.NetResponseListener;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;

import java.net.URI;

class AsyncRequestCallback implements NetResponseListener {

    final TinyFrameContext context;
    final URI uri;
    final TmlDocument document;
    final V8Function callback;
    final V8Function progressCallback;
    final V8Function errorCallback;
    /**
     * Set at construction, so AsyncResponseRunnable's timing log covers the span from creating
     * this callback to the response running.
     */
    long startTime;

    AsyncRequestCallback(TinyFrameContext context,URI uri,TmlDocument document,V8Function callback,V8Function progressCallback,V8Function errorCallback){
        this.context=context;
        this.uri=uri;
        this.document=document;
        this.callback=callback;
        this.progressCallback=progressCallback;
        this.errorCallback=errorCallback;
        startTime=System.currentTimeMillis();
    }

    @Override
    public void onSuccess(byte[] data, String options) {
        context.getHandler().post(new AsyncResponseRunnable(this,data,options));
    }

    @Override
    public void onProgress(long total, long progress) {
        // The runnable's constructor takes progress before total, the reverse of this method's
        // parameter order.
        context.getHandler().post(new ProgressUpdateRunnable(this,progress,total));
    }

    @Override
    public void onError(Object error, final Object... args) {
        // When TinyConfig.requestErrorMsg is set, it replaces the actual error text for every
        // request.
        final Object errormsg;
        if(TinyConfig.requestErrorMsg!=null){
            errormsg=TinyConfig.requestErrorMsg;
        }else{
            errormsg=error;
        }
        context.getHandler().post(new Runnable() {
            @Override
            public void run() {
                V8Array params = new V8Array(context.getCurDocument().getRuntime());
                params.push(errormsg.toString());
                // Only the first extra argument is forwarded, as the error callback's second
                // parameter; any further arguments are dropped.
                if(args!=null&&args.length>0){
                    TinyLog.i("TinyFrameContext","type:"+args[0]);
                    params.push(args[0].toString());
                }
                document.getScriptExecutor().call(errorCallback,params);
                // The V8 array is released right after the call, so its native handle does not
                // outlive this runnable.
                params.release();
            }
        });
    }

    @Override
    public void onCached(Object options) {

    }

}
