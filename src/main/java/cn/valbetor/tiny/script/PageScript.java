/*
 * Connects one page's script runtime to the host and to the page. The constructor takes a runtime
 * from the shared pool and acquires its locker on the calling thread. It then registers global
 * host functions, a document object and constructors for the script embed classes. TmlDocument
 * feeds scripts through execute, and TmlElement turns events into runHandler calls; both do
 * nothing once release has run. Host callbacks that finish later (notifications, action sheet,
 * photo result) go through callBack, which posts to Tiny's handler and drops the call if the page
 * was released by then.
 */
package cn.valbetor.tiny.script;

import android.app.Activity;
import android.content.Intent;

import cn.valbetor.tiny.CameraActivity;
import cn.valbetor.tiny.ResultListener;
import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.TinyActionSheet;
import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.message.Message;
import cn.valbetor.tiny.message.MessageManager;
import cn.valbetor.tiny.message.MessageReceiver;
import cn.valbetor.tiny.tml.dom.impl.InputElement;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.Input;

import com.eclipsesource.v8.JavaCallback;
import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The script side of one page: a runtime from the shared pool, used on the main thread, with the
 * page globals bound to the host (TinyContext, Tiny, MessageManager, LocalStorage), to the page's
 * elements and to the script classes given to Tiny.defineScriptEmbedClass.
 */
public class PageScript {

	private static final String TAG = "PageScript";
	/**
	 * Request code for the camera activity started by takePhoto.
	 */
	private static final int REQUEST_TAKE_PHOTO = 102;

	private final TinyContext context;
	private final TmlDocument document;
	private final Tiny tiny;
	private final V8 runtime;
	/**
	 * One page object per element, so a script gets the same object on every lookup; all are
	 * released in release().
	 */
	private final Map<TmlElement, V8Object> elements = new HashMap<TmlElement, V8Object>();
	/**
	 * Receivers added by addNotification, kept so deleteNotification and release can remove them
	 * from the shared MessageManager.
	 */
	private final List<MessageReceiver> receivers = new ArrayList<MessageReceiver>();
	/**
	 * Set once by release; execute, runHandler and delayed callbacks check it so nothing uses a
	 * runtime that has gone back to the pool.
	 */
	private boolean released;

	public PageScript(TinyContext context, TmlDocument document) {
		this.context = context;
		this.document = document;
		this.tiny = context.getTiny();
		runtime = Tiny.getRuntimePool().getOne();
		// J2V8 checks the locker on each call, so after this the page must be used from this same
		// thread.
		runtime.getLocker().acquire();
		// Host globals, then document, then the embed classes, all before any page script can run.
		bindHost();
		bindPage();
		for (Class<? extends ScriptEmbedObject> c : Tiny.getScriptEmbedClasses()) {
			bindClass(c);
		}
	}

	/** Runs a page script; script errors are logged. */
	public void execute(String source, String name) {
		if (released) {
			return;
		}
		// A failing script is logged under its name, and the caller goes on to later scripts.
		try {
			runtime.executeVoidScript(source, name, 0);
		} catch (RuntimeException e) {
			TinyLog.e(TAG, name + ": " + e.getMessage());
		}
	}

	/**
	 * Runs the element's attr code as the body of function(event, args), with "this" the element's
	 * page object and args the given values as an array. Nothing happens if attr is absent.
	 */
	public void runHandler(TmlElement el, String attr, String event, Object... args) {
		String code = el.getAttribute(attr);
		if (released || code == null) {
			return;
		}
		try {
			// The attribute code becomes the body of a function expression, so it can use event
			// and args by name and return early; onclick="alert(event)" becomes (function(event,
			// args){alert(event)\n}) and is called with "click". The newline keeps a trailing //
			// comment in the code from hiding the closing brace.
			V8Function handler = (V8Function) runtime.executeScript("(function(event, args){" + code + "\n})",
					attr, 0);
			V8Array values = new V8Array(runtime);
			for (Object arg : args == null ? new Object[0] : args) {
				// Only null, numbers and booleans pass as script values; anything else becomes its
				// toString text, so onTextChange("abc", 2, 1) gives args ["abc", 2, 1].
				boolean plain = arg == null || arg instanceof Number || arg instanceof Boolean;
				values.push(plain ? arg : arg.toString());
			}
			// The function gets two parameters: the event name and the array of values.
			V8Array params = new V8Array(runtime).push(event).push(values);
			// The receiver is the element's cached page object, so this.getAttribute and the other
			// bound methods work inside the handler.
			handler.call(element(el), params);
			// The arrays and the compiled function are released here; the element object stays
			// cached.
			params.release();
			values.release();
			handler.release();
		} catch (RuntimeException e) {
			TinyLog.e(TAG, attr + ": " + e.getMessage());
		}
	}

	/** Removes the page's message listeners and gives the runtime back to the pool. */
	public void release() {
		// A second call returns at once.
		if (released) {
			return;
		}
		released = true;
		// Receivers are removed first so no later message schedules a callback for this page.
		deleteNotifications();
		for (V8Object o : elements.values()) {
			o.release();
		}
		elements.clear();
		// Element objects belong to this runtime, so they are released before it goes back to the
		// pool.
		Tiny.getRuntimePool().giveBack(runtime);
	}

	/**
	 * Binds callback as the script function name on target; target is the runtime for globals or a
	 * page object for its methods.
	 */
	private static void fn(V8Object target, String name, JavaCallback callback) {
		target.registerJavaMethod(callback, name);
	}

	/**
	 * Returns argument i if the script passed a function, else null, so a missing callback reaches
	 * the host as null.
	 */
	private static V8Function function(V8Array a, int i) {
		Object f = a.get(i);
		return f instanceof V8Function ? (V8Function) f : null;
	}

	/** Calls a page function later on the main thread, unless the page is gone by then. */
	private void callBack(final V8Function f, final Object... args) {
		// Posting runs the call after the current host callback returns; the released check in run
		// covers pages closed in between.
		tiny.getHandler().post(new Runnable() {
			@Override
			public void run() {
				if (!released) {
					tiny.callFunction(f, args);
				}
			}
		});
	}

	private void bindHost() {
		V8Object console = new V8Object(runtime);
		Console out = new Console();
		// print and log map by reflection to the Console methods, each taking one String.
		console.registerJavaMethod(out, "print", "print", new Class<?>[] {String.class}, false);
		console.registerJavaMethod(out, "log", "log", new Class<?>[] {String.class}, false);
		runtime.add("console", console);
		// The global keeps the object, so the local handle is released.
		console.release();

		fn(runtime, "info", (r, a) -> {
			context.info(a.getString(0));
			return null;
		});
		fn(runtime, "warn", (r, a) -> {
			context.warn(a.getString(0));
			return null;
		});
		// alert(message) shows text; alert(message, callback) also passes an object message
		// unchanged, along with the callback or null.
		fn(runtime, "alert", (r, a) -> {
			Object p = a.get(0);
			if (a.length() > 1) {
				context.alert(p instanceof V8Object ? p : String.valueOf(p), function(a, 1));
			} else {
				context.alert(String.valueOf(p));
			}
			return null;
		});
		fn(runtime, "confirm", (r, a) -> {
			Object p = a.get(0);
			// confirm always reads its second argument as the callback.
			context.confirm(p instanceof V8Object ? p : String.valueOf(p), function(a, 1));
			return null;
		});
		fn(runtime, "open", (r, a) -> {
			URI uri = URI.create(a.getString(0));
			// open(url) uses the defaults; with three or more arguments the layout is url, two
			// integers, two booleans, then every argument from index 5 on as animation names, so
			// open(u, 1, 2, true, false, "a", "b") gives ["a", "b"].
			if (a.length() < 3) {
				context.open(uri);
			} else {
				// Math.max keeps the length at 0 when six or fewer arguments are given.
				String[] animation = new String[Math.max(0, a.length() - 5)];
				for (int i = 0; i < animation.length; i++) {
					animation[i] = a.getString(5 + i);
				}
				context.open(uri, a.getInteger(1), a.getInteger(2), a.getBoolean(3), a.getBoolean(4), animation);
			}
			return null;
		});
		fn(runtime, "close", (r, a) -> {
			context.close();
			return null;
		});
		fn(runtime, "back", (r, a) -> {
			String id = a.getString(0);
			// A missing id is passed as the empty string.
			tiny.back(id == null ? "" : id);
			return null;
		});
		fn(runtime, "lockProgress", (r, a) -> {
			context.lockProgress();
			return null;
		});
		fn(runtime, "unlockProgress", (r, a) -> {
			context.unlockProgress();
			return null;
		});
		// Arguments by position: 0, 3 and 4 strings, 1 the URL, 2 an optional headers object, 5 an
		// integer, 6 to 8 callbacks, 9 an optional options object.
		fn(runtime, "asynchRequest", (r, a) -> {
			HashMap<String, String> headers = null;
			Object h = a.get(2);
			// Headers are copied key by key as strings only when an object is given; otherwise
			// null is passed.
			if (h instanceof V8Object) {
				headers = new HashMap<String, String>();
				for (String key : ((V8Object) h).getKeys()) {
					headers.put(key, ((V8Object) h).getString(key));
				}
			}
			Object options = a.get(9);
			context.asynchRequest(document, a.getString(0), URI.create(a.getString(1)), headers, a.getString(3),
					a.getString(4), a.getInteger(5), function(a, 6), function(a, 7), function(a, 8),
					options instanceof V8Object ? (V8Object) options : null);
			return null;
		});
		fn(runtime, "postNotification", (r, a) -> {
			// Sends a type 0 message named by argument 0; a missing body becomes the empty string.
			String content = a.getString(1);
			Message message = new Message();
			message.messageType = 0;
			message.messageName = a.getString(0);
			message.message = content == null ? "" : content;
			MessageManager.getInstance().start();
			MessageManager.getInstance().sendMessage(message);
			return null;
		});
		// Each call adds its own receiver, which matches the exact message name and hands the
		// message text to the listener later through callBack. Names are not deduplicated, so
		// adding a name twice calls both listeners for each message.
		fn(runtime, "addNotification", (r, a) -> {
			final String name = a.getString(0);
			final V8Function listener = function(a, 1);
			MessageReceiver receiver = new MessageReceiver() {
				@Override
				public void onMessage(Message message) {
					if (name != null && name.equals(message.messageName)) {
						callBack(listener, message.message);
					}
				}
			};
			receivers.add(receiver);
			MessageManager.getInstance().start();
			MessageManager.getInstance().addReceiver(receiver);
			return null;
		});
		fn(runtime, "deleteNotification", (r, a) -> {
			// Removes every receiver this page added, whatever arguments are given.
			deleteNotifications();
			return null;
		});
		fn(runtime, "saveValue", (r, a) -> {
			tiny.getLocalStorage().saveString(a.getString(0), a.getString(1), false);
			return null;
		});
		// Returns the stored string straight to the script.
		fn(runtime, "loadValue", (r, a) -> tiny.getLocalStorage().getString(a.getString(0)));
		// actionSheet(title, items, callback): items must be an array of strings, and the callback
		// later gets the sheet's click value.
		fn(runtime, "actionSheet", (r, a) -> {
			final V8Function listener = function(a, 2);
			V8Array list = (V8Array) a.get(1);
			String[] items = new String[list.length()];
			for (int i = 0; i < items.length; i++) {
				items[i] = list.getString(i);
			}
			new TinyActionSheet(tiny.getContext(), a.getString(0), items, new TinyActionSheet.ActionSheetListener() {
				@Override
				public void onClick(int which) {
					callBack(listener, which);
				}
			}).show();
			return null;
		});
		// takePhoto(options, callback): options must be an object. width and height go into the
		// intent only when present; fileName and filePath always do. On RESULT_OK with data, the
		// callback later gets the intent's path extra; any other result calls nothing.
		fn(runtime, "takePhoto", (r, a) -> {
			V8Object options = (V8Object) a.get(0);
			final V8Function listener = function(a, 1);
			Intent intent = new Intent(tiny.getContext(), CameraActivity.class);
			if (options.contains("width")) {
				intent.putExtra("WIDTH", options.getInteger("width"));
			}
			if (options.contains("height")) {
				intent.putExtra("HEIGHT", options.getInteger("height"));
			}
			intent.putExtra("fileName", options.getString("fileName"));
			intent.putExtra("filePath", options.getString("filePath"));
			tiny.setResultListener(new ResultListener() {
				@Override
				public void onResult(int requestCode, int resultCode, Object data) {
					if (resultCode == Activity.RESULT_OK && data != null) {
						callBack(listener, ((Intent) data).getStringExtra("path"));
					}
				}
			});
			tiny.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
			return null;
		});
	}

	/**
	 * Shared by the deleteNotification global and release; clearing the list keeps a later call
	 * from removing the same receivers again.
	 */
	private void deleteNotifications() {
		for (MessageReceiver receiver : receivers) {
			MessageManager.getInstance().removeReceiver(receiver);
		}
		receivers.clear();
	}

	private void bindPage() {
		// The same callback serves as the global getElementById and as document.getElementById; an
		// unknown id returns null to the script.
		JavaCallback byId = (r, a) -> {
			TmlElement el = document.getElementById(a.getString(0));
			return el == null ? null : element(el);
		};
		fn(runtime, "getElementById", byId);
		V8Object doc = new V8Object(runtime);
		fn(doc, "getElementById", byId);
		runtime.add("document", doc);
		doc.release();
	}

	/** The element's page object, one per element. */
	private V8Object element(final TmlElement el) {
		// The cache keeps identity, so getElementById("a") === getElementById("a") in the page.
		V8Object o = elements.get(el);
		if (o != null) {
			return o;
		}
		o = new V8Object(runtime);
		// id is copied once, when the object is made; a later setAttribute("id") leaves it
		// unchanged.
		o.add("id", el.getAttribute("id"));
		fn(o, "getAttribute", (r, a) -> el.getAttribute(a.getString(0)));
		fn(o, "setAttribute", (r, a) -> {
			el.setAttribute(a.getString(0), a.getString(1));
			return null;
		});
		fn(o, "setStyle", (r, a) -> {
			el.setStyle(a.getString(0), a.getString(1));
			return null;
		});
		// Inputs read through InputElement; other elements read their value attribute.
		fn(o, "getValue", (r, a) -> el instanceof InputElement ? ((InputElement) el).getValue()
				: el.getAttribute("value"));
		// On inputs this stores the value, which runs the onchange handler, and then copies it to
		// a rendered Input widget; on other elements it sets the value attribute, which restyles
		// them.
		fn(o, "setValue", (r, a) -> {
			if (el instanceof InputElement) {
				((InputElement) el).setValue(a.getString(0));
				if (el.getRenderable() instanceof Input) {
					((Input) el.getRenderable()).setText(a.getString(0));
				}
			} else {
				el.setAttribute("value", a.getString(0));
			}
			return null;
		});
		// On a rendered Input this changes only the widget text, not the element's value
		// attribute.
		fn(o, "setText", (r, a) -> {
			if (el.getRenderable() instanceof Input) {
				((Input) el.getRenderable()).setText(a.getString(0));
			} else {
				el.setAttribute("value", a.getString(0));
			}
			return null;
		});
		// setSelection through setType need the element to be rendered as an Input; focus and blur
		// need any widget; setParam needs embed to be set.
		fn(o, "setSelection", (r, a) -> {
			((Input) el.getRenderable()).setSelection(a.getInteger(0), a.getInteger(1));
			return null;
		});
		fn(o, "setEditable", (r, a) -> {
			((Input) el.getRenderable()).setEditable(a.getBoolean(0));
			return null;
		});
		fn(o, "setMaxLength", (r, a) -> {
			((Input) el.getRenderable()).setMaxLength(a.getInteger(0));
			return null;
		});
		fn(o, "setType", (r, a) -> {
			((Input) el.getRenderable()).setType(a.getString(0));
			return null;
		});
		fn(o, "focus", (r, a) -> {
			el.getRenderable().focus();
			return null;
		});
		fn(o, "blur", (r, a) -> {
			el.getRenderable().blur();
			return null;
		});
		fn(o, "setParam", (r, a) -> {
			el.embed.setParam(a.getString(0), a.getString(1));
			return null;
		});
		// Cached only once all methods are bound.
		elements.put(el, o);
		return o;
	}

	/**
	 * Makes "new Name(args)" build a Java instance of c: tiny set, init(page object, args as text),
	 * then each public method callable on the page object (a first V8Object parameter gets it).
	 */
	private void bindClass(final Class<? extends ScriptEmbedObject> c) {
		String name;
		// A throwaway instance is made only to read the script name; a class that cannot be built
		// with no arguments is logged and skipped.
		try {
			name = c.getDeclaredConstructor().newInstance().getClassName();
		} catch (Exception e) {
			TinyLog.e(TAG, "script class " + c.getName() + ": " + e);
			return;
		}
		// A native __Name plus a script function Name that forwards with apply makes new Name(...)
		// run the callback with the new object as r.
		fn(runtime, "__" + name, (r, a) -> {
			ScriptEmbedObject object;
			try {
				// A new Java instance for each page-side new, so each page object has its own
				// state.
				object = c.getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			object.tiny = tiny;
			// Every argument is read with getString and passed to init as text.
			String[] args = new String[a.length()];
			for (int i = 0; i < args.length; i++) {
				args[i] = a.getString(i);
			}
			object.init(r, args);
			// getMethods includes inherited public methods. Those declared by Object or
			// ScriptEmbedObject, static methods, init and getClassName are skipped; every other is
			// bound under its own name on the new object.
			for (Method m : c.getMethods()) {
				Class<?> owner = m.getDeclaringClass();
				if (owner == Object.class || owner == ScriptEmbedObject.class || Modifier.isStatic(m.getModifiers())
						|| m.getName().equals("init") || m.getName().equals("getClassName")) {
					continue;
				}
				Class<?>[] types = m.getParameterTypes();
				// The last flag makes J2V8 pass the page object as the first argument when the
				// method's first parameter is a V8Object.
				r.registerJavaMethod(object, m.getName(), m.getName(), types,
						types.length > 0 && types[0] == V8Object.class);
			}
			return null;
		});
		// For a class named "Map" this defines function Map(){__Map.apply(this, arguments);}; the
		// name goes into the source as given.
		runtime.executeVoidScript("function " + name + "(){__" + name + ".apply(this, arguments);}");
	}
}
