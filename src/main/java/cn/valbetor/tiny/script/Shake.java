/*
 * Lets scripts react to device shakes. Scripts assign `begin`, `during` and `end` functions, then
 * start() attaches a listener to the ShakeSensor supplied by the thread-local Tiny and starts it.
 * Each shake event calls the matching function, if set, with no arguments in the document's global
 * scope.
 */
package cn.valbetor.tiny.script;

import cn.valbetor.tiny.ShakeListener;
import cn.valbetor.tiny.ShakeSensor;
import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class Shake extends ScriptEmbedObject{
	
	private Tiny tiny;
	Context context;
	Function begin;
	Function during;
	Function end;
	private TmlDocument document;
	
	private ShakeSensor mShaker;
	
	public Shake() {}

	public static Scriptable jsConstructor(Context cx, Object[] args,Function ctorObj, boolean inNewExpr) {
		Shake shake = new Shake();
		shake.context = cx;
		shake.tiny = (Tiny) cx.getThreadLocal("tiny");
		shake.document=(TmlDocument)cx.getThreadLocal("document");
		return shake;
	}
	
	public String getClassName() {
		return "Shake";
	}
	
	public void jsFunction_start(){
		// mShaker is only assigned here, so stop() must follow a start() call.
		mShaker= tiny.getShakeListener();
		
		// The global scope is fetched once at start and reused by every event.
		final Scriptable sc = document.getScriptExecutor().getGlobalScope();
		mShaker.setOnShakeListener(new ShakeListener() {
			
			@Override
			public void onShakeStart() {
				// The callback fields are read when each event fires, so reassigning begin, during
				// or end after start() takes effect without restarting.
				if(begin!=null){
					begin.call(context, sc, sc, new Object[]{});
				}
			}

			@Override
			public void onShakeEnd() {
				if(end!=null){
					end.call(context, sc, sc, new Object[]{});
				}
			}

			@Override
			public void onShake() {
				if(during!=null){
					during.call(context, sc, sc, new Object[]{});
				}
			}
		});
		mShaker.start();
		
	}
	
	public void jsFunction_stop(){
		mShaker.stop();
	}
	
	public Function jsGet_begin(){
		return begin;
	}
	
	public Function jsGet_during(){
		return during;
	}
	
	public Function jsGet_end(){
		return end;
	}
	
	public void jsSet_begin(Function begin){
		this.begin = begin;
	}
	
	public void jsSet_during(Function during){
		this.during = during;
	}
	
	public void jsSet_end(Function end){
		this.end = end;
	}
	
}
