/*
 * Turns an element's render state into a view. restyle converts CSS lengths to pixels and stores
 * padding (border included), margins, visibility, alpha, z-order, corner radii and drawables, and
 * starts any animation; the parent's measure and layout read the margins it sets. onMeasure and
 * onLayout stack flow children along one axis and align the block, while position 1 children are
 * placed by their offsets. dispatchDraw paints the shadow and the clipped backgrounds, then the
 * children, then the border on top.
 */
package cn.valbetor.tiny.ui;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;

import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.css.render.AmBackground;
import cn.valbetor.tiny.css.render.Animation;
import cn.valbetor.tiny.css.render.Background;
import cn.valbetor.tiny.css.render.Background9;
import cn.valbetor.tiny.css.render.Border;
import cn.valbetor.tiny.css.render.CssLength;
import cn.valbetor.tiny.css.render.HexColor;
import cn.valbetor.tiny.css.render.Insets;
import cn.valbetor.tiny.css.render.RenderState;
import cn.valbetor.tiny.css.render.Shadow;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.tml.dom.impl.TmlParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The widget of one element. An hbox lays its children in a row, every other box in a column;
 * other views (an Input's EditText, an Embed) fill the content area. Paints the element's
 * background, nine-patch, frame animation, shadow and border.
 */
public class Box extends ViewGroup {

	private static final int EXACTLY = MeasureSpec.EXACTLY;
	private static final int AT_MOST = MeasureSpec.AT_MOST;

	protected TmlElement element;
	protected RenderState renderState;
	protected Handler handler;
	public int realWidth;

	/** Margins in px; the border widths in px are part of the View padding. */
	int marginTop, marginRight, marginBottom, marginLeft;
	/**
	 * Children with higher values are drawn later, on top of their siblings.
	 */
	int zIndex;
	private Border border;
	private Background background;
	private Background9 background9;
	private AmBackground amBackground;
	private Shadow shadow;
	/**
	 * Four corner x/y pairs in the layout Path.addRoundRect takes, or null for square corners;
	 * when set, drawBorder can use one rounded stroke.
	 */
	private float[] radii;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private ObjectAnimator animator;
	/**
	 * Identifies the running animation so a restyle with the same values leaves it running.
	 */
	private String animationKey;
	private int frame;
	/**
	 * Advances one frame and redraws; dispatchDraw posts it again, so the frames keep cycling
	 * while the box is drawn.
	 */
	private final Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			frame++;
			invalidate();
		}
	};

	public Box(Context context, TmlElement el) {
		super(context);
		element = el;
		handler = new Handler(Looper.getMainLooper());
		setWillNotDraw(false);
		// Lets children draw outside this box, for example when moved by offsets or animations.
		setClipChildren(false);
		// Makes the view system ask getChildDrawingOrder, which orders children by zIndex.
		setChildrenDrawingOrderEnabled(true);
		if (el != null) {
			el.setRenderable(this);
			renderState = el.getRenderState();
			if (el.getAttribute("onclick") != null || el.getAttribute("href") != null) {
				setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						element.onClick();
					}
				});
			}
		}
	}

	public TmlElement getElement() {
		return element;
	}

	public void blur() {
	}

	public void focus() {
	}

	/** Runs after each restyle, before the next measure. */
	public void preLayout() {
	}

	/** Reads the element's render values again and applies them. */
	public void restyle() {
		renderState = element.getRenderState();
		Insets p = renderState.getPaddingInsets();
		border = renderState.getBorder();
		Insets b = border != null && border.widths != null ? border.widths : new Insets(0, 0, 0, 0);
		// View padding holds CSS padding plus border width, so content sits inside the border;
		// border widths are scaled by ratio (type 0). Example: padding 4, border 1, ratio 2 gives
		// 10 px.
		setPadding(px(p.getLeft(), p.getLeftType()) + px(b.getLeft(), 0), px(p.getTop(), p.getTopType()) + px(b.getTop(), 0),
				px(p.getRight(), p.getRightType()) + px(b.getRight(), 0),
				px(p.getBottom(), p.getBottomType()) + px(b.getBottom(), 0));
		// Margins are kept in fields, not layout params; the parent's onMeasure and onLayout read
		// them.
		Insets m = renderState.getMarginInsets();
		marginTop = px(m.getTop(), m.getTopType());
		marginRight = px(m.getRight(), m.getRightType());
		marginBottom = px(m.getBottom(), m.getBottomType());
		marginLeft = px(m.getLeft(), m.getLeftType());
		// display 0 takes the box out of layout; visibility 1 hides it but keeps its space.
		setVisibility(renderState.getDisplay() == 0 ? GONE : renderState.getVisibility() == 1 ? INVISIBLE : VISIBLE);
		float opacity = renderState.getOpacity();
		setAlpha(opacity >= 0 ? Math.min(opacity, 1f) : 1f);
		zIndex = renderState.getZIndex();
		float[][] r = renderState.getBorderRadius();
		radii = null;
		if (r != null) {
			radii = new float[8];
			// Flattens the pairs: index i reads corner i/2, component i%2, so i=5 reads r[2][1].
			for (int i = 0; i < 8; i++) {
				radii[i] = r[i / 2][i % 2];
			}
		}
		// these getters also start the loads of the images, which arrive in the same objects
		background = renderState.getBackground();
		background9 = renderState.getBackground9();
		amBackground = renderState.getAmBackground();
		shadow = renderState.getBoxShadow();
		animate(renderState.getAnimation());
		preLayout();
		requestLayout();
		invalidate();
	}

	/** A margin, padding or border length: CSS number × ratio; percentages of the parent's width. */
	private int px(float value, int type) {
		// The result is 0 when there is no parent yet; for example, 10 of a 360 px wide parent
		// gives 36. Other types scale by ratio and round.
		if (type == 3) {
			View parent = (View) getParent();
			return parent == null ? 0 : (int) (parent.getWidth() * value / 100);
		}
		return Math.round(value * TinyContext.ratio);
	}

	private void animate(Animation a) {
		// A null animation gives a null key, which never matches, so any running animator is still
		// cancelled.
		String key = a == null ? null : a.type + " " + a.getFrom() + " " + a.getTo() + " " + a.duration + " " + a.repeatCount;
		if (key != null && key.equals(animationKey)) {
			return;
		}
		animationKey = key;
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		if (a == null || a.type == -1) {
			return;
		}
		// Only translations are lengths, so only they are scaled by ratio; angles, alpha and scale
		// factors stay as written.
		float scale = a.type == 10 || a.type == 11 ? TinyContext.ratio : 1f;
		String[] names;
		switch (a.type) {
			case 10: names = new String[] {"translationX"}; break;
			case 11: names = new String[] {"translationY"}; break;
			case 20: names = new String[] {"rotation"}; break;
			case 21: names = new String[] {"rotationX"}; break;
			case 22: names = new String[] {"rotationY"}; break;
			case 30: names = new String[] {"alpha"}; break;
			case 40: names = new String[] {"scaleX", "scaleY"}; break;
			case 41: names = new String[] {"scaleX"}; break;
			case 42: names = new String[] {"scaleY"}; break;
			default: return;
		}
		PropertyValuesHolder[] values = new PropertyValuesHolder[names.length];
		for (int i = 0; i < names.length; i++) {
			values[i] = PropertyValuesHolder.ofFloat(names[i], a.getFrom() * scale, a.getTo() * scale);
		}
		Insets pivot = renderState.getPivot();
		if (pivot != null) {
			setPivotX(pivot.getLeft() * TinyContext.ratio);
			setPivotY(pivot.getTop() * TinyContext.ratio);
		}
		animator = ObjectAnimator.ofPropertyValuesHolder(this, values);
		animator.setDuration(a.duration);
		animator.setRepeatCount(a.repeatCount);
		animator.start();
	}

	/** Stops what this box runs on its own (animation, frame timer). */
	public void release() {
		if (animator != null) {
			animator.cancel();
		}
		// Drops a pending frame tick so it cannot redraw the box.
		handler.removeCallbacks(nextFrame);
	}

	boolean isRow() {
		return element != null && TmlParser.HBOX.equals(element.getNodeName());
	}

	/**
	 * Builds one axis of a child's measure spec. Unit 1 gives exactly the length and unit 2 that
	 * percentage of the available space. An unknown available size gives UNSPECIFIED. Otherwise
	 * the spec is the available space less margins: EXACTLY only when the parent is exact and
	 * stretch is set, else AT_MOST. Example: avail 300 with margins 20 gives 280; unit 2 with
	 * value 50 gives EXACTLY 150.
	 */
	private static int spec(CssLength len, int avail, boolean exact, boolean stretch, int margins) {
		if (len != null && len.unit == 1) {
			return MeasureSpec.makeMeasureSpec(Math.max(0, (int) len.value), EXACTLY);
		}
		if (len != null && len.unit == 2 && avail >= 0) {
			return MeasureSpec.makeMeasureSpec((int) (avail * len.value / 100), EXACTLY);
		}
		if (avail < 0) {
			return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		return MeasureSpec.makeMeasureSpec(Math.max(0, avail - margins), exact && stretch ? EXACTLY : AT_MOST);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wMode = MeasureSpec.getMode(widthMeasureSpec), hMode = MeasureSpec.getMode(heightMeasureSpec);
		int padW = getPaddingLeft() + getPaddingRight(), padH = getPaddingTop() + getPaddingBottom();
		int availW = wMode == MeasureSpec.UNSPECIFIED ? -1 : MeasureSpec.getSize(widthMeasureSpec) - padW;
		int availH = hMode == MeasureSpec.UNSPECIFIED ? -1 : MeasureSpec.getSize(heightMeasureSpec) - padH;
		boolean row = isRow();
		int contentW = 0, contentH = 0, used = 0, cross = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// Views that are not boxes, such as an EditText or an Embed, take the whole content
			// area and are not stacked; only their size counts.
			if (!(child instanceof Box)) {
				LayoutParams lp = child.getLayoutParams();
				// A MATCH_PARENT height is honoured only when this box's own height is exact.
				boolean fillH = lp != null && lp.height == LayoutParams.MATCH_PARENT && hMode == EXACTLY;
				child.measure(availW < 0 ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
						: MeasureSpec.makeMeasureSpec(Math.max(0, availW), wMode == EXACTLY ? EXACTLY : AT_MOST),
						availH < 0 ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
								: MeasureSpec.makeMeasureSpec(Math.max(0, availH), fillH ? EXACTLY : AT_MOST));
				contentW = Math.max(contentW, child.getMeasuredWidth());
				contentH = Math.max(contentH, child.getMeasuredHeight());
				continue;
			}
			Box b = (Box) child;
			RenderState rs = b.renderState;
			// position 1 children are measured but add nothing to used or cross.
			boolean flow = rs.getPosition() != 1;
			int mw = b.marginLeft + b.marginRight, mh = b.marginTop + b.marginBottom;
			// Only flow children of a column stretch across the width; heights never stretch.
			b.measure(spec(rs.getWidth(), availW, wMode == EXACTLY, flow && !row, mw),
					spec(rs.getHeight(), availH, hMode == EXACTLY, false, mh));
			if (flow) {
				// used sums sizes plus margins along the main axis, and cross keeps the largest
				// across it. For example, a row of children 100+8 and 50 wide gives used 158.
				used += row ? b.getMeasuredWidth() + mw : b.getMeasuredHeight() + mh;
				cross = Math.max(cross, row ? b.getMeasuredHeight() + mh : b.getMeasuredWidth() + mw);
			}
		}
		contentW = Math.max(contentW, row ? used : cross);
		contentH = Math.max(contentH, row ? cross : used);
		String value = element == null ? null : element.getAttribute("value");
		// A childless box with a value attribute sizes to that text. Its width comes from
		// Label.measureText at the font size; its height comes from a unit-1 line height, or else
		// the font's ascent-to-descent span.
		if (getChildCount() == 0 && value != null) {
			TextPaint text = new TextPaint();
			text.setTextSize(renderState.getFont().getSize());
			Paint.FontMetrics fm = text.getFontMetrics();
			contentW = Label.measureText(text, value);
			CssLength lineHeight = renderState.getLineHeight();
			contentH = lineHeight != null && lineHeight.unit == 1 ? (int) lineHeight.value : (int) Math.abs(fm.descent - fm.ascent);
		}
		int w = size(widthMeasureSpec, contentW + padW, renderState == null ? null : renderState.getMaxWidth());
		int h = size(heightMeasureSpec, contentH + padH, renderState == null ? null : renderState.getMaxHeight());
		setMeasuredDimension(w, h);
		realWidth = w;
	}

	/**
	 * EXACTLY keeps the spec size, AT_MOST takes the content capped by it, and UNSPECIFIED takes
	 * the content. A unit-1 max then caps the result: AT_MOST 400, content 250, max 200 gives 200.
	 */
	private static int size(int spec, int content, CssLength max) {
		int mode = MeasureSpec.getMode(spec), size = MeasureSpec.getSize(spec);
		int s = mode == EXACTLY ? size : mode == AT_MOST ? Math.min(size, content) : content;
		return max != null && max.unit == 1 ? Math.min(s, (int) max.value) : s;
	}

	/**
	 * align 1 centres the block (free/2), 2 pushes it to the end, and anything else keeps the
	 * start. A negative free, from overflowing content, moves the block back before the start.
	 */
	private static int offset(int align, int free) {
		return align == 1 ? free / 2 : align == 2 ? free : 0;
	}

	/**
	 * unit 2 is a percentage of whole; any other unit is the raw value, not scaled by ratio.
	 */
	private static int pos(CssLength len, int whole) {
		return len.unit == 2 ? (int) (whole * len.value / 100) : (int) len.value;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l, height = b - t;
		int pl = getPaddingLeft(), pt = getPaddingTop();
		int innerW = width - pl - getPaddingRight(), innerH = height - pt - getPaddingBottom();
		boolean row = isRow();
		int align = renderState == null ? -1 : renderState.getAlign();
		int valign = renderState == null ? -1 : renderState.getVAlign();
		int used = 0;
		// First pass: the main-axis total of the visible flow boxes, needed before alignment can
		// place any of them.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof Box && child.getVisibility() != GONE && ((Box) child).renderState.getPosition() != 1) {
				Box c = (Box) child;
				used += row ? c.getMeasuredWidth() + c.marginLeft + c.marginRight
						: c.getMeasuredHeight() + c.marginTop + c.marginBottom;
			}
		}
		// Example: in a row with inner width 300, used 200 and align 1, the first child starts at
		// padding + 50.
		int cursor = row ? pl + offset(align, innerW - used) : pt + offset(valign, innerH - used);
		int end = row ? pl + innerW : pt + innerH;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			if (!(child instanceof Box)) {
				child.layout(pl, pt, pl + w, pt + h);
				continue;
			}
			Box c = (Box) child;
			RenderState rs = c.renderState;
			CssLength top = rs.getTop(), left = rs.getLeft(), right = rs.getRight(), bottom = rs.getBottom();
			int x, y;
			if (rs.getPosition() == 1) {
				// Offsets run from this box's outer edge: left, else right, else the child's
				// margin inside the padding; unit -1 means unset. Top and bottom work the same
				// way.
				x = left.unit != -1 ? pos(left, width) : right.unit != -1 ? width - w - pos(right, width) : pl + c.marginLeft;
				y = top.unit != -1 ? pos(top, height) : bottom.unit != -1 ? height - h - pos(bottom, height) : pt + c.marginTop;
			} else {
				boolean floatRight = rs.getFloat() == 2;
				// In a row, a right float takes space from the end and leaves the cursor alone; in
				// a column it is only right-aligned within the inner width.
				if (row && floatRight) {
					end -= c.marginRight + w;
					x = end;
					end -= c.marginLeft;
				} else if (row) {
					x = cursor + c.marginLeft;
					cursor += c.marginLeft + w + c.marginRight;
				} else {
					x = pl + c.marginLeft + offset(floatRight ? 2 : align, innerW - w - c.marginLeft - c.marginRight);
				}
				if (row) {
					y = pt + c.marginTop + offset(valign, innerH - h - c.marginTop - c.marginBottom);
				} else {
					y = cursor + c.marginTop;
					cursor += c.marginTop + h + c.marginBottom;
				}
				// position 2 shifts the child after flow placement; the cursor has already moved,
				// so siblings keep their places.
				if (rs.getPosition() == 2) {
					x += left.unit != -1 ? pos(left, width) : right.unit != -1 ? -pos(right, width) : 0;
					y += top.unit != -1 ? pos(top, height) : bottom.unit != -1 ? -pos(bottom, height) : 0;
				}
			}
			c.layout(x, y, x + w, y + h);
		}
	}

	/**
	 * Sorts the child indices by zIndex on every call; Collections.sort is stable, so ties keep
	 * child order. Example: zIndex values 2, 0, 1 draw children 1, 2, 0.
	 */
	@Override
	protected int getChildDrawingOrder(int childCount, int drawingPosition) {
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < childCount; i++) {
			order.add(i);
		}
		Collections.sort(order, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				return Integer.compare(z(getChildAt(a)), z(getChildAt(b)));
			}
		});
		return order.get(drawingPosition);
	}

	private static int z(View v) {
		return v instanceof Box ? ((Box) v).zIndex : 0;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (renderState != null) {
			rect.set(0, 0, getWidth(), getHeight());
			Path clip = null;
			if (radii != null) {
				clip = new Path();
				clip.addRoundRect(rect, radii, Path.Direction.CW);
			}
			Background bg = background;
			HexColor color = bg != null ? bg.color : null;
			// The shadow needs a shape to cast from, so the box is filled with its colour, or
			// white, under a shadow layer. This happens before the clip, so the shadow can reach
			// past the corners.
			if (shadow != null) {
				paint.reset();
				paint.setAntiAlias(true);
				paint.setColor(color != null ? color.getRGB() : Color.WHITE);
				paint.setShadowLayer(shadow.getRadius() * TinyContext.ratio, shadow.getDx() * TinyContext.ratio,
						shadow.getDy() * TinyContext.ratio, shadow.getColor());
				fill(canvas, clip);
				paint.clearShadowLayer();
			}
			// Backgrounds drawn between save and restore are clipped to the rounded corners;
			// children and border are not.
			canvas.save();
			if (clip != null) {
				canvas.clipPath(clip);
			}
			if (color != null) {
				paint.reset();
				paint.setColor(color.getRGB());
				fill(canvas, null);
			}
			if (bg != null && bg.image != null && !bg.image.isRecycled()) {
				drawImage(canvas, bg);
			}
			Background9 bg9 = background9;
			if (bg9 != null && bg9.image != null && !bg9.image.isRecycled()) {
				draw9(canvas, bg9.image, bg9.size);
			}
			AmBackground am = amBackground;
			if (am != null && am.frames != null && !am.frames.isEmpty()) {
				Bitmap f = am.frames.get(frame % am.frames.size());
				if (f != null) {
					canvas.drawBitmap(f, null, rect, null);
				}
				handler.removeCallbacks(nextFrame);
				// Each draw schedules the next tick 1000/count ms later, so a cycle takes about a
				// second (4 frames at 250 ms each); removing first keeps only one tick pending.
				handler.postDelayed(nextFrame, 1000 / am.frames.size());
			}
			canvas.restore();
		}
		super.dispatchDraw(canvas);
		if (border != null && border.widths != null) {
			drawBorder(canvas);
		}
	}

	private void fill(Canvas canvas, Path clip) {
		if (clip != null) {
			canvas.drawPath(clip, paint);
		} else {
			canvas.drawRect(rect, paint);
		}
	}

	private void drawImage(Canvas canvas, Background bg) {
		Bitmap img = bg.image;
		if (bg.fit != null && bg.fit.length() > 0) {
			canvas.drawBitmap(img, null, rect, null);
			return;
		}
		int w = getWidth(), h = getHeight(), iw = img.getWidth(), ih = img.getHeight();
		if (iw <= 0 || ih <= 0) {
			return;
		}
		// xPosition 2 centres and 3 aligns right; yPosition 2 centres and 4 aligns bottom; other
		// values keep 0.
		int x = bg.xPosition == 2 ? (w - iw) / 2 : bg.xPosition == 3 ? w - iw : 0;
		int y = bg.yPosition == 2 ? (h - ih) / 2 : bg.yPosition == 4 ? h - ih : 0;
		boolean repeatX = bg.repeat == 0 || bg.repeat == 2, repeatY = bg.repeat == 0 || bg.repeat == 3;
		// Moves the first tile back to or before 0 so the tiling covers the left edge. Example: w
		// 100, iw 30, centred x 35 gives 35 % 30 = 5 and x0 = -25, so tiles land at -25, 5, 35, 65
		// and 95.
		int x0 = repeatX ? x % iw - (x % iw > 0 ? iw : 0) : x;
		int y0 = repeatY ? y % ih - (y % ih > 0 ? ih : 0) : y;
		// The first row and column are always drawn; more follow only when that axis repeats.
		for (int ty = y0; ty < h && (ty == y0 || repeatY); ty += ih) {
			for (int tx = x0; tx < w && (tx == x0 || repeatX); tx += iw) {
				canvas.drawBitmap(img, tx, ty, null);
			}
		}
	}

	/** Nine-patch: corners of n bitmap pixels kept, edges and centre stretched. */
	private void draw9(Canvas canvas, Bitmap img, int n) {
		int iw = img.getWidth(), ih = img.getHeight(), w = getWidth(), h = getHeight();
		// n is clamped to half the bitmap's smaller side, and its scaled size d to half the box's,
		// so opposite corners never overlap. Example: a 30×30 bitmap, n 10, ratio 2 and a 100×50
		// box give dx 0, 20, 80, 100 and dy 0, 20, 30, 50.
		n = Math.max(0, Math.min(n, Math.min(iw, ih) / 2));
		int d = Math.min(Math.round(n * TinyContext.ratio), Math.min(w, h) / 2);
		int[] sx = {0, n, iw - n, iw}, sy = {0, n, ih - n, ih};
		int[] dx = {0, d, w - d, w}, dy = {0, d, h - d, h};
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				canvas.drawBitmap(img, new Rect(sx[j], sy[i], sx[j + 1], sy[i + 1]),
						new Rect(dx[j], dy[i], dx[j + 1], dy[i + 1]), null);
			}
		}
	}

	private void drawBorder(Canvas canvas) {
		Insets ws = border.widths;
		float r = TinyContext.ratio;
		float top = ws.getTop() * r, right = ws.getRight() * r, bottom = ws.getBottom() * r, left = ws.getLeft() * r;
		int w = getWidth(), h = getHeight();
		// With rounded corners, one stroke using the top side's width, style and colour goes round
		// the whole box, inset by half the width so it stays inside.
		if (radii != null && top > 0) {
			stroke(top, border.topStyle, border.topColor);
			rect.set(top / 2, top / 2, w - top / 2, h - top / 2);
			Path p = new Path();
			p.addRoundRect(rect, radii, Path.Direction.CW);
			canvas.drawPath(p, paint);
			return;
		}
		if (stroke(top, border.topStyle, border.topColor)) {
			canvas.drawLine(0, top / 2, w, top / 2, paint);
		}
		if (stroke(right, border.rightStyle, border.rightColor)) {
			canvas.drawLine(w - right / 2, 0, w - right / 2, h, paint);
		}
		if (stroke(bottom, border.bottomStyle, border.bottomColor)) {
			canvas.drawLine(0, h - bottom / 2, w, h - bottom / 2, paint);
		}
		if (stroke(left, border.leftStyle, border.leftColor)) {
			canvas.drawLine(left / 2, 0, left / 2, h, paint);
		}
	}

	/**
	 * Resets the shared paint for one side and reports whether to draw it: width above 0 and style
	 * not -1. Style 1 dashes are as long as the width and style 2 dashes three times as long, with
	 * gaps twice the width.
	 */
	private boolean stroke(float width, int style, HexColor color) {
		paint.reset();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
		paint.setColor(color != null ? color.getRGB() : Color.BLACK);
		if (style == 1 || style == 2) {
			paint.setPathEffect(new DashPathEffect(new float[] {width * (style == 1 ? 1 : 3), width * 2}, 0));
		}
		return width > 0 && style != -1;
	}
}
