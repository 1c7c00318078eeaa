package cn.valbetor.tiny.net;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One load through a NetClient: a url, how to send it, and its listeners.
 */
public class Request {
	/** 0 GET, 1 POST. */
	public int method = 0;
	/** Higher runs first. */
	public int priority;
	/** Milliseconds; 0 or less keeps the default. */
	public int timeout;
	/** Keep the object given to saveSerializeCache and give it back next time. */
	public boolean serialize;
	/** The response is a zip unpacked into the resource override folder. */
	public boolean isUpdateResource;
	/** A file to upload. */
	public URI file;
	public Map headers = new HashMap();

	final String url;
	String params;
	final List<RequestListener> listeners = new ArrayList<RequestListener>();
	long sequence;

	public Request(String url, NetClient client) {
		this.url = url;
	}

	/** Body of a POST, query of a GET. */
	public void setParams(String data) {
		params = data;
	}

	public void addListener(RequestListener listener) {
		listeners.add(listener);
	}

	/** The url as it was given (characters a URI forbids are quoted). */
	public URI getURI() {
		try {
			return new URI(url);
		} catch (URISyntaxException e) {
			try {
				return new URI(null, url, null);
			} catch (URISyntaxException e2) {
				throw new IllegalArgumentException(e2);
			}
		}
	}
}
