/*
 * Turns the bytes of a fetched page into the visible page. The old document is swapped out only
 * after the new one has parsed. A new panel then replaces everything in the root view, and the
 * page is started. Any exception on the way is reported through onError, and the progress
 * indicator is hidden in both cases.
 */
package cn.valbetor.tiny;

import android.view.ViewGroup;
import android.widget.Toast;

import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.net.RequestListener;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.ui.TmlPanel;

import java.net.URL;

/**
 * Shows a fetched page: parses it, replaces the current document and its panel in the root view,
 * starts the page and tells the state listener. A page that fails shows TinyConfig.requestErrorMsg.
 */
class NavigateListener implements RequestListener {

	final TinyContext context;
	final URL url;
	final long startTime = System.currentTimeMillis();

	NavigateListener(TinyContext context, URL url) {
		this.context = context;
		this.url = url;
	}

	@Override
	public void onData(byte[] data, String mimeType) {
		try {
			TmlDocument document = new TmlDocument(context, url.toURI());
			// The text is always decoded as UTF-8, whatever mimeType says; a parse failure jumps
			// to onError before the current page is touched.
			document.parse(new String(data, "UTF-8"));
			// Destroying the old document only now means a page that fails to parse leaves the old
			// one showing.
			if (context.curDocument != null) {
				context.curDocument.destory();
			}
			context.curDocument = document;
			context.rootPanel = new TmlPanel(context, document);
			context.rootView.removeAllViews();
			context.rootView.addView(context.rootPanel, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			document.start();
			// Measured from this listener's creation to the page start, and kept in a static field
			// shared by all contexts.
			TinyContext.tml_loaded_time = System.currentTimeMillis() - startTime;
			TinyLog.i(TinyContext.TAG, "TIME page " + url + ":" + TinyContext.tml_loaded_time);
			if (context.getStateListener() != null) {
				context.getStateListener().stateChanged(0);
			}
		} catch (Exception e) {
			onError(e);
		}
		context.hideProgress();
	}

	@Override
	public void onData(Object content) {
	}

	@Override
	public void onError(Object errorObject, Object... error) {
		TinyLog.e(TinyContext.TAG, "load page failed:" + url + " " + errorObject);
		context.hideProgress();
		// The configured message wins; without one the toast shows the error's own string form.
		String msg = TinyConfig.requestErrorMsg != null ? TinyConfig.requestErrorMsg : String.valueOf(errorObject);
		Toast.makeText(context.context, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onProgress(long progress) {
	}

	@Override
	public void onTransferred(long start, long end) {
	}
}
