/*
 * Checks the app's start path. The splash screen leads to the guide on the first start and
 * straight to MainActivity afterwards. The guide's ViewFlipper pages also answer flings and end in
 * MainActivity. nextStarted polls the shadow activity because the next screen may be started only
 * after setup returns.
 */
package welvevio.SuiShouJie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import cn.valbetor.tiny.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	static Intent nextStarted(Activity activity) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the one found on the successful
		// poll is kept through the array.
		Waits.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Splash → first page → guide on the first start; the guide's last page opens MainActivity; later cold starts go straight to MainActivity. */
	@Test
	public void guideOnFirstStartOnlyThenMain() {
		// app_version is static, so it is cleared to make SplashActivity behave as in a new
		// process.
		SplashActivity.app_version = null; // a fresh process
		Intent guide = nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
		assertEquals(ViewFlipperActivity.class.getName(), guide.getComponent().getClassName());

		ViewFlipperActivity flipper = Robolectric.buildActivity(ViewFlipperActivity.class, guide).setup().get();
		ViewFlipper pages = (ViewFlipper) flipper.findViewById(R.id.myViewFlipper);
		// There are three guide pages, and the click below is on the second child of the last one.
		assertEquals(3, pages.getChildCount());
		((ViewGroup) pages.getChildAt(2)).getChildAt(1).performClick();
		Intent main = shadowOf(flipper).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// MainActivity is set up as in the real flow before the second cold start.
		Robolectric.buildActivity(MainActivity.class, main).setup();

		SplashActivity.app_version = null; // the next cold start
		Intent next = nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	/** A quick horizontal swipe from fromX to toX across the flipper. */
	private static void fling(ViewFlipper pages, float fromX, float toX) {
		// Sends five events 10 ms apart: down at fromX, three moves, then up at toX. For 400 to
		// 100 the x values are 400, 325, 250, 175 and 100, all at y 100.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 4; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pages.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, fromX + (toX - fromX) * i / 4, 100, 0));
		}
	}

	/** Flings page forward and back, stopping at the ends; with no guide image the guide goes straight on. */
	@Test
	public void guideFlingsAndWithoutImagesGoesStraightOn() {
		ViewFlipperActivity flipper = Robolectric.buildActivity(ViewFlipperActivity.class).setup().get();
		ViewFlipper pages = (ViewFlipper) flipper.findViewById(R.id.myViewFlipper);
		// Three right-to-left flings go 0, 1, 2 and then stay at 2. Three left-to-right ones go
		// back to 1, 0 and stay at 0, so flinging doesn't wrap.
		int[] expected = {1, 2, 2, 1, 0, 0};
		for (int i = 0; i < expected.length; i++) {
			if (i < 3) {
				fling(pages, 400, 100);
			} else {
				fling(pages, 100, 400);
			}
			assertEquals(expected[i], pages.getDisplayedChild());
		}

		ActivityController<ViewFlipperActivity> none = Robolectric.buildActivity(ViewFlipperActivity.class);
		// guideKeyword is set before setup so that the screen finds no guide images.
		none.get().guideKeyword = "no_such_guide_";
		none.setup();
		// With no pages, the guide starts MainActivity and finishes at once.
		assertEquals(MainActivity.class.getName(), shadowOf(none.get()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(none.get().isFinishing());
	}
}
