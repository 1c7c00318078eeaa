/*
 * Checks that frames unpacked from a zip background animation are scaled by the ratio of screen
 * density to resource density.
 */
package cn.valbetor.tiny;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import cn.valbetor.tiny.css.render.AmBackground;
import cn.valbetor.tiny.net.NetClientConfig;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AmBackgroundImageListenerTest {

	@Test
	public void framesAreScaledToTheScreenDensity() throws Exception {
		// Builds in memory a zip holding one 20x10 PNG frame under the entry name 1.png.
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(zip);
		zos.putNextEntry(new ZipEntry("1.png"));
		Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, zos);
		zos.closeEntry();
		zos.close();
		TmlDocument doc = new TmlDocument(null, new URI("file:/p.tml"));
		doc.parse("<page/>");
		TmlElement element = (TmlElement) doc.getDocumentElement();
		// The listener puts the decoded frames into this AmBackground's frames list, which the
		// assertions read.
		element.amBackground = new AmBackground();
		// A 480 dpi screen over resources at 320 dpi (XHIGH) gives a factor of 1.5, so the 20x10
		// frame must become 30x15.
		NetClientConfig.densityDpi = 480;
		NetClientConfig.resDensityDpi = DisplayMetrics.DENSITY_XHIGH;
		try {
			new AmBackgroundImageListener(new AmBackgroundImageLoader(null, element, null))
					.onData(zip.toByteArray(), "application/zip");
		} finally {
			// The static densities are reset in finally, so later tests see zero whether or not
			// onData throws.
			NetClientConfig.densityDpi = 0;
			NetClientConfig.resDensityDpi = 0;
		}
		assertEquals(30, element.amBackground.frames.get(0).getWidth());
		assertEquals(15, element.amBackground.frames.get(0).getHeight());
	}
}
