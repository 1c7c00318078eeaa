/*
 * Checks the app's own components under Robolectric: the bound service, the callback screen that
 * closes itself, the static page-name map and the login screen's rendered page. The login check
 * walks the view tree and records each laid-out Box as text, so the expected list follows tree
 * order.
 */
package welvevio.SuiShouJie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.Waits;
import cn.valbetor.tiny.tml.dom.impl.ImageElement;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.Box;
import cn.valbetor.tiny.ui.Image;
import cn.valbetor.tiny.ui.Input;
import cn.valbetor.tiny.ui.Label;

import welvevio.SuiShouJie.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppComponentsTest {

	@Test
	public void serviceBindsToItself() {
		ServiceController<MyService> controller = Robolectric.buildService(MyService.class).create();
		// onBind is expected to return a LocalBinder whose getService hands back this same service
		// instance.
		MyService.LocalBinder binder = (MyService.LocalBinder) controller.get().onBind(new Intent());
		assertSame(controller.get(), binder.getService());
	}

	@Test
	public void wechatCallbackScreenStartsAndCloses() {
		// setup runs create through resume, and the screen is expected to have finished itself by
		// then.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
	}

	/** SplashActivity reads the page-name list from the class path once. */
	@Test
	public void pageListMapsPageFilesToNames() {
		// The map is static on SplashActivity, so no activity is built here.
		assertEquals("Wallet", SplashActivity.pageNames.get("wallet.tml"));
		assertEquals("More", SplashActivity.pageNames.get("more.tml"));
	}

	/** The login screen shows common_login.tml's labels, inputs and image, laid out. */
	@Test
	public void loginScreenShowsItsPage() {
		// Set by SplashActivity at the app's start; the login screen passes no config of its own.
		TinyConfig.embedListId = R.raw.embeds;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ViewGroup content = (ViewGroup) login.findViewById(R.id.loginContent);
		List<String> shown = new ArrayList<String>();
		// The page loads and lays out later, so this polls until five sized widgets show. The list
		// is cleared on each pass so partial results don't add up.
		Waits.until(() -> {
			shown.clear();
			widgets(content, shown);
			return shown.size() == 5;
		});
		// Both "Log in" entries are label values, and the image counts only once its bitmap has
		// loaded.
		assertEquals(List.of("image", "Log in", "input", "input", "Log in"), shown);
	}

	private static void widgets(View view, List<String> shown) {
		// Views not yet given a size are skipped, but their children are still visited.
		if (view instanceof Box && view.getWidth() > 0 && view.getHeight() > 0) {
			TmlElement element = ((Box) view).getElement();
			if (view instanceof Label) {
				shown.add(element.getAttribute("value"));
			} else if (view instanceof Input) {
				shown.add("input");
			} else if (view instanceof Image && ((ImageElement) element).getBitmap() != null) {
				shown.add("image");
			}
		}
		// The type check sits in the loop condition, so a leaf view simply ends the recursion.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			widgets(((ViewGroup) view).getChildAt(i), shown);
		}
	}
}
