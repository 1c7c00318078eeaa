/*
 * Runs on the frame context's handler to report download progress to the script's progress
 * callback as a whole percentage. It holds the document's script executor as a lock for the
 * duration of the call.
 */
package cn.valbetor.tiny.frame;

import com.eclipsesource.v8.V8Array;

class ProgressUpdateRunnable implements Runnable {

    final AsyncRequestCallback owner;
    final long progress;
    final long total;

    ProgressUpdateRunnable(AsyncRequestCallback owner,long progress,long total){
        this.owner=owner;
        this.progress=progress;
        this.total=total;
    }

    @Override
    public void run() {
        try {
            synchronized (owner.document.getScriptExecutor()) {
                // Floor of progress/total*100: 512 of 2048 gives 25, and 2047 of 2048 gives 99.
                // With total 0 the result is Infinity, or NaN when progress is also 0, which the
                // int cast turns into Integer.MAX_VALUE or 0.
                int p=(int)Math.floor(progress * 1.0 / total * 100);
                V8Array params = new V8Array(owner.context.getCurDocument().getRuntime());
                params.push(p);
                owner.document.getScriptExecutor().call(owner.progressCallback, params);
                params.release();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
