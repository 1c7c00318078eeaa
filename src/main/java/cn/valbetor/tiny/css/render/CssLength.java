/*
 * Parses a CSS length string into a unit code and a float value. Pixel values are multiplied by
 * TinyContext.ratio, while percentages are stored unscaled.
 */
package cn.valbetor.tiny.css.render;

import cn.valbetor.tiny.TinyContext;

public class CssLength {

	// -1 unset, 1 pixel (scaled by ratio), 2 percent, 3 auto
	public final int unit;

	public float value;

	public CssLength() {
		this.unit = -1;
		this.value = -999999;
	}

	public CssLength(String source) throws IndexOutOfBoundsException,
			NumberFormatException {
		source = source.trim();
		int length = source.length();
		// An empty or all-blank string throws IndexOutOfBoundsException at charAt(-1). For
		// example, "50 %" becomes unit 2 with value 50, and "12px" reaches parseFloat and throws
		// NumberFormatException.
		if (source.charAt(length - 1) == '%') {
			this.unit = 2;
			source = source.substring(0, --length).trim();
		} else if ("auto".equals(source)) {
			unit = 3;
		} else {
			this.unit = 1;
		}

		if (unit == 1) {
			this.value = Float.parseFloat(source)*TinyContext.ratio;

		}else if(unit==3){
			this.value = 0;
		} else {
			this.value = Float.parseFloat(source);
		}
	}

	/** @see Object#toString */
	public @Override String toString() {
		return unit == 2 ? value + "%" : value + "";
	}
}
