/*
 * A read-only progress bar that animates its fill and value bubble from minValue up to the
 * configured value. Every setParam call, whatever the parameter name, schedules an animation 500
 * ms later. It runs from minValue to curValue over one second with deceleration. Each frame stores
 * the animated number in animatorValue and invalidates, and dispatchDraw renders from
 * animatorValue, never from curValue.
 */
package welvevio.SuiShouJie.embeds;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.animation.DecelerateInterpolator;

import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.embed.Embed;

public class SliderScheduleEmbed extends Embed {

	private Paint paint;
	private int maxValue;
	private int minValue;
	private int curValue;
	private int bgc;
	private int fgc;
	private int bdc;
	private int fc;
	private String unit;
	private int textMaxWidth;
	private int labelX;
	private GestureDetector mGesture;
	/**
	 * This is the value currently shown. It starts at 0 and changes only in the animator's update
	 * listener.
	 */
	private int animatorValue;

	public SliderScheduleEmbed(Context context, TmlElement element) {
		super(context, element);
		paint = new Paint();
		minValue = 0;
		maxValue = 2000;
		curValue = 1900;
		bgc = Color.parseColor("#FFFFE5");
		fgc = Color.parseColor("#FF6600");
		bdc = Color.parseColor("#FFE599");
		fc = Color.WHITE;
		unit = "元";
		textMaxWidth = (int) (65 * TinyContext.ratio);
	}

	@Override
	public void setParam(String name, String value) {
		super.setParam(name, value);
		if (name.equals("minValue")) {
			minValue = Integer.valueOf(value);
		}
		if (name.equals("maxValue")) {
			maxValue = Integer.valueOf(value);
		}
		if (name.equals("value")) {
			curValue = Integer.valueOf(value);
        }
        
        // curValue is read when the runnable runs, so parameters set within the delay are all
        // reflected. Each call still starts its own animation.
        handler.postDelayed(new Runnable() {
			@Override
			public void run() {
                animation(curValue);
			}
		}, 500);
    }
    
    private void animation(int value){
        // With minValue 0 and value 1900, the bubble counts up from 0 to 1900, quickly at first
        // and then slowing.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(minValue,value);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatorValue = (Integer)animation.getAnimatedValue();
                System.out.println("ddddddddddddd");
                invalidate();
            }
        }); 
        valueAnimator.setDuration(1000).start();;

    }

	@Override
	protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        
		// This is the fraction of the bar to fill: 950 of 0..2000 partway through the animation
		// gives 0.475.
		float vratio = (float) (animatorValue - minValue) / (maxValue - minValue);
		int barHeight = (int) (15 * TinyContext.ratio);
		int borderWidth = (int) (1 * TinyContext.ratio);
		String valueString = animatorValue + unit;
		paint.setTextSize(15 * TinyContext.ratio);
		paint.setAntiAlias(true);
		Rect vrect = new Rect();
		paint.getTextBounds(valueString, 0, valueString.length(), vrect);
		vrect.bottom += 6 * TinyContext.ratio;
		paint.setColor(Color.BLUE);
		Path labelPath = new Path();
		RectF rectF = new RectF();
		rectF.set(0, 0, vrect.width(), vrect.height());
		labelPath.addRoundRect(rectF, 10, 10, Path.Direction.CCW);

		Path triangle = new Path();
		triangle.moveTo(0, 0);
		triangle.lineTo(vrect.width() / 4, 0);
		triangle.lineTo(vrect.width() / 4 / 2, vrect.width() / 7);
		triangle.close();
		labelPath.addPath(triangle, vrect.width() / 2 - vrect.width() / 4 / 2,
				vrect.height());

		Path barPath = new Path();
		RectF barRectF = new RectF();
		barRectF.set(0, 0, this.getMeasuredWidth() - textMaxWidth, barHeight);
		barPath.addRoundRect(barRectF, barHeight / 2, barHeight / 2,
				Path.Direction.CCW);

		Path valuePath = new Path();
		RectF valueRectF = new RectF();
		int vwidth = (int) (barRectF.width() * vratio);
		valueRectF.set(0, 0, vwidth, barHeight);
		valuePath.addRoundRect(valueRectF, barHeight / 2, barHeight / 2,
				Path.Direction.CCW);

		// The bar sits flush with the bottom edge of the view, and the bubble sits near the top.
		int barY = this.getMeasuredHeight() - barHeight;
		int labelY = (int) (2 * TinyContext.ratio);
		labelX = textMaxWidth / 2
				- vrect.width() / 2
				+ (int) ((this.getMeasuredWidth() - textMaxWidth) * vratio);

		labelPath.offset(labelX, labelY);
		barPath.offset(textMaxWidth / 2, barY);
		valuePath.offset(textMaxWidth / 2, barY);

		// The bar is painted twice, first filled with bgc and then outlined with bdc. The fill
		// relies on the style being FILL, which holds both for a new Paint and after each earlier
		// draw.
		paint.setColor(bgc);
		canvas.drawPath(barPath, paint);

		paint.setColor(bdc);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		canvas.drawPath(barPath, paint);
		paint.setColor(fgc);
		paint.setStyle(Style.FILL);
		canvas.drawPath(valuePath, paint);

		paint.setColor(fgc);
		paint.setStyle(Style.FILL);
		canvas.drawPath(labelPath, paint);

		paint.setColor(fc);
		paint.setTextSize(12 * TinyContext.ratio);
		Rect labelTextRect = new Rect();
		paint.getTextBounds(valueString, 0, valueString.length(), labelTextRect);
		canvas.drawText(valueString, labelX + (vrect.width() - labelTextRect.width())
				/ 2, vrect.height() - (vrect.height() - labelTextRect.height()) / 2,
				paint);

	}

}
