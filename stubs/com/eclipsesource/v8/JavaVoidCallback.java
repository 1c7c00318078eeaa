/*
 * Stand-in for J2V8's JavaVoidCallback (runs over Rhino): a Java function callable from script.
 */
package com.eclipsesource.v8;

public interface JavaVoidCallback {

	void invoke(V8Object receiver, V8Array parameters);
}
