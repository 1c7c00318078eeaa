/*
 * Stand-in for J2V8's V8Object, doing the work through Rhino: a handle to a script object.
 * getObject/getArray of a missing key give null; getString of a missing key gives null.
 */
package com.eclipsesource.v8;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import java.lang.reflect.Method;

public class V8Object extends V8Value {

	Scriptable obj;

	V8Object() {
	}

	V8Object(V8 v8, Scriptable obj) {
		this.v8 = v8;
		this.obj = obj;
	}

	/** A new empty object of the runtime. */
	public V8Object(V8 v8) {
		this(v8, v8.run(cx -> cx.newObject(v8.obj)));
	}

	<T> T run(V8.Op<T> op) {
		checkReleased();
		return v8.run(op);
	}

	private V8Object put(String key, Object value) {
		final Object js = v8.toJS(value);
		run(cx -> {
			ScriptableObject.putProperty(obj, key, js);
			return null;
		});
		return this;
	}

	public V8Object add(String key, String value) {
		return put(key, value);
	}

	public V8Object add(String key, V8Value value) {
		return put(key, value);
	}

	private Object getRaw(String key) {
		return run(cx -> ScriptableObject.getProperty(obj, key));
	}

	public boolean contains(String key) {
		return run(cx -> ScriptableObject.hasProperty(obj, key));
	}

	public String[] getKeys() {
		return run(cx -> {
			Object[] ids = obj.getIds();
			String[] keys = new String[ids.length];
			for (int i = 0; i < ids.length; i++) {
				keys[i] = String.valueOf(ids[i]);
			}
			return keys;
		});
	}

	public String getString(String key) {
		Object v = getRaw(key);
		return v8.toJava(v) == null ? null : run(cx -> Context.toString(v));
	}

	public int getInteger(String key) {
		Object v = getRaw(key);
		return run(cx -> (int) Context.toNumber(v));
	}

	/** The object (or function, or array) at key; null when the key is missing or holds no object. */
	public V8Object getObject(String key) {
		Object v = v8.toJava(getRaw(key));
		return v instanceof V8Object ? (V8Object) v : null;
	}

	public V8Array getArray(String key) {
		return (V8Array) getObject(key);
	}

	/**
	 * Adds a script function jsName calling javaName(parameterTypes) on object. With includeReceiver
	 * the first Java parameter gets the script's "this". Script numbers, booleans and strings are
	 * converted to the Java parameter types; missing arguments give 0, false or null.
	 */
	public V8Object registerJavaMethod(Object object, String javaName, String jsName, Class<?>[] parameterTypes,
			boolean includeReceiver) {
		Method method;
		try {
			method = object.getClass().getMethod(javaName, parameterTypes);
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(e);
		}
		method.setAccessible(true);
		return define(jsName, new V8.JavaFunction(v8, object, method, includeReceiver));
	}

	public V8Object registerJavaMethod(JavaCallback callback, String jsName) {
		return define(jsName, new V8.JavaFunction(v8, callback, null, true));
	}

	private V8Object define(String jsName, V8.JavaFunction function) {
		run(cx -> {
			ScriptRuntime.setFunctionProtoAndParent(function, v8.obj);
			ScriptableObject.putProperty(obj, jsName, function);
			return null;
		});
		return this;
	}

	/** A second handle to the same value, valid after this one is released. */
	public V8Object twin() {
		checkReleased();
		return (V8Object) v8.toJava(obj);
	}
}
