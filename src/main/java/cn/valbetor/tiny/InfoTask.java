package cn.valbetor.tiny;

import android.widget.Toast;

/**
 * Shows a page's info text as a toast.
 */
class InfoTask implements Runnable {

	final TinyContext context;
	final String message;

	InfoTask(TinyContext context, String message) {
		this.context = context;
		this.message = message;
	}

	@Override
	public void run() {
		Toast.makeText(context.context, message, Toast.LENGTH_SHORT).show();
	}
}
