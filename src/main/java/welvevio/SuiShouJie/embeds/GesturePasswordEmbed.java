/*
 * Runs a pattern-lock grid inside a Tiny embed view. onSizeChanged lays out the cell rectangles.
 * Touch events add the cells the finger crosses to an ordered hit list, and dispatchDraw renders
 * that list as filled dots joined by lines. On release, the cell indices are joined into a digit
 * string and sent to the element as a "touchesEnd" event, and the list is then cleared. A "value"
 * parameter replays a stored digit string onto the grid. If it arrives before layout,
 * onSizeChanged replays it once the cells exist.
 */
package welvevio.SuiShouJie.embeds;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.embed.Embed;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class GesturePasswordEmbed extends Embed {
	private int rowCount = 3;// 行数
	private int columnCount = 3;// 列数
	private int minSpace = (int) (15 * TinyContext.ratio);// 每个item之间最小的距离
	private int padding = (int) (15 * TinyContext.ratio);
	/**
	 * Cells in row-major order: index = row·3 + column for the default grid, so top-left is 0 and
	 * bottom-right is 8.
	 */
	private List<Rect> rects = new ArrayList<Rect>();
	/**
	 * Cells in the order they were entered. Touch input never repeats a cell, but a replayed value
	 * can.
	 */
	private LinkedList<Rect> hits = new LinkedList<Rect>();
	// 是否点中第一个圆
	private boolean isTouched = false;
	// 当前触点坐标
	private float touchX, touchY;
	private int[] colors = { Color.parseColor("#FFAAAAAA"), Color.parseColor("#FFF8F8F8"),
			Color.parseColor("#FFAAAAAA"), Color.parseColor("#FFFF846A") };
	
	private String value;
	
	public GesturePasswordEmbed(Context context, TmlElement element) {
		super(context, element);
	}

	@Override
	public void setParam(String name, String value) {
		super.setParam(name, value);
		
		if(name.equals("value")){
			this.value = value;
			System.out.println("tinyf   手势密码开始参数传入....   ");
			// Before the first layout there are no cells yet: onSizeChanged draws the value then.
			if(value.length()>0 && rects.size()>0){
				System.out.println("tinyf  删除之前clear_F:"+this.value.length());
				if(hits.size()>0){
					hits.clear();
				}
				
				System.out.println("tinyf  删除之后clear_E:"+this.value.length());
				// Each character is one cell index. A non-digit makes parseInt throw, and a digit
				// at or beyond the cell count makes rects.get throw.
				int points[] = new int[value.length()];
				for(int i=0;i<points.length;i++){
					points[i] = Integer.parseInt(""+value.charAt(i));
					hits.add(rects.get(points[i]));
					invalidate();
				}
				System.out.println("tinyf   手势密码传入参数成功！！！！   ");
			}
			
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		rects = new ArrayList<Rect>();
		// 宽不小于高
		if (w >= h) {
			// Cell size comes from the height, and the remaining width becomes column gaps.
			// Example with ratio 1, w=400, h=300: s=240, size=80, cw=65, so lefts are 15/160/305
			// and tops 15/110/205.
			int s = (h - padding * 2 - minSpace * (rowCount - 1));
			// 计算x间隔的距离
			int x, y;
			int cw = (w - s - padding * 2) / (rowCount - 1);
			y = minSpace;
			int size = s / rowCount;
			// Spreads leftover pixels from the size division across the row gaps; with h=302, y
			// becomes 15+2/2=16.
			if ((h - padding * 2) > (columnCount * size + (columnCount - 1)
					* minSpace)) {
				y = minSpace
						+ ((h - padding * 2) - (columnCount * size + (columnCount - 1)
								* minSpace)) / (columnCount - 1);
			}
			x = cw;
			for (int j = 0; j < columnCount; j++)
				for (int i = 0; i < rowCount; i++) {
					Rect rect = new Rect();
					int left = i * x + size * i;
					int top = j * y + size * j;
					int right = i * x + (i + 1) * size;
					int bottom = j * y + (j + 1) * size;
					rect.set(left, top, right, bottom);
					rect.offset(padding, padding);
					rects.add(rect);
				}
		} else {// 高大于宽
			// Mirror case: cell size comes from the width and the spare height becomes row gaps.
			int s = (w - padding * 2 - minSpace * (columnCount - 1));
			int x, y;
			y = (h - s - padding * 2) / (columnCount - 1);
			int size = s / columnCount;
			x = minSpace;
			if ((w - padding * 2) > (rowCount * size + (rowCount - 1)
					* minSpace)) {
				x = minSpace
						+ ((w - padding * 2) - (rowCount * size + (rowCount - 1)
								* minSpace)) / (rowCount - 1);
			}
			for (int j = 0; j < columnCount; j++)
				for (int i = 0; i < rowCount; i++) {
					Rect rect = new Rect();
					int left = i * x + size * i;
					int top = j * y + size * j;
					int right = i * x + (i + 1) * size;
					int bottom = j * y + (j + 1) * size;
					rect.set(left, top, right, bottom);
					rect.offset(padding, padding);
					rects.add(rect);
				}
		}
		// A value set before the first layout is drawn now that its cells exist.
		if (value != null && oldw == 0 && oldh == 0) {
			setParam("value", value);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 禁止父容器拦截触摸事件，保证滑动顺畅
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Rect rect;
		switch (event.getAction()) {
		// A gesture only starts when the press lands on a cell. Otherwise isTouched stays false
		// and later moves add nothing.
		case MotionEvent.ACTION_DOWN:
			rect = findHitRect(event);
			if (rect != null && !hits.contains(rect)) {
				System.out.println("down hit:" + rect);
				hits.add(rect);
				isTouched = true;
				touchX = event.getX();
				touchY = event.getY();
			}
			break;
		// The finger position is tracked even between cells so the trailing line can follow it.
		case MotionEvent.ACTION_MOVE:
			rect = findHitRect(event);
			if (isTouched) {
				touchX = event.getX();
				touchY = event.getY();
			}
			if (rect != null && !hits.contains(rect) && isTouched) {
				System.out.println("move hit:" + rect);
				hits.add(rect);
			}
			break;
		case MotionEvent.ACTION_UP:
			rect = findHitRect(event);
			if (rect != null && !hits.contains(rect) && isTouched) {
				System.out.println("up hit:" + rect);
				hits.add(rect);
			}

			
			// Indices are looked up by Rect equality, giving e.g. "0482" for a path through cells
			// 0,4,8,2. A press that missed every cell sends an empty string with count 0.
			StringBuilder sb = new StringBuilder();
			for (Rect frect : hits) {
				sb.append(rects.indexOf(frect));
			}
			System.out.println("tinyf  AAAAAAAAAA    "+sb.length());
			
			//加密开始
			StringBuilder hex = null;
			// MD5 of the index string as lowercase hex, padding bytes below 0x10 with a leading
			// zero.
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				byte[] hash = md.digest(sb.toString().getBytes("UTF-8"));
				hex = new StringBuilder(hash.length * 2);
		         for (byte b : hash) {
		             if ((b & 0xFF) < 0x10) hex.append("0");
		             hex.append(Integer.toHexString(b & 0xFF));
		         }
			} catch (Exception e) {
			}
			System.out.println("tinyf  CCCCC:"+hits.size());
			String result = hits.size()+";"+hex.toString();
			//加密结束
			
			// 事件提交发送密码
			element.onEmbedEvent("touchesEnd", new Object[] { hits.size(), sb.toString()});
			hits.clear();
			isTouched = false;
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	// 返回触点所在的圆，未命中返回null
	private Rect findHitRect(MotionEvent event) {
		for (Rect r : rects) {
			if (r.contains((int) event.getX(), (int) event.getY())) {
				invalidate();
				return r;
			}
		}
		return null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Every cell gets an outline circle whose radius is half the cell width. Hit cells are
		// outlined again and get a filled dot one third the cell width across.
		for (Rect rect : rects) {
			//默认颜色
			paint.setColor(colors[0]);
			paint.getStyle();
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2,
					paint);
		}
		for (Rect rect : hits) {
			//颜色
			paint.setColor(colors[2]);
			paint.getStyle();
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2,
					paint);
			
			paint.setColor(colors[3]);
			paint.getStyle();
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 6,
					paint);
		}
		// Lines reuse the last dot colour; Paint style does not affect drawLine.
		paint.setStrokeWidth(5 * TinyContext.ratio);
		if (hits.size() > 1) {
			for (int i = 0; i < hits.size(); i++) {
				if (i == hits.size() - 1) {
					continue;
				}
				Rect fromRect = hits.get(i);
				Rect toRect = hits.get(i + 1);
				canvas.drawLine(fromRect.centerX(), fromRect.centerY(),
						toRect.centerX(), toRect.centerY(), paint);
			}
		}
		// Rubber-band line from the last hit cell to the finger, drawn only while a gesture is in
		// progress.
		if (hits.size() > 0 && isTouched) {
			Rect lastRect = hits.get(hits.size() - 1);
			canvas.drawLine(lastRect.centerX(), lastRect.centerY(), touchX, touchY,
					paint);
		}
		
		
	}

}
