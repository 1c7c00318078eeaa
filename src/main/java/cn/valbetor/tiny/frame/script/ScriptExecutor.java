/*
 * Prepares one V8 runtime for a tml document by installing the globals console, document, Page,
 * frame and window, then runs script text and callbacks in it. The constructor does all setup, so
 * the globals exist before any execute or call. destory clears the window's intervals and
 * notifications and hands the runtime back to Tiny.V8Pool, after which the runtime belongs to the
 * pool again.
 */
package cn.valbetor.tiny.frame.script;

import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.frame.TinyFrameContext;
import cn.valbetor.tiny.frame.tml.dom.BackgroundCallback;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.script.Console;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;

public class ScriptExecutor {
    private final TinyFrameContext tinyContext;
    private V8 v8;
    private cn.valbetor.tiny.frame.tml.dom.Document document;
    /**
     * Kept so destory can clear the intervals and notifications scripts registered through it.
     */
    private Window window;
    public static final String TAG = "ScriptExecutor";

    public ScriptExecutor(cn.valbetor.tiny.frame.tml.dom.Document tmlDocument, TinyFrameContext tinyContext, V8 v8) {
        this.document = tmlDocument;
        this.tinyContext = tinyContext;
        this.v8 = v8;
        init();
    }

    /**
     * One try covers every step, so a failure stops the remaining globals from being installed and
     * is only printed; window then stays null.
     */
    private void init() {
        try {
            initConsole();
            initDocument();
            initPage();
            initFrame();
            initWindow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initConsole() {
        Console console = new Console();
        V8Object console4v8 = new V8Object(v8);
        v8.add("console", console4v8);
        console4v8.registerJavaMethod(console, "print", "print", new Class[]{Object.class});
        // Releasing drops only the Java handle; the console global keeps the object alive. The
        // other init methods release the same way.
        console4v8.release();
    }

    private void initDocument() {
        Document scriptDocument = new Document(document, v8);
        V8Object document4v8 = new V8Object(v8);
        v8.add("document", document4v8);
        // Each script-facing name maps to the Java method of the same name on the wrapper
        // Document.
        document4v8.registerJavaMethod(scriptDocument, "addEventListener", "addEventListener", new Class[]{String.class, V8Function.class});
        document4v8.registerJavaMethod(scriptDocument, "getDocumentElement", "getDocumentElement", new Class[]{}, true);
        document4v8.registerJavaMethod(scriptDocument, "getElementById", "getElementById", new Class[]{String.class});
        document4v8.registerJavaMethod(scriptDocument, "getElementsByTagName", "getElementsByTagName", new Class[]{String.class}, true);
        document4v8.release();
    }

    private void initFrame() {
        // Scripts get frame.present and frame.dismiss, bound to a Frame made for this context.
        Frame frame = new Frame(tinyContext);
        V8Object frame4v8 = new V8Object(v8);
        v8.add("frame", frame4v8);
        frame4v8.registerJavaMethod(frame, "present", "present", new Class[]{V8Object.class});
        frame4v8.registerJavaMethod(frame, "dismiss", "dismiss", new Class[]{V8Object.class});
        frame4v8.release();
    }

    private void initNavigator() {
        Navigator navigator = new Navigator(tinyContext);
        v8.registerJavaMethod(navigator, "init", "Navigator", new Class[]{V8Object.class, String[].class});
        V8Object navigatorConstructor = v8.getObject("Navigator");
        V8Object navigatorPrototype = v8.executeObjectScript("Navigator.prototype");
        navigatorPrototype.registerJavaMethod(navigator, "push", "push", new Class[]{V8Object.class});
        navigatorPrototype.registerJavaMethod(navigator, "pop", "pop", new Class[]{V8Object.class});
        navigatorPrototype.registerJavaMethod(navigator, "popToTop", "popToTop", new Class[]{V8Object.class});
        navigatorPrototype.registerJavaMethod(navigator, "popToPage", "popToPage", new Class[]{V8Object.class});
        navigatorConstructor.setPrototype(navigatorPrototype);
        navigatorConstructor.release();
        navigatorPrototype.release();
    }

    private void initPage() {
        SimplePage page = new SimplePage(tinyContext);
        // Page becomes a global function backed by SimplePage.init; the getObject lookup only
        // obtains a handle that is released at once.
        v8.registerJavaMethod(page, "init", "Page", new Class[]{V8Object.class, String[].class});
        V8Object pageReference = v8.getObject("Page");
        pageReference.release();
    }

    private void initTabbar() {
        Tabbar tabbar = new Tabbar(tinyContext);
        v8.registerJavaMethod(tabbar, "init", "Tabbar", new Class[]{V8Object.class, String[].class});
        V8Object tabbarConstructor = v8.getObject("Tabbar");
        V8Object tabbarPrototype = v8.executeObjectScript("Tabbar.prototype");
        tabbarPrototype.registerJavaMethod(tabbar, "selectIndex", "selectIndex", new Class[]{int.class});
        tabbarConstructor.setPrototype(tabbarPrototype);
        tabbarConstructor.release();
        tabbarPrototype.release();
    }

    private void initWindow() {
        // window exposes notifications, value storage, info and alert; alert takes an array of
        // callbacks.
        window = new Window(tinyContext, v8);
        V8Object window4v8 = new V8Object(v8);
        v8.add("window", window4v8);
        window4v8.registerJavaMethod(window, "addNotification", "addNotification", new Class[]{String.class, V8Function.class});
        window4v8.registerJavaMethod(window, "postNotification", "postNotification", new Class[]{String.class, Object.class});
        window4v8.registerJavaMethod(window, "saveValue", "saveValue", new Class[]{String.class, Object.class, Object.class});
        window4v8.registerJavaMethod(window, "loadValue", "loadValue", new Class[]{String.class, Object.class});
        window4v8.registerJavaMethod(window, "info", "info", new Class[]{Object.class});
        window4v8.registerJavaMethod(window, "alert", "alert", new Class[]{Object.class, V8Function[].class});
        window4v8.release();
    }

    public void call(V8Function handler, V8Array parms) {
        try {
            TinyLog.i(TAG, Thread.currentThread().getName() + ":" + handler);
            // The global object is the receiver; exceptions are printed and not rethrown, so a
            // failing handler never reaches the caller.
            handler.call(v8, parms);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void destory() {
        // Intervals and notifications are cleared before the runtime returns to the pool, so none
        // of them outlive this executor.
        window.clearIntervals();
        window.deleteNotification();
        Tiny.V8Pool.giveBack(v8);
    }

    public void execute(BackgroundCallback tmlElement, String script) {
        try {
            TinyLog.i(TAG, Thread.currentThread().getName() + ":" + script);
            // Runs in the shared global scope, so top-level declarations persist for later scripts
            // and handlers; errors are printed, not rethrown.
            v8.executeScript(script);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
