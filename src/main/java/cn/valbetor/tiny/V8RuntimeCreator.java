/*
 * Creates one V8 runtime, releases its locker so another thread can acquire it, and adds it to the
 * pool's unused list, then logs the creation cost and how many runtimes are left.
 */
package cn.valbetor.tiny;

import cn.valbetor.tiny.log.TinyLog;

import com.eclipsesource.v8.V8;

class V8RuntimeCreator implements Runnable {

    final TinyV8RuntimePool pool;

    V8RuntimeCreator(TinyV8RuntimePool pool) {
        this.pool = pool;
    }

    @Override
    public void run() {
        long nowTime = System.currentTimeMillis();
        V8 runtime = V8.createV8Runtime();
        runtime.getLocker().release();
        pool.unusedRuntimes.add(runtime);
        TinyLog.i("TinyV8Runtime", Thread.currentThread().getName() + " after get one... create one cost:" + (System.currentTimeMillis() - nowTime) + "..." + pool.unusedRuntimes.size() + " Runtimes left...");
    }
}
