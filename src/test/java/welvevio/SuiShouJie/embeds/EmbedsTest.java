package welvevio.SuiShouJie.embeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.Waits;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.TmlPanel;
import cn.valbetor.tiny.ui.embed.Embed;
import welvevio.SuiShouJie.R;

/** The seven embeds, each built from page markup through EmbedManager; events reach the page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmbedsTest {

	private static final String SEEN = " onembedevent=\"this.setAttribute('seen', event + ':' + args.join(','))\"";

	private TmlDocument doc;

	private Embed page(String body) throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(activity);
		activity.setContentView(root);
		TinyConfig.embedListId = R.raw.embeds;
		Tiny tiny = new Tiny(activity, root, new TinyConfig());
		doc = new TmlDocument(tiny.getTinyContext(), new URI("file:///embeds.tml"));
		doc.parse("<page>" + body + "</page>");
		root.addView(new TmlPanel(tiny.getTinyContext(), doc));
		doc.start();
		run(100);
		return doc.getElementById("e").embed;
	}

	/** Runs the clock; scrolling views move as their frames would (nothing draws here). */
	private static void run(long ms, View... scrolling) {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			for (View v : scrolling) {
				v.computeScroll();
			}
		}
	}

	private String seen() {
		run(50);
		return doc.getElementById("e").getAttribute("seen");
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	private static String image(String name) {
		return new File("src/main/assets/img/guide/" + name).toURI().toString();
	}

	@Test
	public void carouselPagesByTimerAndSwipeAndReportsTheTappedIndex() throws Exception {
		final Embed e = page("<embed id='e' type='carousel' ratioHeight='0.5' style='height: 100'" + SEEN + ">"
				+ "<param name='data' value='[{\"image\":\"" + image("app_guide_1#2E7D32.png") + "\"},{\"image\":\""
				+ image("app_guide_2#1565C0.png") + "\"},{\"image\":\"" + image("missing.png") + "\"}]'/></embed>");
		Waits.until(() -> {
			run(200);
			return e.getChildCount() > 0;
		});
		ViewPager pager = (ViewPager) ((ViewGroup) e.getChildAt(0)).getChildAt(0);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		touch(pager, MotionEvent.ACTION_DOWN, 100, 50);
		touch(pager, MotionEvent.ACTION_UP, 101, 50);
		assertEquals("onClick:0", seen());

		run(5000 + 1000, pager);
		assertEquals(2, pager.getCurrentItem());
		touch(pager, MotionEvent.ACTION_DOWN, 100, 50);
		touch(pager, MotionEvent.ACTION_UP, 100, 50);
		assertEquals("onClick:1", seen());

		touch(pager, MotionEvent.ACTION_DOWN, 300, 50);
		for (int x = 260; x >= 20; x -= 40) {
			touch(pager, MotionEvent.ACTION_MOVE, x, 50);
		}
		touch(pager, MotionEvent.ACTION_UP, 20, 50);
		run(1000, pager);
		assertEquals(3, pager.getCurrentItem());
		touch(pager, MotionEvent.ACTION_DOWN, 100, 50);
		touch(pager, MotionEvent.ACTION_UP, 100, 50);
		assertEquals("onClick:2", seen());
	}

	@Test
	public void noticeScrollsItsTitlesAndReportsTheTappedIndex() throws Exception {
		Embed e = page("<embed id='e' type='notice'" + SEEN + ">"
				+ "<param name='data' value='[{\"title\":\"First\"},{\"title\":\"Second\"}]'/>"
				+ "<param name='data' value='not json'/></embed>");
		ViewGroup box = (ViewGroup) e.getChildAt(0);
		ViewGroup list = (ViewGroup) box.getChildAt(0);
		assertEquals(3, list.getChildCount());
		assertEquals("Second", ((TextView) ((ViewGroup) list.getChildAt(1)).getChildAt(1)).getText());
		box.performClick();
		assertEquals("onClick:0", seen());

		run(5000 + 1000);
		assertEquals(-40 * TinyContext.ratio, list.getTranslationY(), 0.5);
		box.performClick();
		assertEquals("onClick:1", seen());
	}

	@Test
	public void sliderReportsTheSteppedValueOfADragWithinItsRange() throws Exception {
		Embed e = page("<embed id='e' type='slider' style='height: 60'" + SEEN + ">"
				+ "<param name='minValue' value='100'/><param name='maxValue' value='1100'/>"
				+ "<param name='step' value='100'/><param name='unit' value='元'/>"
				+ "<param name='value' value='500'/></embed>");
		assertEquals("slider:500", seen());
		Rec rec = new Rec();
		e.draw(rec);
		assertTrue(rec.texts.contains("500元"));
		float bar = e.getWidth() - 65 * TinyContext.ratio;
		touch(e, MotionEvent.ACTION_DOWN, 100, 30);
		touch(e, MotionEvent.ACTION_MOVE, 100 + bar * 0.25f, 30);
		touch(e, MotionEvent.ACTION_UP, 100 + bar * 0.25f, 30);
		assertEquals("slider:700", seen());

		touch(e, MotionEvent.ACTION_DOWN, 10, 30);
		touch(e, MotionEvent.ACTION_MOVE, 10 + bar, 30);
		touch(e, MotionEvent.ACTION_UP, 10 + bar, 30);
		assertEquals("slider:1100", seen());
	}

	@Test
	public void sliderScheduleFillsFromMinValue() throws Exception {
		Embed e = page("<embed id='e' type='sliderschedule' style='height: 60'>"
				+ "<param name='minValue' value='100'/><param name='maxValue' value='300'/>"
				+ "<param name='value' value='200'/></embed>");
		run(2000);
		Rec rec = new Rec();
		e.draw(rec);
		float bar = e.getWidth() - 65 * TinyContext.ratio;
		assertEquals(bar / 2, rec.fills.get(0).width(), 1.5);
		assertTrue(rec.texts.contains("200元"));
	}

	@Test
	public void creditDiagramDrawsLabelsScoreLevelTimeAndLogo() throws Exception {
		Embed e = page("<embed id='e' type='creditdiagram' style='height: 300'>"
				+ "<param name='valueLabels' value='350,550,600,650,700,950'/>"
				+ "<param name='levelLabels' value='Poor,Fair,Good,Great,Top'/>"
				+ "<param name='minValue' value='350'/><param name='maxValue' value='950'/>"
				+ "<param name='score' value='620'/><param name='logo' value='Sesame'/></embed>");
		run(2000);
		Rec rec = new Rec();
		e.draw(rec);
		for (String s : new String[] { "350", "950", "Poor", "Top", "620", "Sesame", "信用Good",
				"评估时间:" + new SimpleDateFormat("yyyy.MM.dd").format(new Date()) }) {
			assertTrue(s + " in " + rec.texts, rec.texts.contains(s));
		}

		e.setParam("score", "300");
		run(2000);
		rec = new Rec();
		e.draw(rec);
		assertTrue(rec.texts.toString(), rec.texts.contains("信用一般") && rec.texts.contains("300"));
		e.setParam("score", "990");
		rec = new Rec();
		e.draw(rec);
		assertTrue(rec.texts.toString(), rec.texts.contains("信用Top"));
	}

	@Test
	public void gesturePasswordReportsADrawnPatternAndPreDrawsItsValue() throws Exception {
		Embed e = page("<embed id='e' type='gesturepassword' style='height: 300'" + SEEN + "/>"
				+ "<embed id='v' type='gesturepassword' style='height: 300'><param name='value' value='246'/></embed>");
		Rec rec = new Rec();
		e.draw(rec);
		List<float[]> cells = rec.circles;
		assertEquals(9, cells.size());
		touch(e, MotionEvent.ACTION_DOWN, cells.get(0)[0], cells.get(0)[1]);
		touch(e, MotionEvent.ACTION_MOVE, cells.get(4)[0], cells.get(4)[1]);
		touch(e, MotionEvent.ACTION_MOVE, cells.get(0)[0], cells.get(0)[1]);
		touch(e, MotionEvent.ACTION_UP, cells.get(8)[0], cells.get(8)[1]);
		assertEquals("touchesEnd:3,048", seen());

		rec = new Rec();
		doc.getElementById("v").embed.draw(rec);
		List<Float> dots = new ArrayList<Float>();
		for (float[] c : rec.circles) {
			if (c[2] == 1) {
				dots.add(c[0] + c[1]);
			}
		}
		assertEquals(3, dots.size());
		assertEquals(cells.get(2)[0] + cells.get(2)[1], dots.get(0), 0.5);
		assertEquals(cells.get(6)[0] + cells.get(6)[1], dots.get(2), 0.5);
	}

	@Test
	public void webviewLoadsItsUrlAndAnUnknownTypeBuildsNothing() throws Exception {
		Embed e = page("<embed id='x' type='nosuch' style='height: 10'/>"
				+ "<embed id='e' type='webview' style='height: 100'><param name='url'>file:///android_asset/a.html</param></embed>");
		assertNull(doc.getElementById("x").embed);
		WebView web = (WebView) e.getChildAt(0);
		assertNotNull(web);
		assertEquals("file:///android_asset/a.html", shadowOf(web).getLastLoadedUrl());
	}

	/** Keeps what an embed draws: texts, circles (x, y, filled) and the slider fill. */
	private static class Rec extends Canvas {
		final List<String> texts = new ArrayList<String>();
		final List<float[]> circles = new ArrayList<float[]>();
		final List<RectF> fills = new ArrayList<RectF>();

		Rec() {
			super(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
		}

		@Override
		public void drawTextOnPath(String text, Path path, float h, float v, Paint paint) {
			texts.add(text);
		}

		@Override
		public void drawCircle(float x, float y, float r, Paint paint) {
			circles.add(new float[] { x, y, paint.getStyle() == Paint.Style.FILL ? 1 : 0 });
		}

		@Override
		public void drawPath(Path path, Paint paint) {
			if (paint.getStyle() == Paint.Style.FILL && paint.getColor() == 0xFFFF6600) {
				RectF r = new RectF();
				path.computeBounds(r, true);
				fills.add(r);
			}
		}
	}
}
