/*
 * Tests the script-embed classes through buttons on tools.tml, shown in a TinyActivity: each test
 * clicks an element by id and waits for the page's "result" element to read an "ok:" or "error:"
 * value. The setup grants the permissions the tools need, registers the five embed classes if OCR
 * is not yet among Tiny's embed classes, opens the page and waits for "ready" before any click.
 * Platform services are faked: a contacts provider with fixed rows, activity results fed through
 * the activity's shadow, a shadowed location manager and package manager, and log lines under
 * fixed tags that stand for the share and geocode calls.
 */
package welvevio.SuiShouJie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;

import welvevio.SuiShouJie.embeds.ContactsTool;
import welvevio.SuiShouJie.embeds.JSInterface;
import welvevio.SuiShouJie.embeds.OCR;
import welvevio.SuiShouJie.embeds.SnsPlatform;

import cn.valbetor.tiny.LocationTracker;
import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.Waits;
import cn.valbetor.tiny.script.ScriptEmbedObject;

import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The script classes called from tools.tml, a page shown by a TinyActivity. */
@RunWith(RobolectricTestRunner.class)
public class ScriptClassesTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set afresh in openPage before every test; click and expect always act on it.
	 */
	private Activity page;

	/**
	 * Answers every query with the same three rows; each row has four values, so the caller's
	 * projection must have four columns, or MatrixCursor.addRow throws.
	 */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[]{"Ann", "138 0000 0001", 0, 1});
			cursor.addRow(new Object[]{"Bob", "", 0, 2});
			cursor.addRow(new Object[]{"Cy \"C\"", "139-0000-0002", 0, 3});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void openPage() {
		// Granted up front so the tools' permission checks pass and no request prompt is shown.
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA);
		// Checking OCR alone assumes the five classes are always registered together by the loop
		// below.
		if (!Tiny.getScriptEmbedClasses().contains(OCR.class)) { // as SplashActivity registers them
			for (Class<? extends ScriptEmbedObject> c : Arrays.asList(SnsPlatform.class, ContactsTool.class, OCR.class,
					JSInterface.class, welvevio.SuiShouJie.embeds.Location.class)) {
				Tiny.defineScriptEmbedClass(c);
			}
		}
		page = Robolectric.buildActivity(TinyActivity.class, new Intent().putExtra("url", "file:/tools.tml")).setup().get();
		// Waiting for "ready" makes sure the page's script has run before any test clicks a
		// button.
		Pages.waitForValue(page, "result", "ready");
	}

	private void click(String id) {
		Pages.element(page, id).onClick();
	}

	/**
	 * Matches the whole value, so a result with extra text keeps the wait going.
	 */
	private void expect(String id, String result) {
		click(id);
		Pages.waitForValue(page, "result", result);
	}

	@Test
	public void contactsToolReadsThePhoneBook() {
		// Registered under the contacts authority, so the tool's contact queries reach the fake
		// rows above.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		expect("authority", "ok:1");
		// Traced from the rows: Ann's spaced number becomes 13800000001, Bob is left out for his
		// empty number, and Cy's quotes and hyphens are stripped, giving "Cy C" and 13900000002.
		expect("contacts", "ok:{\"info\":[{\"recordID\":1,\"phoneNumber\":\"13800000001\",\"name\":\"Ann\"},"
				+ "{\"recordID\":2,\"phoneNumber\":\"13900000002\",\"name\":\"Cy C\"}]}");
	}

	/** Each type starts its scanner; its result, a cancel or a failure reaches the page. */
	@Test
	public void ocrResultsReachThePage() {
		ShadowActivity shadow = shadowOf(page);
		click("bankcard");
		// The next intent started for result is the scanner; the answer goes back through
		// receiveResult on this intent.
		Intent scan = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.wintone.bankcard.camera.CameraActivity", scan.getAction());
		shadow.receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("StringR", " 6222 0000 ").putExtra("Success", 2).putExtra("Url", "card.jpg"));
		Pages.waitForValue(page, "result", "ok:6222 0000|local:///card.jpg");

		// A cancelled card or ID scan returns no text.
		for (String id : new String[] {"bankcard", "idfront", "idback"}) {
			click(id);
			scan = shadow.getNextStartedActivityForResult().intent;
			// A cancel with Success 1 yields the error text for each of the three scan types.
			shadow.receiveResult(scan, Activity.RESULT_CANCELED, new Intent().putExtra("Success", 1));
			Pages.waitForValue(page, "result", "error:识别出错");
		}

		click("idfront");
		scan = shadow.getNextStartedActivityForResult().intent;
		assertEquals(2, scan.getIntExtra("nMainID", 0));
		// The semicolon-separated fields fill, in order, name, sex, nation, birth, address and
		// idNum.
		shadow.receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("StringR", "Li;M;Han;1990;Road 1;110").putExtra("Success", 2).putExtra("Url", "id.jpg"));
		Pages.waitForValue(page, "result", "ok:{\"name\":\"Li\",\"sex\":\"M\",\"nation\":\"Han\",\"birth\":\"1990\","
				+ "\"address\":\"Road 1\",\"idNum\":\"110\"}|local:///id.jpg");

		click("idback");
		scan = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.wintone.bankcard.camera.CameraActivityNew", scan.getAction());
		// Success 0 counts as a failure even with RESULT_OK and some text.
		shadow.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("StringR", "Office").putExtra("Success", 0));
		Pages.waitForValue(page, "result", "error:识别出错");

		click("qrcode");
		scan = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.wintone.bankcard.camera.ScanCamera", scan.getAction());
		// Unlike the card and ID scans, a cancelled QR scan gives "error:" with an empty message.
		shadow.receiveResult(scan, Activity.RESULT_CANCELED, new Intent().putExtra("Success", 1));
		Pages.waitForValue(page, "result", "error:");

		expect("badocr", "error:识别出错");
	}

	/** Each platform name reaches the share SDK with the page's link, title and text, and the page hears the outcome; a share with nothing to share fails. */
	@Test
	public void snsPlatformSharesToEachNamedPlatform() {
		// Parallel arrays: the name at index i must report the share media at the same index.
		String[] names = {"qq", "wxsession", "wxtimeline", "sina", "sms"};
		String[] media = {"QQ", "WEIXIN", "WEIXIN_CIRCLE", "SINA", "SMS"};
		for (int i = 0; i < names.length; i++) {
			expect(names[i], "ok:" + media[i]);
		}
		// One log line per share, in click order, so the two lists match only if every platform
		// got the page's link, title and text.
		assertEquals(Stream.of(media)
				.map(m -> m + " https://example.com/ SuiShouJie Try SuiShouJie Try SuiShouJie").collect(Collectors.toList()),
				ShadowLog.getLogsForTag("ShareAction").stream().map(l -> l.msg).collect(Collectors.toList()));

		Tiny tiny = ReflectionHelpers.getField(page, "tiny");
		// A share with only a name and title, run straight in the page's script, must fail with
		// that platform's name.
		tiny.getTinyContext().getCurDocument().getScript()
				.execute("callbacks(new SnsPlatform()).share(JSON.stringify({name: 'sms', title: 'SuiShouJie'}))", "test");
		Pages.waitForValue(page, "result", "error:SMS");
	}

	/** A first call on the page's object answers through that object's own functions. */
	@Test
	public void jsInterfaceCallsAnswerThePage() {
		// Without mounted external storage, the avatar file under ssjhead cannot be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click("savecache");
		// Only the path's end is checked, as its start depends on where Robolectric keeps external
		// storage.
		Waits.until(() -> Pages.element(page, "result").getAttribute("value").endsWith("/ssjhead/avatar.jpg"));

		PackageInfo settings = new PackageInfo();
		settings.packageName = "com.android.settings";
		shadowOf(app.getPackageManager()).installPackage(settings);
		expect("install", "ok:1,3");

		// From here, starting an activity that nothing resolves throws, so the wechat call must
		// answer "error:".
		shadowOf(app).checkActivities(true);
		expect("wechat", "error:");

		expect("saveqr", "ok:");

		click("restart");
		Intent start = shadowOf(page).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());
		// The restart must clear the task above SplashActivity, not just stack a new start on top.
		assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	/** A fix reaches the page, which posts it to MainActivity for a reverse geocode within 200 m; no fix times out. */
	@Test
	public void locationAnswersWithAFixOrATimeout() {
		// The page posts its fix to MainActivity for the reverse geocode, so one must be running.
		Robolectric.buildActivity(MainActivity.class).setup();
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		click("location");
		// A fix simulated before the listener is registered would reach no one.
		Waits.until(() -> !shadowOf(manager).getRequestLocationUpdateListeners().isEmpty());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.5);
		fix.setLongitude(114.25);
		shadowOf(manager).simulateLocation(fix);
		Pages.waitForValue(page, "result", "ok:22.5,114.25");
		Waits.until(() -> ShadowLog.getLogsForTag("GeocodeSearch").stream().anyMatch(l -> l.msg.equals("regeocode 22.5,114.25 r=200.0")));

		// A 200 ms timeout lets the no-fix case fail fast; the finally block restores the static
		// value for later tests.
		long old = LocationTracker.timeoutMillis;
		LocationTracker.timeoutMillis = 200;
		try {
			expect("location", "error:101");
		} finally {
			LocationTracker.timeoutMillis = old;
		}
	}
}
