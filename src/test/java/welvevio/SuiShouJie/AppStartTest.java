package welvevio.SuiShouJie;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import cn.valbetor.tiny.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	static Intent nextStarted(Activity activity) {
		Intent[] next = new Intent[1];
		Waits.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Splash → first page → guide on the first start; the guide's last page opens MainActivity; later cold starts go straight to MainActivity. */
	@Test
	public void guideOnFirstStartOnlyThenMain() {
		SplashActivity.app_version = null; // a fresh process
		Intent guide = nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
		assertEquals(ViewFlipperActivity.class.getName(), guide.getComponent().getClassName());

		ViewFlipperActivity flipper = Robolectric.buildActivity(ViewFlipperActivity.class, guide).setup().get();
		ViewFlipper pages = (ViewFlipper) flipper.findViewById(R.id.myViewFlipper);
		assertEquals(3, pages.getChildCount());
		((ViewGroup) pages.getChildAt(2)).getChildAt(1).performClick();
		Intent main = shadowOf(flipper).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		Robolectric.buildActivity(MainActivity.class, main).setup();

		SplashActivity.app_version = null; // the next cold start
		Intent next = nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}
