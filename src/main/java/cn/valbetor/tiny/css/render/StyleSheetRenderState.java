/*
 * Turns the raw CSS strings stored on one TmlElement into the values the renderer needs: integer
 * codes, lengths, insets, colours, fonts, shadows and resource descriptors. Each getter reads the
 * element's CSSProperties again on every call, and nothing is cached on this object, so the
 * results follow whatever the element holds at that moment. Most getters return a default when the
 * properties object is null. Only getColor and getFont walk up the prevRenderState chain. The
 * background, nine-patch and animated-background getters store their result on the element and ask
 * the element's context to load an image only when the URI differs from the stored one. setWidth
 * is the one method that writes back, storing a rescaled width into the element's real properties.
 */
package cn.valbetor.tiny.css.render;

import android.graphics.Color;
import android.text.TextUtils;

import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;

import java.net.URI;

/**
 * Instances form a chain through prevRenderState, so a child's state can ask its parent for values
 * this element does not set. Parsing is lazy: every getter parses its string afresh, and a caller
 * that needs a value twice pays for two parses.
 */
public class StyleSheetRenderState implements RenderState {

    /**
     * Used as the log tag when a shadow value has the wrong number of tokens.
     */
    private static final String TAG = "StyledSheetRenderState";
    /** inherited render state from styleSheet */
    protected StyleSheetRenderState prevRenderState;
    /** Element render state belongs to */
    protected TmlElement element;

    /** vertical scale factor */
    protected float yscale = 1.0f;
    /** horizontal scale factor */
    protected float xscale = 1.0f;

    /**
     * prevRenderState may be null. getColor and getFont then stop walking up the chain and use
     * their own defaults.
     */
    public StyleSheetRenderState(StyleSheetRenderState prevRenderState, TmlElement styledElem) {
        this.prevRenderState = prevRenderState;
        this.element = styledElem;
    }

    /**
     * Gives -1 whenever the value does not parse as an int, including null or a value with a unit:
     * "12px" gives -1.
     */
    private int getInt(String value, boolean isVertical) {
        int retVal = -1;
        try {
            if (isVertical) {
                retVal = Integer.parseInt(value);
            } else {
                retVal = Integer.parseInt(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Get number from string.
     * @param str the string.
     * @return the number.
     */
    private float parseFloat(String str) {
        // Only NumberFormatException is caught, and it gives 0. For example "4px" gives 0, so a
        // radius written with a unit becomes 0.
        float f = 0.0f;
        try {
            f = Float.parseFloat(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return f;
    }

    /**
     * Codes are left 0, center 1 and right 2. A missing value, or any other word, gives -1, which
     * callers can tell apart from an explicit left.
     */
    @Override
    public int getAlign() {
        CSSProperties cssProperties = element.getCSSProperties();
        String alignment = cssProperties == null ? null : cssProperties.getAlign();
        int align = -1;

        if (alignment != null) {
            if ("left".equals(alignment)) {
                align = 0;
            } else if ("center".equals(alignment)) {
                align = 1;
            } else if ("right".equals(alignment)) {
                align = 2;
            }
        }

        return align;
    }

    /**
     * Always 0, whatever the style holds.
     */
    @Override
    public int getAlignXPercent() {
        return 0;
    }

    /**
     * Always 0, whatever the style holds.
     */
    @Override
    public int getAlignYPercent() {
        return 0;
    }

    /**
     * Expects "url(<uri>) <count>". For example "url(a.gif) 3" gives uri "a.gif" and count 3. The
     * value "none" returns a new, empty AmBackground and leaves element.amBackground as it was.
     */
    @Override
    public AmBackground getAmBackground() {
        AmBackground amBackground = null;
        CSSProperties cssProperties = element.getCSSProperties();

        String amAttrValue = cssProperties == null ? null : cssProperties.getBackgroundAm();
        if (amAttrValue != null) {
            amBackground = new AmBackground();
            if (!amAttrValue.equals("none")) {
                try {
                    // Splits on runs of whitespace, so extra spaces between the URI and the count
                    // do no harm.
                    String[] strArr = amAttrValue.split("\\s+");
                    // Cuts four leading characters and one trailing character without checking
                    // that they are "url(" and ")". A first token shorter than five characters
                    // throws, which the catch turns into null.
                    amBackground.uri = new URI(strArr[0].substring(4, strArr[0].length() - 1));
                    // The same URI returns the stored object with the count in the new value, and
                    // no load is requested.
                    if (element.amBackground != null && element.amBackground.uri != null && element.amBackground.uri.equals(amBackground.uri)) {
                        element.amBackground.count = Integer.parseInt(strArr[1]);
                        return element.amBackground;
                    }

                    // A missing second token throws ArrayIndexOutOfBoundsException here, before
                    // any load is requested.
                    amBackground.count = Integer.parseInt(strArr[1]);

                    // The load is requested only for a URI that differs from the stored one. The
                    // object built here is stored on the element just after this.
                    element.getContext().loadAmBakcground(amBackground.uri, element);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A value that does not parse gives no animated background; nothing half-built is
                    // stored.
                    amBackground = null;
                }
                // Reached after a new load or after a failure. On failure the stored value becomes
                // null, so the next call with a good value starts a new load.
                element.amBackground = amBackground;
            }
        }

        return amBackground;
    }

    /**
     * The value "none" gives type -1. Otherwise five tokens are read: name, from, to, duration and
     * repeat count. For example "alpha 0 1 500 2" gives type 30, from 0, to 1, duration 500 and
     * repeatCount 2.
     */
    @Override
    public Animation getAnimation() {
        Animation animation = null;
        CSSProperties cssProperties = element.getCSSProperties();

        String animAttrValue = cssProperties == null ? null : cssProperties.getAnimation();
        if (animAttrValue != null) {
            if (animAttrValue.equals("none")) {
                animation = new Animation();
                animation.type = -1;
            } else {
                // Splits on single whitespace characters, so two spaces in a row make an empty
                // token. Nothing here catches exceptions, so an empty token, a non-number or fewer
                // than five tokens throws to the caller.
                String[] strArr = animAttrValue.split("\\s");
                animation = new Animation();
                // The checks are independent rather than chained, but every name is compared by
                // equals, so at most one matches. An unknown name leaves type at Animation's own
                // default, and the numbers are still parsed.
                if (strArr[0].equals("alpha"))
                    animation.type = 30;
                if (strArr[0].equals("translationX"))
                    animation.type = 10;
                if (strArr[0].equals("translationY"))
                    animation.type = 11;
                if (strArr[0].equals("rotation"))
                    animation.type = 20;
                if (strArr[0].equals("rotationX"))
                    animation.type = 21;
                if (strArr[0].equals("rotationY"))
                    animation.type = 22;
                if (strArr[0].equals("scale"))
                    animation.type = 40;
                if (strArr[0].equals("scaleX"))
                    animation.type = 41;
                if (strArr[0].equals("scaleY"))
                    animation.type = 42;
                animation.setFrom(Float.valueOf(strArr[1]));
                animation.setTo(Float.valueOf(strArr[2]));
                animation.duration = Integer.valueOf(strArr[3]);
                animation.repeatCount = Integer.valueOf(strArr[4]);
            }
        }
        return animation;
    }

    /**
     * With no properties both strings are "", which makes the method return null. The play state
     * is passed on as its raw string, without parsing.
     */
    @Override
    public AudioSpec getAudio() {
        CSSProperties cssProperties = element.getCSSProperties();
        String audioStateAttrValues = cssProperties == null ? "" : cssProperties.getAudioPlay();
        String audioAttrValue = cssProperties == null ? "" : cssProperties.getAudio();

        if (!TextUtils.isEmpty(audioAttrValue)) {
            // Only exactly two tokens separated by single spaces are accepted. Any other count
            // returns null.
            String[] strArr = audioAttrValue.split(" ");
            if (strArr.length == 2) {
                AudioSpec audio = new AudioSpec();
                String url = strArr[0].trim();
                url = url.substring(url.indexOf("url") + 4, url.length() - 1);
                int index = url.indexOf("file:///");
                if (index > -1) {
                    url = url.substring(index + 8);
                }

                // A value that is not an integer throws NumberFormatException to the caller.
                int count = Integer.parseInt(strArr[1].trim());
                // A positive count is lowered by one, so "3" gives a loop count of 2. Zero and
                // negative counts pass through unchanged.
                count = (count > 0) ? (count - 1) : count;

                audio.setState(audioStateAttrValues);
                audio.setLoopCount(count);
                audio.setUrl(url);
                return audio;
            }
        }
        return null;
    }

    /**
     * The colour and image getters are each called twice, once for the test and once for the
     * fields, so each is parsed twice. A colour with no image is stored on the element and
     * returned without any load.
     */
    @Override
    public Background getBackground() {
        Background background = null;

        if (getBackgroundColor() != null || getBackgroundImage() != null) {
            background = new Background();
            background.color = getBackgroundColor();
            background.imageUri = getBackgroundImage();
            if (background.imageUri == null) {
                element.background = background;
                return background;
            }
            // The image URI is found only when getCSSProperties returned non-null, and
            // getBackgroundPosition depends on that because it does not check for null itself.
            background.fit = getBackgroundFit();
            background.repeat = getBackgroundRepeat();
            getBackgroundPosition(background);

            // When the URI matches the stored background, the stored object gets the new position,
            // colour and repeat and is returned. Its fit and loaded image stay as they were, and
            // no new load is started.
            if (element.background != null && background.imageUri.equals(element.background.imageUri)) {
                // limit times to request same backgroud image.
                element.background.xPosition = background.xPosition;
                element.background.yPosition = background.yPosition;
                element.background.color = background.color;
                element.background.repeat = background.repeat;

                return element.background;
            }

            // Reached only for a new or changed image URI.
            element.getContext().loadBakcgroundImage(background.imageUri, element);

            // The loaded image from the previous background is copied onto the new object, so the
            // element keeps an image object while the new URI is being loaded.
            if (element.background != null && element.background.image != null) {
                background.image = element.background.image;
            }

            element.background = background;
        }

        return background;
    }

    /**
     * Expects "url(<uri>) <size>", in the same layout as getAmBackground. For example
     * "url(b.9.png) 12" gives uri "b.9.png" and size 12.
     */
    @Override
    public Background9 getBackground9() {
        Background9 background9 = null;

        CSSProperties cssProperties = element.getCSSProperties();

        String image9AttrValue = cssProperties == null ? null : cssProperties.getBackground9Image();

        if (image9AttrValue != null) {
            background9 = new Background9();
            try {
                String[] strArr = image9AttrValue.split("\\s+");
                background9.uri = new URI(strArr[0].substring(4, strArr[0].length() - 1));
                // The same URI returns the stored object with the size in the new value, and no load
                // is requested.
                if (element.background9 != null && element.background9.uri != null && element.background9.uri.equals(background9.uri)) {
                    element.background9.setSize(Integer.parseInt(strArr[1]));
                    return element.background9;
                }

                background9.setSize(Integer.parseInt(strArr[1]));
                element.getContext().loadBakcground9Image(background9.uri, element);

                // Stored on success before the catch. The same assignment after the try also
                // covers the failure case, where background9 has been set to null.
                element.background9 = background9;
            } catch (Exception e) {
                e.printStackTrace();
                // A value that does not parse, "none" among them, gives no nine-patch; nothing
                // half-built is stored.
                background9 = null;
            }
            // On failure this clears any previously stored nine-patch, so a later valid value
            // starts a new load.
            element.background9 = background9;
        }


        return background9;
    }

    /**
     * Returns null when the property is absent.
     */
    @Override
    public HexColor getBackgroundColor() {
        HexColor hexColor = null;
        CSSProperties cssProperties = element.getCSSProperties();

        String colorAttrValue = cssProperties == null ? null : cssProperties.getBackgroundColor();

        if (colorAttrValue != null) {
            if (colorAttrValue.equals("transparent")) {
                hexColor = HexColor.TRANSPARENT;
            }

            // If decoding throws, hexColor keeps the value set before: TRANSPARENT for
            // "transparent", and null for anything else.
            try {
                hexColor = HexColor.decode(colorAttrValue);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return hexColor;
    }

    /**
     * The fit is returned as the raw string, with no checking.
     */
    @Override
    public String getBackgroundFit() {
        CSSProperties cssProperties = element.getCSSProperties();
        return cssProperties == null ? null : cssProperties.getBackgroundFit();
    }

    /**
     * Returns 1 when there are no properties. Otherwise the value comes from CSSProperties
     * unchanged.
     */
    public int getBackgroundRepeat() {
        CSSProperties cssProperties = element.getCSSProperties();
        return cssProperties == null ? 1 : cssProperties.getBackgroundRepeat();
    }

    /**
     * Requires more than four characters so that the "url(" prefix and closing ")" can be cut. For
     * example "url(bg.png)" gives "bg.png". A string that is not a valid URI gives null without
     * any logging.
     */
    public URI getBackgroundImage() {
        CSSProperties cssProperties = element.getCSSProperties();
        String imageAttrValue = cssProperties == null ? null : cssProperties.getBackgroundImage();
        URI uri = null;
        if (imageAttrValue != null && imageAttrValue.length() > 4) {
            try {
                uri = new URI(imageAttrValue.substring(4, imageAttrValue.length() - 1));
            } catch (Exception e) {
            }
        }
        return uri;
    }

    @Override
    public void getBackgroundPosition(Background background) {
        String position = element.getCSSProperties().getBackgroundPosition();
        if (position != null) {
            // Any axis no token names stays centred. For example "right" alone gives x 3 and y 2,
            // and "center" gives 2 and 2.
            background.xPosition = 2;
            background.yPosition = 2;
            String[] strArr = position.split("\\s+");
            // Each keyword sets only one axis, so token order does not matter. If two tokens name
            // the same axis, the later one wins: "left right" gives x 3.
            for (String str : strArr) {
                if ("top".equals(str)) {
                    background.yPosition = 1;
                } else if ("bottom".equals(str)) {
                    background.yPosition = 4;
                } else if ("left".equals(str)) {
                    background.xPosition = 0;
                } else if ("right".equals(str)) {
                    background.xPosition = 3;
                }
            }
        } else {
            // With no position at all the image sits at left 0 and top 1.
            background.xPosition = 0;
            background.yPosition = 1;
        }
    }

    /**
     * Reads only the first whitespace-separated token. right gives 3, center gives 2, and anything
     * else gives 0. So "right bottom" gives 3, and a lone "bottom" gives 0 because its token is
     * the vertical word.
     */
    @Override
    public int getBackgroundXPosition() {
        int aligment = 0;

        CSSProperties cssProperties = element.getCSSProperties();

        String posi = cssProperties == null ? null : cssProperties.getBackgroundPosition();
        if (posi != null && posi.indexOf(" ") != -1) {
            posi = posi.split("\\s+")[0];
        }

        if (posi != null && !"left".equals(posi)) {
            if ("right".equals(posi)) {
                aligment = 3;
            } else if ("center".equals(posi)) {
                aligment = 2;
            }
        }

        return aligment;
    }

    /**
     * Starts at top 1. An unknown or missing token keeps 1, so "left" alone gives 1 and "left
     * center" gives 2.
     */
    @Override
    public int getBackgroundYPosition() {
        int aligment = 1;

        CSSProperties cssProperties = element.getCSSProperties();

        String posi = cssProperties == null ? null : cssProperties.getBackgroundPosition();
        if (posi != null) {
            // A single token is read as it is, so "bottom" alone gives 4. Otherwise the second
            // token is read for the vertical axis.
            if (posi.indexOf(" ") != -1) {
                // The value is split only when it contains a plain space. A tab-only separator is
                // not split, and the whole string then matches no keyword.
                posi = posi.split("\\s+")[1];
            }
        }

        if (posi != null) {
            if ("center".equals(posi)) {
                aligment = 2;
            } else if ("top".equals(posi)) {
                aligment = 1;
            } else if ("bottom".equals(posi)) {
                aligment = 4;
            }
        }

        return aligment;
    }

    /**
     * Always 0.
     */
    @Override
    public int getBlankWidth() {
        return 0;
    }


    /**
     * No border at all unless a width is set. Style and colour are optional, and style defaults to
     * "solid". Each of the three values follows CSS shorthand order: one token for all sides, two
     * for vertical then horizontal, three for top, left/right and bottom, four for top, right,
     * bottom and left.
     */
    @Override
    public Border getBorder() {
        CSSProperties cssProperties = element.getCSSProperties();
        String border_width = cssProperties == null ? null : cssProperties.getBorderWidth();
        String border_style = cssProperties == null ? null : cssProperties.getBorderStyle();
        String border_color = cssProperties == null ? null : cssProperties.getBorderColor();

        Border border = null;
        if (border_width == null) {
            return null;
        }

        border = new Border();
        if (border_style == null) {
            border_style = "solid";
        }

        // style codes: -1 none, 0 solid, 1 dotted, 2 dashed
        if (border_style != null) {
            // Style splits on single whitespace characters, while colour and width split on runs
            // of whitespace. Two spaces in a style therefore make an extra empty token that
            // matches nothing, and the token count changes which branch runs.
            String strArry[] = border_style.split("\\s");

            // An unrecognised word leaves that side's style at Border's own default. More than
            // four tokens set no style at all.
            if (strArry.length == 1) {
                if ("none".equals(border_style)) {
                    border.topStyle = -1;
                    border.leftStyle = -1;
                    border.bottomStyle = -1;
                    border.rightStyle = -1;
                } else if ("solid".equals(border_style)) {
                    border.topStyle = 0;
                    border.leftStyle = 0;
                    border.bottomStyle = 0;
                    border.rightStyle = 0;
                } else if ("dotted".equals(border_style)) {
                    border.topStyle = 1;
                    border.leftStyle = 1;
                    border.bottomStyle = 1;
                    border.rightStyle = 1;
                } else if ("dashed".equals(border_style)) {
                    border.topStyle = 2;
                    border.leftStyle = 2;
                    border.bottomStyle = 2;
                    border.rightStyle = 2;
                }
            } else if (strArry.length == 2) {
                if ("none".equals(strArry[0])) {
                    border.topStyle = -1;
                    border.bottomStyle = -1;
                } else if ("solid".equals(strArry[0])) {
                    border.topStyle = 0;
                    border.bottomStyle = 0;
                } else if ("dotted".equals(strArry[0])) {
                    border.topStyle = 1;
                    border.bottomStyle = 1;
                } else if ("dashed".equals(strArry[0])) {
                    border.topStyle = 2;
                    border.bottomStyle = 2;
                }

                if ("none".equals(strArry[1])) {
                    border.leftStyle = -1;
                    border.rightStyle = -1;
                } else if ("solid".equals(strArry[1])) {
                    border.leftStyle = 0;
                    border.rightStyle = 0;
                } else if ("dotted".equals(strArry[1])) {
                    border.leftStyle = 1;
                    border.rightStyle = 1;
                } else if ("dashed".equals(strArry[1])) {
                    border.leftStyle = 2;
                    border.rightStyle = 2;
                }
            } else if (strArry.length == 3) {
                if ("none".equals(strArry[0])) {
                    border.topStyle = -1;
                } else if ("solid".equals(strArry[0])) {
                    border.topStyle = 0;
                } else if ("dotted".equals(strArry[0])) {
                    border.topStyle = 1;
                } else if ("dashed".equals(strArry[0])) {
                    border.topStyle = 2;
                }
                if ("none".equals(strArry[1])) {
                    border.rightStyle = -1;
                    border.leftStyle = -1;
                } else if ("solid".equals(strArry[1])) {
                    border.rightStyle = 0;
                    border.leftStyle = 0;
                } else if ("dotted".equals(strArry[1])) {
                    border.rightStyle = 1;
                    border.leftStyle = 1;
                } else if ("dashed".equals(strArry[1])) {
                    border.rightStyle = 2;
                    border.leftStyle = 2;
                }
                if ("none".equals(strArry[2])) {
                    border.bottomStyle = -1;
                } else if ("solid".equals(strArry[2])) {
                    border.bottomStyle = 0;
                } else if ("dotted".equals(strArry[2])) {
                    border.bottomStyle = 1;
                } else if ("dashed".equals(strArry[2])) {
                    border.bottomStyle = 2;
                }

            } else if (strArry.length == 4) {
                if ("none".equals(strArry[0])) {
                    border.topStyle = -1;
                } else if ("solid".equals(strArry[0])) {
                    border.topStyle = 0;
                } else if ("dotted".equals(strArry[0])) {
                    border.topStyle = 1;
                } else if ("dashed".equals(strArry[0])) {
                    border.topStyle = 2;
                }
                if ("none".equals(strArry[1])) {
                    border.rightStyle = -1;
                } else if ("solid".equals(strArry[1])) {
                    border.rightStyle = 0;
                } else if ("dotted".equals(strArry[1])) {
                    border.rightStyle = 1;
                } else if ("dashed".equals(strArry[1])) {
                    border.rightStyle = 2;
                }
                if ("none".equals(strArry[2])) {
                    border.bottomStyle = -1;
                } else if ("solid".equals(strArry[2])) {
                    border.bottomStyle = 0;
                } else if ("dotted".equals(strArry[2])) {
                    border.bottomStyle = 1;
                } else if ("dashed".equals(strArry[2])) {
                    border.bottomStyle = 2;
                }
                if ("none".equals(strArry[3])) {
                    border.leftStyle = -1;
                } else if ("solid".equals(strArry[3])) {
                    border.leftStyle = 0;
                } else if ("dotted".equals(strArry[3])) {
                    border.leftStyle = 1;
                } else if ("dashed".equals(strArry[3])) {
                    border.leftStyle = 2;
                }
            }
        }
        if (border_color != null) {
            // Colour decoding is not caught, so a bad colour throws to the caller. For example
            // "#ff0000 #00ff00" gives red top and bottom and green left and right.
            String strArry[] = border_color.split("\\s+");

            if (strArry.length == 1) {
                border.topColor = HexColor.decode(strArry[0]);
                border.bottomColor = HexColor.decode(strArry[0]);
                border.leftColor = HexColor.decode(strArry[0]);
                border.rightColor = HexColor.decode(strArry[0]);
            } else if (strArry.length == 2) {
                border.topColor = HexColor.decode(strArry[0]);
                border.bottomColor = HexColor.decode(strArry[0]);
                border.leftColor = HexColor.decode(strArry[1]);
                border.rightColor = HexColor.decode(strArry[1]);
            } else if (strArry.length == 3) {
                border.topColor = HexColor.decode(strArry[0]);
                border.bottomColor = HexColor.decode(strArry[2]);
                border.leftColor = HexColor.decode(strArry[1]);
                border.rightColor = HexColor.decode(strArry[1]);
            } else if (strArry.length == 4) {
                border.topColor = HexColor.decode(strArry[0]);
                border.rightColor = HexColor.decode(strArry[1]);
                border.bottomColor = HexColor.decode(strArry[2]);
                border.leftColor = HexColor.decode(strArry[3]);
            }
        }

        if (border_width != null) {
            // The widths object is created even when the token count matches no branch, and then
            // holds Insets' defaults. A width with a unit such as "1px" makes Float.valueOf throw
            // NumberFormatException.
            border.widths = new Insets();
            String strArry[] = border_width.split("\\s+");

            // Example: "1 2 3" gives top 1, left and right 2, bottom 3.
            if (strArry.length == 1) {
                border.widths.setTop(Float.valueOf(strArry[0]));
                border.widths.setBottom(Float.valueOf(strArry[0]));
                border.widths.setLeft(Float.valueOf(strArry[0]));
                border.widths.setRight(Float.valueOf(strArry[0]));
            } else if (strArry.length == 2) {
                border.widths.setTop(Float.valueOf(strArry[0]));
                border.widths.setBottom(Float.valueOf(strArry[0]));
                border.widths.setLeft(Float.valueOf(strArry[1]));
                border.widths.setRight(Float.valueOf(strArry[1]));
            } else if (strArry.length == 3) {
                border.widths.setTop(Float.valueOf(strArry[0]));
                border.widths.setBottom(Float.valueOf(strArry[2]));
                border.widths.setLeft(Float.valueOf(strArry[1]));
                border.widths.setRight(Float.valueOf(strArry[1]));
            } else if (strArry.length == 4) {
                border.widths.setTop(Float.valueOf(strArry[0]));
                border.widths.setRight(Float.valueOf(strArry[1]));
                border.widths.setBottom(Float.valueOf(strArry[2]));
                border.widths.setLeft(Float.valueOf(strArry[3]));

            }
        }


        return border;
    }

    /**
     * Get the radius of the background.
     * @return Each quadrant radius of the decimal type value.
     */
    @Override
    public float[][] getBorderRadius() {
        // Each of the four rows holds two equal entries, and every entry is scaled by
        // TinyContext.ratio. Tokens that are not numbers count as 0 through parseFloat.
        CSSProperties cssProperties = element.getCSSProperties();

        String attrValues = cssProperties == null ? null : cssProperties.getBorderRadius();

        if (attrValues == null || attrValues.trim().length() == 0) {
            return null;
        }

        // The blank check trims, but the split does not. A leading space makes an empty first
        // token, so " 4" is read as two values, 0 and 4.
        String[] radius = attrValues.split("\\s");
        // More than four tokens fall through every branch and return this array with all entries
        // 0.
        float[][] arrayRadius = new float[4][2];

        if (radius.length == 1) {

            float r0 = parseFloat(radius[0]);
            for (int i = 0; i < 4; ++i) {
                for (int j = 0; j < 2; ++j) {
                    arrayRadius[i][j] = r0 * TinyContext.ratio;
                }
            }
        } else if (radius.length == 2) {
            float r0 = parseFloat(radius[0]);
            float r1 = parseFloat(radius[1]);
            for (int i = 0; i < 4; ++i) {
                // Odd rows 1 and 3 take the second value, and even rows 0 and 2 take the first.
                // For example "4 8" with a ratio of 2 gives 8 in rows 0 and 2 and 16 in rows 1 and
                // 3.
                if ((i & 1) != 0) {
                    for (int j = 0; j < 2; ++j) {
                        arrayRadius[i][j] = r1 * TinyContext.ratio;
                    }
                } else {
                    for (int j = 0; j < 2; ++j) {
                        arrayRadius[i][j] = r0 * TinyContext.ratio;
                    }
                }
            }
        } else if (radius.length == 3) {
            float r0 = parseFloat(radius[0]);
            float r1 = parseFloat(radius[1]);
            float r2 = parseFloat(radius[2]);
            // With three values, rows 1 and 3 share the middle one, while rows 0 and 2 take the
            // first and the last.
            arrayRadius[1][0] = r1 * TinyContext.ratio;
            arrayRadius[1][1] = r1 * TinyContext.ratio;
            arrayRadius[3][0] = r1 * TinyContext.ratio;
            arrayRadius[3][1] = r1 * TinyContext.ratio;

            arrayRadius[0][0] = r0 * TinyContext.ratio;
            arrayRadius[0][1] = r0 * TinyContext.ratio;
            arrayRadius[2][0] = r2 * TinyContext.ratio;
            arrayRadius[2][1] = r2 * TinyContext.ratio;
        } else if (radius.length == 4) {
            float r0 = parseFloat(radius[0]);
            float r1 = parseFloat(radius[1]);
            float r2 = parseFloat(radius[2]);
            float r3 = parseFloat(radius[3]);
            arrayRadius[0][0] = r0 * TinyContext.ratio;
            arrayRadius[0][1] = r0 * TinyContext.ratio;
            arrayRadius[1][0] = r1 * TinyContext.ratio;
            arrayRadius[1][1] = r1 * TinyContext.ratio;
            arrayRadius[2][0] = r2 * TinyContext.ratio;
            arrayRadius[2][1] = r2 * TinyContext.ratio;
            arrayRadius[3][0] = r3 * TinyContext.ratio;
            arrayRadius[3][1] = r3 * TinyContext.ratio;
        }
        return arrayRadius;
    }

    /**
     * A missing value gives a CssLength from its no-argument constructor, not null, unlike
     * getHeight and getWidth.
     */
    @Override
    public CssLength getBottom() {
        CSSProperties cssProperties = element.getCSSProperties();
        String attrValue = cssProperties == null ? null : cssProperties.getBottom();
        CssLength cssLength;

        if (attrValue == null) {
            cssLength = new CssLength();
        } else {
            cssLength = new CssLength(attrValue);
            // For unit 1 the value is cut to a whole number, so 12.7 becomes 12.
            if (cssLength.unit == 1) {
                cssLength.value = (int) cssLength.value;
            }
        }
        return cssLength;
    }

    /**
     * Expects exactly four tokens: offsetX, offsetY, radius and colour. For example "2 3 5
     * #000000" gives radius 5, offsetX 2 and offsetY 3. Any other count is logged and gives null.
     */
    @Override
    public Shadow getBoxShadow() {
        Shadow shadow = null;

        CSSProperties cssProperties = element.getCSSProperties();

        String shadowAttrValue = cssProperties == null ? null : cssProperties.getBoxShadow();

        if (shadowAttrValue != null) {
            String[] strs = shadowAttrValue.split("\\s+");
            if (4 != strs.length) {
                TinyLog.v(TAG, "box shadow strings must be like 'box-shadow:A B C #xxx;'");
            } else {
                float r = parseFloat(strs[2]);
                float offsetx = parseFloat(strs[0]);
                float offsety = parseFloat(strs[1]);
                // A bad colour token throws to the caller, while bad numbers become 0 through
                // parseFloat. The colour is packed into an ARGB int for Shadow.
                HexColor hexColor = HexColor.decode(strs[3]);
                int hexColorValue = Color.argb(hexColor.getAlpha(), hexColor.getRed(), hexColor.getGreen(), hexColor.getBlue());
                shadow = new Shadow(r, offsetx, offsety, hexColorValue);
            }
        }

        return shadow;
    }

    @Override
    public HexColor getColor() {
        HexColor hexColor = null;
        CSSProperties cssProperties = element.getCSSProperties();

        String colorAttrValue = cssProperties == null ? null : cssProperties.getColor();

        // Only a missing value falls back to the ancestors. A value that is present but fails to
        // decode gives null and does not inherit.
        if (colorAttrValue != null) {
            try {
                hexColor = HexColor.decode(colorAttrValue);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            // If no style information was found about this property for the element itself, then
            // recursively check in the ancestor elements if the style is set for them.
            if (prevRenderState != null) {
                hexColor = prevRenderState.getColor();
            }
        }
        return hexColor;
    }

    /**
     * Always returns null.
     */
    public HexColor getColorValue(String color) {
        return null;
    }

    /**
     * Always returns 0.
     */
    public int getCount(String mode, int level) {
        return 0;
    }

    /**
     * Starts at 1, the same code as inline, so a missing or unknown display acts as inline.
     * Matching ignores case: "BLOCK" gives 2.
     */
    @Override
    public int getDisplay() {
        int display = 1;
        CSSProperties cssProperties = element.getCSSProperties();

        String displayAttrValue = cssProperties == null ? null : cssProperties.getDisplay();

        if (displayAttrValue != null) {
            displayAttrValue = displayAttrValue.toLowerCase();
            if ("block".equals(displayAttrValue)) {
                display = 2;
            } else if ("inline".equals(displayAttrValue)) {
                display = 1;
            } else if ("none".equals(displayAttrValue)) {
                display = 0;
            } else if ("list-item".equals(displayAttrValue)) {
                display = 3;
            } else if ("table".equals(displayAttrValue)) {
                display = 6;
            } else if ("table-cell".equals(displayAttrValue)) {
                display = 5;
            } else if ("table-row".equals(displayAttrValue)) {
                display = 4;
            }
        }
        return display;
    }

    /**
     * A missing or unknown value gives -1, which is kept apart from an explicit "none" at 0.
     */
    @Override
    public int getFloat() {
        int _float = -1;
        CSSProperties cssProperties = element.getCSSProperties();
        String floatAttrValue = cssProperties == null ? null : cssProperties.getFloat();

        if (floatAttrValue != null) {
            if ("left".equals(floatAttrValue)) {
                _float = 1;
            } else if ("right".equals(floatAttrValue)) {
                _float = 2;
            } else if ("none".equals(floatAttrValue)) {
                _float = 0;
            }
        }
        return _float;
    }

    /**
     * The walk reaches the top of the chain, where a new Font is created, and each level below
     * overwrites only the fields it sets on that same object. A child therefore inherits any
     * family, style or size it leaves unset.
     */
    @Override
    public Font getFont() {
        Font font = null;
        CSSProperties cssProperties = element.getCSSProperties();

        String familyAttrValue = cssProperties == null ? null : cssProperties.getFontFamily();
        String styleAttrValue = cssProperties == null ? null : cssProperties.getFontStyle();
        String sizeAttrValue = cssProperties == null ? null : cssProperties.getFontSize();

        if (prevRenderState != null) {
            font = prevRenderState.getFont();
        }

        if (font == null) {
            font = new Font();
        }

        if (familyAttrValue != null) {
            // Double quotes are removed, so "\"Serif\"" becomes Serif. The font face takes the
            // same name.
            font.family = familyAttrValue.replaceAll("\"", "");
            font.fontFace = font.family;
        }

        if (styleAttrValue != null) {
            // Only bold 1 and italic 2 are recognised. Any other style word resets the style to 0
            // rather than inheriting it.
            if ("bold".equals(styleAttrValue)) {
                font.style = 1;
            } else if ("italic".equals(styleAttrValue)) {
                font.style = 2;
            } else {
                font.style = 0;
            }
        }

        if (sizeAttrValue != null) {
            try {
                // A size with a unit such as "14px" fails here, the message is printed, and the
                // inherited size stays.
                font.setSize(Float.valueOf(sizeAttrValue));
            } catch (NumberFormatException e) {
                System.err.println(e.getMessage());
            }
        }

        return font;
    }

    /**
     * Always 0.
     */
    @Override
    public int getFontBase() {
        return 0;
    }

    /**
     * Returns null when height is absent. Otherwise the CssLength is returned as its own
     * constructor parsed it.
     */
    @Override
    public CssLength getHeight() {
        CssLength cssLength = null;
        CSSProperties cssProperties = element.getCSSProperties();

        String attrValue = cssProperties == null ? null : cssProperties.getHeight();

        if (attrValue != null) {
            cssLength = new CssLength(attrValue);
            if (cssLength.unit == 1) {
                cssLength.value = cssLength.value;
            }
        }

        return cssLength;
    }

    /**
     * Same handling as getBottom: a default CssLength when absent, and a whole-number value for
     * unit 1.
     */
    @Override
    public CssLength getLeft() {
        CSSProperties cssProperties = element.getCSSProperties();
        String attrValue = cssProperties == null ? null : cssProperties.getLeft();
        CssLength cssLength;

        if (attrValue == null) {
            cssLength = new CssLength();
        } else {
            cssLength = new CssLength(attrValue);
            if (cssLength.unit == 1) {
                cssLength.value = (int) cssLength.value;
            }
        }
        return cssLength;
    }

    /**
     * Always returns null.
     */
    public CssLength getLengthValue(String length) {
        return null;
    }

    /**
     * Returns null when absent, unlike the edge offsets. For unit 1 the value is cut to a whole
     * number.
     */
    @Override
    public CssLength getLineHeight() {
        CssLength cssLength = null;

        CSSProperties cssProperties = element.getCSSProperties();

        String attrValue = cssProperties == null ? null : cssProperties.getLineHeight();

        if (attrValue != null) {
            cssLength = new CssLength(attrValue);
            if (cssLength.unit == 1) {
                cssLength.value = (int) cssLength.value;
            }
        }
        return cssLength;
    }

    @Override
    public Insets getMarginInsets() {
        Insets insets = null;
        CSSProperties cssProperties = element.getCSSProperties();
        String insetsAttrValue = cssProperties == null ? null : cssProperties.getMargin();

        // Sides follow CSS shorthand order. For example "10% 5" gives top and bottom 10 with type
        // 3, and left and right 5.
        if (insetsAttrValue != null) {
            insets = new Insets();
            String[] strArr = insetsAttrValue.split("\\s+");
            // a value with "%" marks its side with type 3
            if (strArr.length == 1) {
                if (strArr[0].indexOf("%") > -1) {
                    insets.setTopType(3);
                    insets.setRightType(3);
                    insets.setBottomType(3);
                    insets.setLeftType(3);
                    // The "%" is removed before Float.valueOf, which would otherwise throw. Any
                    // other unit, such as "5px", still throws NumberFormatException to the caller.
                    strArr[0] = strArr[0].replace("%", "");
                }
                insets.setTop(Float.valueOf(strArr[0]));
                insets.setBottom(Float.valueOf(strArr[0]));
                insets.setLeft(Float.valueOf(strArr[0]));
                insets.setRight(Float.valueOf(strArr[0]));
            } else if (strArr.length == 2) {
                if (strArr[0].indexOf("%") > -1) {
                    insets.setTopType(3);
                    insets.setBottomType(3);
                    strArr[0] = strArr[0].replace("%", "");
                }
                insets.setTop(Float.valueOf(strArr[0]));
                insets.setBottom(Float.valueOf(strArr[0]));
                if (strArr[1].indexOf("%") > -1) {
                    insets.setRightType(3);
                    insets.setLeftType(3);
                    strArr[1] = strArr[1].replace("%", "");
                }
                insets.setLeft(Float.valueOf(strArr[1]));
                insets.setRight(Float.valueOf(strArr[1]));
            } else if (strArr.length == 3) {
                if (strArr[0].indexOf("%") > -1) {
                    insets.setTopType(3);
                    strArr[0] = strArr[0].replace("%", "");
                }
                insets.setTop(Float.valueOf(strArr[0]));
                if (strArr[2].indexOf("%") > -1) {
                    insets.setBottomType(3);
                    strArr[2] = strArr[2].replace("%", "");
                }
                insets.setBottom(Float.valueOf(strArr[2]));
                if (strArr[1].indexOf("%") > -1) {
                    insets.setRightType(3);
                    insets.setLeftType(3);
                    strArr[1] = strArr[1].replace("%", "");
                }
                insets.setLeft(Float.valueOf(strArr[1]));
                insets.setRight(Float.valueOf(strArr[1]));
            } else if (strArr.length == 4) {
                if (strArr[0].indexOf("%") > -1) {
                    insets.setTopType(3);
                    strArr[0] = strArr[0].replace("%", "");
                }
                insets.setTop(Float.valueOf(strArr[0]));
                if (strArr[2].indexOf("%") > -1) {
                    insets.setBottomType(3);
                    strArr[2] = strArr[2].replace("%", "");
                }
                insets.setBottom(Float.valueOf(strArr[2]));
                if (strArr[1].indexOf("%") > -1) {
                    insets.setRightType(3);
                    strArr[1] = strArr[1].replace("%", "");
                }
                insets.setRight(Float.valueOf(strArr[1]));
                if (strArr[3].indexOf("%") > -1) {
                    insets.setLeftType(3);
                    strArr[3] = strArr[3].replace("%", "");
                }
                insets.setLeft(Float.valueOf(strArr[3]));
            }
        } else {
            // No margin means all four sides are 0. More than four tokens instead leave a new
            // Insets with its own defaults.
            insets = new Insets(0.0F, 0.0F, 0.0F, 0.0F);
        }
        return insets;
    }

    /**
     * Returns null when absent. Otherwise the value is returned as CssLength parsed it, with no
     * rounding.
     */
    @Override
    public CssLength getMaxHeight() {
        CssLength cssLength = null;
        CSSProperties cssProperties = element.getCSSProperties();
        String attrValue = cssProperties == null ? null : cssProperties.getMaxHeight();

        if (attrValue != null) {
            cssLength = new CssLength(attrValue);
            if (cssLength.unit == 1) {
                cssLength.value = cssLength.value;
            }
        }
        return cssLength;
    }

    /**
     * Returns null when absent. Otherwise the value is returned as CssLength parsed it, with no
     * rounding.
     */
    @Override
    public CssLength getMaxWidth() {
        CssLength cssLength = null;
        CSSProperties cssProperties = element.getCSSProperties();
        String attrValue = cssProperties == null ? null : cssProperties.getMaxWidth();

        if (attrValue != null) {
            cssLength = new CssLength(attrValue);
            if (cssLength.unit == 1) {
                cssLength.value = cssLength.value;
            }
        }
        return cssLength;
    }

    /**
     * Expects two integers: the first becomes left and the second top, so "50 20" gives left 50
     * and top 20. Fewer tokens, or a decimal such as "0.5", throws to the caller.
     */
    @Override
    public Insets getPivot() {
        Insets pivot = null;
        CSSProperties cssProperties = element.getCSSProperties();

        String pivotAttrValue = cssProperties == null ? null : cssProperties.getPivot();

        if (pivotAttrValue != null) {
            pivot = new Insets();
            String[] strs = pivotAttrValue.split("\\s");
            pivot.setLeft(Integer.valueOf(strs[0]).intValue());
            pivot.setTop(Integer.valueOf(strs[1]).intValue());
        }
        return pivot;
    }

    /**
     * A missing or unknown position gives -1. absolute gives 1 and relative gives 2.
     */
    @Override
    public int getPosition() {
        int _pos = -1;
        CSSProperties cssProperties = element.getCSSProperties();
        String str = cssProperties != null ? cssProperties.getPosition() : null;

        if (str != null) {
            if ("absolute".equals(str)) {
                _pos = 1;
            } else if ("relative".equals(str)) {
                _pos = 2;
            }
        }

        return _pos;
    }

    /**
     * Always returns null.
     */
    @Override
    public HexColor getOverlayColor() {
        return null;
    }

    /**
     * Returns the parent state given to the constructor, which may be null.
     */
    @Override
    public RenderState getPreviousRenderState() {
        return prevRenderState;
    }

    /**
     * Returns null when width is absent. Otherwise the value is returned as CssLength parsed it.
     */
    @Override
    public CssLength getWidth() {
        CssLength cssLength = null;
        CSSProperties cssProperties = element.getCSSProperties();
        String attrValue = cssProperties == null ? null : cssProperties.getWidth();

        if (attrValue != null) {
            cssLength = new CssLength(attrValue);
            if (cssLength.unit == 1) {
                cssLength.value = cssLength.value;
            }
        }
        return cssLength;
    }

    /**
     * Divides by TinyContext.ratio and truncates before storing. For example "300" with a ratio of
     * 2 is stored as "150". The input must be an integer string, and "300.5" throws
     * NumberFormatException.
     */
    @Override
    public void setWidth(String width) {
        int w = (int) (Integer.parseInt(width) / TinyContext.ratio);
        element.getCSSPropertiesReal().setPropertyValue("width", String.valueOf(w));
    }

    /**
     * Same handling as getBottom: a default CssLength when absent, and a whole-number value for
     * unit 1.
     */
    @Override
    public CssLength getRight() {
        CSSProperties cssProperties = element.getCSSProperties();
        String attrValue = cssProperties == null ? null : cssProperties.getRight();
        CssLength cssLength;

        if (attrValue == null) {
            cssLength = new CssLength();
        } else {
            cssLength = new CssLength(attrValue);
            if (cssLength.unit == 1) {
                cssLength.value = (int) cssLength.value;
            }
        }
        return cssLength;
    }

    /**
     * Defaults to left 0, unlike getAlign, which uses -1 for missing.
     */
    @Override
    public int getTextAlign() {
        int align = 0;

        CSSProperties cssProperties = element.getCSSProperties();
        String alignAttrValue = cssProperties == null ? null : cssProperties.getTextAlign();

        if (alignAttrValue != null) {
            if ("left".equals(alignAttrValue)) {
                align = 0;
            } else if ("center".equals(alignAttrValue)) {
                align = 1;
            } else if ("right".equals(alignAttrValue)) {
                align = 2;
            }
        }

        return align;
    }

    /**
     * Always returns null.
     */
    @Override
    public HexColor getTextBackgroundColor() {
        return null;
    }

    /**
     * Gives "none" only when there are no properties. Otherwise the raw value is returned, which
     * may itself be null.
     */
    @Override
    public String getTextDecoration() {
        CSSProperties cssProperties = element.getCSSProperties();
        return cssProperties == null ? "none" : cssProperties.getTextDecoration();
    }

    /**
     * Always 0.
     */
    @Override
    public int getTextDecorationMask(){
        return 0;
    }

    /**
     * Always 0, whatever width is passed.
     */
    @Override
    public int getTextIndent(int width) {
        return 0;
    }

    /**
     * Always returns null.
     */
    @Override
    public String getTextIndentText() {
        return null;
    }

    /**
     * Same four-token layout and parsing as getBoxShadow: offsetX, offsetY, radius and colour.
     */
    @Override
    public Shadow getTextShadow() {
        Shadow shadow = null;

        CSSProperties cssProperties = element.getCSSProperties();

        String shadowAttrValue = cssProperties == null ? null : cssProperties.getTextShadow();

        if (shadowAttrValue != null) {
            String[] strs = shadowAttrValue.split("\\s+");
            if (4 != strs.length) {
                TinyLog.v(TAG, "text shadow strings must be like 'box-shadow:A B C #xxx;'");
            } else {
                float r = parseFloat(strs[2]);
                float offsetx = parseFloat(strs[0]);
                float offsety = parseFloat(strs[1]);
                HexColor hexColor = HexColor.decode(strs[3]);
                int hexColorValue = Color.argb(hexColor.getAlpha(), hexColor.getRed(), hexColor.getGreen(), hexColor.getBlue());
                shadow = new Shadow(r, offsetx, offsety, hexColorValue);
            }
        }

        return shadow;
    }

    /**
     * Always 0.
     */
    @Override
    public int getTextTransform() {
        return 0;
    }

    /**
     * Same handling as getBottom: a default CssLength when absent, and a whole-number value for
     * unit 1.
     */
    @Override
    public CssLength getTop() {
        CSSProperties cssProperties = element.getCSSProperties();
        String attrValue = cssProperties == null ? null : cssProperties.getTop();
        CssLength cssLength;

        if (attrValue == null) {
            cssLength = new CssLength();
        } else {
            cssLength = new CssLength(attrValue);
            if (cssLength.unit == 1) {
                cssLength.value = (int) cssLength.value;
            }
        }
        return cssLength;
    }

    /**
     * A missing or unknown value gives -1. top gives 0, middle gives 1 and bottom gives 2.
     */
    @Override
    public int getVAlign() {
        int valign = -1;
        CSSProperties cssProperties = element.getCSSProperties();
        String vAlignValue = cssProperties == null ? null : cssProperties.getVAlign();

        if (vAlignValue != null) {
            if ("top".equals(vAlignValue)) {
                valign = 0;
            } else if ("middle".equals(vAlignValue)) {
                valign = 1;
            } else if ("bottom".equals(vAlignValue)) {
                valign = 2;
            }
        }

        return valign;
    }

    /**
     * Only the exact word "hidden" gives 1. Everything else, null included, gives 0.
     */
    @Override
    public int getVisibility() {
        int _visibility = 0;
        CSSProperties cssProperties = element.getCSSProperties();
        String str = cssProperties == null ? null : cssProperties.getVisibility();

        if ("hidden".equals(str))
            _visibility = 1;

        return _visibility;
    }

    /**
     * Always returns an object, even when both strings are empty. The raw strings are passed on
     * unparsed.
     */
    @Override
    public Vibration getVibration() {
        CSSProperties cssProperties = element.getCSSProperties();
        String vibration = cssProperties == null ? "" : cssProperties.getVibration();
        String loop = cssProperties == null ? "" : cssProperties.getLoop();
        return new Vibration(vibration, loop);
    }

    /**
     * Always 0.
     */
    @Override
    public int getWhiteSpace() {
        return 0;
    }

    /**
     * Gives 0 when there are no properties, when the value is missing (Integer.parseInt throws
     * NumberFormatException for null), or when it does not parse.
     */
    @Override
    public int getZIndex() {
        int result = 0;
        CSSProperties cssProperties = element.getCSSProperties();
        String str = cssProperties == null ? "0" : cssProperties.getZIndex();
        try {
            result = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            // nothing to do.
        }
        return result;
    }

    /**
     * -1 marks a missing value or one that did not parse. For example "0.5" gives 0.5.
     */
    @Override
    public float getOpacity() {
        float opacity = -1f;
        CSSProperties cssProperties = element.getCSSProperties();
        String opacityAttrValue = cssProperties == null ? null : cssProperties.getOpacity();

        if (opacityAttrValue != null) {
            try {
                opacity = Float.parseFloat(opacityAttrValue);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                return opacity;
            }
        }

        return opacity;
    }

    /**
     * Always false.
     */
    @Override
    public boolean isHighlight() {
        return false;
    }

    /**
     * Does nothing.
     */
    @Override
    public void release() {}

    /**
     * Always 0.
     */
    @Override
    public int getOverflowX() {
        return 0;
    }

    /**
     * Always 0.
     */
    @Override
    public int getOverflowY() {
        return 0;
    }

    /**
     * Parsed exactly like margins: shorthand order, "%" giving type 3 on that side, and all zeros
     * when absent. For example "4 8 12" gives top 4, left and right 8, and bottom 12.
     */
    @Override
    public Insets getPaddingInsets() {
        Insets insets = null;
        CSSProperties cssProperties = element.getCSSProperties();
        String insetsAttrValue = cssProperties == null ? null : cssProperties.getPadding();
        if (insetsAttrValue != null) {
            insets = new Insets();
            String[] strArr = insetsAttrValue.split("\\s+");
            if (strArr.length == 1) {
                // The "%" is removed before Float.valueOf. Other units, such as "px", throw
                // NumberFormatException to the caller.
                if (strArr[0].indexOf("%") > -1) {
                    insets.setTopType(3);
                    insets.setRightType(3);
                    insets.setBottomType(3);
                    insets.setLeftType(3);
                    strArr[0] = strArr[0].replace("%", "");
                }
                insets.setTop(Float.valueOf(strArr[0]));
                insets.setBottom(Float.valueOf(strArr[0]));
                insets.setLeft(Float.valueOf(strArr[0]));
                insets.setRight(Float.valueOf(strArr[0]));
            } else if (strArr.length == 2) {
                if (strArr[0].indexOf("%") > -1) {
                    insets.setTopType(3);
                    insets.setBottomType(3);
                    strArr[0] = strArr[0].replace("%", "");
                }
                insets.setTop(Float.valueOf(strArr[0]));
                insets.setBottom(Float.valueOf(strArr[0]));
                if (strArr[1].indexOf("%") > -1) {
                    insets.setRightType(3);
                    insets.setLeftType(3);
                    strArr[1] = strArr[1].replace("%", "");
                }
                insets.setLeft(Float.valueOf(strArr[1]));
                insets.setRight(Float.valueOf(strArr[1]));
            } else if (strArr.length == 3) {
                if (strArr[0].indexOf("%") > -1) {
                    insets.setTopType(3);
                    strArr[0] = strArr[0].replace("%", "");
                }
                insets.setTop(Float.valueOf(strArr[0]));
                if (strArr[2].indexOf("%") > -1) {
                    insets.setBottomType(3);
                    strArr[2] = strArr[2].replace("%", "");
                }
                insets.setBottom(Float.valueOf(strArr[2]));
                if (strArr[1].indexOf("%") > -1) {
                    insets.setRightType(3);
                    insets.setLeftType(3);
                    strArr[1] = strArr[1].replace("%", "");
                }
                insets.setLeft(Float.valueOf(strArr[1]));
                insets.setRight(Float.valueOf(strArr[1]));
            } else if (strArr.length == 4) {
                if (strArr[0].indexOf("%") > -1) {
                    insets.setTopType(3);
                    strArr[0] = strArr[0].replace("%", "");
                }
                insets.setTop(Float.valueOf(strArr[0]));
                if (strArr[2].indexOf("%") > -1) {
                    insets.setBottomType(3);
                    strArr[2] = strArr[2].replace("%", "");
                }
                insets.setBottom(Float.valueOf(strArr[2]));
                if (strArr[1].indexOf("%") > -1) {
                    insets.setRightType(3);
                    strArr[1] = strArr[1].replace("%", "");
                }
                insets.setRight(Float.valueOf(strArr[1]));
                if (strArr[3].indexOf("%") > -1) {
                    insets.setLeftType(3);
                    strArr[3] = strArr[3].replace("%", "");
                }
                insets.setLeft(Float.valueOf(strArr[3]));
            }
        } else {
            insets = new Insets(0.0F, 0.0F, 0.0F, 0.0F);

        }

        return insets;
    }

}
