/*
 * Draws the bitmap held by an ImageElement inside a Box and sizes the box from that bitmap. The
 * constructor reads the "scaleType" and "type" attributes. onMeasure replaces the measured size
 * with one kept to the bitmap's aspect ratio whenever a bitmap is present. dispatchDraw then
 * scales the bitmap into the padded content area in one of three modes and draws it, either
 * through BitmapUtil.drawWithRadius when a border radius is set or straight onto the canvas. Both
 * onMeasure and dispatchDraw cast the element to ImageElement, so an Image needs one.
 */
package cn.valbetor.tiny.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.valbetor.tiny.css.render.CssLength;
import cn.valbetor.tiny.tml.dom.impl.ImageElement;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.util.BitmapUtil;

public class Image extends Box {

    /**
     * Static, so one timestamp is shared by every Image: an accepted click on any image blocks
     * clicks on all of them for the next 500 ms.
     */
    private static long lastClickTime;

    /**
     * Returns true when called less than 500 ms after the last accepted call, and only accepted
     * calls move the timestamp. For example, calls at 0, 300 and 600 ms give false, true, false,
     * because 600 is measured from 0 and not from 300. Being static and synchronized, it locks on
     * the class.
     */
    public synchronized static boolean isRapidClick() {
        long curClickTime = System.currentTimeMillis();
        long elapsed = curClickTime - lastClickTime;
        if (elapsed < 500) {
            // 如果时间间隔小于500则不执行
            return true;
        }
        lastClickTime = curClickTime;
        return false;
    }

    // -1: stretch to the view; FIT_CENTER: uniform scale, centred; 0: uniform scale from the top left
    protected int scaleType = -1;

    /**
     * Only the exact value "fitCenter" selects FIT_CENTER, and this constructor never assigns
     * anything but -1 or FIT_CENTER. A "type" of "affix" makes the whole view clickable through
     * AffixClickListener.
     */
    public Image(Context context, TmlElement el) {
        super(context, el);
        if (this.element != null) {
            String scaleTypeAttr = element.getAttribute("scaleType");
            if (scaleTypeAttr != null && scaleTypeAttr.equals("fitCenter")) {
                scaleType = ImageView.ScaleType.FIT_CENTER.ordinal();
            }
            String type = element.getAttribute("type");
            if (type != null && "affix".equals(type)) {
                setOnClickListener(new AffixClickListener(this,el));
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ImageElement imgEL = ((ImageElement) element);
        Bitmap bitmap = imgEL.getBitmap();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int screenHeight = wm.getDefaultDisplay().getHeight();
        // The early return comes after super.dispatchDraw, so the box's own drawing still appears
        // when the bitmap is missing or recycled.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        Paint bitmapPaint = new Paint();
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        // Each factor maps bitmap pixels onto the content area, which is the measured size minus
        // padding. For example, a 200 px wide view with 10 px padding on each side and a 90 px
        // bitmap gives 180 / 90 = 2.0. When the padding meets or exceeds the size, a factor is
        // zero or negative, and every branch below then draws nothing.
        float scaleWidth = ((float) getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / bitmapWidth;
        float scaleHeight = ((float) getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) / bitmapHeight;

        // Stretch mode scales each axis on its own, so the aspect ratio is lost. The result is
        // drawn at the padding offset.
        if (scaleType == -1) {
            if (bitmapWidth > 0 && bitmapHeight > 0 && scaleWidth > 0 && scaleHeight > 0) {
                final Matrix m = new Matrix();
                m.postScale(scaleWidth, scaleHeight);
                try {
                    // A new scaled copy is made on every draw. In this branch alone, an exception
                    // is printed and that frame's bitmap is skipped.
                    Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, m, true);
                    if (scaled != null && !scaled.isRecycled()) {
                        // With a border radius set, drawing goes to BitmapUtil.drawWithRadius, and
                        // the canvas draw filter is cleared afterwards so it does not carry into
                        // later drawing on this canvas.
                        if (element != null && element.getRenderState().getBorderRadius() != null) {
                            BitmapUtil.drawWithRadius(this, scaled, canvas, element.getRenderState().getBorderRadius());
                            canvas.setDrawFilter(null);
                        } else {
                            canvas.drawBitmap(scaled, getPaddingLeft(), getPaddingTop(), bitmapPaint);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            if (scaleType == ImageView.ScaleType.FIT_CENTER.ordinal() && bitmapWidth > 0 && bitmapHeight > 0 && scaleWidth > 0 && scaleHeight > 0) {
                final Matrix m = new Matrix();
                // The smaller factor is used, so the whole bitmap fits the content. For example, a
                // 100x200 bitmap in 300x300 content scales by 1.5 to 150x300, and centring then
                // splits the spare width evenly.
                if(scaleWidth < scaleHeight)
                {
                    m.postScale(scaleWidth, scaleWidth);
                }
                else
                {
                    m.postScale(scaleHeight, scaleHeight);
                }
               
                Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, m, true);
                if (scaled != null && !scaled.isRecycled()) {
                    if (element != null && element.getRenderState().getBorderRadius() != null) {
                        BitmapUtil.drawWithRadius(this, scaled, canvas, element.getRenderState().getBorderRadius());
                        canvas.setDrawFilter(null);
                    } else {
                        // Centring uses the full measured size, not the padded area, and integer
                        // division. Continuing the example, a 300x300 view with no padding puts
                        // the 150x300 bitmap at (75, 0).
                        canvas.drawBitmap(scaled, (getMeasuredWidth() - scaled.getWidth()) / 2,
                                (getMeasuredHeight() - scaled.getHeight()) / 2, bitmapPaint);
                    }
                }
            }
            
            // In this mode the factor follows the bitmap's shape: portrait or square bitmaps fill
            // the content width, and landscape ones fill the height. For example, a 100x200 bitmap
            // in 300x300 content scales by 3 to 300x600 and runs past the bottom. It is anchored
            // at the top-left padding corner.
            if (scaleType == 0 && bitmapWidth > 0 && bitmapHeight > 0 && scaleWidth > 0 && scaleHeight > 0) {
                final Matrix m = new Matrix();
                if(bitmapWidth <= bitmapHeight)
                {
                    m.postScale(scaleWidth, scaleWidth);
                }
                else
                {
                    m.postScale(scaleHeight, scaleHeight);
                }
               
                Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, m, true);
                if (scaled != null && !scaled.isRecycled()) {
                    if (element != null && element.getRenderState().getBorderRadius() != null) {
                        BitmapUtil.drawWithRadius(this, scaled, canvas, element.getRenderState().getBorderRadius());
                        canvas.setDrawFilter(null);
                    } else {
                        canvas.drawBitmap(scaled,getPaddingLeft(), getPaddingTop(), bitmapPaint);
                    }
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first, so its size stands when there is no bitmap, or when CSS sets
        // both width and height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        ImageElement elm = (ImageElement) this.element;
        if (elm.getBitmap() != null) {
            CssLength cssWidth = elm.getRenderState().getWidth();
            CssLength cssHeight = elm.getRenderState().getHeight();
            // Only the width is set, so the height follows the bitmap's ratio. For example, a
            // width of 300 with a 100x50 bitmap gives a height of (300 / 100) * 50 = 150.
            if (cssWidth != null && cssHeight == null) {//指定宽度
                // 根据图片的原始尺寸做适配
                if (widthSpecMode == View.MeasureSpec.UNSPECIFIED && width > 9999) {
                    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                    int screenWidth = wm.getDefaultDisplay().getWidth();
                    int screenHeight = wm.getDefaultDisplay().getHeight();
                    width = screenWidth;
                }
                height = (int) (((float) width / elm.getBitmap().getWidth()) * elm.getBitmap().getHeight());
            }
            if (cssHeight != null && cssWidth == null) {//指定高度
                // Only the height is set, so the width follows the ratio. For example, a height of
                // 100 with a 200x50 bitmap gives a width of (100 / 50) * 200 = 400.
                width = (int) (((float) height / elm.getBitmap().getHeight()) * elm.getBitmap().getWidth());
            }
            // With neither dimension in CSS, the box takes the bitmap's pixel size and ignores
            // padding.
            if (cssWidth == null && cssHeight == null) {//未指定宽高，默认取图片的原始大小
                width = elm.getBitmap().getWidth();
                height = elm.getBitmap().getHeight();
            }
            setMeasuredDimension(width, height);
        }
    }
}
