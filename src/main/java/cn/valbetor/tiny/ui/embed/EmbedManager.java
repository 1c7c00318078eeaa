/*
 * Loads a type-to-class table from a raw resource once. build then looks up an element's type
 * attribute, creates that class by reflection, adds it to the box at full size and links it to the
 * element. The element's param children reach setParam once, after the embed's first layout.
 */
package cn.valbetor.tiny.ui.embed;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.tml.dom.impl.TmlParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the embed an element names. The raw list holds one "type=fully.qualified.Class" per line.
 */
public class EmbedManager {

	private static final String TAG = "EmbedManager";

	private Map<String, String> classes = new HashMap<String, String>();

	/**
	 * Lines without a key before '=' are skipped, and a repeated type keeps its last class; a read
	 * error is logged, keeping what was read so far.
	 */
	public EmbedManager(Context context, int rawId) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getResources().openRawResource(rawId), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					int eq = line.indexOf('=');
					if (eq > 0) {
						classes.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "cannot read the embed list", e);
		}
	}

	/**
	 * Returns null, leaving the box empty, when the type is unknown or the class cannot be built.
	 */
	public Embed build(Context context, final TmlElement element, ViewGroup box) {
		String type = element.getAttribute("type");
		String name = classes.get(type);
		if (name == null) {
			Log.w(TAG, "unknown embed type: " + type);
			return null;
		}
		final Embed embed;
		try {
			// The class must extend Embed and have a public (Context, TmlElement) constructor; any
			// failure, a wrong type included, is caught below.
			embed = (Embed) Class.forName(name).getConstructor(Context.class, TmlElement.class)
					.newInstance(context, element);
		} catch (Exception e) {
			Log.e(TAG, "cannot create embed " + name, e);
			return null;
		}
		box.addView(embed, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		element.embed = embed;
		// The params go out once the embed has its size (carousel width, gesture cells).
		embed.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or,
					int ob) {
				// Removed at once so the params are sent only on the first layout.
				embed.removeOnLayoutChangeListener(this);
				embed.handler.post(new Runnable() {
					@Override
					public void run() {
						for (TmlElement child : element.getChildNodes()) {
							if (TmlParser.PARAM.equals(child.getNodeName())) {
								String value = child.getAttribute("value");
								// A value attribute wins over the param's text.
								embed.setParam(child.getAttribute("name"),
										value != null ? value : child.getTextContent());
							}
						}
					}
				});
			}
		});
		return embed;
	}
}
