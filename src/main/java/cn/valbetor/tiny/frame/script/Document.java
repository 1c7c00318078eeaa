/*
 * Exposes the tml document to V8 scripts as the methods of the global document object. Lookups
 * wrap each found element in a script Element, bind Java methods onto the shared Element.prototype
 * and return a fresh V8Object using that prototype, or undefined when nothing matches. Tag lookups
 * return a V8Array of wrappers instead.
 */
package cn.valbetor.tiny.frame.script;

import cn.valbetor.tiny.frame.tml.dom.BackgroundCallback;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.util.List;

public class Document {

    private V8 v8;
    private cn.valbetor.tiny.frame.tml.dom.Document tmlDocument;

    public Document(cn.valbetor.tiny.frame.tml.dom.Document tmlDocument, V8 v8) {
        this.v8 = v8;
        this.tmlDocument = tmlDocument;
    }

    /**
     * Listeners go on the root element, so when this runs the document must have a root that is a
     * BackgroundCallback.
     */
    public void addEventListener(String type, V8Function function) {
        BackgroundCallback tmlElement = (BackgroundCallback) tmlDocument
                .getDocumentElement();
        tmlElement.addEventListener(type, function);
    }

    public Object getDocumentElement() {
        V8Value result;
        BackgroundCallback tmlElement = (BackgroundCallback) tmlDocument
                .getDocumentElement();
        if (tmlElement == null) {
            result = V8.getUndefined();
        } else {
            Element element = new Element(tmlElement, v8);
            // Registering init as the global Element function must come first, because the next
            // script reads Element.prototype from it.
            v8.registerJavaMethod(element, "init", "Element", new Class[]{V8Object.class, String[].class});
            result = new V8Object(v8);
            // Element.prototype is shared, so the methods bound below route every object returned
            // so far to the element from the latest lookup.
            V8Object prototype = v8.executeObjectScript("Element.prototype");
            prototype.registerJavaMethod(element, "setAttribute", "setAttribute", new Class[]{String.class, Object.class});
            prototype.registerJavaMethod(element, "setStyle", "setStyle", new Class[]{String.class, String.class});
            prototype.registerJavaMethod(element, "attributeForName", "attributeForName", new Class[]{String.class});
            prototype.registerJavaMethod(element, "getSelectedIndex", "getSelectedIndex", new Class[]{});
            prototype.registerJavaMethod(element, "setSelectedIndex", "setSelectedIndex", new Class[]{int.class});
            ((V8Object) result).setPrototype(prototype);
            // Releases only this Java handle; the prototype stays reachable from Element and from
            // result.
            prototype.release();
        }
        return result;
    }

    public Object getElementById(String id) {
        V8Value result;
        BackgroundCallback tmlElement = (BackgroundCallback) tmlDocument
                .getElementById(id);
        if (tmlElement == null) {
            result = V8.getUndefined();
        } else {
            Element element = new Element(tmlElement, v8);
            v8.registerJavaMethod(element, "init", "Element", new Class[]{V8Object.class, String[].class});
            result = new V8Object(v8);
            V8Object prototype = v8.executeObjectScript("Element.prototype");
            prototype.registerJavaMethod(element, "setAttribute", "setAttribute", new Class[]{String.class, Object.class});
            prototype.registerJavaMethod(element, "setStyle", "setStyle", new Class[]{String.class, String.class});
            // This lookup binds a different method set from getDocumentElement, adding
            // selectIndex, addEventListener and push.
            prototype.registerJavaMethod(element, "getSelectedIndex", "getSelectedIndex", new Class[]{});
            prototype.registerJavaMethod(element, "selectIndex", "selectIndex", new Class[]{Object.class});
            prototype.registerJavaMethod(element, "addEventListener", "addEventListener", new Class[]{String.class, V8Function.class});
            prototype.registerJavaMethod(element, "push", "push", new Class[]{V8Object.class});
            ((V8Object) result).setPrototype(prototype);
            prototype.release();
        }
        return result;
    }

    public V8Array getElementsByTagName(String tagName) {
        V8Array result;
        // A null list and an empty list both produce an empty array, so scripts never get
        // undefined here.
        List tmlElements = tmlDocument.getElementsByTagName(tagName);
        if (tmlElements != null) {
            result = new V8Array(v8);
            for (Object obj : tmlElements) {
                // Each match gets a new Element wrapper; no prototype methods are bound to these.
                Element bridge = new Element((BackgroundCallback) obj, v8);
                result.push(bridge);
            }
        } else {
            result = new V8Array(v8);
        }

        return result;
    }

}
