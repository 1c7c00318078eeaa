package cn.valbetor.tiny;

import android.content.DialogInterface;

/**
 * The plain OK button of a text alert.
 */
class AlertDefaultListener implements DialogInterface.OnClickListener {

	AlertDefaultListener(TinyContext context) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
