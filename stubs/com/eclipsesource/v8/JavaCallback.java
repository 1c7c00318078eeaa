/*
 * Stand-in for J2V8's JavaCallback (runs over Rhino): a Java function callable from script.
 */
package com.eclipsesource.v8;

public interface JavaCallback {

	Object invoke(V8Object receiver, V8Array parameters);
}
