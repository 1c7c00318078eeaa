/*
 * Handler task that loads a URI into the context as a new page through navigate, with no element
 * or target div.
 */
package cn.valbetor.tiny;

import java.net.URI;

class UriNavigateTask implements Runnable {
	final TinyContext context;
	final URI uri;

	UriNavigateTask(TinyContext context, URI uri) {
		this.context = context;
		this.uri = uri;
	}

	@Override
	public void run() {
		try {
			context.navigate(null, uri.toURL(), null);
		} catch (Exception exception) {
			// URL conversion or navigation errors are only printed.
			exception.printStackTrace();
		}
	}
}
