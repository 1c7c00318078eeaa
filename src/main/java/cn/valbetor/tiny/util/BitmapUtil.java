package cn.valbetor.tiny.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * Bitmap drawing helpers.
 */
public class BitmapUtil {

	/**
	 * Draws the bitmap at the view's padding origin, clipped to a rounded rect of the bitmap's size
	 * within the view's content box. radii: top-left, top-right, bottom-right, bottom-left, each
	 * (rx, ry). The canvas keeps an anti-alias draw filter the caller resets.
	 */
	public static void drawWithRadius(View view, Bitmap bitmap, Canvas canvas, float[][] radii) {
		float left = view.getPaddingLeft();
		float top = view.getPaddingTop();
		float right = Math.min(left + bitmap.getWidth(), view.getWidth() - view.getPaddingRight());
		float bottom = Math.min(top + bitmap.getHeight(), view.getHeight() - view.getPaddingBottom());
		float[] corners = new float[8];
		for (int i = 0; i < 4 && i < radii.length; i++) {
			corners[i * 2] = radii[i][0];
			corners[i * 2 + 1] = radii[i][1];
		}
		Path path = new Path();
		path.addRoundRect(new RectF(left, top, right, bottom), corners, Path.Direction.CW);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.save();
		canvas.clipPath(path);
		canvas.drawBitmap(bitmap, left, top, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.restore();
	}
}
