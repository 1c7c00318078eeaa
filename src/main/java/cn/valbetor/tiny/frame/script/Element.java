/*
 * Wraps one BackgroundCallback element for script calls. Geometry getters and attribute and style
 * writes go straight to the element, while selectIndex and push add tabbar and navigator
 * behaviour. selectedIndex is local to this wrapper and changes only through selectIndex.
 */
package cn.valbetor.tiny.frame.script;

import cn.valbetor.tiny.frame.style.TmlStyle;
import cn.valbetor.tiny.frame.tml.dom.BackgroundCallback;
import cn.valbetor.tiny.frame.tml.dom.ImageCallback;
import cn.valbetor.tiny.frame.tml.dom.TabbarElement;
import cn.valbetor.tiny.log.TinyLog;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.util.List;

public class Element extends V8Value {

    public static final String TAG = "jsElement";
    BackgroundCallback tmlElement;
    private int selectedIndex;
    private V8 v8;

    public Element(BackgroundCallback tmlElement, V8 v8) {
        this.v8 = v8;
        this.tmlElement = tmlElement;
    }

    public void addEventListener(String eventName, V8Function function) {
        // The twin is a separate handle, so the stored listener stays valid after J2V8 releases
        // the callback argument when this method returns.
        V8Function targetFunction = function.twin();
        tmlElement.addEventListener(eventName, targetFunction);
    }


    @Override
    protected V8Value createTwin(int handle) {
        return null;
    }

    /**
     * A null child list yields an empty array; the length is logged only when a list was found.
     */
    public V8Array getElementsByTagName(String name) {
        TinyLog.i("element", "array:" + name);
        List tmlElements = tmlElement.getElementsByTagName(name);
        V8Array result = new V8Array(v8);
        if (tmlElements != null) {
            for (Object obj : tmlElements) {
                Element bridge = new Element((BackgroundCallback) obj, v8);
                result.push(bridge);
            }
            TinyLog.i("element", "array:" + result.length());
        }
        return result;
    }

    public int getHeight() {
        return tmlElement.getHeight();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getWidth() {
        return tmlElement.getWidth();
    }

    public int getX() {
        return tmlElement.getX();
    }

    public int getY() {
        return tmlElement.getY();
    }

    public void init(V8Object params, String... args) {
    }

    public void push(V8Object parms) {
        // params are twinned and the navigator index is read now, on the calling thread. The
        // posted push therefore uses the index current at call time, with an argument handle that
        // outlives this callback.
        final V8Object optObject = parms.twin();
        final int seletedIndex = tmlElement.getFrameContext().getNavigator().seletedIndex;
        TinyLog.i(TAG, "tiny navigator push...,navigatorIndex:" + seletedIndex);
        tmlElement.getFrameContext().getHandler().post(new Runnable() {
            @Override
            public void run() {
                tmlElement.getFrameContext().getNavigator().push(optObject, seletedIndex);
            }
        });
    }

    public void selectIndex(Object index) {
        // Parses the string form, so 2 and "2" both give 2, while a fractional number such as 1.5
        // makes parseInt throw. The value is stored even for elements that are not tabbars.
        selectedIndex = Integer.parseInt(index.toString());
        if (tmlElement instanceof TabbarElement) {
            TabbarElement tabbarElement = (TabbarElement) tmlElement;
            tabbarElement.setSelectedIndex(selectedIndex);
            // Children must be ImageCallback elements and index must be in range, otherwise the
            // cast or get throws after the tabbar index was already set.
            ImageCallback imageElement = (ImageCallback) tabbarElement.getChildren().get(selectedIndex);
            imageElement.select(selectedIndex);
        }
    }

    public void setAttribute(String property, Object value) {
        // class is routed to setClassAttribute; every value is stringified, so value must be
        // non-null.
        if (property.equals("class")) {
            tmlElement.setClassAttribute(property, value.toString());
        } else {
            tmlElement.setAttribute(property, value.toString());
        }
    }

    public void setStyle(String property, String value) {
        // Each call applies a single-property style, then runs property-specific follow-ups before
        // refresh.
        TmlStyle tmlStyle = new TmlStyle(null);
        tmlStyle.setProperty(property);
        tmlStyle.setValue(value);
        tmlElement.applyStyle(tmlStyle);

        if (property.equals("visibility")) {
            tmlElement.updateVisibility();
        }

        // The backgroundImage field is reset only on elements that are not ImageCallback;
        // background9Image below is reset on every element.
        if (property.equals("background-image")) {
            if (!(tmlElement instanceof ImageCallback)) {
                tmlElement.backgroundImage = null;
            }
        }

        if (property.equals("background9-image")) {
            tmlElement.background9Image = null;
        }
        TinyLog.i(TAG, "setStyle:" + property + " " + value + " " + tmlElement);
        tmlElement.refresh();
    }
}
