package cn.valbetor.tiny.css.render;

import android.graphics.Bitmap;

import java.net.URI;

/**
 * A nine-patch background: the image and the size of its fixed border (dp).
 */
public class Background9 {

	public URI uri;
	public int size;
	/** Filled by TmlElement.setBackground9Image once loaded. */
	public Bitmap image;

	public void setSize(int size) {
		this.size = size;
	}
}
