/*
 * Converts between dp and px with the display's density factor: at density 2, dip2px turns 10 dp
 * into 20 px, and px2dip turns it back.
 */
package cn.valbetor.tiny.util;

import android.content.Context;

/**
 * dp/px conversion; results stay unrounded.
 */
public class DensityUtil {
	public static float dip2px(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static float px2dip(Context context, float px) {
		return px / context.getResources().getDisplayMetrics().density;
	}
}
