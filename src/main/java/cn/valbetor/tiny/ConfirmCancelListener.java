package cn.valbetor.tiny;

import android.content.DialogInterface;

import com.eclipsesource.v8.V8Function;

/**
 * A confirm button: tells the page's callback false, then releases it.
 */
class ConfirmCancelListener implements DialogInterface.OnClickListener {

	final TinyContext context;
	final V8Function function;

	ConfirmCancelListener(TinyContext context, V8Function function) {
		this.context = context;
		this.function = function;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		context.getTiny().callFunction(function, new Object[] { false });
		function.release();
	}
}
