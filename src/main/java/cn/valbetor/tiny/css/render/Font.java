package cn.valbetor.tiny.css.render;

import cn.valbetor.tiny.TinyContext;

/**
 * Font of a text widget. The size is kept as the CSS number and scaled by TinyContext.ratio when read.
 */
public class Font {

	/** 0 normal, 1 bold, 2 italic */
	public int style;

	public String family;

	/** Key into Tiny.fontFaces; follows family when family is set. */
	public String fontFace;

	private float size = 14;

	/** Size in pixels. */
	public float getSize() {
		return size * TinyContext.ratio;
	}

	/** Takes the CSS number (dp). */
	public void setSize(float size) {
		this.size = size;
	}
}
