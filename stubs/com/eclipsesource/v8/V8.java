/*
 * Stand-in for J2V8's V8 runtime, doing the work through Rhino (interpreted mode, ES6 language
 * level). The runtime is also its global object. It is used on the thread that holds its locker.
 */
package com.eclipsesource.v8;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class V8 extends V8Object {

	private static final ContextFactory FACTORY = new ContextFactory() {
		@Override
		protected Context makeContext() {
			Context cx = super.makeContext();
			// Scripts run in Rhino's interpreter with its own, partial ES6 support, not in V8, so
			// a script that V8 accepts can fail here.
			cx.setOptimizationLevel(-1);
			cx.setLanguageVersion(Context.VERSION_ES6);
			return cx;
		}
	};

	private final V8Locker locker = new V8Locker();

	private V8() {
		v8 = this;
		Context cx = FACTORY.enterContext();
		try {
			obj = cx.initStandardObjects();
		} finally {
			Context.exit();
		}
	}

	/** The new runtime is locked to the calling thread. */
	public static V8 createV8Runtime() {
		return new V8();
	}

	public V8Locker getLocker() {
		return locker;
	}

	/** Releases the runtime; reportMemoryLeaks is not checked here. */
	public void release(boolean reportMemoryLeaks) {
		if (released) {
			return;
		}
		checkThread();
		released = true;
		locker.release();
	}

	public Object executeScript(final String script, final String scriptName, final int lineNumber) {
		return run(cx -> toJava(cx.evaluateString(obj, script, scriptName == null ? "script" : scriptName,
				lineNumber + 1, null)));
	}

	public void executeVoidScript(String script) {
		executeScript(script, null, 0);
	}

	public void executeVoidScript(String script, String scriptName, int lineNumber) {
		executeScript(script, scriptName, lineNumber);
	}

	void checkThread() {
		locker.checkThread();
	}

	interface Op<T> {
		T run(Context cx);
	}

	/** Runs op in a Rhino context on the locker's thread; script errors become V8ScriptExecutionException. */
	<T> T run(Op<T> op) {
		if (released) {
			throw new IllegalStateException("Runtime released");
		}
		checkThread();
		Context cx = FACTORY.enterContext();
		try {
			return op.run(cx);
		} catch (RhinoException e) {
			throw new V8ScriptExecutionException(e);
		} finally {
			Context.exit();
		}
	}

	/** Script value to J2V8's Java form: null, Integer, Double, Boolean, String or a new handle. */
	Object toJava(Object value) {
		// Undefined and missing values give null in this stub, where J2V8 gives its undefined
		// object from V8.getUndefined().
		if (value == null || value == Undefined.instance || value == Undefined.SCRIPTABLE_UNDEFINED
				|| value == Scriptable.NOT_FOUND) {
			return null;
		}
		if (value instanceof Function) {
			return new V8Function(this, (Scriptable) value);
		}
		if (value instanceof NativeArray) {
			return new V8Array(this, (Scriptable) value);
		}
		if (value instanceof Scriptable) {
			return new V8Object(this, (Scriptable) value);
		}
		if (value instanceof Number) {
			double d = ((Number) value).doubleValue();
			int i = (int) d;
			return i == d && (i != 0 || 1 / d > 0) ? (Object) i : (Object) d;
		}
		if (value instanceof CharSequence) {
			return value.toString();
		}
		return value;
	}

	/** Java value (as J2V8 accepts it) to a script value. */
	Object toJS(Object value) {
		if (value instanceof V8Object) {
			V8Object o = (V8Object) value;
			o.checkReleased();
			return o.obj;
		}
		if (value == null || value instanceof String || value instanceof Boolean || value instanceof Integer
				|| value instanceof Double) {
			return value;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		throw new IllegalArgumentException("Unsupported value: " + value.getClass().getName());
	}

	/** A script function calling a Java method or callback, as registerJavaMethod makes it. */
	static final class JavaFunction extends BaseFunction {

		private final V8 v8;
		private final Object target;
		private final Method method;
		private final boolean includeReceiver;

		JavaFunction(V8 v8, Object target, Method method, boolean includeReceiver) {
			this.v8 = v8;
			this.target = target;
			this.method = method;
			this.includeReceiver = includeReceiver;
		}

		@Override
		public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
			V8Object receiver = (V8Object) v8.toJava(thisObj == null ? v8.obj : thisObj);
			Object[] javaArgs = null;
			try {
				Object result;
				if (target instanceof JavaCallback) {
					V8Array parameters = new V8Array(v8, cx.newArray(v8.obj, args));
					javaArgs = new Object[] {parameters};
					result = ((JavaCallback) target).invoke(receiver, parameters);
				} else {
					Class<?>[] types = method.getParameterTypes();
					javaArgs = new Object[types.length];
					int p = 0;
					if (includeReceiver) {
						javaArgs[p++] = receiver;
					}
					for (int a = 0; p < types.length; p++, a++) {
						javaArgs[p] = toParameter(types[p], a < args.length ? args[a] : null);
					}
					result = method.invoke(target, javaArgs);
				}
				return method != null && method.getReturnType() == void.class ? Undefined.instance : v8.toJS(result);
			} catch (InvocationTargetException e) {
				throw Context.throwAsScriptRuntimeEx(e.getCause());
			} catch (IllegalAccessException | RuntimeException e) {
				if (e instanceof RhinoException) {
					throw (RhinoException) e;
				}
				throw Context.throwAsScriptRuntimeEx(e);
			} finally {
				// As in J2V8, the receiver and the handles given as arguments last only for the call.
				receiver.release();
				if (javaArgs != null) {
					for (Object a : javaArgs) {
						if (a instanceof V8Value) {
							((V8Value) a).release();
						}
					}
				}
			}
		}

		private Object toParameter(Class<?> type, Object value) {
			Object v = v8.toJava(value);
			if (type == int.class || type == Integer.class) {
				return v == null ? (type == int.class ? (Object) 0 : null) : (Object) (int) Context.toNumber(value);
			}
			if (type == double.class || type == Double.class) {
				return v == null ? (type == double.class ? (Object) 0d : null) : (Object) Context.toNumber(value);
			}
			if (type == boolean.class || type == Boolean.class) {
				return v == null ? (type == boolean.class ? (Object) false : null) : (Object) Context.toBoolean(value);
			}
			if (type == String.class) {
				return v == null ? null : Context.toString(value);
			}
			return type.isInstance(v) ? v : null;
		}
	}
}
