package welvevio.SuiShouJie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import welvevio.SuiShouJie.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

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
}
