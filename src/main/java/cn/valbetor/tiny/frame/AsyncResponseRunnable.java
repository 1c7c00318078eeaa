/*
 * Runs on the frame context's handler to deliver a successful asynchronous response to the
 * script's callback. It builds a two-element V8 argument list. The first element is the response
 * body, decoded as a String with the platform default charset. The second is an object whose
 * cookies property holds the options string, or null when there are no options. Any exception is
 * printed and swallowed.
 */
package cn.valbetor.tiny.frame;

import cn.valbetor.tiny.log.TinyLog;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;

class AsyncResponseRunnable implements Runnable {

    final AsyncRequestCallback owner;
    final byte[] data;
    final String options;

    AsyncResponseRunnable(AsyncRequestCallback owner,byte[] data,String options){
        this.owner=owner;
        this.data=data;
        this.options=options;
    }

    @Override
    public void run() {
        TinyLog.i("TinyFrameContext","TIME asynchRequest:"+(System.currentTimeMillis()-owner.startTime)+" "+owner.uri);
        V8Object v8_options = null;
        try {
            TinyLog.i("TinyFrameContext", "asynchRequest data:" + new String(data));
            TinyLog.i("TinyFrameContext", "asynchRequest options:" + options);
            if (options != null) {
                v8_options = new V8Object(owner.context.getCurDocument().getRuntime());
                v8_options.add("cookies", options);
            }
            V8Array params = new V8Array(owner.context.getCurDocument().getRuntime());
            params.push(new String(data));
            // When options is null, null is pushed here, so the script still receives two
            // arguments.
            params.push(v8_options);
            owner.document.getScriptExecutor().call(owner.callback, params);
            params.release();
            if (v8_options != null)
                v8_options.release();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
