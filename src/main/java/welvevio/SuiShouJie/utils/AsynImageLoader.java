/*
 * Preloads bitmaps on one background thread into a static cache that every instance shares.
 * preloadImageAsyn queues a path only when it is neither cached nor already queued, then wakes the
 * worker. The worker drains the queue into caches and waits when the queue is empty. The caller's
 * wait and the worker's notify use the same Runnable monitor. remain is decremented once for each
 * request: when the image is cached, when the path is a duplicate, or when the load finishes.
 */
package welvevio.SuiShouJie.utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class AsynImageLoader {
	private static final String TAG = "AsynImageLoader";	
	public static Hashtable<String, Bitmap> caches = new Hashtable<String, Bitmap>();
	public volatile int remain;
	
    // 异步线程的运行标记，线程循环依据该标记决定是否继续
    private boolean isRunning = false;  

    
	private Runnable raPreload = new Runnable() {		
		@Override
		public void run() {
			while(isRunning) {
				while(taskQueue.size()>0) {
					Task task = taskQueue.remove(0);
					String 	uri = task.path;
					// A null bitmap is not cached, so the same path is loaded again on a later
					// request.
					Bitmap bm =   ImageUtils.getbitmap(uri);
					if(bm!=null)
					{
						caches.put(uri, bm);
					}
					synchronized(AsynImageLoader.this) {
						remain--;
					}
				}
				
				synchronized(this) {
					try {
						// The size is rechecked under the same monitor that preloadImageAsyn
						// notifies on. This keeps a task added after the drain loop from being
						// missed.
						if(taskQueue.size()==0) {
							wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	
   	private List<Task> taskQueue = Collections.synchronizedList(new ArrayList<Task>());
	
	public AsynImageLoader() {
        isRunning = true;  
        new Thread(raPreload).start();
	}
	
	public synchronized void preloadImageAsyn(String path){
		if(caches.containsKey(path)) {
			remain--;
			Log.i(TAG, "image in cache" + path);
			return;
		}
		
		Task task = new Task();
		task.path = path;
		Log.i(TAG, "new Task ," + path);
		
		//依次把每个路径都添加到taskQueue，由上面提到的那个一直在调用的线程来消费这些路进行预加载
		if(!taskQueue.contains(task)) {
			taskQueue.add(task);
			synchronized(raPreload) {
				raPreload.notify();
			}
		}else{
			remain--;
		}
	}
	
	private class Task{
		String path;
		
		@Override
		public boolean equals(Object o) {
			// Tasks are equal when their paths are equal. The queue's duplicate check depends on
			// this.
			Task task = (Task)o;
			return task.path.equals(path);
		}
	}

}
