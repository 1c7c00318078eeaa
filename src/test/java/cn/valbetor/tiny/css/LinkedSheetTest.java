/*
 * Loads real pages from a temporary folder through Tiny and checks how linked sheets are fetched,
 * applied and drawn, and how a screen-specific variant of a sheet is picked. Each test builds its
 * own activity and Tiny, and waits on background loading with Waits.until.
 */
package cn.valbetor.tiny.css;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import cn.valbetor.tiny.R;
import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.Waits;
import cn.valbetor.tiny.net.NetClientConfig;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.Box;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Sheets linked from a page, loaded through StyleSheetLoader/Listener. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinkedSheetTest {

	/**
	 * Holds page.tml, the sheets and red.png; JUnit removes it after each test.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private Tiny tiny;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(activity);
		activity.setContentView(root);
		// Set before the Tiny is built.
		TinyConfig.embedListId = R.raw.embeds;
		tiny = new Tiny(activity, root, new TinyConfig());
	}

	/**
	 * Writes text as UTF-8 into the temporary folder under the given name.
	 */
	private void write(String name, String text) throws Exception {
		Files.write(new File(dir.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** A sheet's background-image is loaded and drawn; a malformed and a missing sheet still answer their links. */
	@Test
	public void backgroundImageIsDrawnAndBadSheetsLeaveThePageShown() throws Exception {
		NetClientConfig.resDensityDpi = DisplayMetrics.DENSITY_XHIGH; // as SplashActivity sets it
		Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		// red.png is an 8x8 solid red image referenced by good.css.
		try (FileOutputStream out = new FileOutputStream(new File(dir.getRoot(), "red.png"))) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		write("good.css", "#bg { background-image: url(red.png) }");
		// bad.css holds one valid rule, #a, followed by a rule with nested braces, an unterminated
		// string and an unterminated comment.
		write("bad.css", "#a { color: #00ff00 } #b { color: #00ff00 { x } } } 'open /* never closed");
		// The onload script sets label s to "loaded"; the test waits for that as its sign that the
		// page finished loading despite the bad and missing sheets.
		write("page.tml", "<page onload=\"getElementById('s').setAttribute('value', 'loaded')\">"
				+ "<link rel='stylesheet' href='good.css'/><link rel='stylesheet' href='bad.css'/>"
				+ "<link rel='stylesheet' href='missing.css'/><vbox id='bg' style='width:40;height:20'/>"
				+ "<label id='a' value='a'/><label id='b' value='b'/><label id='s' value='-'/></page>");
		tiny.load(new File(dir.getRoot(), "page.tml").toURI().toURL());
		Waits.until(() -> tiny.getTinyContext().getCurDocument() != null);
		TmlDocument doc = tiny.getTinyContext().getCurDocument();
		Waits.until(() -> "loaded".equals(doc.getElementById("s").getAttribute("value")));
		TmlElement bg = doc.getElementById("bg");
		Box box = bg.getRenderable();
		// Also waits for layout to give the box its 40 px width before drawing.
		Waits.until(() -> bg.background != null && bg.background.image != null && box.getWidth() == 40);
		Bitmap shot = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		box.draw(new Canvas(shot));
		// (30, 15) lies outside the top-left 8x8 square, so red there shows the background
		// reaching across the box.
		assertEquals(Color.RED, shot.getPixel(30, 15));

		// Only #a from bad.css takes effect; #b's broken rule sets no color.
		assertEquals(0xFF00FF00, doc.getElementById("a").getRenderState().getColor().getRGB());
		assertNull(doc.getElementById("b").getRenderState().getColor());
		// good.css and bad.css are counted; missing.css adds no sheet.
		assertEquals(2, doc.getStyleSheets().size());
	}

	/**
	 * getHackCSS swaps an assets sheet for its variant for this screen (Robolectric's default: 320x470 px, 160 dpi);
	 * getResourceUrl takes the most specific variant in the external Documents/assets directory.
	 */
	@Test
	public void screenVariantOfASheetIsChosen() throws Exception {
		// Files go into the app's external Documents/assets/css directory, where getResourceUrl
		// looks for variants.
		File ext = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "assets/css");
		ext.mkdirs();
		Files.write(new File(ext, "ext_ldpi.css").toPath(), "#l { color: #ff0000 }".getBytes(StandardCharsets.UTF_8));
		// This name carries both ldpi and 320w470h, matching the emulated screen, so it must win
		// over the plain ldpi file: blue, not red.
		Files.write(new File(ext, "ext_ldpi_320w470h.css").toPath(), "#l { color: #0000ff }".getBytes(StandardCharsets.UTF_8));
		// Both hrefs must come out blue, one through getHackCSS and one through the external
		// variants.
		for (String href : new String[] { "css/test_variant.css", "css/ext.css" }) {
			TmlDocument doc = new TmlDocument(tiny.getTinyContext(), new URI("file:/t.tml"));
			doc.parse("<page><link rel='stylesheet' href='" + href + "'/><label id='l' value='x'/></page>");
			doc.start();
			Waits.until(() -> doc.getStyleSheets().size() == 1);
			assertEquals(href, 0xFF0000FF, doc.getElementById("l").getRenderState().getColor().getRGB());
			// Each document is destroyed before the next one is built.
			doc.destory();
		}
	}
}
