/*
 * Exposes a date and time picker to Rhino scripts. The constructor captures the calling Context
 * and the "tinyContext" and "document" thread-locals, and scripts assign `options` and `select` as
 * properties. show() opens a dialog seeded with the current date and time. On confirm, the chosen
 * moment is formatted with options.format and passed to `select` in the document's global scope.
 * The constructor must run on a thread where both thread-locals are set, since show() and the
 * confirm handler dereference them.
 */
package cn.valbetor.tiny.script;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.util.ResourcesUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class DateTimePicker extends ScriptableObject {

	private TinyContext tinyContext;
	
	Context context;
	TmlDocument document;
	
	
	NativeObject options;
	Function select;
	
	public DateTimePicker(){}
	
	/**
	 * Rhino's static constructor hook for `new DateTimePicker()`; the arguments are ignored and
	 * all configuration comes through the property setters.
	 */
	public static Scriptable jsConstructor(Context cx, Object[] args,Function ctorObj, boolean inNewExpr) {
		DateTimePicker picker = new DateTimePicker();
		picker.context = cx;
		picker.tinyContext = (TinyContext) cx.getThreadLocal("tinyContext");
		picker.document=(TmlDocument)cx.getThreadLocal("document");
		return picker;
	}
	
	public String getClassName() {
		return "DateTimePicker";
	}
	
	public void jsFunction_show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(tinyContext.context);
		// The layout and view ids are looked up by name in the "cn.valbetor.tinyplus" package.
		View mView = View.inflate(tinyContext.context, ResourcesUtil.getResourseIdByName("cn.valbetor.tinyplus", "layout", "dialog_datetime"), null);
		final DatePicker mDatePicker = (DatePicker) mView.findViewById(ResourcesUtil.getResourseIdByName("cn.valbetor.tinyplus", "id", "datePicker"));
		final TimePicker mTimePicker = (TimePicker) mView.findViewById(ResourcesUtil.getResourseIdByName("cn.valbetor.tinyplus", "id", "timePicker"));
		builder.setView(mView);
		
		// Both pickers start at the current local date and time, read once when the dialog is
		// built.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		// Calendar.MONTH is zero-based like DatePicker's month, so it passes through unchanged;
		// the null listener means date changes trigger no callback.
		mDatePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH), null);
		mTimePicker.setIs24HourView(true);
		mTimePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		mTimePicker.setCurrentMinute(c.get(Calendar.MINUTE));
		
		builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 未设置 format 时使用默认格式
				Object formatValue = options != null ? options.get("format") : null;
				String format = formatValue != null ? formatValue.toString() : null;
				// TextUtils.isEmpty treats both a missing format and "" as unset, so either falls
				// back to the default pattern; a set format "HH:mm" with 9:05 chosen yields
				// "09:05".
				if(TextUtils.isEmpty(format)){
					format = "yyyy-MM-dd HH:mm";
				}
				// Uses the default locale, and an invalid pattern from the script throws
				// IllegalArgumentException here, before select is reached.
				SimpleDateFormat sdf=new SimpleDateFormat(format);
				Calendar cal=Calendar.getInstance(Locale.CHINA);
				// The five-argument set leaves seconds and milliseconds at their current values,
				// which only shows if the format includes "ss" or "SSS".
				cal.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker
						.getDayOfMonth(), mTimePicker.getCurrentHour(),
						mTimePicker.getCurrentMinute());
				String result=sdf.format(cal.getTime());
				// The dialog is dismissed before the script callback runs.
				dialog.cancel();
				Scriptable scope = document.getScriptExecutor().getGlobalScope();
				// The select function, if set, receives the formatted string as its only argument.
				if (select != null) {
					// Both scope and thisObj are the document's global scope, and the call uses
					// the Context captured at construction.
					select.call(context, scope, scope, new Object[]{result});
				}
			}
		});
		builder.create().show();
	}
	
	/**
	 * The jsGet_/jsSet_ pairs surface `options` and `select` as plain script properties; both stay
	 * null until a script assigns them.
	 */
	public NativeObject jsGet_options() {
		return options;
	}
	
	public Function jsGet_select() {
		return select;
	}
	
	public void jsSet_options(NativeObject options) {
		this.options = options;
	}
	
	public void jsSet_select(Function select) {
		this.select = select;
	}

}
