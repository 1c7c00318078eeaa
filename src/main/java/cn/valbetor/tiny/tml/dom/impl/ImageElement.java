package cn.valbetor.tiny.tml.dom.impl;

import android.graphics.Bitmap;

/**
 * An image element; ImageLoader hands it the decoded bitmap of its src.
 */
public class ImageElement extends TmlElement {

	private Bitmap bitmap;

	ImageElement(TmlDocument document, String name) {
		super(document, name);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		if (getRenderable() != null) {
			getRenderable().requestLayout();
			getRenderable().invalidate();
		}
	}
}
