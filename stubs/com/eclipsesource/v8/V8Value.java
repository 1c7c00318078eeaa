/*
 * Stand-in for J2V8's V8Value, doing the work through Rhino: a handle to a value of a runtime.
 */
package com.eclipsesource.v8;

public abstract class V8Value {

	V8 v8;
	boolean released;

	public V8 getRuntime() {
		return v8;
	}

	/** Releases this handle only; other handles to the same value (twin()) stay valid. */
	public void release() {
		if (!released && !v8.released) {
			v8.checkThread();
		}
		released = true;
	}

	public boolean isReleased() {
		return released || (v8 != this && v8.isReleased());
	}

	void checkReleased() {
		if (isReleased()) {
			throw new IllegalStateException(v8.released ? "Runtime released" : "Object released");
		}
	}
}
