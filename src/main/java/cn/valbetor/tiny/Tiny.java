/*
 * Hosts one page. The constructor records the screen density, builds a net client on a main-Looper
 * handler and creates the TinyContext that does the loading. The list of script embed classes and
 * the runtime pool are static and shared by every instance in the process. Page callbacks are
 * forced onto the main thread by callFunction. Closing and teardown are posted to the same
 * handler.
 */
package cn.valbetor.tiny;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import cn.valbetor.tiny.net.NetClient;
import cn.valbetor.tiny.net.NetClientConfig;
import cn.valbetor.tiny.script.ScriptEmbedObject;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Value;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One page host: owns its TinyContext, NetClient and main-Looper handler.
 */
public class Tiny {

	/** Client version, e.g. "android/2.1". */
	public static String EX_VERSION;
	/** Type faces by font-face name. */
	public static Map<String, Typeface> fontFaces = new HashMap<String, Typeface>();

	/**
	 * Shared by every Tiny in the process; defineScriptEmbedClass keeps it free of duplicates.
	 */
	private static final List<Class<? extends ScriptEmbedObject>> scriptEmbedClasses = new ArrayList<Class<? extends ScriptEmbedObject>>();
	private static TinyV8RuntimePool runtimePool;

	TinyContext tinyContext;
	ShakeDetector shakeDetector;
	Dialog ownerDialog;

	private final Context context;
	private final TinyConfig tinyConfig;
	/**
	 * Bound to the main Looper whatever thread builds the Tiny, so everything posted here runs on
	 * the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BackListener backListener;
	private ResultListener resultListener;
	/**
	 * Kept here as well as in the context so load can put it back after clearing it.
	 */
	private RequestInterceptor requestInterceptor;
	private LocalStorage localStorage;

	public Tiny(Context context, ViewGroup root, TinyConfig config) {
		this.context = context;
		this.tinyConfig = config == null ? new TinyConfig() : config;
		// Static and shared: the last Tiny built sets the density every image loader scales to.
		NetClientConfig.densityDpi = context.getResources().getDisplayMetrics().densityDpi;
		NetClient netClient = new NetClient(context, handler);
		tinyContext = new TinyContext(root, netClient, context, this);
	}

	/** The shared pool of page runtimes, made on first use. */
	public static synchronized TinyV8RuntimePool getRuntimePool() {
		if (runtimePool == null) {
			// The class lock ensures only one pool is ever made, even with concurrent first calls.
			runtimePool = new TinyV8RuntimePool();
		}
		return runtimePool;
	}

	public static List<Class<? extends ScriptEmbedObject>> getScriptEmbedClasses() {
		return scriptEmbedClasses;
	}

	/** Makes the class constructible from every page under its getClassName(). */
	public static void defineScriptEmbedClass(Class<? extends ScriptEmbedObject> c) {
		// Defining the same class again does nothing.
		if (!scriptEmbedClasses.contains(c)) {
			scriptEmbedClasses.add(c);
		}
	}

	/**
	 * Starts loading the page and returns. The host's own load is never handed to its interceptor.
	 */
	public void load(URL url) throws IOException {
		// Cleared only for the host's own navigation; if navigate throws, the restoring line is
		// skipped and the context keeps null.
		tinyContext.setRequestInterceptor(null);
		tinyContext.navigate(null, url, null);
		tinyContext.setRequestInterceptor(requestInterceptor);
	}

	/** Calls a page function on the main thread; a null function is ignored. */
	public void callFunction(final V8Function fn, final Object[] args) {
		if (fn == null) {
			return;
		}
		// From any other thread the call is re-posted to the main handler and this returns at
		// once, before the function has run.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callFunction(fn, args);
				}
			});
			return;
		}
		try {
			V8Array params = new V8Array(fn.getRuntime());
			for (Object arg : args == null ? new Object[0] : args) {
				// Nulls, numbers, booleans and V8 values pass as they are; anything else, such as
				// a String or an Intent, is sent as its toString().
				boolean plain = arg == null || arg instanceof Number || arg instanceof Boolean || arg instanceof V8Value;
				params.push(plain ? arg : arg.toString());
			}
			// Called with a null receiver; a returned V8 object is released at once since the
			// result is not used.
			Object result = fn.call(null, params);
			if (result instanceof V8Value) {
				((V8Value) result).release();
			}
			params.release();
		} catch (Exception e) {
			// Script errors are printed and swallowed; the caller is not told.
			e.printStackTrace();
		}
	}

	/** A page's back: "" closes it, other ids unwind to the page whose url contains them. */
	public void back(String id) {
		if (backListener != null) {
			backListener.onBack(id);
		}
	}

	/** Closes the page: its pop window, or through the back listener. */
	public void close() {
		// A Tiny inside a dialog dismisses that dialog; otherwise the empty id asks the back
		// listener to close the page.
		if (ownerDialog != null) {
			handler.post(new DismissOwnerDialogTask(this));
		} else {
			back("");
		}
	}

	public void destory() {
		// Posted, so teardown runs on the main thread after any work already queued there.
		handler.post(new DestroyTinyTask(this));
	}

	public void startActivity(Intent intent) {
		context.startActivity(intent);
	}

	/**
	 * Requires the context given to the constructor to be an Activity; any other Context fails
	 * with a ClassCastException.
	 */
	public void startActivityForResult(Intent intent, int requestCode) {
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are dropped when no listener is set.
		if (resultListener != null) {
			resultListener.onResult(requestCode, resultCode, data);
		}
	}

	public void setResultListener(ResultListener resultListener) {
		this.resultListener = resultListener;
	}

	public void setStateListener(StateListener stateListener) {
		tinyContext.setStateListener(stateListener);
	}

	public void setBackListener(BackListener backListener) {
		this.backListener = backListener;
	}

	public void setRequestInterceptor(RequestInterceptor requestInterceptor) {
		this.requestInterceptor = requestInterceptor;
		tinyContext.setRequestInterceptor(requestInterceptor);
	}

	public void setOwnerDialog(Dialog dialog) {
		ownerDialog = dialog;
	}

	public Dialog getOwnerDialog() {
		return ownerDialog;
	}

	/**
	 * Made on first call; synchronized so threads racing on that first call get the same store.
	 */
	public synchronized LocalStorage getLocalStorage() {
		if (localStorage == null) {
			localStorage = new LocalStorage(context);
		}
		return localStorage;
	}

	public Handler getHandler() {
		return handler;
	}

	public Context getContext() {
		return context;
	}

	public TinyConfig getTinyConfig() {
		return tinyConfig;
	}

	public TinyContext getTinyContext() {
		return tinyContext;
	}
}
