/*
 * Exposes a script object that starts a QR code capture activity and hands its outcome to script
 * callbacks. The constructor takes the Tiny instance from the Rhino context's thread-local "tiny",
 * and scripts assign success and error functions. startReading registers a result listener on
 * Tiny, then starts the activity; a returned Intent sends its "result" extra to success, while a
 * null one triggers error.
 */
package cn.valbetor.tinyplus.embeds;

import android.content.Intent;

import cn.valbetor.tiny.ResultListener;
import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.script.ScriptEmbedObject;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class QRCodeReader extends ScriptEmbedObject {
	private Tiny tiny;
	
	public static final int REQUEST_READ_QRCODE = 123;

	@Override
	public String getClassName() {
		return "QRCodeReader";
	}

	public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr) {
		QRCodeReader result = new QRCodeReader();
		// startReading uses this field, so construction must run on a thread whose Rhino context
		// holds "tiny".
		result.tiny = (Tiny) cx.getThreadLocal("tiny");
		return result;
	}

	private Function success;
	public void jsSet_success(Function success) {
		this.success = success;
	}
	public Function jsGet_success() {
		return success;
	}
	
	private Function error;
	public void jsSet_error(Function error) {
		this.error = error;
	}
	public Function jsGet_error() {
		return error;
	}
	
	public void jsFunction_startReading() {
		Intent captureIntent = new Intent("com.dtr.zxing.activity.CaptureActivity");
		
		// 设置回调
		tiny.setResultListener(new ResultListener() {
			@Override
			public void onResult(int requestCode, int resultCode, Object data) {
				System.out.println("-------------------------------" + requestCode);
				System.out.println("-------------------------------" + resultCode);
				Intent intent = (Intent) data;
				if(null != intent) {
					String result = intent.getStringExtra("result");
					System.out.println("-------------------------------" + result);
					// success and error are read when the result arrives, so reassigning them
					// after startReading still takes effect.
					tiny.callFunction(success, new Object[] { result });
				} else {
					tiny.callFunction(error, new Object[] { "识别出错" });
				}
			}
		});
		tiny.startActivityForResult(captureIntent, REQUEST_READ_QRCODE);
	}

}
