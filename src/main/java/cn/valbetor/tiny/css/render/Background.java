package cn.valbetor.tiny.css.render;

import android.graphics.Bitmap;

import java.net.URI;

/**
 * Background colour and image. Positions: left 0, top 1, center 2, right 3, bottom 4. Repeat: repeat 0,
 * no-repeat 1, repeat-x 2, repeat-y 3.
 */
public class Background {

	public HexColor color;
	public URI imageUri;
	public String fit;
	public int repeat;
	public int xPosition;
	public int yPosition;
	/** Filled by TmlElement.setBackgroundImage once loaded. */
	public Bitmap image;
}
