package welvevio.SuiShouJie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	private static ShareActivity share(String platform, String content) {
		Intent intent = new Intent().putExtra("platformName", platform).putExtra("shareTitle", "SuiShouJie")
				.putExtra("shareContent", content).putExtra("shareUrl", "https://example.com/");
		return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
	}

	/** Each platform finishes with 2 when its content was shared, 1 when the share failed. */
	@Test
	public void eachPlatformReportsItsShareResult() {
		for (String platform : new String[]{"wxsession", "wxtimeline", "qq", "sina"}) {
			ShareActivity done = share(platform, "Try SuiShouJie");
			assertTrue(platform, done.isFinishing());
			assertEquals(platform, 2, shadowOf(done).getResultCode());
		}
		// The timeline content has no title, so without text there is nothing to share.
		assertEquals(1, shadowOf(share("wxtimeline", null)).getResultCode());
	}
}
