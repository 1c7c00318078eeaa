/*
 * Draws an animated semicircular credit-score gauge inside a Tiny embed view. setParam stores the
 * boundary values, band labels, score and captions it receives. A "score" parameter also picks the
 * level text, stamps today's date and, 300 ms later, starts an animation. Each animation frame
 * writes animatorValue and calls invalidate(). dispatchDraw then paints nested arcs that start at
 * 160° and sweep 220°: a gradient band, the tick values and labels, a grey track with a progress
 * arc and pointer, and a dashed inner arc, then centred text. "valueLabels" must be set before
 * "score" or any drawing, because both read mValues.
 */
package welvevio.SuiShouJie.embeds;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.SweepGradient;

import welvevio.SuiShouJie.R;

import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.embed.Embed;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CreditDiagramEmbed extends Embed {
	/**
	 * Band names, one for each gap between consecutive mValues entries, so this array should hold
	 * one entry fewer than mValues. A "levelLabels" parameter replaces it.
	 */
	private String[] mLabels = { "中等", "良好", "优秀", "极好" };
	/**
	 * Ascending score boundaries parsed from "valueLabels". The field stays null until that
	 * parameter arrives.
	 */
	private int[] mValues;
	/**
	 * Colour stops for the SweepGradient that fills the outer band.
	 */
	private int[] mColors = { 0xFF42E06A, 0xFFFF711A, 0xFF42E06A };
	private int curValue = 850;
	private int maxValue = 950;
	private int minValue = 350;
	private float ratio = TinyContext.ratio;
	private Bitmap pointer;
	/**
	 * Score currently on screen. It drives both the big number and the length of the progress arc;
	 * "minValue" resets it so the first frame shows the minimum.
	 */
	private int animatorValue = 350;
	private String time = "-";
	private String level = "-";
	private String logo = "BETA";

	public CreditDiagramEmbed(Context context, TmlElement element) {
		super(context, element);
		pointer = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.pointer);
		// Resized to 20 by 11 units multiplied by TinyContext.ratio, with filtering off.
		pointer = Bitmap.createScaledBitmap(pointer,
				(int) (20 * TinyContext.ratio), (int) (11 * TinyContext.ratio),
				false);// 压缩

	}

	@Override
	public void setParam(String name, String value) {
		super.setParam(name, value);
		if (name.equals("valueLabels")) {
			// Each comma-separated entry must be an integer; any other text makes Integer.valueOf
			// throw NumberFormatException.
			String[] values = value.split("\\,");
			mValues = new int[values.length];
			for (int i = 0; i < values.length; i++) {
				mValues[i] = Integer.valueOf(values[i]);
			}
		}
		if (name.equals("levelLabels")) {
			mLabels = value.split("\\,");
		}
		if (name.equals("minValue")) {
			minValue = Integer.valueOf(value);
			animatorValue = minValue;
		}
		if (name.equals("maxValue")) {
			maxValue = Integer.valueOf(value);
		}
		if (name.equals("score")) {
			curValue = Integer.valueOf(value);
			boolean ov = true;
			// Finds the first boundary that is at least the score and takes the label before it.
			// With boundaries {350,550,650,750,950}, a score of 600 stops at i=2 and gets
			// mLabels[1]. A score at or below 350 gets "一般".
			for (int i = 0; i < mValues.length; i++) {
				if (curValue <= mValues[0]) {
					level = "一般";
					ov = false;
					break;
				} else if (curValue <= mValues[i]) {
					level = mLabels[i - 1];
					ov = false;
					break;
				}
			}
			// ov is still true only when the score is above every boundary, so the top label is
			// used.
			if (ov) {
				level = mLabels[mLabels.length - 1];
			}
			// Sets the caption date to today; a later "time" parameter overwrites it.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
			time = sdf.format(new Date());

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					animation(curValue);

				}
			}, 300);
		}
		if (name.equals("logo")) {
			logo = value;
		}

		if (name.equals("time")) {
			time = value;
		}

		if (name.equals("level")) {
			level = value;
		}
		System.out.println("setParam:" + name + " " + value);
	}

	private void animation(int value) {
		// Counts from the first boundary, not from minValue, up to the score over 1000 ms. Each
		// frame's float is truncated to an int.
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(mValues[0],
				value);
		valueAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(
							ValueAnimator valueAnimator) {
						animatorValue = ((Float) valueAnimator.getAnimatedValue())
								.intValue();
						invalidate();
					}
				});
		valueAnimator.setDuration(1000).start();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Every ring is a square of side d, centred horizontally and pushed down by padding. d is
		// the smaller view dimension and shrinks for each inner ring.
		int padding = (int) (20 * ratio);
		int ox = getMeasuredWidth() / 2;
		int oy = getMeasuredHeight() / 2;
		int d;
		if (getMeasuredHeight() > getMeasuredWidth()) {
			d = getMeasuredWidth();
		} else {
			d = getMeasuredHeight();
		}

		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.FILL);
		p.setColor(Color.BLUE);
		Path path = new Path();

		int x = (getMeasuredWidth() - d) / 2;
		int y = (getMeasuredHeight() - d) / 2 + padding;
		RectF rect = new RectF();
		rect.left = x;
		rect.top = y;
		rect.right = x + d;
		rect.bottom = y + d;
		path.arcTo(rect, 20, -220);

		d = d - (int) (40 * ratio);
		x = (getMeasuredWidth() - d) / 2;
		y = (getMeasuredHeight() - d) / 2 + padding;
		rect = new RectF();
		rect.left = x;
		rect.top = y;
		rect.right = x + d;
		rect.bottom = y + d;
		path.arcTo(rect, 160, 220);
		path.close();
		SweepGradient sweepGradient = new SweepGradient(ox, oy, mColors, null);
		p.setShader(sweepGradient);
		canvas.drawPath(path, p);

		p.setColor(Color.GRAY);
		p.setShader(null);

		d = d - (int) (25 * ratio);
		x = (getMeasuredWidth() - d) / 2;
		y = (getMeasuredHeight() - d) / 2 + padding;
		rect = new RectF();
		rect.left = x;
		rect.top = y;
		rect.right = x + d;
		rect.bottom = y + d;
		int tcount = mValues.length - 1;
		// With five boundaries, tcount is 4 and each segment spans 55°.
		float textDegree = 220F / tcount;
		Path path2 = new Path();
		p.setStyle(Paint.Style.STROKE);
		path2.arcTo(rect, 160, 220);
		for (int i = 0; i < tcount; i++) {
			p.setColor(Color.GRAY);
			p.setTextSize((int) (9 * ratio));
			// Arc length along the text path for i segments: angle in radians × d/2. For d=200 and
			// i=1, that is 55·π·200/360 ≈ 96.
			double arcOffset = i * textDegree * Math.PI * d / 180 / 2;
			float valueWidth = p.measureText(mValues[i] + " ");
			// The first value starts at its tick, middle values are centred on theirs, and the
			// last segment also draws the final boundary so that it ends at the tick.
			if (i == 0) {
				canvas.drawTextOnPath(mValues[i] + "", path2, (int) arcOffset,
						0, p);

			} else if (i == tcount - 1) {
				canvas.drawTextOnPath(mValues[i] + "", path2, (int) arcOffset
						- valueWidth / 2, 0, p);
				canvas.drawTextOnPath(mValues[i + 1] + "", path2, (int) ((i + 1)
						* textDegree * Math.PI * d / 180 / 2) - valueWidth, 0, p);
			} else {
				canvas.drawTextOnPath(mValues[i] + "", path2, (int) arcOffset
						- valueWidth / 2, 0, p);
			}
			// Each band label sits at its segment's midpoint, shifted back by half the width of
			// the value text.
			canvas.drawTextOnPath(mLabels[i], path2, (int) ((i + 0.5)
					* textDegree * Math.PI * d / 180 / 2)
					- valueWidth
					/ 2, 0, p);

		}

		p.setShader(null);

		// Grey track 15·ratio inside the tick ring; the progress arc below is drawn over it with
		// the same rect.
		d = d - (int) (15 * ratio);// 线条宽度
		x = (getMeasuredWidth() - d) / 2;// 左上平移距离
		y = (getMeasuredHeight() - d) / 2 + padding;
		rect = new RectF();
		rect.left = x;
		rect.top = y;
		rect.right = x + d;
		rect.bottom = y + d;
		Path basePath = new Path();
		basePath.arcTo(rect, 160, 220);
		p.setColor(Color.GRAY);
		p.setStyle(Paint.Style.STROKE);

		p.setStrokeWidth((int) (5 * ratio));
		canvas.drawPath(basePath, p);
		System.out.println("getPlacement:" + getPlacement(animatorValue));
		// Converts the fractional segment position to degrees, e.g. placement 1.5 with five
		// boundaries gives 1.5·220/4 = 82.5°.
		float degree = getPlacement(animatorValue) * 220F
				/ (mValues.length - 1);
		System.out.println("sweepDegree:" + degree);
		x = (getMeasuredWidth() - d) / 2;
		y = (getMeasuredHeight() - d) / 2 + padding;
		rect = new RectF();
		rect.left = x;
		rect.top = y;
		rect.right = x + d;
		rect.bottom = y + d;
		Path wPath = new Path();
		wPath.addArc(rect, 160, degree);

		p.setColor(Color.parseColor("#FF42E0BD"));
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth((int) (5 * ratio));

		canvas.drawPath(wPath, p);
		Matrix m = new Matrix();
		// Places the bitmap at the track radius on the centre line, then rotates it about the arc
		// centre. At -205° it sits near the 160° start, and adding degree keeps it level with the
		// arc's end.
		m.postTranslate(d / 2 + ox - (int) (15 * ratio), oy + padding);
		m.postRotate(-205 + degree, ox, oy + padding);// 绕中心旋转
		canvas.drawBitmap(pointer, m, p);

		d = d - (int) (50 * ratio);
		x = (getMeasuredWidth() - d) / 2;
		y = (getMeasuredHeight() - d) / 2 + padding;
		rect = new RectF();
		rect.left = x;
		rect.top = y;
		rect.right = x + d;
		rect.bottom = y + d;
		// Dashes 1·ratio long with 4·ratio gaps for the innermost decorative arc.
		PathEffect effect = new DashPathEffect(new float[] {
				(int) (1 * ratio), (int) (4 * ratio) }, (int) (1 * ratio));

		path2 = new Path();
		path2.arcTo(rect, 160, 220);
		p.setStrokeWidth(3);
		p.setColor(Color.GRAY);
		p.setStyle(Paint.Style.STROKE);
		p.setPathEffect(effect);
		canvas.drawPath(path2, p);

		p.setPathEffect(null);
		p.setStyle(Paint.Style.FILL);

		// The text size is still the 9·ratio set in the label loop, so the logo is drawn small and
		// grey above the score.
		float textWidth = p.measureText(logo);
		canvas.drawText(logo, ox - textWidth / 2,
				oy - (int) (40 * ratio) + padding, p);

		p.setTextSize((int) (40 * ratio));
		p.setColor(Color.parseColor("#FF42E06A"));
		String score = animatorValue + "";
		float scoreWidth = p.measureText(score);
		canvas.drawText(score, ox - scoreWidth / 2, oy + padding, p);

		p.setTextSize((int) (20 * ratio));
		String text = "信用" + level;
		float width = p.measureText(text);
		canvas.drawText(text, ox - width / 2, (int) (25 * ratio) + oy + padding,
				p);
		p.setColor(Color.GRAY);
		p.setTextSize((int) (10 * ratio));
		String timetext = "评估时间:" + time;
		float timewidth = p.measureText(timetext);
		canvas.drawText(timetext, ox - timewidth / 2, (int) (40 * ratio) + oy
				+ padding, p);
	}

	/**
	 * Returns segment index plus fraction through that segment. With {350,550,650,750,950} and
	 * value 600, i=1 gives 1 + 50/100 = 1.5. Values below the first boundary give 0, and values
	 * above the last give the last index.
	 */
	private float getPlacement(int value) {
		int id = 0;
		float fvalue = 0;
		for (int i = 0; i < mValues.length; i++) {
			if (value > mValues[i]) {
				id = i;
				if (i == mValues.length - 1) {
					fvalue = 0;
				} else {
					fvalue = (float) (value - mValues[i])
							/ (mValues[i + 1] - mValues[i]);
				}
			}
			// An exact match stops the scan at that index with no fraction.
			if (value == mValues[i]) {
				id = i;
				fvalue = 0F;
				break;
			}
		}
		return id + fvalue;
	}
}
