package welvevio.SuiShouJie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;

import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.Waits;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
