package welvevio.SuiShouJie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.valbetor.tiny.ui.Box;

/**
 * The app's start, run by hand (see README; it is no part of the test suite): launches SplashActivity
 * under Robolectric with the real manifest, resources and assets, follows each activity the app
 * starts by itself (on the guide it taps the last page's button, as a person would), and for each
 * screen prints its visible texts and saves a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		for (int screen = 1; activity != null && screen <= 5; screen++) {
			Intent next = null;
			long end = System.currentTimeMillis() + 8000;
			while (next == null && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(activity).getNextStartedActivity();
				Thread.sleep(20);
			}
			show(screen, activity);
			if (next == null && activity instanceof ViewFlipperActivity) {
				// The guide waits for a person: go to its last page and tap the button there.
				ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.myViewFlipper);
				flipper.setDisplayedChild(flipper.getChildCount() - 1);
				ViewGroup last = (ViewGroup) flipper.getCurrentView();
				last.getChildAt(last.getChildCount() - 1).performClick();
				next = shadowOf(activity).getNextStartedActivity();
			}
			activity = next == null ? null : Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
	}

	private static void show(int screen, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView().getRootView();
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		String name = screen + "-" + activity.getClass().getSimpleName();
		System.out.println("screen " + name + ": " + texts);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof Box && ((Box) view).getElement().getAttribute("value") != null) {
			texts.add(((Box) view).getElement().getAttribute("value"));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
