/*
 * Stand-in for J2V8's V8ScriptExecutionException over Rhino: a script error that reached Java.
 */
package com.eclipsesource.v8;

import org.mozilla.javascript.RhinoException;

public class V8ScriptExecutionException extends RuntimeException {

	V8ScriptExecutionException(RhinoException cause) {
		super(cause.getMessage(), cause);
	}
}
