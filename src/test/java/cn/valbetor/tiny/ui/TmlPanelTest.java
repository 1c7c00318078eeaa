/*
 * Loads TML pages from a temporary folder into a Tiny and checks the views they become. The checks
 * cover hbox and vbox positions, image sizing and drawing, text events reaching script handlers,
 * links reaching the request interceptor, script order and failed pages. load writes the markup as
 * page.tml and waits for the current document, so relative names such as a.png and next.tml
 * resolve in that folder. Layout and image decoding finish later, so most checks poll with
 * Waits.until.
 */
package cn.valbetor.tiny.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.Waits;
import cn.valbetor.tiny.tml.dom.impl.ImageElement;
import cn.valbetor.tiny.tml.dom.impl.InputElement;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Native graphics mode makes bitmaps really decode and drawing produce real pixels, which the
 * colour checks read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmlPanelTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private FrameLayout root;
	private Tiny tiny;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		root = new FrameLayout(activity);
		activity.setContentView(root);
		// This static must be set before a Tiny is created.
		TinyConfig.embedListId = cn.valbetor.tiny.R.raw.embeds;
		tiny = new Tiny(activity, root, new TinyConfig());
	}

	private TmlDocument load(String page) throws Exception {
		File file = new File(dir.getRoot(), "page.tml");
		Files.write(file.toPath(), page.getBytes(StandardCharsets.UTF_8));
		tiny.load(file.toURI().toURL());
		// Only the document is awaited here, so its views may not be laid out yet.
		Waits.until(() -> tiny.getTinyContext().getCurDocument() != null);
		return tiny.getTinyContext().getCurDocument();
	}

	private Box box(TmlDocument doc, String id) {
		return doc.getElementById(id).getRenderable();
	}

	@Test
	public void pageIsLaidOutByHboxAndVboxAndDrawsItsImage() throws Exception {
		// A 4x2 red PNG: with only width 40 given, the image box keeps the 2:1 ratio and becomes
		// 20 high, which the first wait expects.
		Bitmap red = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(new File(dir.getRoot(), "a.png"))) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		TmlDocument doc = load("<page><hbox id='row'><label id='a' value='Hi' style='width:50'/><label id='b' value='There'/></hbox>"
				+ "<vbox><image id='img' src='a.png' style='width:40'/><textbox id='in' value='x' style='width:100;height:30'/>"
				+ "<image id='fit' src='a.png' scaleType='fitCenter' style='width:40;height:40'/></vbox></page>");
		Box img = box(doc, "img");
		Waits.until(() -> ((ImageElement) doc.getElementById("img")).getBitmap() != null && img.getHeight() == 20);
		Waits.until(() -> ((ImageElement) doc.getElementById("fit")).getBitmap() != null && box(doc, "fit").getHeight() == 40);
		assertTrue(root.getChildAt(0) instanceof TmlPanel);
		assertTrue(box(doc, "a") instanceof Label);
		assertTrue(box(doc, "in") instanceof Input);
		// Label a is 50 wide and starts at 0, so b is expected to start at 50.
		assertEquals(0, box(doc, "a").getLeft());
		assertEquals(50, box(doc, "b").getLeft());
		// img's parent is the vbox, which must start right below the hbox.
		assertEquals(box(doc, "row").getBottom(), ((View) img.getParent()).getTop());
		assertEquals(40, img.getWidth());
		// in follows img directly in the vbox.
		assertEquals(img.getBottom(), box(doc, "in").getTop());
		assertEquals(30, box(doc, "in").getHeight());
		Bitmap shot = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		img.draw(new Canvas(shot));
		// The centre of the 40x20 drawn image must be red.
		assertEquals(Color.RED, shot.getPixel(20, 10));
		// fitCenter scales the 4x2 bitmap by the smaller factor: 40x20, centred in the 40x40 box
		shot = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		box(doc, "fit").draw(new Canvas(shot));
		// (2,20) lies inside the centred band from y=10 to y=30, while (20,5) lies above it and
		// stays transparent.
		assertEquals(Color.RED, shot.getPixel(2, 20));
		assertEquals(0, shot.getPixel(20, 5));

		// Changing a style lays the row out again, moving b to 60.
		doc.getElementById("a").setStyle("width", "60");
		Waits.until(() -> box(doc, "b").getLeft() == 60);
	}

	@Test
	public void typingFocusAndBlurReachTheElement() throws Exception {
		// Every handler writes into label s. focus and blur write fixed words, and textchange
		// writes its first argument.
		String show = "getElementById('s').setAttribute('value', ";
		TmlDocument doc = load("<page><textbox id='in' value='' style='width:100;height:30' onfocus=\"" + show + "'focus')\""
				+ " onblur=\"" + show + "'blur')\" ontextchange=\"" + show + "args[0])\"/><label id='s' value='-'/></page>");
		Input input = (Input) box(doc, "in");
		Waits.until(() -> input.editText != null && input.getWidth() == 100);
		// setText reports the change at once, so value and label are checked without waiting.
		input.editText.setText("ab");
		assertEquals("ab", ((InputElement) doc.getElementById("in")).getValue());
		assertEquals("ab", doc.getElementById("s").getAttribute("value"));
		input.editText.requestFocus();
		assertEquals("focus", doc.getElementById("s").getAttribute("value"));
		// Focus and blur are separated by just over half a second before the blur is checked.
		Thread.sleep(510);
		input.editText.clearFocus();
		assertEquals("blur", doc.getElementById("s").getAttribute("value"));
	}

	@Test
	public void linkReachesTheInterceptorWithTheResolvedUrl() throws Exception {
		String[] url = new String[1];
		// Records the URL of the request that the link makes.
		tiny.setRequestInterceptor((element, request) -> {
			url[0] = request.getURI().toString();
			return true;
		});
		TmlDocument doc = load("<page><label id='go' value='Go' href='next.tml'/></page>");
		// Clicking the label follows its href, which resolves against page.tml's folder.
		box(doc, "go").performClick();
		Waits.until(() -> url[0] != null);
		assertEquals(new File(dir.getRoot(), "next.tml").toURI().toString(), url[0]);
	}

	/** ScriptLoader's sources and inline scripts run in document order; a missing source is skipped. */
	@Test
	public void scriptsRunInDocumentOrder() throws Exception {
		Files.write(new File(dir.getRoot(), "a.js").toPath(), "var s = 'a';".getBytes(StandardCharsets.UTF_8));
		// a.js sets s to 'a', the inline scripts append b and c, and missing.js between them is
		// skipped, so onload sees "abc".
		TmlDocument doc = load("<page onload=\"getElementById('s').setAttribute('value', s)\"><script src='a.js'/>"
				+ "<script>s += 'b';</script><script src='missing.js'/><script>s += 'c';</script><label id='s' value='-'/></page>");
		Waits.until(() -> "abc".equals(doc.getElementById("s").getAttribute("value")));
	}

	@Test
	public void aFailedPageShowsTheErrorText() throws Exception {
		// A static setting that stays set for later tests.
		TinyConfig.requestErrorMsg = "network error";
		// A page file that doesn't exist must show the configured message as a toast.
		tiny.load(new File(dir.getRoot(), "missing.tml").toURI().toURL());
		Waits.until(() -> "network error".equals(ShadowToast.getTextOfLatestToast()));

		// Resetting stops the second wait from being met by the first toast.
		ShadowToast.reset();
		File bad = new File(dir.getRoot(), "bad.tml");
		// The unclosed vbox makes the page fail, so the same message appears and no document
		// becomes current.
		Files.write(bad.toPath(), "<page><vbox></page>".getBytes(StandardCharsets.UTF_8));
		tiny.load(bad.toURI().toURL());
		Waits.until(() -> "network error".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, tiny.getTinyContext().getCurDocument());
	}
}
