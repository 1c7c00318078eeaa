/*
 * Exercises the app's embeds under Robolectric with native graphics. load builds a bare activity
 * that hosts a Tiny engine, sends every intercepted request URI and every back-listener id into
 * taken, opens a page and waits until the named element has its embed. Tests then feed events
 * through touch and tap, advance the main looper with run, and read results from element
 * attributes, the taken list or a Rec canvas that records draw calls instead of drawing. JUnit 4
 * makes a new instance for each test, so taken starts empty every time, and doc and tiny follow
 * the most recent load.
 */
package welvevio.SuiShouJie.embeds;

import static org.junit.Assert.assertEquals;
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
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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
import cn.valbetor.tiny.net.NetClientConfig;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.embed.Embed;
import welvevio.SuiShouJie.R;

/** The seven embeds on the app's pages, built through EmbedManager; events reach the page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmbedsTest {

	private Tiny tiny;
	/**
	 * Assigned inside the wait condition in load, so it holds the document that satisfied the
	 * wait; tap and the tests look elements up through it.
	 */
	private TmlDocument doc;
	/**
	 * Requests and back ids land here in arrival order; tests compare whole lists and positions,
	 * so any extra request or back call changes the result.
	 */
	private final List<String> taken = new ArrayList<String>();

	/** Loads a page as SplashActivity sets Tiny up; requests and back() ids go to taken. */
	private Embed load(String url, String id) throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(activity);
		activity.setContentView(root);
		TinyConfig.embedListId = R.raw.embeds;
		NetClientConfig.resDensityDpi = DisplayMetrics.DENSITY_XHIGH;
		NetClientConfig.resSuffix = "@2x";
		NetClientConfig.fileCache = true;
		tiny = new Tiny(activity, root, new TinyConfig());
		tiny.setRequestInterceptor((el, req) -> taken.add(req.getURI().toString()));
		tiny.setBackListener(taken::add);
		tiny.load(new URL(url));
		// The condition assigns doc while it checks; it needs both a current document and an embed
		// on the element with the given id.
		Waits.until(() -> (doc = tiny.getTinyContext().getCurDocument()) != null && doc.getElementById(id).embed != null);
		run(100);
		return doc.getElementById(id).embed;
	}

	/** Runs the clock; scrolling views move as their frames would (nothing draws here). */
	private static void run(long ms, View... scrolling) {
		// The clock advances in 50 ms steps and a remainder rounds up: run(120) idles at t = 0, 50
		// and 100, so 150 ms pass.
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			for (View v : scrolling) {
				// With no frames, nothing else calls computeScroll, so this is what moves a
				// ViewPager's scroller-driven page change forward between steps.
				v.computeScroll();
			}
		}
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
		// 20 ms of idle after each event lets work the event posted to the main looper run before
		// the next event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	private String tap(ViewPager pager) {
		// A down and an up at the same point with no move between is a tap, not a drag; run(50)
		// then lets the embed event reach the page.
		touch(pager, MotionEvent.ACTION_DOWN, 100, 50);
		touch(pager, MotionEvent.ACTION_UP, 100, 50);
		run(50);
		// The page's onembedevent handler writes this attribute as the event name, a colon and the
		// joined arguments, e.g. onClick:0.
		return doc.getElementById("e").getAttribute("seen");
	}

	/** Inline: on an asset page the absolute image URLs could only be outside addresses. */
	@Test
	public void carouselPagesByTimerAndSwipeAndReportsTheTappedIndex() throws Exception {
		// A file: URI of the guide image folder, so the absolute image URLs in the data point at
		// local files.
		String img = new File("src/main/assets/img/guide/").toURI().toString();
		File page = File.createTempFile("carousel", ".tml");
		page.deleteOnExit();
		// The page has an embed of an undefined type beside a carousel of three images, the last a
		// file that does not exist.
		Files.write(page.toPath(), Arrays.asList("<page><embed id='x' type='nosuch' style='height: 10'/>"
				+ "<embed id='e' type='carousel' ratioHeight='0.5' style='height: 100'"
				+ " onembedevent=\"this.setAttribute('seen', event + ':' + args.join(','))\">"
				+ "<param name='data' value=\"[{'image':'" + img + "app_guide_1#2E7D32.png'},{'image':'" + img
				+ "app_guide_2#1565C0.png'},{'image':'" + img + "missing.png'}]\"/></embed></page>"));
		Embed e = load(page.toURI().toString(), "e");
		assertNull(doc.getElementById("x").embed);
		// Polls in 200 ms clock steps until the carousel has added its first child view.
		Waits.until(() -> {
			run(200);
			return e.getChildCount() > 0;
		});
		ViewPager pager = (ViewPager) ((ViewGroup) e.getChildAt(0)).getChildAt(0);
		// Three images give five adapter positions, and the pager starts at 1; the taps below show
		// that the reported index is the position minus one (1 to 0, 2 to 1, 3 to 2).
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals("onClick:0", tap(pager));

		// Six seconds of clock, with the pager's scroll advanced each step, move it one page by
		// itself, from 1 to 2.
		run(6000, pager);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("onClick:1", tap(pager));

		// A right-to-left drag from x 300 to 20 in 40 px moves; after the up, a second of
		// scrolling settles one page on, at 3.
		touch(pager, MotionEvent.ACTION_DOWN, 300, 50);
		for (int x = 260; x >= 20; x -= 40) {
			touch(pager, MotionEvent.ACTION_MOVE, x, 50);
		}
		touch(pager, MotionEvent.ACTION_UP, 20, 50);
		run(1000, pager);
		assertEquals(3, pager.getCurrentItem());
		assertEquals("onClick:2", tap(pager));
	}

	/** wallet.tml: a tap opens the page of the notice in view; bad data keeps the titles. */
	@Test
	public void noticeScrollsItsTitlesAndReportsTheTappedIndex() throws Exception {
		Embed e = load("file:///wallet.tml", "notice");
		// Invalid JSON is given first; the rows checked next are what the embed shows after it.
		e.setParam("data", "not json");
		run(100);
		ViewGroup box = (ViewGroup) e.getChildAt(0);
		ViewGroup list = (ViewGroup) box.getChildAt(0);
		assertEquals(3, list.getChildCount());
		assertEquals("Repay on time", ((TextView) ((ViewGroup) list.getChildAt(1)).getChildAt(1)).getText());
		// The first click comes with the first notice in view; six seconds later the list has
		// moved up one row of 40 scaled units, within half a pixel, so the second click comes from
		// the second notice.
		box.performClick();
		run(6000);
		assertEquals(-40 * TinyContext.ratio, list.getTranslationY(), 0.5);
		box.performClick();
		run(50);
		assertEquals(Arrays.asList("file:/notice_all.tml", "file:/wallet_detail.tml"), taken);

		// Fewer notices while the second is in view: the new list shows its first, and a tap reports it.
		e.setParam("data", "[{\"title\":\"Rates change\"}]");
		run(100);
		box = (ViewGroup) e.getChildAt(0);
		list = (ViewGroup) box.getChildAt(0);
		assertEquals("Rates change", ((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getText());
		box.performClick();
		run(50);
		// The third recorded request comes from a tap on the only remaining notice, although index
		// 1 was in view before the data changed.
		assertEquals("file:/notice_all.tml", taken.get(2));
	}

	/** creditcard_apply.tml */
	@Test
	public void sliderReportsTheSteppedValueOfADragWithinItsRange() throws Exception {
		Embed e = load("file:///creditcard_apply.tml", "amount");
		TmlElement text = doc.getElementById("amountText");
		Rec rec = new Rec();
		e.draw(rec);
		assertTrue(rec.texts.contains("10000元"));
		// The track length the drags are measured against: the embed width less 65 scaled units.
		float bar = e.getWidth() - 65 * TinyContext.ratio;
		touch(e, MotionEvent.ACTION_DOWN, 100, 30);
		// A drag of a quarter of the track, starting at x 100, moves the value from 10000 to
		// 22000, as written to amountText.
		touch(e, MotionEvent.ACTION_MOVE, 100 + bar * 0.25f, 30);
		touch(e, MotionEvent.ACTION_UP, 100 + bar * 0.25f, 30);
		assertEquals("Amount: 22000", text.getAttribute("value"));

		touch(e, MotionEvent.ACTION_DOWN, 10, 30);
		// A drag of the whole track from x 10, starting at 22000, would pass the end of the range,
		// so the value stops at 50000.
		touch(e, MotionEvent.ACTION_MOVE, 10 + bar, 30);
		touch(e, MotionEvent.ACTION_UP, 10 + bar, 30);
		assertEquals("Amount: 50000", text.getAttribute("value"));
	}

	/** credit_material.tml: step 2 of 1..3 fills half the bar. */
	@Test
	public void sliderScheduleFillsFromMinValue() throws Exception {
		Embed e = load("file:///credit_material.tml", "schedule");
		run(2000);
		Rec rec = new Rec();
		e.draw(rec);
		float bar = e.getWidth() - 65 * TinyContext.ratio;
		// The first fill path Rec kept is half the track wide, within 1.5 px.
		assertEquals(bar / 2, rec.fills.get(0).width(), 1.5);
		assertTrue(rec.texts.contains("2元"));
	}

	/** creditcard_apply.tml; then scores below the lowest and above the highest label. */
	@Test
	public void creditDiagramDrawsLabelsScoreLevelTimeAndLogo() throws Exception {
		Embed e = load("file:///creditcard_apply.tml", "diagram");
		run(2000);
		Rec rec = new Rec();
		e.draw(rec);
		for (String s : new String[] { "350", "950", "Poor", "Excellent", "680", "SuiShouJie", "信用Very good",
				"评估时间:" + new SimpleDateFormat("yyyy.MM.dd").format(new Date()) }) {
			assertTrue(s + " in " + rec.texts, rec.texts.contains(s));
		}

		// 300 lies below the lowest label, 350; the level text changes, and the score is still
		// drawn as given.
		e.setParam("score", "300");
		run(2000);
		rec = new Rec();
		e.draw(rec);
		assertTrue(rec.texts.toString(), rec.texts.contains("信用一般") && rec.texts.contains("300"));
		// 990 lies above the highest label, 950; it is drawn right after the change, with no clock
		// run between.
		e.setParam("score", "990");
		rec = new Rec();
		e.draw(rec);
		assertTrue(rec.texts.toString(), rec.texts.contains("信用Excellent"));
	}

	/** account_setGesturePwdBack.tml: a short pattern is refused, a long one kept; the embed reports count and sequence; a value, given after or before layout, is drawn. */
	@Test
	public void gesturePasswordReportsADrawnPatternAndPreDrawsItsValue() throws Exception {
		Embed e = load("file:///account_setGesturePwdBack.tml", "gesture");
		// The cells are read once the style sheet's page padding has resized the embed.
		Waits.until(() -> !doc.getStyleSheets().isEmpty());
		run(100);
		Rec rec = new Rec();
		e.draw(rec);
		List<float[]> cells = rec.circles;
		// The nine circles of the first draw are taken as the cell centres, indexed in drawing
		// order.
		assertEquals(9, cells.size());
		// The first pattern returns to cell 0 and reaches only three distinct cells, so it is
		// refused; the same four-cell pattern is then drawn twice, first under the page's own
		// handler and then under the replaced one.
		for (int[] pattern : new int[][] { { 0, 4, 0, 8 }, { 0, 4, 8, 5 }, { 0, 4, 8, 5 } }) {
			for (int i = 0; i < 4; i++) {
				touch(e, i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
						cells.get(pattern[i])[0], cells.get(pattern[i])[1]);
			}
			run(50);
			if (pattern[3] == 8) {
				assertEquals("Connect at least 4 points", doc.getElementById("tip").getAttribute("value"));
				assertTrue(taken.isEmpty());
			} else if (taken.size() == 1) {
				// Kept: the page went back. Now show what the embed reports: count and sequence.
				doc.getElementById("gesture").setAttribute("onembedevent", "getElementById('tip').setAttribute('value', args.join())");
			}
		}
		// Only the kept pattern called back, with an empty id; the third pattern, under the
		// replaced handler, reported instead of going back.
		assertEquals(Arrays.asList(""), taken);
		// Count 4 and sequence 0485: the cell indices in the order they were drawn.
		assertEquals("4,0485", doc.getElementById("tip").getAttribute("value"));

		e.setParam("value", "246");
		// A second embed for the same element gets the value before it is ever measured or laid
		// out, and is then sized to match e.
		Embed early = new GesturePasswordEmbed(e.getContext(), doc.getElementById("gesture"));
		early.setParam("value", "246");
		early.measure(View.MeasureSpec.makeMeasureSpec(e.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(e.getHeight(), View.MeasureSpec.EXACTLY));
		early.layout(0, 0, e.getWidth(), e.getHeight());
		for (Embed g : new Embed[] { e, early }) {
			rec = new Rec();
			g.draw(rec);
			List<Float> dots = new ArrayList<Float>();
			for (float[] c : rec.circles) {
				// Filled circles are the drawn dots; x + y is kept as one number to compare
				// positions.
				if (c[2] == 1) {
					dots.add(c[0] + c[1]);
				}
			}
			// Value 246 gives three dots, the first at cell 2 and the last at cell 6, each within
			// half a pixel.
			assertEquals(3, dots.size());
			assertEquals(cells.get(2)[0] + cells.get(2)[1], dots.get(0), 0.5);
			assertEquals(cells.get(6)[0] + cells.get(6)[1], dots.get(2), 0.5);
		}
	}

	/** notice_all.tml shows an asset html page. */
	@Test
	public void webviewLoadsItsUrl() throws Exception {
		Embed e = load("file:///notice_all.tml", "web");
		WebView web = (WebView) e.getChildAt(0);
		assertEquals("file:///android_asset/notice.html", shadowOf(web).getLastLoadedUrl());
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
			// The radius is dropped; the third value is 1 only for FILL style, so stroke and
			// fill-and-stroke circles give 0.
			circles.add(new float[] { x, y, paint.getStyle() == Paint.Style.FILL ? 1 : 0 });
		}

		@Override
		public void drawPath(Path path, Paint paint) {
			// Only filled paths in this one colour are kept, as their bounds; every other path is
			// dropped.
			if (paint.getStyle() == Paint.Style.FILL && paint.getColor() == 0xFFFF6600) {
				RectF r = new RectF();
				path.computeBounds(r, true);
				fills.add(r);
			}
		}
	}
}
