/*
 * sendPacket stamps a request with a global sequence number and queues it on a two-thread pool
 * whose priority queue orders the Tasks. Each Task calls run(), which answers a serialize request
 * from the static cache when it can. Otherwise run() reads bytes from the network or from disk or
 * assets, and posts onData, progress or onError to every listener of the request through the
 * handler. Because the cache is static, every client shares it. An update-resource request also
 * unzips its bytes under the app's external documents folder and empties that cache.
 */
package cn.valbetor.tiny.net;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import cn.valbetor.tiny.log.TinyLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Loads requests on its own threads, highest priority first, and calls their listeners through
 * the given (main-Looper) handler. file: urls read a file on disk when there is one, else the
 * app's assets; local:///path reads that file; http(s) goes to the network.
 */
public class NetClient {

	private static final String TAG = "NetClient";
	private static final int DEFAULT_TIMEOUT = 30000;
	/** Parsed objects of serialize requests, by url, shared by every client. */
	private static final Map<String, Object> serializeCache = new ConcurrentHashMap<String, Object>();
	/**
	 * Static, so sequence numbers increase across all clients; they break priority ties in arrival
	 * order.
	 */
	private static final AtomicLong sequence = new AtomicLong();

	private final Context context;
	private final Handler handler;
	private final ThreadPoolExecutor executor;

	public NetClient(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		// Core and maximum size are both 2 over an unbounded PriorityBlockingQueue, so at most two
		// requests load at once and the rest wait, ordered by Task.compareTo.
		executor = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
		// Idle threads end after 30 seconds, so an unused client holds no threads.
		executor.allowCoreThreadTimeOut(true);
	}

	public void sendPacket(Request request) {
		// Set before execute because compareTo reads the sequence as soon as the Task enters the
		// queue.
		request.sequence = sequence.incrementAndGet();
		executor.execute(new Task(request));
	}

	/** Kept for the request's url; the next serialize request for it gets it through onData(Object). */
	public void saveSerializeCache(Request request, Object content) {
		serializeCache.put(request.url, content);
	}

	void run(final Request request) {
		try {
			// Only serialize requests consult the cache; a hit skips loading and delivers the
			// parsed object through onData(Object) instead of bytes.
			final Object cached = request.serialize ? serializeCache.get(request.url) : null;
			if (cached != null) {
				post(request, new Delivery() {
					public void to(RequestListener listener) {
						listener.onData(cached);
					}
				});
				return;
			}
			// The scheme is the lowercased text before the first ':'; with no colon, indexOf gives
			// -1, Math.max gives 0 and the scheme is empty, so the url is read locally.
			String scheme = request.url.substring(0, Math.max(0, request.url.indexOf(':'))).toLowerCase();
			final byte[] data;
			if (scheme.equals("http") || scheme.equals("https")) {
				data = http(request);
			} else {
				data = readLocal(request.url);
			}
			if (request.isUpdateResource) {
				unzip(data, new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "assets"));
				// Emptying the cache makes later serialize requests load again from the unzipped
				// files.
				serializeCache.clear();
			}
			final String mimeType = mimeType(request.url);
			post(request, new Delivery() {
				public void to(RequestListener listener) {
					listener.onData(data, mimeType);
				}
			});
		} catch (final Exception e) {
			TinyLog.w(TAG, "request failed: " + request.url + " " + e);
			post(request, new Delivery() {
				public void to(RequestListener listener) {
					listener.onError(e, request.url);
				}
			});
		}
	}

	private byte[] readLocal(String url) throws IOException {
		String path;
		try {
			URI uri = new URI(url);
			path = uri.getPath() != null ? uri.getPath() : uri.getSchemeSpecificPart();
		} catch (Exception e) {
			// When the url is not a valid URI, the path is the text after the first ':' with any
			// query dropped.
			path = url.substring(url.indexOf(':') + 1);
			int query = path.indexOf('?');
			path = query < 0 ? path : path.substring(0, query);
		}
		// Leading slashes are reduced to one, e.g. "//sdcard/a.tml" becomes "/sdcard/a.tml".
		while (path.startsWith("//")) {
			path = path.substring(1);
		}
		File file = new File(path);
		// Only an absolute path that names an existing file is read from disk. Otherwise the
		// leading slashes are stripped and the path is opened from the assets, so "/app/index.tml"
		// with no such file reads asset "app/index.tml".
		if (path.startsWith("/") && file.isFile()) {
			return readAll(new FileInputStream(file), -1, null);
		}
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		return readAll(context.getAssets().open(path), -1, null);
	}

	private byte[] http(final Request request) throws IOException {
		String url = request.url;
		boolean post = request.method == 1;
		if (!post && request.params != null) {
			// For anything but POST, params go into the query, after "?" or after "&" when the url
			// already has a query.
			url += (url.indexOf('?') < 0 ? "?" : "&") + request.params;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// The timeout applies both to connecting and to each read; zero or a negative value means
		// 30000 ms.
		int timeout = request.timeout > 0 ? request.timeout : DEFAULT_TIMEOUT;
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		for (Iterator it = request.headers.entrySet().iterator(); it.hasNext();) {
			Map.Entry header = (Map.Entry) it.next();
			connection.setRequestProperty(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
		}
		// A file upload is always sent as a multipart POST, whatever the method; params become
		// form fields only when the method is POST.
		if (request.file != null) {
			String boundary = "----TinyBoundary" + System.currentTimeMillis();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			File file = new File(request.file.getPath());
			OutputStream out = connection.getOutputStream();
			if (request.params != null && post) {
				for (String pair : request.params.split("&")) {
					int eq = pair.indexOf('=');
					// Each "a=b" pair becomes a part named a with value b, written as is; a pair
					// without '=' becomes a part with an empty value.
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
							+ (eq < 0 ? pair : pair.substring(0, eq)) + "\"\r\n\r\n"
							+ (eq < 0 ? "" : pair.substring(eq + 1)) + "\r\n").getBytes("UTF-8"));
				}
			}
			// The file part is named "file", its type comes from mimeType on the file name, and
			// the whole file is read into memory before it is written.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: " + mimeType(file.getName()) + "\r\n\r\n").getBytes("UTF-8"));
			out.write(readAll(new FileInputStream(file), -1, null));
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
		} else if (post) {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			// Form encoding is the default only when the request's headers set no Content-Type.
			if (connection.getRequestProperty("Content-Type") == null) {
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			}
			OutputStream out = connection.getOutputStream();
			out.write((request.params == null ? "" : request.params).getBytes("UTF-8"));
			out.close();
		}
		int code = connection.getResponseCode();
		if (code >= 400) {
			// The error body is read only to build the exception message, which ends up in
			// onError.
			InputStream error = connection.getErrorStream();
			String body = error == null ? "" : new String(readAll(error, -1, null), "UTF-8");
			throw new IOException("HTTP " + code + " " + body);
		}
		// getContentLength is -1 when unknown; readAll then reports a percent of -1.
		return readAll(connection.getInputStream(), connection.getContentLength(), request);
	}

	/** Reads the stream to its end and closes it, reporting progress to the request's listeners. */
	private byte[] readAll(InputStream in, final long total, final Request request) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			long read = 0;
			long lastPercent = -1;
			// The loop stops when read returns 0 or -1.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
				read += n;
				final long done = read;
				// Example: with total 20000, the first 8192 bytes give 40. A post is made only
				// when the percent changes, so a known total yields at most 101 posts, and an
				// unknown total (-1) posts only once, after the first chunk.
				final long percent = total > 0 ? done * 100 / total : -1;
				if (request != null && percent != lastPercent) {
					lastPercent = percent;
					post(request, new Delivery() {
						public void to(RequestListener listener) {
							listener.onTransferred(done, total);
							listener.onProgress(percent);
						}
					});
				}
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static void unzip(byte[] data, File dir) throws IOException {
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data));
		try {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				// The entry name is resolved under dir as it stands in the zip.
				File target = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parent folders are created first, because an entry can come before, or without,
				// its directory entry.
				target.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(target);
				byte[] buffer = new byte[8192];
				for (int n; (n = zip.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				out.close();
			}
		} finally {
			zip.close();
		}
	}

	static String mimeType(String url) {
		// Query and fragment are cut and the name lowercased; the extension is the text after the
		// last '.', or the whole name when there is no dot. For example, "a/b.CSS?v=2" gives
		// "text/css".
		String name = url.replaceAll("[?#].*$", "").toLowerCase();
		String ext = name.substring(name.lastIndexOf('.') + 1);
		if (ext.equals("tml") || ext.equals("xml")) {
			return "text/xml";
		} else if (ext.equals("css")) {
			return "text/css";
		} else if (ext.equals("js")) {
			return "application/javascript";
		} else if (ext.equals("json")) {
			return "application/json";
		}
		String type = URLConnection.guessContentTypeFromName(name);
		return type == null ? "application/octet-stream" : type;
	}

	private void post(final Request request, final Delivery delivery) {
		// Every listener callback runs on the handler's thread; an exception from one listener is
		// printed and the remaining listeners are still called.
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (RequestListener listener : request.listeners) {
					try {
						delivery.to(listener);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * One callback shape, applied in turn to each listener of a request.
	 */
	private interface Delivery {
		void to(RequestListener listener);
	}

	/** Orders queued requests by priority, then by arrival. */
	private class Task implements Runnable, Comparable<Task> {
		final Request request;

		Task(Request request) {
			this.request = request;
		}

		@Override
		public void run() {
			NetClient.this.run(request);
		}

		@Override
		public int compareTo(Task other) {
			if (request.priority != other.request.priority) {
				// A higher priority sorts first; for equal priorities, the lower sequence number
				// goes first, so the queue is first-in first-out.
				return request.priority > other.request.priority ? -1 : 1;
			}
			return Long.compare(request.sequence, other.request.sequence);
		}
	}
}
