package welvevio.SuiShouJie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.Waits;
import cn.valbetor.tiny.message.MessageManager;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.Box;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity main;

	private TmlDocument shown() {
		Fragment fragment = main.getFragmentManager().findFragmentById(R.id.content);
		Tiny tiny = fragment instanceof TinyFragment ? ((TinyFragment) fragment).getTiny() : null;
		return tiny == null ? null : tiny.getTinyContext().getCurDocument();
	}

	private TmlElement onTab(String id) {
		TmlElement[] found = new TmlElement[1];
		Waits.until(() -> shown() != null && (found[0] = shown().getElementById(id)) != null);
		return found[0];
	}

	private static TinyActivity open(Intent intent) {
		return Robolectric.buildActivity(TinyActivity.class, intent).setup().get();
	}

	private int green() {
		return main.getResources().getColor(R.color.green);
	}

	/** Logged out, the credit tab shows the register page; its login swaps in the credit page, which the tab then refreshes; logging out opens the login screen. */
	@Test
	public void loginSwapsTheTabsAndLogoutOpensLogin() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.tv_creditcard.performClick();
		assertEquals(main.getResources().getColor(R.color.green), main.tv_creditcard.getCurrentTextColor());
		onTab("login").onClick();
		Waits.until(() -> main.login_flag == 1);

		main.btn_creditcard.performClick();
		TmlElement credit = onTab("credit");
		Waits.until(() -> {
			main.btn_wallet.performClick();
			main.btn_creditcard.performClick();
			return "Credit refreshed".equals(credit.getAttribute("value"));
		});

		main.btn_more.performClick();
		onTab("logout").onClick();
		Intent login = AppStartTest.nextStarted(main);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(main.isFinishing());
		Waits.until(() -> main.login_flag == 0);
	}

	/** Logging in on the login screen starts the app again from its launcher, into a main screen whose Credit and Account tabs are logged in. */
	@Test
	public void loginScreenRestartsIntoALoggedInMainScreen() {
		SplashActivity.app_version = null; // a fresh process
		AppStartTest.nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.btn_more.performClick();
		onTab("logout").onClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, AppStartTest.nextStarted(main)).setup().get();
		TmlElement[] button = new TmlElement[1];
		Waits.until(() -> (button[0] = shownIn(login.findViewById(R.id.loginContent), "login")) != null);
		button[0].onClick();
		Intent restart = AppStartTest.nextStarted(login);
		assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
		Intent toMain = AppStartTest.nextStarted(Robolectric.buildActivity(SplashActivity.class, restart).setup().get());
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

		main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		Waits.until(() -> {
			main.btn_creditcard.performClick();
			return shown() != null && shown().getElementById("credit") != null;
		});
		main.btn_account.performClick();
		onTab("account");
	}

	/** The element of that id on the page shown under a view. */
	private static TmlElement shownIn(View view, String id) {
		if (view instanceof Box && id.equals(((Box) view).getElement().getAttribute("id"))) {
			return ((Box) view).getElement();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TmlElement found = shownIn(((ViewGroup) view).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** From a tab: a page opens in a TinyActivity, aB_login reopens the tab's page, wallet.tml and aB_wallet_login show the wallet tab, the latter closing all sub-pages. */
	@Test
	public void tabLinksRouteByTarget() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		onTab("detail").onClick();
		Intent toDetail = AppStartTest.nextStarted(main);
		assertEquals(TinyActivity.class.getName(), toDetail.getComponent().getClassName());
		assertEquals("file:/wallet_detail.tml", toDetail.getStringExtra("url"));
		TinyActivity detail = open(toDetail);

		main.btn_more.performClick();
		onTab("relogin").onClick();
		assertEquals("file:/more.tml", AppStartTest.nextStarted(main).getStringExtra("url"));
		onTab("home").onClick();
		onTab("purse");
		main.btn_more.performClick();
		onTab("walletLogin").onClick();
		Waits.until(() -> detail.isFinishing() && shown().getElementById("purse") != null);
		assertEquals(green(), main.tv_wallet.getCurrentTextColor());
	}

	/** From a sub-page: back to a page name unwinds to it, back("") closes, aB_more closes all, aB_wallet_login also shows the wallet tab, app_guidance opens the guide; leaving credit_material returns to MainActivity. */
	@Test
	public void subPagesUnwindCloseAndRoute() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		onTab("detail").onClick();
		Intent toDetail = AppStartTest.nextStarted(main);
		TinyActivity detail = open(toDetail);
		Pages.element(detail, "record").onClick();
		TinyActivity record = open(AppStartTest.nextStarted(detail));
		Pages.element(record, "back").onClick();
		Waits.until(record::isFinishing);
		assertFalse(detail.isFinishing());

		Pages.element(detail, "guide").onClick();
		assertEquals(ViewFlipperActivity.class.getName(), AppStartTest.nextStarted(detail).getComponent().getClassName());
		Pages.element(detail, "abMore").onClick();
		Waits.until(detail::isFinishing);
		assertNull(shadowOf(detail).getNextStartedActivity());

		main.btn_more.performClick();
		TinyActivity again = open(toDetail);
		Pages.element(again, "walletLogin").onClick();
		Waits.until(() -> again.isFinishing() && main.tv_wallet.getCurrentTextColor() == green());
		TinyActivity last = open(toDetail);
		Pages.element(last, "back").onClick();
		Waits.until(last::isFinishing);

		TinyActivity material = open(new Intent().putExtra("url", "file:/credit_material.tml"));
		Pages.element(material, "back").onClick();
		assertEquals(MainActivity.class.getName(), AppStartTest.nextStarted(material).getComponent().getClassName());
	}

	/** A page screen leaves the message manager when it is destroyed. */
	@Test
	public void destroyedPageScreenLeavesTheMessageManager() {
		ActivityController<TinyActivity> page = Robolectric.buildActivity(TinyActivity.class,
				new Intent().putExtra("url", "file:/wallet_detail.tml")).setup();
		List<?> receivers = ReflectionHelpers.getField(MessageManager.getInstance(), "receivers");
		assertTrue(receivers.contains(page.get()));
		page.pause().stop().destroy();
		assertFalse(receivers.contains(page.get()));
	}

	/** A login redirect keeps the pages counted in the list of the tab they were opened from, not in another tab's. */
	@Test
	public void keptPageCountComesFromTheCurrentTabsList() {
		TinyActivity.clearAllAtys();
		MainActivity.first_page = "wallet.tml";
		open(new Intent().putExtra("url", "file:/wallet_detail.tml"));
		MainActivity.first_page = "more.tml";
		open(new Intent().putExtra("url", "file:/tools.tml"));
		TinyActivity top = open(new Intent().putExtra("url", "file:/wallet_detail.tml"));
		top.setBackPageCount();
		assertEquals(2, MainActivity.back_pageCount);
		TinyActivity.clearAllAtys();
	}

	/** A page's link to the gesture page holds Back there until the gesture is drawn. */
	@Test
	public void gesturePageOpenedFromAPageHoldsBack() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TinyActivity security = open(new Intent().putExtra("url", "file:/security.tml"));
		Pages.element(security, "gestureLock").onClick();
		TinyActivity gesture = open(AppStartTest.nextStarted(security));
		gesture.onBackPressed();
		assertFalse(gesture.isFinishing());
		Pages.element(gesture, "gesture").onEmbedEvent("touchesEnd", new Object[]{4, "0124"});
		Waits.until(() -> gesture.isFinishing() && MainActivity.gestureBackFlag == 1);
	}

	/** The wallet tab is in place once the main screen is created, and an activity result still reaches it after a page's back. */
	@Test
	public void walletTabShownAtCreateGetsResultsAfterBack() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		main = controller.get();
		Fragment wallet = main.getFragmentManager().findFragmentById(R.id.content);
		assertTrue(wallet instanceof TinyFragment);
		controller.start().postCreate(null).resume().visible();
		onTab("purse");
		main.onBack("");
		int[] result = new int[1];
		Tiny tiny = ((TinyFragment) wallet).getTiny();
		tiny.setResultListener((requestCode, resultCode, data) -> result[0] = requestCode);
		tiny.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 7);
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		assertEquals(7, result[0]);
	}

	private static Intent switchTab(String name) {
		return new Intent().putExtra("switchTab", true).putExtra("tabName", name);
	}

	/** Logged in, a switch-tab intent to the account tab refreshes it. */
	@Test
	public void switchTabIntentRefreshesTheAccountTab() {
		ActivityController<MainActivity> controller = loggedInMain();
		Waits.until(() -> {
			controller.newIntent(switchTab("main"));
			controller.newIntent(switchTab("nearby"));
			TmlElement account = shown() == null ? null : shown().getElementById("account");
			return account != null && "Account refreshed".equals(account.getAttribute("value"));
		});
	}

	/** Starts the main screen and logs in from the Credit tab. */
	private ActivityController<MainActivity> loggedInMain() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		main.tv_creditcard.performClick();
		onTab("login").onClick();
		Waits.until(() -> main.login_flag == 1);
		return controller;
	}

	/** Sends the app to the background and back; returns the activity it started. */
	private Intent background(ActivityController<MainActivity> controller) {
		controller.pause().stop().restart().resume();
		return shadowOf(main).getNextStartedActivity();
	}

	private void waitCamera(int flag) {
		Waits.until(() -> ReflectionHelpers.<Integer>getField(main, "camera_flag") == flag);
	}

	/** With the lock kept on, the gesture page opens after the background and holds Back until it posts setGestureBackFlag "1"; the camera flags skip it once or always. */
	@Test
	public void gestureLockAfterBackground() {
		ActivityController<MainActivity> controller = loggedInMain();
		main.btn_account.performClick();
		onTab("gestureOn").onClick();
		Waits.until(() -> main.getSharedPreferences("gesture", Context.MODE_PRIVATE).getInt("gesture_flag", 0) == 1);

		onTab("camera").onClick();
		waitCamera(1);
		assertNull(background(controller));
		Intent lock = background(controller);
		assertEquals("file:///account_setGesturePwdBack.tml", lock.getStringExtra("url"));
		TinyActivity gesture = open(lock);
		gesture.onBackPressed();
		assertFalse(gesture.isFinishing());
		Pages.element(gesture, "gesture").onEmbedEvent("touchesEnd", new Object[]{4, "0124"});
		Waits.until(() -> gesture.isFinishing() && MainActivity.gestureBackFlag == 1);

		onTab("cameraAlways").onClick();
		waitCamera(2);
		assertNull(background(controller));
		assertNull(background(controller));
	}

	/** The first Back warns, a second within 2 s moves the task back, after 2 s Back warns again. */
	@Test
	public void doubleBackMovesTaskBack() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(shadowOf(main).isTaskMovedToBack());
		main.onBackPressed();
		assertTrue(shadowOf(main).isTaskMovedToBack());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		ShadowToast.reset();
		main.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}
}
