/*
 * Keeps a supply of idle V8 runtimes so a page can take one without waiting for creation. Idle
 * runtimes sit in a synchronized list that getOne takes from; when fewer than five remain, a
 * V8RuntimeCreator is posted to a private background thread to add more. giveBack releases a
 * runtime rather than returning it to the idle list.
 */
package cn.valbetor.tiny;

import android.os.Handler;
import android.os.HandlerThread;

import cn.valbetor.tiny.log.TinyLog;

import com.eclipsesource.v8.V8;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TinyV8RuntimePool {

	/**
	 * getOne asks for a refill once the idle count drops below this.
	 */
	private static final int RUNTIME_MIN_IDLE_SIZE = 5;
	private static final int AUTO_CREATE_RUNTIME_SIZE = 7;

	private List usedRuntimes = new ArrayList();
	// Synchronized: V8RuntimeCreator adds on the handler's thread while getOne takes on the caller's.
	List unusedRuntimes = Collections.synchronizedList(new ArrayList());
	
	private static final String TAG = "TinyV8Runtime";
	Handler handler;
	public TinyV8RuntimePool() {
		TinyLog.i(TAG, Thread.currentThread().getName() + " TinyV8RuntimePool...");
		HandlerThread handlerThread = new HandlerThread("TinyV8Thread");
		// Each pool starts its own handler thread for refills.
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
		
		for (int i = 0; i < AUTO_CREATE_RUNTIME_SIZE; i++) {
			V8 runtime = V8.createV8Runtime();
			// Releasing the locker lets a thread other than the creating one acquire the runtime
			// later.
			runtime.getLocker().release();
			unusedRuntimes.add(runtime);
		}
				
	}

	public TinyV8RuntimePool(int init) {
		TinyLog.i(TAG, Thread.currentThread().getName() + " TinyV8RuntimePool...");
		HandlerThread handlerThread = new HandlerThread("TinyV8Thread");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
		for (int i = 0; i < init; i++) {
			V8 runtime = V8.createV8Runtime();
			runtime.getLocker().release();
			unusedRuntimes.add(runtime);
		}
	}

	public V8 getOne() {
		TinyLog.i(TAG, Thread.currentThread().getName() + " get one...");
		// The idle list must not be empty; get(0) fails when it is.
		V8 runtime = (V8) unusedRuntimes.get(0);
		unusedRuntimes.remove(0);
		usedRuntimes.add(runtime);
		TinyLog.i(TAG, "after get one: " + usedRuntimes.size() + " Runtimes using..."
				+ unusedRuntimes.size() + " Runtimes left...");
		
		
		
		// Example: with the default seven runtimes, the third getOne leaves four idle, so a refill
		// is posted.
		if (unusedRuntimes.size() < RUNTIME_MIN_IDLE_SIZE) {			
			// 闲置不足时交给后台线程补充
			handler.post(new V8RuntimeCreator(this));
		}
		
		return runtime;
	}
	
	public void giveBack(V8 runtime) {
		try {
			TinyLog.i(TAG, Thread.currentThread().getName() + " giveBack...");
			// Drops the most recently added entry from usedRuntimes, then releases the runtime;
			// failures only print a stack trace.
			usedRuntimes.remove(usedRuntimes.size() - 1);
			runtime.release(false);
			TinyLog.i(TAG, Thread.currentThread().getName() + " after giveBack: " + usedRuntimes.size()
					+ " Runtimes using..." + unusedRuntimes.size() + " Runtimes left...");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
