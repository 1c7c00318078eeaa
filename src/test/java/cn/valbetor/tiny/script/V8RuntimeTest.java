package cn.valbetor.tiny.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;

import org.junit.Test;

/** The J2V8 semantics the engine relies on, over the Rhino stand-in. */
public class V8RuntimeTest {

	public static class Adder {
		V8Object kept;

		public int add(V8Object receiver, int a, String b) {
			kept = receiver;
			return a + Integer.parseInt(b) + receiver.getInteger("base");
		}
	}

	@Test
	public void scriptsJavaMethodsAndHandles() {
		V8 v8 = V8.createV8Runtime();
		Adder adder = new Adder();
		V8Object calc = v8.executeObjectScript("var calc = {base: 100}; calc");
		calc.registerJavaMethod(adder, "add", "add", new Class<?>[] {V8Object.class, int.class, String.class}, true);
		// numbers become int and String per the Java parameters; the receiver is the script object
		assertEquals(103, v8.executeScript("calc.add(1.9, 2)"));
		assertTrue(adder.kept.isReleased());

		V8Object options = v8.executeObjectScript("({success: function(a, b) { return a + ':' + b; }})");
		assertNull(options.getObject("error"));
		V8Function success = (V8Function) options.getObject("success");
		V8Function twin = success.twin();
		success.release();
		V8Array args = new V8Array(v8).push(7).push("x");
		assertEquals("7:x", twin.call(null, args));
		assertEquals(2, args.length());

		Thread other = new Thread(() -> v8.executeScript("1"));
		Throwable[] failure = new Throwable[1];
		other.setUncaughtExceptionHandler((t, e) -> failure[0] = e);
		other.start();
		try {
			other.join();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		assertTrue(failure[0] instanceof Error);
		v8.release(false);
	}
}
