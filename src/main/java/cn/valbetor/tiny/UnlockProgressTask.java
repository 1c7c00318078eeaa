/*
 * Runnable counterpart of LockProgressTask that dismisses the same lock dialog on whichever thread
 * runs it.
 */
package cn.valbetor.tiny;

/**
 * Hides the context's lock dialog.
 */
class UnlockProgressTask implements Runnable {

	final TinyContext context;

	UnlockProgressTask(TinyContext context) {
		this.context = context;
	}

	@Override
	public void run() {
		context.lockDialog.dismiss();
	}
}
