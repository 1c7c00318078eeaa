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
    public void onProgress(long l, long l1) {

    }

    @Override
    public void onCancel(Object obj) {

    }

    @Override
    public void onError(Object obj, Object... aobj) {
        fetchThread.resource.setState(1);
        TinyLog.e(TinyFrameContext.TAG,"imageLoad error:"+obj);

    }

    @Override
    public void onSuccess(byte[] str, String s) {
        String script = new String(str);
        if(TinyConfig.ResourceEncrypted){
            try {
                String key= JNICall.get3DES();
                script=new String(ThreeDes.decryptMode(key.getBytes(), str));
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
