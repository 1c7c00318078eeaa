package cn.valbetor.tiny.css.render;

import android.graphics.Bitmap;

import java.net.URI;
import java.util.ArrayList;

/**
 * A frame-animated background from a zip of images; count is the number written after the url.
 */
public class AmBackground {

	public URI uri;
	public int count;
	/** Filled by TmlElement.setAmBackgroundImage once loaded. */
	public ArrayList<Bitmap> frames;
}
