/*
 * Sends push messages through SwitchActivityManager.goMainActivity and checks which screen each
 * one leads to. The setup starts MainActivity and empties the application's queue of started
 * activities, so later reads see only what a push causes. push() hands the first intent a push
 * starts to the running main screen as a new intent, then returns the next intent, which is the
 * screen the main screen opened in answer. One test covers push types 1 to 4; the other covers a
 * push whose phone number differs from the bound one, before and after unbinding.
 */
package welvevio.SuiShouJie;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import welvevio.SuiShouJie.message.WebViewActivity;
import welvevio.SuiShouJie.message.utils.SwitchActivityManager;
import welvevio.SuiShouJie.message.vo.PushInfo;
import welvevio.SuiShouJie.utils.UmengBindUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Kept as a controller, not an activity, so push() can call newIntent on the same running
	 * instance.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void startMain() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		// The empty loop drains every start queued during setup; without it, push() would read an
		// intent from MainActivity's own start instead of the push's.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
	}

	/** The push reaches the running MainActivity (singleTask) as a new intent. */
	private Intent push(String json) {
		// "News" is the push title; the WebView screen later shows it as its activity title.
		SwitchActivityManager.goMainActivity(app, new PushInfo(json, "News"));
		// Delivering the started intent through newIntent matches a singleTask activity that is
		// reused rather than created again.
		main.newIntent(shadowOf(app).getNextStartedActivity());
		return shadowOf(app).getNextStartedActivity();
	}

	/** Types 1 and 2 open the page (which shows the saved messageId), 3 the link in a WebView, 4 the tab. */
	@Test
	public void eachPushTypeOpensItsScreen() {
		// Types 1 and 2 both open notice_all.tml; the id is 5 for type 1 and 6 for type 2, so the
		// page must show "Message 5", then "Message 6".
		for (int type = 1; type <= 2; type++) {
			Intent page = push("{\"type\":" + type + ",\"content\":\"notice_all.tml\",\"id\":" + (4 + type) + "}");
			assertEquals(TinyActivity.class.getName(), page.getComponent().getClassName());
			assertEquals("file:/notice_all.tml", page.getStringExtra("url"));
			Pages.waitForValue(Robolectric.buildActivity(TinyActivity.class, page).setup().get(), "message", "Message " + (4 + type));
		}
		Intent link = push("{\"type\":3,\"content\":\"https://example.com/\"}");
		assertEquals(WebViewActivity.class.getName(), link.getComponent().getClassName());
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, link).setup().get();
		assertEquals("News", web.getTitle());
		// The WebView is read as the first child of the content view, where the link must have
		// been loaded.
		WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://example.com/", shadowOf(view).getLastLoadedUrl());
		Intent tab = push("{\"type\":4,\"content\":\"mine\"}");
		assertEquals(MainActivity.class.getName(), tab.getComponent().getClassName());
		assertEquals("mine", tab.getStringExtra("tabName"));
	}

	/** A push for another phone than the bound one goes to the wallet tab; once unbound, it opens its page. */
	@Test
	public void pushForAnotherPhoneGoesToWalletTab() {
		// The phone number in this push differs from the one bound on the next line.
		String other = "{\"type\":1,\"content\":\"notice_all.tml\",\"id\":5,\"phoneNum\":\"13900000002\"}";
		UmengBindUtils.bind(app, "13800000001");
		Intent tab = push(other);
		assertEquals(MainActivity.class.getName(), tab.getComponent().getClassName());
		assertEquals("main", tab.getStringExtra("tabName"));
		// With no bound number, the same push opens its page in a TinyActivity instead of the
		// wallet tab.
		UmengBindUtils.unBind(app);
		assertEquals(TinyActivity.class.getName(), push(other).getComponent().getClassName());
	}
}
