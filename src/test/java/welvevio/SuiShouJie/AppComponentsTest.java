package welvevio.SuiShouJie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import cn.valbetor.tiny.Waits;
import cn.valbetor.tiny.ui.Box;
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
		MyService.LocalBinder binder = (MyService.LocalBinder) controller.get().onBind(new Intent());
		assertSame(controller.get(), binder.getService());
	}

	@Test
	public void wechatCallbackScreenStartsAndCloses() {
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
	}

	/** SplashActivity reads the page-name list from the class path once. */
	@Test
	public void pageListMapsPageFilesToNames() {
		assertEquals("Wallet", SplashActivity.hash.get("wallet.tml"));
		assertEquals("More", SplashActivity.hash.get("more.tml"));
	}

	/** The login screen shows common_login.tml's labels, laid out. */
	@Test
	public void loginScreenShowsItsPage() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ViewGroup content = (ViewGroup) login.findViewById(R.id.loginContent);
		List<String> values = new ArrayList<String>();
		Waits.until(() -> {
			values.clear();
			labels(content, values);
			return values.size() == 2;
		});
		assertEquals(List.of("Log in", "Log in"), values);
	}

	private static void labels(View view, List<String> values) {
		if (view instanceof Label && view.getWidth() > 0 && view.getHeight() > 0) {
			values.add(((Box) view).getElement().getAttribute("value"));
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			labels(((ViewGroup) view).getChildAt(i), values);
		}
	}
}
