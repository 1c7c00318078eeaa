/*
 * Builds the sheet in code: a vertical layout with an optional white, centered title and one
 * button per item. Each button gets an ActionSheetClickListener holding its index and this dialog.
 * The window is then pinned to the bottom of the screen at full width.
 */
package cn.valbetor.tiny;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bottom sheet with a title and one button per item; a click reports the item's index.
 */
public class TinyActionSheet extends Dialog {

	public interface ActionSheetListener {
		void onClick(int which);
	}

	public TinyActionSheet(Context context, String title, String[] items, ActionSheetListener listener) {
		super(context);
		// The no-title feature has to be requested before setContentView, or the window throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		if (title != null) {
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTextColor(Color.WHITE);
			titleView.setGravity(Gravity.CENTER);
			layout.addView(titleView);
		}
		// items must not be null; an empty array gives a sheet with only the title.
		for (int i = 0; i < items.length; i++) {
			Button button = new Button(context);
			button.setText(items[i]);
			button.setOnClickListener(new ActionSheetClickListener(listener, i, this));
			layout.addView(button);
		}
		setContentView(layout);
		// Touching outside cancels the sheet without calling the listener.
		setCanceledOnTouchOutside(true);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
