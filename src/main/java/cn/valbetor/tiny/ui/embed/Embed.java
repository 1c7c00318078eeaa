package cn.valbetor.tiny.ui.embed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import cn.valbetor.tiny.tml.dom.impl.TmlElement;

import java.util.HashMap;
import java.util.Map;

/**
 * A native widget placed in a page by an embed element. Subclasses read their settings in
 * setParam, which EmbedManager calls with the element's params after the first layout.
 */
public class Embed extends FrameLayout {

	protected TmlElement element;
	protected Handler handler;
	protected Map<String, String> params = new HashMap<String, String>();

	public Embed(Context context, TmlElement element) {
		super(context);
		this.element = element;
		this.handler = new Handler(Looper.getMainLooper());
	}

	public void setParam(String name, String value) {
		params.put(name, value);
	}
}
