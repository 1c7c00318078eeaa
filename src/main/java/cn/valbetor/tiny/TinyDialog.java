package cn.valbetor.tiny;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.FrameLayout;

import java.net.URL;

/**
 * A dialog running its own Tiny on a page (e.g. the lock page), with no lock dialog of its own.
 */
public class TinyDialog extends Dialog {

	TinyDialog(Context context, String url) {
		super(context);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		FrameLayout contentView = new FrameLayout(context);
		Tiny tiny = new Tiny(context, contentView, new TinyConfig());
		tiny.setOwnerDialog(this);
		setContentView(contentView);
		setCancelable(false);
		try {
			tiny.load(new URL(url));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static TinyDialog getInstance(Context context, String url) {
		return new TinyDialog(context, url);
	}
}
