/*
 * Holds twins of the page's three callbacks for the life of one request. The body goes to success
 * as UTF-8 text, the error's string form goes to failure, and each percent goes to progress. The
 * first two end the request by releasing all three twins; progress releases nothing.
 */
package cn.valbetor.tiny;

import cn.valbetor.tiny.tml.dom.impl.TmlDocument;

import com.eclipsesource.v8.V8Function;

import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * Answers a page's asynchRequest: success(text), failure(error) or progress(percent). The page's
 * functions are twinned, since J2V8 releases call arguments when the call returns, and released
 * when the request ends.
 */
class RequestListener implements cn.valbetor.tiny.net.RequestListener {

	final TinyContext context;
	final V8Function success;
	final V8Function progress;
	final V8Function failure;

	RequestListener(TinyContext context, URI url, TmlDocument document, V8Function success,
			V8Function progress, V8Function failure) {
		this.context = context;
		this.success = twin(success);
		this.progress = twin(progress);
		this.failure = twin(failure);
	}

	private static V8Function twin(V8Function function) {
		return function == null ? null : function.twin();
	}

	@Override
	public void onData(Object content) {
	}

	@Override
	public void onData(byte[] data, String mimeType) {
		// A null success is skipped by callFunction, but the twins are still released.
		context.getTiny().callFunction(success, new Object[] { new String(data, StandardCharsets.UTF_8) });
		release();
	}

	@Override
	public void onError(Object errorObject, Object... error) {
		context.getTiny().callFunction(failure, new Object[] { String.valueOf(errorObject) });
		release();
	}

	@Override
	public void onProgress(long percent) {
		// The percent is cut to an int for the script; this callback keeps the twins alive.
		context.getTiny().callFunction(this.progress, new Object[] { (int) percent });
	}

	@Override
	public void onTransferred(long start, long end) {
	}

	private void release() {
		for (V8Function function : new V8Function[] { success, progress, failure }) {
			// The check lets release run more than once without releasing any function twice.
			if (function != null && !function.isReleased()) {
				function.release();
			}
		}
	}
}
