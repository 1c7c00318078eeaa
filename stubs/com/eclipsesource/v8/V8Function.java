/*
 * Stand-in for J2V8's V8Function, doing the work through Rhino: a handle to a script function.
 */
package com.eclipsesource.v8;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class V8Function extends V8Object {

	V8Function(V8 v8, Scriptable function) {
		super(v8, function);
	}

	/**
	 * Calls the function with receiver as "this" (the global object when null) and the elements of
	 * parameters as arguments; returns the result in J2V8's Java form.
	 */
	public Object call(V8Object receiver, V8Array parameters) {
		final Scriptable self = receiver == null ? v8.obj : (Scriptable) v8.toJS(receiver);
		final Scriptable array = parameters == null ? null : (Scriptable) v8.toJS(parameters);
		return run(cx -> {
			int n = array == null ? 0 : (int) ((NativeArray) array).getLength();
			Object[] args = new Object[n];
			for (int i = 0; i < n; i++) {
				Object v = ScriptableObject.getProperty(array, i);
				args[i] = v == Scriptable.NOT_FOUND ? Undefined.instance : v;
			}
			return v8.toJava(((Function) obj).call(cx, v8.obj, self, args));
		});
	}

	@Override
	public V8Function twin() {
		return (V8Function) super.twin();
	}
}
