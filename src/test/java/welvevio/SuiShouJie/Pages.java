package welvevio.SuiShouJie;

import android.app.Activity;

import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.Waits;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;

import org.robolectric.util.ReflectionHelpers;

/** Reaches the elements of the page a TinyActivity shows. */
final class Pages {

	private Pages() {
	}

	static TmlElement element(Activity activity, String id) {
		Tiny tiny = ReflectionHelpers.getField(activity, "tiny");
		TmlElement[] found = new TmlElement[1];
		Waits.until(() -> {
			TmlDocument doc = tiny.getTinyContext().getCurDocument();
			return doc != null && (found[0] = doc.getElementById(id)) != null;
		});
		return found[0];
	}

	/** Waits until the element's value attribute reads the given text. */
	static void waitForValue(Activity activity, String id, String value) {
		TmlElement element = element(activity, id);
		Waits.until(() -> value.equals(element.getAttribute("value")));
	}
}
