/*
 * RadioButton that serves as one tab and takes its look and size from the LayoutStyle of a page
 * node. The constructor posts TabInitTask on the host's handler, which later sets layout params,
 * text and click handling. onMeasure calls measureContent, which reapplies the style through
 * applyStyle and then resolves margins, padding and percentage sizes against the parent node's
 * frame. dispatchDraw paints the style's background, image and box. tabState is the cached style
 * shared by these paths and stays null until TabInitTask or applyStyle first fills it.
 */
package cn.valbetor.tiny.frame.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import cn.valbetor.tiny.frame.dom.NullNode;
import cn.valbetor.tiny.frame.dom.element.BackgroundCallback;
import cn.valbetor.tiny.frame.render.StylePainter;
import cn.valbetor.tiny.frame.style.attr.BackgroundStyle;
import cn.valbetor.tiny.frame.style.attr.BoxStyle;
import cn.valbetor.tiny.frame.style.attr.DrawStyle;
import cn.valbetor.tiny.frame.style.attr.ImageStyle;
import cn.valbetor.tiny.frame.style.attr.LayoutStyle;
import cn.valbetor.tiny.frame.style.attr.SizeSpec;
import cn.valbetor.tiny.frame.style.attr.Spacing;
import cn.valbetor.tiny.frame.style.attr.TextStyle;
import cn.valbetor.tiny.log.TinyLog;

public class TabButton extends RadioButton {

    /**
     * These sizes and specs are computed by measureContent and stay -1 until the first measure;
     * super.onMeasure still receives the incoming specs, so the fields only record the result.
     */
    public int measuredWidth = -1;
    public int measuredHeight = -1;
    public int widthMeasureSpec = -1;
    public int heightMeasureSpec = -1;


    /**
     * Source of the style, parent node, attributes and host; the constructor dereferences it, so
     * it must not be null there.
     */
    protected BackgroundCallback page;

    protected LayoutStyle tabState;


    public TabButton(Context context, BackgroundCallback page) {
        super(context);
        this.page = page;
        // Initialization runs after the constructor returns, about 100 ms later, on the host's
        // handler.
        page.getHost().getHandler().postDelayed(new TabInitTask(this, page), 100);
    }


    /**
     * Copies visibility, pivot, alpha, gravity, border padding and fixed or full sizes from the
     * page style into the view and its layout params. It needs LinearLayout.LayoutParams to be
     * already set, which TabInitTask provides.
     */
    public void applyStyle() {
        if (page != null) {
            tabState = page.getLayoutStyle();
            SizeSpec width = tabState.getWidth();
            SizeSpec height = tabState.getHeight();
            int visibility = tabState.getVisibility();

            // -1 means unset; 1 hides the tab with GONE, 0 shows it, and any other value leaves
            // visibility alone.
            if (visibility != -1) {
                if (visibility == 1) {
                    this.setVisibility(View.GONE);
                }

                if (visibility == 0) {
                    this.setVisibility(View.VISIBLE);
                }

            }

            Spacing xy = tabState.getPivot();
            if (xy != null) {
                this.setPivotX(xy.getLeft());
                this.setPivotY(xy.getTop());
            }


            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.getLayoutParams();


            float alpha = tabState.getAlpha();

            // -1 is the unset marker for alpha, so the view keeps its current alpha.
            if (alpha != -1) {
                this.setAlpha(alpha);
            }


            int xAlign = tabState.getAlignX();
            int yAlign = tabState.getAlignY();

            // & binds tighter than |, so each case keeps the other axis's bits and swaps in one
            // side; for example, TOP|LEFT with xAlign 2 becomes TOP|RIGHT. Alignment values other
            // than 0, 1 and 2 leave that axis as it was.
            int gravity = layoutParams.gravity;
            if (xAlign == 0) {
                gravity = gravity & Gravity.VERTICAL_GRAVITY_MASK | Gravity.LEFT;
            } else {
                if (xAlign == 1) {
                    gravity = gravity & Gravity.VERTICAL_GRAVITY_MASK | Gravity.CENTER_HORIZONTAL;
                } else {
                    if (xAlign == 2) {
                        gravity = gravity & Gravity.VERTICAL_GRAVITY_MASK | Gravity.RIGHT;
                    }
                }
            }

            if (yAlign == 0) {
                gravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK | Gravity.TOP;
            } else {
                if (yAlign == 1) {
                    gravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK | Gravity.CENTER_VERTICAL;
                } else {
                    if (yAlign == 2) {
                        gravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK | Gravity.BOTTOM;
                    }
                }
            }

            // With neither axis set, gravity is reset to -1 instead of being kept.
            if (xAlign == -1 && yAlign == -1) {
                layoutParams.gravity = -1;
            } else {
                layoutParams.gravity = gravity;
            }


            BoxStyle boxStyle = tabState.getBoxStyle();

            // The border width is applied as padding so content stays inside the border;
            // measureContent overrides this when a padding style is also set.
            if (boxStyle != null && boxStyle.borderWidth != null) {
                Spacing padding = boxStyle.borderWidth;
                setPadding((int) padding.getLeft(), (int) padding.getTop(), (int) padding.getRight(), (int) padding.getBottom());
            }

            if (width != null) {
                // Unit 1 is a pixel value. Unit 2 only handles 100, mapped to MATCH_PARENT; other
                // percentages leave the width as is. Any other unit means WRAP_CONTENT.
                if (width.unit == 1) {
                    this.getLayoutParams().width = (int) width.value;
                } else if (width.unit == 2) {
                    if (width.value == 100) {
                        this.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    }
                } else {
                    this.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                }
            }
            if (height != null) {
                if (height.unit == 1) {
                    this.getLayoutParams().height = (int) height.value;
                } else if (height.unit == 2) {
                    if (height.value == 100) {
                        this.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
                    }
                } else {
                    this.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                }

            }
        }
    }


    /**
     * Reapplies the style and records the incoming sizes. Only when the page has a real parent
     * node does it recompute margins, padding and sizes from the parent's frame and store the
     * results in the public fields.
     */
    protected void measureContent(int widthMeasureSpec, int heightMeasureSpec) {
        this.applyStyle();

        // the same mode is used for the width and the height spec
        int measureMode = MeasureSpec.EXACTLY;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        this.measuredWidth = widthSize;
        this.measuredHeight = heightSize;
        this.widthMeasureSpec = widthMeasureSpec;
        this.heightMeasureSpec = heightMeasureSpec;

        // Without a parent, or with a NullNode parent, the fields keep the incoming sizes and
        // specs.
        if (page != null && page.getParent() != null && !(page.getParent() instanceof NullNode)) {

            BackgroundCallback pageParent = (BackgroundCallback) page.getParent();

            BaseFrame frame = pageParent.getFrame();

            SizeSpec width = tabState.getWidth();
            SizeSpec height = tabState.getHeight();

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();


            Spacing margin = tabState.getMargin();
            int margingUnit = tabState.getMarginUnit();
            // Margins are applied only when the overall margin unit is unset (-1). A side whose
            // unit is 3 is a percentage of the parent frame; for example, left 10 with realWidth
            // 720 gives 72 px.
            if (margin != null && margingUnit == -1) {
                float left = margin.getLeft();

                if (margin.getLeftUnit() == 3) {
                    left = left * frame.realWidth / 100;
                }

                float top = margin.getTop();

                if (margin.getTopUnit() == 3) {
                    top = top * frame.realHeight / 100;
                }

                float right = margin.getRight();

                if (margin.getRightUnit() == 3) {
                    right = right * frame.realWidth / 100;
                }

                float bottom = margin.getBottom();

                if (margin.getBottomUnit() == 3) {
                    bottom = bottom * frame.realHeight / 100;
                }

                layoutParams.setMargins((int) left, (int) top, (int) right, (int) bottom);

            }

            Spacing padding = tabState.getPadding();
            BoxStyle boxStyle = tabState.getBoxStyle();

            if (padding != null) {


                float left = padding.getLeft();
                if (padding.getLeftUnit() == 3) {
                    left = left * frame.realWidth / 100;
                }
                float top = padding.getTop();
                if (padding.getTopUnit() == 3) {
                    top = top * frame.realHeight / 100;
                }
                float right = padding.getRight();
                if (padding.getRightUnit() == 3) {
                    right = right * frame.realWidth / 100;
                }
                float bottom = padding.getBottom();
                if (padding.getBottomUnit() == 3) {
                    bottom = bottom * frame.realHeight / 100;
                }

                if (boxStyle != null && boxStyle.borderWidth != null) {
                    Spacing boxPadding = boxStyle.borderWidth;
                    // The border width is added on top of the padding; for example, padding 8 and
                    // border 2 give 10 on that side.
                    setPadding((int) left + (int) boxPadding.getLeft(), (int) top + (int) boxPadding.getTop(), (int) right + (int) boxPadding.getRight(), (int) bottom + (int) boxPadding.getBottom());
                } else {
                    setPadding((int) left, (int) top, (int) right, (int) bottom);
                }


            }

            if (width != null) {
                if (width.unit == 2) {
                    // percentage of the parent's inner width
                    LayoutStyle parentSpec = pageParent.getLayoutStyle();

                    Spacing parentPadding = parentSpec.getPadding();
                    BoxStyle parentBoxStyle = parentSpec.getBoxStyle();

                    int borderLeft = 0;
                    int borderRight = 0;

                    // A parent with no box style or no border width adds no border.
                    if (parentBoxStyle != null && parentBoxStyle.borderWidth != null) {
                        borderLeft = (int) parentBoxStyle.borderWidth.getLeft();
                        borderRight = (int) parentBoxStyle.borderWidth.getRight();
                    }


                    // The width mode follows the incoming spec when the parent has no width or a
                    // width with unit -1, and is EXACTLY otherwise.
                    measureMode = pageParent.getLayoutStyle().getWidth() == null ? widthMode : MeasureSpec.EXACTLY;


                    if (pageParent.getLayoutStyle().getWidth() != null && pageParent.getLayoutStyle().getWidth().unit == -1) {
                        measureMode = widthMode;
                    }


                    // The parent's padding is subtracted as raw values, without unit conversion.
                    // For example, realWidth 720, parent padding 10 and 10, borders 2 and 2, and
                    // width 50 give round(696 * 0.5) = 348.
                    widthSize = (int) Math.round((frame.realWidth - (parentPadding == null ? 0 : parentPadding.getLeft() + parentPadding.getRight()) - borderLeft - borderRight) * (width.value / 100.0));
                }

                // A fixed width excludes padding, so the padding is added; for example, 100 with
                // padding 8 on each side gives 116.
                if (width.unit == 1) widthSize = (int) (width.value) + getPaddingLeft() + getPaddingRight();

                this.widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, measureMode);
                measuredWidth = widthSize;
            }

            if (height != null) {
                if (height.unit == 2) {
                    LayoutStyle parentSpec = pageParent.getLayoutStyle();
                    Spacing parentPadding = parentSpec.getPadding();
                    BoxStyle parentBoxStyle = parentSpec.getBoxStyle();

                    int borderTop = 0;
                    int borderBottom = 0;

                    if (parentBoxStyle != null && parentBoxStyle.borderWidth != null) {
                        borderTop = (int) parentBoxStyle.borderWidth.getTop();
                        borderBottom = (int) parentBoxStyle.borderWidth.getBottom();
                    }

                    heightSize = (int) Math.round((frame.realHeight - (parentPadding == null ? 0 : parentPadding.getTop() + parentPadding.getBottom()) - borderTop - borderBottom) * (height.value / 100.0));

                }

                if (height.unit == 1) heightSize = (int) (height.value) + getPaddingTop() + getPaddingBottom();

                // If the width is absent or not a percentage, measureMode is still EXACTLY here.
                this.heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, measureMode);
                measuredHeight = heightSize;
            }
        }

    }


    @Override
    protected void dispatchDraw(Canvas canvas) {


        // Style-driven painting is skipped until tabState exists. Background and image are painted
        // before super.dispatchDraw and the box after it, so the box ends up on top.
        if (page != null && tabState != null) {

            BackgroundStyle backgroundStyle = tabState.getBackground();

            ImageStyle imageStyle = tabState.getImage();

            DrawStyle drawStyle = tabState.getDrawStyle();
            float[][] transform = tabState.getTransform();

            // A view with no measured area gets no background or image.
            if (this.getMeasuredWidth() > 0 && this.getMeasuredHeight() > 0) {
                if (backgroundStyle != null) {
                    TinyLog.i("Tab UI", page.getAttribute("id") + ":" + backgroundStyle.color + " , " + backgroundStyle.image);

                    StylePainter.drawBackground(this, backgroundStyle, canvas, transform, drawStyle, tabState);
                    // The draw filter is reset after each painter call, so later drawing on this
                    // canvas uses no filter.
                    canvas.setDrawFilter(null);
                }

                if (imageStyle != null) {
                    StylePainter.drawImage(this, imageStyle, canvas, transform, drawStyle);
                    canvas.setDrawFilter(null);
                }
            }

        }

        super.dispatchDraw(canvas);


        if (page != null && tabState != null) {
            BoxStyle boxStyle = tabState.getBoxStyle();
            if (boxStyle != null) {
                DrawStyle drawStyle = tabState.getDrawStyle();
                float[][] transform = tabState.getTransform();

                StylePainter.drawBox(this, boxStyle, canvas, transform, drawStyle);
                canvas.setDrawFilter(null);

            }
        }


        TextStyle textStyle = tabState != null ? tabState.getTextStyle() : null;
        if (textStyle != null) {
            // The text color is reapplied from the style on every draw.
            setTextColor(textStyle.getColor());
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measureContent runs even for a GONE tab, so applyStyle may make the tab visible before
        // this check.
        this.measureContent(widthMeasureSpec, heightMeasureSpec);
        if (getVisibility() == View.GONE) {
            // A GONE tab takes no space.
            setMeasuredDimension(0, 0);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }


}
