/*
 * Robolectric tests of the Tiny runtime around one activity: progress locking, request
 * interception, pop windows, the style sheet cache, the V8 runtime pool, shake detection and crash
 * logging. Tests drive work posted to the paused main looper with idle(), runOneTask() or
 * Waits.until before checking results.
 */
package cn.valbetor.tiny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.FrameLayout;

import cn.valbetor.tiny.tml.dom.impl.TmlDocument;

import com.eclipsesource.v8.V8;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TinyTest {

	/**
	 * The default handler saved before each test and put back after it.
	 */
	private Thread.UncaughtExceptionHandler jvmHandler;
	private Activity activity;

	@Before
	public void setUp() {
		// TinyContext installs CrashHandler, which exits the JVM on an uncaught exception.
		jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Set before any Tiny is built in this test, so its embeds come from this raw resource.
		TinyConfig.embedListId = R.raw.embeds;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
	}

	/**
	 * Builds a Tiny on a fresh FrameLayout; lockable is the only setting varied between tests.
	 */
	private Tiny tiny(boolean lockable) {
		TinyConfig config = new TinyConfig();
		config.lockable = lockable;
		return new Tiny(activity, new FrameLayout(activity), config);
	}

	@Test
	public void lockProgressShowsAndHidesTheLockDialog() {
		TinyContext context = tiny(true).getTinyContext();
		context.lockProgress();
		// idle runs whatever lockProgress posted before the latest dialog is looked up.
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
		// Records each intercepted request's URI; add returns true, and that value is the
		// interceptor's answer.
		tiny.setRequestInterceptor((element, request) -> taken.add(request.getURI().toString()));
		tiny.load(new URL("file:///no_such_page.tml"));
		tiny.getTinyContext().navigate(null, new URL("file:///next.tml"), null);
		assertEquals(Arrays.asList("file:/next.tml"), taken);
	}

	@Test
	public void closingAPopWindowPageClosesTheWindowAndDestroysThePage() {
		Tiny host = tiny(false);
		TinyPopWindow window = new TinyPopWindow(host.getTinyContext(), "file:///wallet_record.tml", 200, 100, true, true);
		window.show();
		// Waits for the window's own Tiny to have a current document before closing it.
		Waits.until(() -> window.tiny.getTinyContext().getCurDocument() != null);
		window.tiny.close();
		// Task by task: a dismiss that re-posts itself would keep idle() busy for ever.
		for (int i = 0; i < 100 && window.isShowing(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertFalse(window.isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		// idle runs the remaining posted teardown, after which the page's document is gone.
		assertNull(window.tiny.getTinyContext().getCurDocument());
	}

	@Test
	public void aStyleSheetLoadedTwiceComesFromTheSerializeCache() throws Exception {
		// Two separate Tiny instances each parse the same page; the check is that both documents
		// end up holding the very same StyleSheet object.
		Object[] sheets = new Object[2];
		for (int i = 0; i < 2; i++) {
			TmlDocument doc = new TmlDocument(tiny(false).getTinyContext(), new URI("file:/t.tml"));
			doc.parse("<page><link rel='stylesheet' href='css/app.css'/></page>");
			doc.start();
			Waits.until(() -> doc.getStyleSheets().size() == 1);
			sheets[i] = doc.getStyleSheets().get(0);
		}
		assertSame(sheets[0], sheets[1]);
	}

	/** A pool built with a size refills itself in the background once it runs low. */
	@Test
	public void aSizedRuntimePoolRefillsWhenItRunsLow() {
		TinyV8RuntimePool pool = new TinyV8RuntimePool(2);
		V8 runtime = pool.getOne();
		// The runtime's locker is taken on the test thread before the runtime is handed back.
		runtime.getLocker().acquire();
		pool.giveBack(runtime);
		// Passes once the pool holds two unused runtimes again.
		Waits.until(() -> pool.unusedRuntimes.size() == 2);
	}

	/** Three strong accelerometer samples after start reach the listener as a shake. */
	@Test
	public void shakeDetectorReportsAShake() throws Exception {
		List<String> heard = new ArrayList<String>();
		ShakeDetector detector = new ShakeDetector(activity);
		detector.setOnShakeListener(new ShakeDetector.ShakeListener() {
			public void onShakeStart() {
				heard.add("start");
			}

			public void onShake() {
				heard.add("shake");
			}

			public void onShakeEnd() {
				heard.add("end");
			}
		});
		SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(manager).addSensor(accelerometer);
		detector.start();
		// Four samples 150 ms apart alternate x between +30 and -30.
		for (int i = 0; i < 4; i++) {
			Thread.sleep(150);
			float x = i % 2 == 0 ? 30 : -30;
			shadowOf(manager).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder(accelerometer, new float[] { x, 0, 0 }).build());
		}
		detector.stop();
		// stop() adds no "end" entry, so the listener hears only start and one shake.
		assertEquals(Arrays.asList("start", "shake"), heard);
	}

	@Test
	public void crashHandlerWritesItsLog() throws Exception {
		// Marks external storage as mounted so the handler has somewhere to write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CrashHandler handler = CrashHandler.getInstance();
		handler.init(activity);
		handler.dumpExceptionToSDCard(new IllegalStateException("boom"));
		boolean written = false;
		for (File log : new File(CrashHandler.PATH).listFiles()) {
			// The |= keeps the result true once any log file holds the exception text.
			written |= new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("IllegalStateException: boom");
		}
		assertTrue(written);
	}
}
