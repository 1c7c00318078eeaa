/*
 * Wraps showing the lock dialog in a Runnable so it can be posted to a handler; UnlockProgressTask
 * hides it again.
 */
package cn.valbetor.tiny;

/**
 * Shows the context's lock dialog.
 */
class LockProgressTask implements Runnable {

	final TinyContext context;

	LockProgressTask(TinyContext context) {
		this.context = context;
	}

	@Override
	public void run() {
		context.lockDialog.show();
	}
}
