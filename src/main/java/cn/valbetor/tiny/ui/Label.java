/*
 * Draws the element's "value" attribute as one line of text with this view's own TextPaint.
 * preLayout sets up that paint from the render state: size, colour, typeface from Tiny.fontFaces,
 * style and shadow. onMeasure and dispatchDraw then measure and draw with the paint as preLayout
 * left it. Measurement sizes each axis to the text unless CSS sets it or the parent is an "hbox"
 * (for width) or a "vbox" (for height). Drawing cuts the text to the box width, aligns it, centres
 * it vertically inside border and padding, and applies underline or line-through.
 */
package cn.valbetor.tiny.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.css.render.Border;
import cn.valbetor.tiny.css.render.CssLength;
import cn.valbetor.tiny.css.render.Font;
import cn.valbetor.tiny.css.render.HexColor;
import cn.valbetor.tiny.css.render.Shadow;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;

public class Label extends Box {
	protected TextPaint paint = new TextPaint();
	protected Rect textBounds = new Rect();

	public Label(Context context, TmlElement el) {
		super(context, el);
	}
	
	/**
	 * Each character's width is rounded up on its own before summing, so the total can exceed the
	 * paint's own measurement. For example, two 5.2 px glyphs give 6 + 6 = 12. A null or empty
	 * string gives 0.
	 */
	public static int measureText(Paint paint, String str) {
		int width = 0;
		if (str != null && str.length() > 0) {
			int len = str.length();
			float[] widths = new float[len];
			paint.getTextWidths(str, widths);
			for (int j = 0; j < len; j++) {
				width += (int) Math.ceil(widths[j]);
			}
		}
		return width;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		
		String value = element.getAttribute("value");
		if(value != null)
		{
		    int align = renderState.getTextAlign();
			int x = getPaddingLeft();
			int textWidth = measureText(paint, value);
			int boxWidth = getMeasuredWidth();
			
			// 文字超出宽度时逐字截断
			try
			{
				int length= value.length();
				// Characters are dropped from the end until the text fits the full measured width;
				// padding is not subtracted here. The loop ends at an empty string at the latest,
				// since that measures 0.
				while(textWidth > boxWidth)
				{
					length--;
					value = value.substring(0,length);
					textWidth = measureText(paint, value);
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			
			if(align == 0)
			{
				x = getPaddingLeft();
			}
			// Centring uses the whole box and ignores padding. For example, a 200 px box and 80 px
			// of text start at x = 60. Right alignment stops at the right padding.
			if(align == 1)
				x = (boxWidth- textWidth) / 2;
			if(align == 2)
				x = boxWidth - textWidth - getPaddingRight();
			
			int borderWidth = 0;

			Border border = renderState.getBorder();
			if(border != null)
			{
				borderWidth = (int) border.width.getValue();
			}
			// y is the vertical centre of the area inside the border and padding. For example,
			// height 40, padding 5 top and bottom, and border 2 give 2 + 5 + (40 - 10 - 4) / 2 =
			// 20. The baseline is then shifted so the glyph box centres on y: with top -10 and
			// bottom 3, it moves by 6.5 - 3 = 3.5, to 23.5.
			int y = borderWidth + getPaddingTop() + (getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - borderWidth - borderWidth) / 2;
			Paint.FontMetrics fontMetrics = paint.getFontMetrics();
			float baseline = y + ((fontMetrics.bottom - fontMetrics.top) / 2.0F - fontMetrics.bottom);
			String decoration = renderState.getTextDecoration();
			// The shared paint loses the flags of an earlier decoration before this one's are set.
			paint.setFlags(paint.getFlags() & ~(Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG));
			if("underline".equals(decoration))
			{
			    paint.setFlags(paint.getFlags() | Paint.UNDERLINE_TEXT_FLAG);
			}
			
			if("line-through".equals(decoration))
			{
				paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
			
			canvas.drawText(value,x,baseline, paint);
		}
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super's size is the starting point. getParentNode() is called without a null check, so a
		// Label needs a parent element.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);

		int measuredWidth = getMeasuredWidth();
		int measuredHeight = getMeasuredHeight();
		String value = element.getAttribute("value");
		CssLength cssHeight = renderState.getHeight();
		if (value != null) {
			CssLength cssWidth = renderState.getWidth();
			paint.getTextBounds(value, 0, value.length(), textBounds);
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Inside an "hbox", the width keeps super's value, and inside a "vbox" the height
			// does, even when the label has text.
			if(!element.getParentNode().getNodeName().equals("hbox")){
				if (cssWidth == null)
					measuredWidth = measureText(paint, value) + getPaddingLeft()+ getPaddingRight();
			}
				
			if(!element.getParentNode().getNodeName().equals("vbox"))
				if (cssHeight == null)
					measuredHeight = Math.abs((int) (fm.descent - fm.ascent))
							+ getPaddingTop() + getPaddingBottom();
			setMeasuredDimension(measuredWidth, measuredHeight);
		}
		// With no value and no background fit, a label outside a "vbox" that measured 0 high still
		// takes one text line's height plus padding.
		if (TextUtils.isEmpty(renderState.getBackgroundFit())
				&& (value == null)) {
			if(!element.getParentNode().getNodeName().equals("vbox"))
				if (cssHeight == null && measuredHeight == 0) {
					Paint.FontMetrics fm = paint.getFontMetrics();
					measuredHeight = Math.abs((int) (fm.descent - fm.ascent))
						+ getPaddingTop() + getPaddingBottom();
			}
			setMeasuredDimension(measuredWidth, measuredHeight);
		}
	}

	@Override
	public void preLayout() {
		super.preLayout();
		if (element != null) {
			Shadow shadow = renderState.getTextShadow();
			Font font = renderState.getFont();
			HexColor color = renderState.getColor();

			// The text size is used as given, in pixels, unlike Input, which converts it.
			paint.setTextSize(font.getSize());
			paint.setAntiAlias(true);
			if (color != null) {
				paint.setColor(color.getRGB());
			}
			String fontFace = font.fontFace;
			Typeface typeFace = Typeface.DEFAULT;
			// A face not registered in Tiny.fontFaces falls back to Typeface.DEFAULT.
			if(Tiny.fontFaces.get(fontFace)!=null)
				typeFace  = Tiny.fontFaces.get(fontFace);
			if (font.style == 0)
				paint.setTypeface(Typeface.create(typeFace, Typeface.NORMAL));
			if (font.style == 1)
				paint.setTypeface(Typeface.create(typeFace, Typeface.BOLD));
			if (font.style == 2) {
				paint.setTypeface(Typeface.create(typeFace, Typeface.ITALIC));
				// Besides asking for an italic typeface, italic text gets a -0.1 skew, so it also
				// slants when the face has no italic variant.
				paint.setTextSkewX(-0.1F);
			}
			if (shadow != null) {
				paint.setShadowLayer(shadow.getRadius(), shadow.getDx(), shadow.getDy(),
						shadow.getColor());
			}
		}
	}
}
