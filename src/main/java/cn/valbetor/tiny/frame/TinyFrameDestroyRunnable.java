/*
 * Destroys a TinyFrame's context when run, logging the name of the thread it runs on.
 */
package cn.valbetor.tiny.frame;

import cn.valbetor.tiny.log.TinyLog;

class TinyFrameDestroyRunnable implements Runnable {

    final TinyFrame frame;

    TinyFrameDestroyRunnable(TinyFrame frame){
        this.frame=frame;
    }

    public void run() {
        TinyLog.i("TinyFrame", "tinyframe destory thread:" + Thread.currentThread().getName());
        frame.tinyContext.destory();
    }

}
