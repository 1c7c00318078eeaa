/*
 * Drives NetClient against packaged assets and a local HTTP server on a free port, then waits on a
 * listener for each request's outcome. The server echoes the method, query, X-Token header and
 * body, so GET and POST encoding can be read back from the response. Its /zip path returns a
 * one-entry zip, which a resource-update request should unpack into the app's documents folder.
 * Each test builds a Request, passes it to send and inspects the collected Result.
 */
package cn.valbetor.tiny.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import cn.valbetor.tiny.Waits;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class NetClientTest {

	private Context context;
	private NetClient client;
	private HttpServer server;
	private String base;

	/** Collects what one request's listener gets. */
	static class Result implements RequestListener {
		volatile Object object;
		volatile byte[] data;
		volatile String mimeType;
		volatile Object error;

		/**
		 * A request counts as finished once data, an object or an error has arrived, and progress
		 * callbacks don't count. The fields are volatile because the listener may be called on
		 * another thread while Waits polls.
		 */
		boolean done() {
			return object != null || data != null || error != null;
		}

		public void onData(Object content) {
			object = content;
		}

		/**
		 * Raw-byte responses arrive here with their MIME type, and the tests read data rather than
		 * object.
		 */
		public void onData(byte[] data, String mimeType) {
			this.data = data;
			this.mimeType = mimeType;
		}

		/**
		 * Only the first error argument is kept, and any extra details are dropped.
		 */
		public void onError(Object errorObject, Object... error) {
			this.error = errorObject;
		}

		public void onProgress(long progress) {
		}

		public void onTransferred(long start, long end) {
		}
	}

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		client = new NetClient(context, new Handler(Looper.getMainLooper()));
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Echoes "METHOD query header body"; /zip answers a resource update.
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			String body = new String(in.readAllBytes(), "UTF-8");
			String path = exchange.getRequestURI().getPath();
			byte[] out;
			if (path.equals("/zip")) {
				ByteArrayOutputStream zip = new ByteArrayOutputStream();
				ZipOutputStream zos = new ZipOutputStream(zip);
				zos.putNextEntry(new ZipEntry("css/new.css"));
				zos.write("a{}".getBytes("UTF-8"));
				// Closing the zip stream writes the archive's central directory, so the bytes must
				// be taken only after the close.
				zos.close();
				out = zip.toByteArray();
			} else {
				// For a GET with params a=1&b=2, token t1 and an empty body, this gives "GET
				// a=1&b=2 t1 ". A missing query prints as null.
				out = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
						+ exchange.getRequestHeaders().getFirst("X-Token") + " " + body).getBytes("UTF-8");
			}
			exchange.sendResponseHeaders(200, out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private Result send(Request request) {
		Result result = new Result();
		request.addListener(result);
		client.sendPacket(request);
		// Blocks until the listener has recorded an outcome of any kind.
		Waits.until(result::done);
		return result;
	}

	@Test
	public void pageFromAssetsAndMissingAssetFails() throws Exception {
		// The query after the asset name must not stop the file from being found, and a .tml asset
		// is expected to come back as text/xml.
		Result page = send(new Request("file:///version_control_and.tml?a=1", client));
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/version_control_and.tml")), page.data);
		assertEquals("text/xml", page.mimeType);

		// A single-slash file URI naming a missing asset must end in onError.
		Result missing = send(new Request("file:/no_such_page.tml", client));
		assertNotNull(missing.error);
	}

	@Test
	public void getAndPostSendParamsAndHeaders() {
		Request get = new Request(base + "/echo", client);
		get.setParams("a=1&b=2");
		get.headers.put("X-Token", "t1");
		assertEquals("GET a=1&b=2 t1 ", new String(send(get).data));

		Request post = new Request(base + "/echo", client);
		// Method 1 gives POST, as the echoed "POST" shows. The params then travel in the body, so
		// the query prints null.
		post.method = 1;
		post.setParams("a=1");
		post.headers.put("X-Token", "t2");
		assertEquals("POST null t2 a=1", new String(send(post).data));
	}

	@Test
	public void resourceUpdateUnpacksIntoTheOverrideFolder() {
		Request update = new Request(base + "/zip", client);
		// Marks the response as a resource bundle to unpack.
		update.isUpdateResource = true;
		assertNotNull(send(update).data);
		// The zip entry css/new.css is expected to land under assets/ in the external documents
		// folder.
		File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "assets/css/new.css");
		assertTrue(file.isFile());

		Result local = send(new Request("local://" + file.getAbsolutePath(), client));
		assertEquals("a{}", new String(local.data));
	}
}
