package cn.valbetor.tiny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.FrameLayout;

import cn.valbetor.tiny.tml.dom.impl.TmlDocument;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TinyTest {

	private Thread.UncaughtExceptionHandler jvmHandler;
	private Activity activity;
	private V8 v8;

	@Before
	public void setUp() {
		// TinyContext installs CrashHandler, which exits the JVM on an uncaught exception.
		jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
		TinyConfig.embedListId = R.raw.embeds;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		v8 = V8.createV8Runtime();
		v8.executeVoidScript("var answers = []; function answer(a) { answers.push(String(a)); }");
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
	}

	private Tiny tiny(boolean lockable) {
		TinyConfig config = new TinyConfig();
		config.lockable = lockable;
		return new Tiny(activity, new FrameLayout(activity), config);
	}

	private String answers() {
		return String.valueOf(v8.executeScript("answers.join('|')"));
	}

	private void click(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void alertConfirmAndInfoAnswerThePage() {
		TinyContext context = tiny(false).getTinyContext();
		V8Function answer = (V8Function) v8.getObject("answer");
		V8Object option = v8.executeObjectScript("({title: 'T', msg: 'M', button: 'Go'})");
		context.alert(option, answer);
		click(DialogInterface.BUTTON_POSITIVE);
		context.confirm("Sure?", answer);
		click(DialogInterface.BUTTON_POSITIVE);
		context.confirm("Sure?", answer);
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("undefined|true|false", answers());

		context.info("saved");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lockProgressShowsAndHidesTheLockDialog() {
		TinyContext context = tiny(true).getTinyContext();
		context.lockProgress();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog lock = ShadowDialog.getLatestDialog();
		assertTrue(lock instanceof TinyDialog && lock.isShowing());
		context.unlockProgress();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(lock.isShowing());
	}

	@Test
	public void theHostsOwnLoadIsNotInterceptedLaterNavigationsAre() throws Exception {
		Tiny tiny = tiny(false);
		List<String> taken = new ArrayList<String>();
		tiny.setRequestInterceptor((element, request) -> taken.add(request.getURI().toString()));
		tiny.load(new URL("file:///no_such_page.tml"));
		tiny.getTinyContext().navigate(null, new URL("file:///next.tml"), null);
		assertEquals(Arrays.asList("file:/next.tml"), taken);
	}

	@Test
	public void closingAPopWindowPageClosesTheWindow() {
		Tiny host = tiny(false);
		TinyPopWindow window = new TinyPopWindow(host.getTinyContext(), "file:///no_such_page.tml", 200, 100, true, true);
		window.show();
		assertTrue(window.isShowing());
		window.tiny.close();
		// Task by task: a dismiss that re-posts itself would keep idle() busy for ever.
		for (int i = 0; i < 100 && window.isShowing(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertFalse(window.isShowing());
	}

	@Test
	public void asynchRequestCallsSuccessOrFailure() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "hello".getBytes("UTF-8");
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, body.length);
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			TinyContext context = tiny(false).getTinyContext();
			TmlDocument page = new TmlDocument(context, new URI("file:/p.tml"));
			v8.executeVoidScript("function ok(t) { answers.push('ok:' + t); } function fail(e) { answers.push('fail'); }"
					+ " function progress(p) {}");
			V8Function ok = (V8Function) v8.getObject("ok");
			V8Function fail = (V8Function) v8.getObject("fail");
			V8Function progress = (V8Function) v8.getObject("progress");
			context.asynchRequest(page, "get", new URI(base + "/"), null, "a=1", null, 5000, ok, fail, progress, null);
			Waits.until(() -> answers().length() > 0);
			assertEquals("ok:hello", answers());
			context.asynchRequest(page, "post", new URI(base + "/fail"), null, "a=1", null, 5000, ok, fail, progress, null);
			Waits.until(() -> answers().contains("|"));
			assertEquals("ok:hello|fail", answers());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void crashHandlerWritesItsLog() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CrashHandler handler = CrashHandler.getInstance();
		handler.init(activity);
		handler.dumpExceptionToSDCard(new IllegalStateException("boom"));
		boolean written = false;
		for (File log : new File(CrashHandler.PATH).listFiles()) {
			written |= new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("IllegalStateException: boom");
		}
		assertTrue(written);
	}
}
