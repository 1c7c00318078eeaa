/*
 * Stand-in for J2V8's V8Array, doing the work through Rhino: a handle to a script array.
 */
package com.eclipsesource.v8;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class V8Array extends V8Object {

	V8Array(V8 v8, Scriptable array) {
		super(v8, array);
	}

	/** A new empty array of the runtime. */
	public V8Array(V8 v8) {
		super(v8, v8.run(cx -> cx.newArray(v8.obj, 0)));
	}

	public int length() {
		return run(cx -> (int) ((NativeArray) obj).getLength());
	}

	private Object getRaw(int index) {
		return run(cx -> ScriptableObject.getProperty(obj, index));
	}

	/** The element in J2V8's Java form (Integer, Double, Boolean, String, a handle); null if undefined. */
	public Object get(int index) {
		return v8.toJava(getRaw(index));
	}

	public String getString(int index) {
		Object v = getRaw(index);
		return v8.toJava(v) == null ? null : run(cx -> Context.toString(v));
	}

	public int getInteger(int index) {
		Object v = getRaw(index);
		return run(cx -> (int) Context.toNumber(v));
	}

	public boolean getBoolean(int index) {
		Object v = getRaw(index);
		return run(cx -> Context.toBoolean(v));
	}

	/** Appends value: null, a number, Boolean, String or handle. */
	public V8Array push(Object value) {
		final Object js = v8.toJS(value);
		run(cx -> {
			ScriptableObject.putProperty(obj, (int) ((NativeArray) obj).getLength(), js);
			return null;
		});
		return this;
	}
}
