/*
 * Completes a script fetch for a ResourceFetchThread by storing the script text on its resource
 * and setting the resource state. The state becomes 0 after a successful load and 1 after a
 * network error or a failed decryption.
 */
package cn.valbetor.tiny.frame;

import cn.valbetor.tiny.JNICall;
import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.frame.net.NetResponseListener;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.util.ThreeDes;

class ScriptResponseCallback implements NetResponseListener {
    final ResourceFetchThread fetchThread;

    ScriptResponseCallback(ResourceFetchThread rft){

        this.fetchThread=rft;
    }

    @Override
    public void onProgress(long total, long progress) {

    }

    @Override
    public void onCancel(Object obj) {

    }

    @Override
    public void onError(Object error, Object... args) {
        fetchThread.resource.setState(1);
        TinyLog.e(TinyFrameContext.TAG,"imageLoad error:"+error);

    }

    @Override
    public void onSuccess(byte[] data, String options) {
        String script = new String(data);
        // When TinyConfig.ResourceEncrypted is set, the raw bytes are decrypted with ThreeDes
        // using a key from JNICall, and the result replaces the plain decoding above.
        if(TinyConfig.ResourceEncrypted){
            try {
                String key= JNICall.get3DES();
                script=new String(ThreeDes.decryptMode(key.getBytes(), data));
            }catch(Exception e){
                e.printStackTrace();
                fetchThread.resource.setState(1);
                return;
            }
        }
        fetchThread.resource.setScript(script);
        fetchThread.resource.setState(0);

    }
}
