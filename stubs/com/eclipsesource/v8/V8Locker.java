/*
 * Stand-in for J2V8's V8Locker over Rhino: binds a runtime to one thread at a time.
 */
package com.eclipsesource.v8;

public class V8Locker {

	private Thread thread;

	V8Locker() {
		acquire();
	}

	public synchronized void acquire() {
		if (thread != null && thread != Thread.currentThread()) {
			throw new Error("Invalid V8 thread access: the locker is held by " + thread.getName());
		}
		thread = Thread.currentThread();
	}

	public synchronized void release() {
		if (thread == null) {
			return;
		}
		checkThread();
		thread = null;
	}

	synchronized void checkThread() {
		if (thread != Thread.currentThread()) {
			throw new Error("Invalid V8 thread access: current thread is " + Thread.currentThread().getName()
					+ ", locker thread is " + (thread == null ? "none" : thread.getName()));
		}
	}
}
