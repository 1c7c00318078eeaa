/*
 * Declares what a widget may read of one element's resolved style. Lengths come as CssLength,
 * colours as HexColor, four-sided values as Insets, fonts, shadows and media as their own types,
 * and keyword properties as int codes. Besides the getters, getBackgroundPosition writes into a
 * Background passed in instead of returning a value, getTextIndent takes a width, and release and
 * setWidth act on the state.
 */
package cn.valbetor.tiny.css.render;

/**
 * The render values of one element, read by the widgets. StyleSheetRenderState is the implementation.
 */
public interface RenderState {

	AmBackground getAmBackground();
	Animation getAnimation();
	AudioSpec getAudio();
	Background getBackground();
	Background9 getBackground9();
	Border getBorder();
	CssLength getBottom();
	CssLength getHeight();
	CssLength getLeft();
	CssLength getLineHeight();
	CssLength getMaxHeight();
	CssLength getMaxWidth();
	CssLength getRight();
	CssLength getTop();
	CssLength getWidth();
	Font getFont();
	HexColor getBackgroundColor();
	HexColor getColor();
	HexColor getOverlayColor();
	HexColor getTextBackgroundColor();
	Insets getMarginInsets();
	Insets getPaddingInsets();
	Insets getPivot();
	RenderState getPreviousRenderState();
	Shadow getBoxShadow();
	Shadow getTextShadow();
	String getBackgroundFit();
	String getTextDecoration();
	String getTextIndentText();
	Vibration getVibration();
	boolean isHighlight();
	float getOpacity();
	float[][] getBorderRadius();
	int getAlign();
	int getAlignXPercent();
	int getAlignYPercent();
	int getBackgroundXPosition();
	int getBackgroundYPosition();
	int getBlankWidth();
	int getDisplay();
	int getFloat();
	int getFontBase();
	int getOverflowX();
	int getOverflowY();
	int getPosition();
	int getTextAlign();
	int getTextDecorationMask();
	int getTextIndent(int width);
	int getTextTransform();
	int getVAlign();
	int getVisibility();
	int getWhiteSpace();
	int getZIndex();
	void getBackgroundPosition(Background background);
	void release();
	void setWidth(String width);
}
