package cn.valbetor.tiny;

import android.content.DialogInterface;

import com.eclipsesource.v8.V8Function;

/**
 * The button of an alert with a page callback: calls it, then releases it.
 */
class AlertOkListener implements DialogInterface.OnClickListener {

	final TinyContext context;
	final V8Function function;

	AlertOkListener(TinyContext context, V8Function function) {
		this.context = context;
		this.function = function;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		context.getTiny().callFunction(function, new Object[0]);
		function.release();
	}
}
