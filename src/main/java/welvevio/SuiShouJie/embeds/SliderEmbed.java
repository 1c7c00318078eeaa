/*
 * A draggable horizontal slider drawn entirely on the canvas, made of a rounded bar, a fill, a
 * thumb and a value bubble that follow curValue between minValue and maxValue. setParam loads the
 * range, step, unit and value, and a "value" parameter also triggers a redraw and a "slider"
 * event. onTouchEvent turns horizontal drag distance into whole steps using the bar width from the
 * last dispatchDraw, then reports the value on release. While a finger is down, the zoom flag
 * makes dispatchDraw enlarge the bubble.
 */
package welvevio.SuiShouJie.embeds;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.embed.Embed;

public class SliderEmbed extends Embed {

	private Paint paint;
	private int maxValue;
	private int minValue;
	private int curValue;
	private int step;
	private int bgc;
	private int fgc;
	private int bdc;
	private int fc;
	private String unit;
	/**
	 * Horizontal space kept free around the bar, half on each side, so the bubble can hang past
	 * the bar ends. The bar width is the view width minus this.
	 */
	private int textMaxWidth;
	/**
	 * Assigned in dispatchDraw and read by onTouchEvent, so drag ratios use the bar width of the
	 * last frame drawn.
	 */
	private RectF barRectF;
	private int circleX;
	private int labelX;
	private boolean zoom;
	private GestureDetector mGesture;

	public SliderEmbed(Context context, TmlElement element) {
		super(context, element);

		paint = new Paint();
		minValue = 0;
		maxValue = 2000;
		curValue = 1900;
		step = 1;
		bgc = Color.parseColor("#FFFFE5");
		fgc = Color.parseColor("#FF6600");
		bdc = Color.parseColor("#FFE599");
		fc = Color.WHITE;
		unit = "元";
		textMaxWidth = (int) (65 * TinyContext.ratio);
		zoom = false;
	}

	@Override
	public void setParam(String name, String value) {
		super.setParam(name, value);
		if (name.equals("minValue")) {
			minValue = Integer.valueOf(value);
		}
		if (name.equals("unit")) {
			unit = value;
		}
		if (name.equals("step")) {
			step = Integer.valueOf(value);
		}
		if (name.equals("maxValue")) {
			maxValue = Integer.valueOf(value);
			String valueString = maxValue + unit;
			paint.setTextSize(15 * TinyContext.ratio);
			Rect vrect = new Rect();
			paint.getTextBounds(valueString, 0, valueString.length(), vrect);
		}
		// A "value" parameter sends the same "slider" event that ends a drag.
		if (name.equals("value")) {
			curValue = Integer.valueOf(value);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					postInvalidate();
				}
			}, 10);
			element.onEmbedEvent("slider", new Object[] { curValue });
		}
	}

	private float ox;
	private float oy;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Keeps ancestor views from intercepting the gesture, so horizontal drags keep reaching
		// onTouchEvent.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// This is the reference point for the drag. It moves only when at least one step is
			// applied, so small moves add up until they reach a step.
			ox = event.getX();
			oy = event.getY();
			zoom = true;
			break;
		case MotionEvent.ACTION_MOVE:
			float disX = event.getX() - ox;
			float disY = event.getY() - oy;
			// stepRatio is the share of the bar that one step takes. With step 1 and a range of
			// 0..2000 it is 0.0005; a 30 px drag on a 300 px bar gives ratio 0.1, and 0.1 / 0.0005
			// = 200 steps.
			float stepRatio = (float) step / (maxValue - minValue);
			float ratio = disX / barRectF.width();
			// When one step spans the whole range there are only two positions. A drag past 5% of
			// the bar width either way snaps to maxValue or minValue.
			if (stepRatio == 1.0) {
				if (ratio > 0.05) {
					curValue = maxValue;
					ox = event.getX();
					break;
				} else if (ratio < -0.05) {
					curValue = minValue;
					ox = event.getX();
					break;
				}
			}
			if (Math.abs(ratio) >= stepRatio) {
				// The cast truncates toward zero, so only whole steps are added. Any remainder is
				// dropped when ox is reset below.
				curValue += (int) (ratio / stepRatio) * step;
				if (curValue >= maxValue) {
					curValue = maxValue;
				}
				if (curValue < minValue) {
					curValue = minValue;
				}
				invalidate();
				ox = event.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
			zoom = false;
			element.onEmbedEvent("slider", new Object[] { curValue });
			invalidate();
			break;
		default:
			break;
		}

		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// This is the filled fraction: 1900 in 0..2000 gives 0.95. Float division by a zero range
		// gives NaN or infinity instead of throwing, so equal bounds are shown as a full bar.
		float vratio = (float) (curValue - minValue) / (maxValue - minValue);
		if (maxValue == minValue) {
			vratio = 1;
		}
		int barHeight = (int) (15 * TinyContext.ratio);
		int borderWidth = (int) (1 * TinyContext.ratio);
		float fifteenRatio = 15 * TinyContext.ratio;
		float twelveRatio = 12 * TinyContext.ratio;
		float fontSize, labelFontSize;
		// The bubble is sized from fontSize, and its text is drawn at labelFontSize.
		if (zoom) {
			fontSize = 21 * TinyContext.ratio;
			labelFontSize = 19 * TinyContext.ratio;
		} else {
			fontSize = 15 * TinyContext.ratio;
			labelFontSize = 12 * TinyContext.ratio;
		}
		String valueString = curValue + unit;
		paint.setTextSize(fontSize);
		paint.setAntiAlias(true);
		Rect vrect = new Rect();
		paint.getTextBounds(valueString, 0, valueString.length(), vrect);
		vrect.bottom += (int) (6 * TinyContext.ratio);

		paint.setColor(Color.BLUE);

		Path labelPath = new Path();
		RectF rectF = new RectF();
		rectF.set(0, 0, vrect.width(), vrect.height());
		labelPath.addRoundRect(rectF, 10, 10, Path.Direction.CCW);

		// The pointer is a quarter of the bubble width wide and a seventh of it tall, centred
		// under the bubble's bottom edge.
		Path triangle = new Path();
		triangle.moveTo(0, 0);
		triangle.lineTo(vrect.width() / 4, 0);
		triangle.lineTo(vrect.width() / 4 / 2, vrect.width() / 7);
		triangle.close();

		labelPath.addPath(triangle, vrect.width() / 2 - vrect.width() / 4 / 2,
				vrect.height());

		Path barPath = new Path();
		barRectF = new RectF();
		barRectF.set(0, 0, this.getMeasuredWidth() - textMaxWidth, barHeight);
		barPath.addRoundRect(barRectF, barHeight / 2, barHeight / 2,
				Path.Direction.CCW);

		Path valuePath = new Path();
		RectF valueRectF = new RectF();
		int vwidth = (int) (barRectF.width() * vratio);
		System.out.println("vwidth:" + vwidth + " " + barRectF.width());
		valueRectF.set(0, 0, vwidth, barHeight);
		valuePath.addRoundRect(valueRectF, barHeight / 2, barHeight / 2,
				Path.Direction.CCW);

		int barY = this.getMeasuredHeight() - barHeight
				- (int) (10 * TinyContext.ratio);
		int labelY = (int) (2 * TinyContext.ratio);
		// This centres the bubble over the end of the fill. With width 400 and textMaxWidth 65,
		// the bar is 335 wide; at vratio 0.95 the centre falls at 32 + 318 = 350.
		labelX = textMaxWidth / 2
				- vrect.width() / 2
				+ (int) ((this.getMeasuredWidth() - textMaxWidth) * vratio);

		labelPath.offset(labelX, labelY);

		barPath.offset(textMaxWidth / 2, barY);
		valuePath.offset(textMaxWidth / 2, barY);

		paint.setColor(bdc);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		canvas.drawPath(barPath, paint);
		paint.setColor(fgc);
		paint.setStyle(Style.FILL);
		canvas.drawPath(valuePath, paint);

		// The thumb is drawn at the fill end as three circles. The first is fgc with the stroke
		// still at borderWidth, so it reaches past the next, same-radius white circle and leaves a
		// thin rim. A smaller fgc dot goes on top.
		Path thumbRingPath = new Path();
		int radius = ((int) (8 * TinyContext.ratio) + barHeight) / 2;
		thumbRingPath.addCircle(0, 0, radius, Path.Direction.CCW);
		Paint xpaint = new Paint();
		xpaint.setColor(fgc);
		paint.setStyle(Style.FILL_AND_STROKE);
		thumbRingPath.offset((labelX + vrect.width() / 2), barHeight / 2 + barY);
		canvas.drawPath(thumbRingPath, paint);

		Path thumbFillPath = new Path();
		radius = ((int) (8 * TinyContext.ratio) + barHeight) / 2;
		thumbFillPath.addCircle(0, 0, radius, Path.Direction.CCW);
		paint.setColor(Color.WHITE);
		paint.setStyle(Style.FILL);
		thumbFillPath.offset((labelX + vrect.width() / 2), barHeight / 2 + barY);
		canvas.drawPath(thumbFillPath, paint);

		Path thumbDotPath = new Path();
		int dotRadius = ((int) (2 * TinyContext.ratio) + barHeight) / 2;
		thumbDotPath.addCircle(0, 0, dotRadius, Path.Direction.CCW);
		paint.setColor(fgc);
		paint.setStyle(Style.FILL);
		thumbDotPath.offset((labelX + vrect.width() / 2), barHeight / 2 + barY);
		canvas.drawPath(thumbDotPath, paint);

		paint.setColor(fgc);
		paint.setStyle(Style.FILL);
		canvas.drawPath(labelPath, paint);

		paint.setColor(fc);
		paint.setTextSize(labelFontSize);
		Rect labelTextRect = new Rect();
		paint.getTextBounds(valueString, 0, valueString.length(), labelTextRect);
		// The text is centred horizontally in the bubble, and its measured height is centred in
		// the padded bubble height.
		canvas.drawText(valueString, labelX + (vrect.width() - labelTextRect.width())
				/ 2, vrect.height() - (vrect.height() - labelTextRect.height()) / 2,
				paint);

	}
}
