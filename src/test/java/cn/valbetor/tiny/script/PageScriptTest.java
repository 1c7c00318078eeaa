/*
 * Exercises the script functions a TML page can call, with Robolectric standing in for the device.
 * They cover notifications through the message manager, value storage, alert, confirm, info,
 * action sheets, photo taking, asynchronous requests, and opening and closing pages and pop
 * windows. Most tests build a small page with page(), whose out label collects script results.
 * They run code with run(), which idles the main looper so posted UI work is done before
 * asserting. tearDown destroys the current page and puts back the uncaught-exception handler saved
 * in setUp.
 */
package cn.valbetor.tiny.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.valbetor.tiny.CameraActivity;
import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.TinyActionSheet;
import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.TinyPopWindow;
import cn.valbetor.tiny.Waits;
import cn.valbetor.tiny.message.Message;
import cn.valbetor.tiny.message.MessageManager;
import cn.valbetor.tiny.message.MessageReceiver;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;

import welvevio.SuiShouJie.R;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PageScriptTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private Thread.UncaughtExceptionHandler jvmHandler;
	private Activity activity;
	private Tiny tiny;
	private TmlDocument doc;

	@Before
	public void setUp() {
		// TinyContext installs CrashHandler, which exits the JVM on an uncaught exception.
		jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The embed list id must be set before a Tiny is created, and as a static it stays set for
		// later tests.
		TinyConfig.embedListId = R.raw.embeds;
		tiny = new Tiny(activity, new FrameLayout(activity), new TinyConfig());
	}

	@After
	public void tearDown() {
		if (doc != null) {
			// Destroying the page stops its notification handlers from answering, as the first
			// test checks.
			doc.destory();
		}
		Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
	}

	/** A page with an "out" label that the script writes its answers to. */
	private void page(String script) throws Exception {
		// The URI only gives the document its base, and the markup itself comes from the string
		// passed to parse.
		doc = new TmlDocument(tiny.getTinyContext(), new URI("file:/t.tml"));
		// The script becomes label b's onclick handler, so it runs only when the test clicks b.
		doc.parse("<page><label id=\"out\" value=\"\"/><label id=\"b\" value=\"Go\" onclick=\"" + script
				+ "\"/></page>");
		doc.start();
	}

	private String out() {
		return doc.getElementById("out").getAttribute("value");
	}

	private void run(String code) {
		// Runs under the source name test, then idles the main looper so dialogs, toasts and
		// attribute updates posted there have happened before the caller asserts.
		doc.getScript().execute(code, "test");
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void notificationsGoBothWaysUntilThePageIsGone() throws Exception {
		List<String> posted = new CopyOnWriteArrayList<String>();
		// Records every broadcast as name=message, so both directions and their order can be
		// checked.
		MessageReceiver app = message -> posted.add(message.messageName + "=" + message.message);
		// The manager is a singleton shared with other tests, so this receiver is removed again in
		// finally.
		MessageManager.getInstance().start();
		MessageManager.getInstance().addReceiver(app);
		try {
			page("postNotification('loginStateNotice', '1'); postNotification('empty')");
			run("addNotification('getMyPurse', function(c) { getElementById('out').setAttribute('value', 'purse ' + c); })");
			TmlElement button = doc.getElementById("b");
			// Clicking b runs both postNotification calls. Waiting for the later one, "empty=",
			// ensures both have been broadcast, and it shows that a call without a message arrives
			// with an empty one.
			button.onClick();
			Waits.until(() -> posted.contains("empty="));
			assertEquals("loginStateNotice=1", posted.get(0));

			Message purse = new Message();
			purse.messageName = "getMyPurse";
			purse.message = "12.5";
			// The page's addNotification handler gets the message text as c and writes "purse
			// 12.5".
			MessageManager.getInstance().sendMessage(purse);
			Waits.until(() -> "purse 12.5".equals(out()));

			doc.destory();
			purse.message = "0";
			// After destory the app receiver still gets getMyPurse=0, but the page's handler must
			// not, so out keeps "purse 12.5".
			MessageManager.getInstance().sendMessage(purse);
			Waits.until(() -> posted.contains("getMyPurse=0"));
			assertEquals("purse 12.5", out());
		} finally {
			MessageManager.getInstance().removeReceiver(app);
		}
	}

	@Test
	public void handlersStorageAndDialogs() throws Exception {
		// In a handler, this is the clicked element, event is "click" and args is empty, which
		// gives "click0". loadValue of a key never saved yields null, so out becomes "vnull".
		page("this.setAttribute('value', event + args.length); saveValue('k', 'v');"
				+ " getElementById('out').setAttribute('value', loadValue('k') + loadValue('none'))");
		doc.getElementById("b").onClick();
		assertEquals("click0", doc.getElementById("b").getAttribute("value"));
		assertEquals("vnull", out());
		// saveValue writes through to Tiny's local storage.
		assertEquals("v", tiny.getLocalStorage().getString("k"));

		// Without its function a confirm (or an object alert) fails, as TinyContext says, and shows nothing.
		run("confirm('Sure?'); alert({title: 'T', msg: 'M', button: 'OK'})");
		// A null latest dialog means neither call showed anything at all.
		assertNull(ShadowDialog.getLatestDialog());
		// out is assigned after answer is declared but before it can run, since answer only runs
		// when a dialog button is pressed.
		run("var answers = []; function answer(ok) { answers.push(ok); out.setAttribute('value', answers.join()); }"
				+ " var out = document.getElementById('out');"
				+ " confirm('Sure?', answer); info('saved')");
		// The positive button of confirm('Sure?', answer) calls answer(true).
		click(DialogInterface.BUTTON_POSITIVE);
		run("confirm({title: 'T', msg: 'M', buttons: ['Yes', 'No']}, answer)");
		// With a buttons array, the second label goes on the negative button.
		assertEquals("No", ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE)
				.getText().toString());
		// The negative button calls answer(false).
		click(DialogInterface.BUTTON_NEGATIVE);
		run("alert({title: 'T', msg: 'M', button: 'OK'}, function() { answer('alerted'); })");
		// The object alert's callback runs when its button is pressed, which adds "alerted".
		click(DialogInterface.BUTTON_POSITIVE);
		// answers.join() of [true, false, 'alerted'] gives this string.
		assertEquals("true,false,alerted", out());
		// info shows its text as a toast.
		assertEquals("saved", ShadowToast.getTextOfLatestToast());

		// A shown textbox's setValue reaches its box.
		tiny.load(write("box.tml", "<page><textbox id='name' value='Old'/></page>").toURI().toURL());
		TmlElement[] name = new TmlElement[1];
		// name[0] is set inside the lambda because captured locals must be effectively final, and
		// the array carries the element to the lines after the wait.
		Waits.until(() -> tiny.getTinyContext().getCurDocument() != null
				&& (name[0] = tiny.getTinyContext().getCurDocument().getElementById("name")).getRenderable() != null);
		tiny.getTinyContext().getCurDocument().getScript().execute("getElementById('name').setValue('Ada')", "test");
		EditText box = (EditText) name[0].getRenderable().getChildAt(0);
		Waits.until(() -> "Ada".equals(box.getText().toString()));
	}

	/**
	 * Presses a button on the latest AlertDialog, then idles the main looper so the script
	 * callback it triggers has run.
	 */
	private void click(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void actionSheetAndTakePhotoAnswerThePage() throws Exception {
		page("");
		run("var out = getElementById('out');"
				+ " actionSheet('Pick', ['a', 'b'], function(i) { out.setAttribute('value', 'picked ' + i); })");
		// actionSheet shows a TinyActionSheet, and its buttons are found by walking the content
		// view.
		TinyActionSheet sheet = (TinyActionSheet) ShadowDialog.getLatestDialog();
		ViewGroup list = (ViewGroup) sheet.findViewById(android.R.id.content);
		// The second button is index 1, and the callback gets that index as i.
		buttons(list).get(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("picked 1", out());

		// The expected photo path is filePath joined with fileName.
		String path = dir.getRoot() + "/x/p.jpg";
		run("takePhoto({width: 800, height: 600, fileName: 'p.jpg', filePath: '" + dir.getRoot() + "/x'},"
				+ " function(path) { out.setAttribute('value', path); })");
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The requested width reaches the camera screen as the WIDTH extra.
		assertEquals(800, started.intent.getIntExtra("WIDTH", 0));
		// A cancelled result must not call the callback, so out still holds "picked 1".
		tiny.onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("picked 1", out());
		// The camera screen itself, left and come back to: its shake sensor listens again; surface ready,
		// shutter button, focus ends, the photo is saved over an older file of that name.
		dir.newFolder("x");
		write("x/p.jpg", "old");
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// Adds an accelerometer so the camera screen has a sensor to register its shake listener
		// with.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// The lifecycle runs through pause, stop, restart and resume, so the check below sees the
		// listener after a return to the screen.
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup()
				.pause().stop().restart().start().resume().get();
		assertTrue(shadowOf(sensors).hasListener(ReflectionHelpers.getField(camera, "sensorListener")));
		camera.surfaceChanged(null, 0, 800, 600);
		camera.findViewById(R.id.takepic_btn).performClick();
		Camera device = ReflectionHelpers.getField(camera, "camera");
		// Finishing autofocus successfully leads straight to the saved file checked next.
		shadowOf(device).invokeAutoFocusCallback(true, device);
		// Robolectric's camera takes an empty picture, which replaces the older file.
		assertTrue(camera.isFinishing() && new File(path).isFile() && new File(path).length() == 0);
		// Passes the camera screen's own result code and intent back to Tiny, and the callback
		// then writes the saved path to out.
		tiny.onActivityResult(started.requestCode, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(path, out());
	}

	private File write(String name, String text) throws Exception {
		// Writes UTF-8 text under the temporary folder. A nested name needs its folder first,
		// which is why newFolder("x") comes before writing x/p.jpg.
		File file = new File(dir.getRoot(), name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** asynchRequest success and failure; open reaches the interceptor, close the back listener; a pop window opens, its page closes it and the opener hears didappear. */
	@Test
	public void asynchRequestOpenAndCloseFromAPage() throws Exception {
		// Answers 200 on /ok and 500 on any other path, both with the body "hello".
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "hello".getBytes("UTF-8");
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 500, body.length);
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		});
		server.start();
		try {
			List<String> seen = new ArrayList<String>();
			tiny.setRequestInterceptor((element, request) -> seen.add(request.getURI().toString()));
			tiny.setBackListener(id -> seen.add("back:" + id));
			write("pop.tml", "<page><label id='p' value='pop'/></page>");
			tiny.load(write("main.tml", "<page ondidappear=\"getElementById('out').setAttribute('value', event)\">"
					+ "<label id='out' value=''/></page>").toURI().toURL());
			Waits.until(() -> tiny.getTinyContext().getCurDocument() != null);
			// doc is set so that tearDown destroys this loaded page too.
			doc = tiny.getTinyContext().getCurDocument();
			String url = "'http://127.0.0.1:" + server.getAddress().getPort();
			// say appends its text and a semicolon. The GET to /ok passes "hello" to say, and the
			// 500 from the POST reaches the error function, which says "fail".
			run("var out = getElementById('out'); function say(t) { out.setAttribute('value', out.getAttribute('value') + t + ';'); }"
					+ " asynchRequest('get', " + url + "/ok', null, 'a=1', null, 5000, say, null, null, null);"
					+ " asynchRequest('post', " + url + "/no', null, 'a=1', null, 5000, say, function(e) { say('fail'); }, null, null)");
			// "hello;fail;" splits on ; into 2 parts once both answers are in, and since the order
			// may vary the check below uses contains.
			Waits.until(() -> out().split(";").length == 2);
			assertTrue(out().contains("hello;") && out().contains("fail;"));

			run("open('next.tml')");
			run("close()");
			// open resolves next.tml against main.tml's folder before reaching the interceptor,
			// and close reaches the back listener with an empty id, giving "back:".
			assertEquals(List.of(new File(dir.getRoot(), "next.tml").toURI().toString(), "back:"), seen);

			run("open('pop.tml', 200, 100, true, true, 'slideFromBottom')");
			Waits.until(() -> ShadowDialog.getLatestDialog() instanceof TinyPopWindow && ShadowDialog.getLatestDialog().isShowing());
			TinyPopWindow window = (TinyPopWindow) ShadowDialog.getLatestDialog();
			// The window holds its own Tiny for the pop page. Closing there dismisses the window,
			// after which the opener's ondidappear handler writes its event, "didappear".
			Tiny popTiny = ReflectionHelpers.getField(window, "tiny");
			popTiny.getTinyContext().getCurDocument().getScript().execute("close()", "test");
			Waits.until(() -> !window.isShowing());
			assertEquals("didappear", out());
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Collects buttons depth-first in child order, so list indexes follow the order in which the
	 * views were added.
	 */
	private static List<Button> buttons(ViewGroup group) {
		List<Button> found = new ArrayList<Button>();
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof Button) {
				found.add((Button) child);
			} else if (child instanceof ViewGroup) {
				found.addAll(buttons((ViewGroup) child));
			}
		}
		return found;
	}
}
