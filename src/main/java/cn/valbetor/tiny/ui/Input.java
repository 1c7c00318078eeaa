/*
 * Binds an InputElement to the EditText held in editText and keeps the two in step. Public setters
 * and focus/blur do not touch the EditText directly; they post task objects to handler, which runs
 * them in the order they were posted. onMeasure copies font, colour, alignment and cursor colour
 * from the render state into the EditText before measuring, then sizes the box to the "value" text
 * unless CSS gives a size. The inner listeners carry editor actions, focus changes and typed text
 * back to the element and show or hide the soft keyboard. The text watcher first enforces the
 * decimal rules set by decimalDigits.
 */
package cn.valbetor.tiny.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.valbetor.tiny.css.render.CssLength;
import cn.valbetor.tiny.css.render.Font;
import cn.valbetor.tiny.css.render.HexColor;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.tml.dom.impl.InputElement;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.util.DensityUtil;

import java.lang.reflect.Field;

public class Input extends Box {
	TextChangeWatcher textWatcher;
	protected EditText editText;
	protected Rect textBounds = new Rect();

	int cursorPosition = 0;
	/**
	 * A value of -1 means no length limit has been set through setMaxLength yet.
	 */
	int maxLength = -1;
	/**
	 * A value of 0 or less turns off all the number shaping in TextChangeWatcher.
	 */
	int decimalDigits = 0;
	/**
	 * Holds the last text reported to the element, so onTextChange fires only on a real change.
	 */
	String lastText = "";

	/**
	 * Uses reflection on private TextView and editor fields to read the cursor drawable resource,
	 * then replaces the editor's cursor drawables with two copies tinted by SRC_IN. SRC_IN keeps
	 * each drawable's shape and fills it with the colour. Any Throwable, such as a missing field
	 * on a given platform version, is swallowed, and the cursor keeps its default look.
	 */
	public static void setCursorColor(EditText view, int color)
	{
		try {
	    Field cursorDrawableResField = TextView.class.getDeclaredField("mCursorDrawableRes");
	    cursorDrawableResField.setAccessible(true);
	    int drawableResId = cursorDrawableResField.getInt(view);
	    
        Field editorField = TextView.class.getDeclaredField("mEditor");
        editorField.setAccessible(true);
        Object editor = editorField.get(view);

	    Field drawableField =editor.getClass().getDeclaredField("mCursorDrawable");
	    drawableField.setAccessible(true);

	    Drawable[] drawables = new Drawable[2];
	    drawables[0] = view.getContext().getResources().getDrawable(drawableResId);
	    drawables[1] = view.getContext().getResources().getDrawable(drawableResId);
	    drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
	    drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
        drawableField.set(editor, drawables);
		}catch(Throwable ignored)
		{
		    // ignore
		}
	}

	private long lastFocusTime;
	/**
	 * Follows the same 500 ms rule as Image.isRapidClick, but per instance: only accepted calls
	 * update lastFocusTime.
	 */
	private synchronized boolean isFocusDebounced() {
		long curTime = System.currentTimeMillis();
		long elapsed = curTime - lastFocusTime;
		if (elapsed < 500) {
			// 如果时间间隔小于500则不执行
			return true;
		}
		lastFocusTime = curTime;
		return false;
	}

	/**
	 * When the page lives in a dialog, that dialog's window is first told to keep the keyboard
	 * visible. Failures there are only printed, so the InputMethodManager request is still made.
	 */
	final void showSoftInput() {
		try {
			if(element.getContext().getTiny().getOwnerDialog() != null)
			    element.getContext().getTiny().getOwnerDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		InputMethodManager service = (InputMethodManager) editText.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Call the method to show soft keyboard
		service.showSoftInput(editText, 0);
	}

	/**
	 * Focus is cleared after the keyboard is hidden, so the field stops holding input.
	 */
	private void hideSoftInput() {
		InputMethodManager service = (InputMethodManager) editText.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);

		service.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		editText.clearFocus();
	}

	/**
	 * Like the other setters, this only queues a task, so the change lands after earlier posted
	 * tasks and not at once.
	 */
	public void setSelection(int start, int stop) {
		handler.post(new SetSelectionTask(this, start, stop));
	}

	public void setEditable(boolean enable) {
		handler.post(new SetEditableTask(this, enable));
	}

	@Override
	public void blur() {
		// The base class handles blur first, and the EditText work follows later through the
		// handler.
		super.blur();
		handler.post(new BlurTask(this));
	}

	@Override
	public void focus() {
		super.focus();
		handler.post(new FocusTask(this));
	}

	public Input(Context context, TmlElement el) {
		super(context, el);

		// A request to show the keyboard is queued as soon as the view is built.
		handler.post(new ShowSoftInputTask(this, context));

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		Font font = element.getRenderState().getFont();
		HexColor color = element.getRenderState().getColor();

		// setTextSize(float) reads its argument as sp, so the render state's pixel size is
		// converted first.
		editText.setTextSize(DensityUtil.px2dip(getContext(), font.getSize()));
		if (color != null) {
			editText.setTextColor(color.getRGB());
		}
		// Styles other than bold and italic leave the current typeface.
		if (font.style == 1)
			editText.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		if (font.style == 2)
			editText.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
		int gravity = editText.getGravity();
		int align = element.getRenderState().getTextAlign();
		// Alignment 0 is left, 1 is centre and 2 is right. Because & binds tighter than |, the
		// mask expression always yields CENTER_VERTICAL | LEFT, whatever gravity held before.
		// Alignment 2 likewise always yields CENTER_VERTICAL | RIGHT.
		if (align == 0) {
			gravity = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK | Gravity.CENTER_VERTICAL)
					& Gravity.VERTICAL_GRAVITY_MASK | Gravity.LEFT;
			editText.setGravity(gravity);
		} if (align == 1) {
			editText.setGravity(Gravity.CENTER);
		}
		if (align == 2) {
			editText.setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK | Gravity.CENTER_VERTICAL)
					& Gravity.VERTICAL_GRAVITY_MASK | Gravity.RIGHT);
		}
		 // Styling comes before super.onMeasure, so the EditText is measured with the current
		 // font.
		 super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int measuredWidth = getMeasuredWidth();
		int measuredHeight = getMeasuredHeight();
		if (element != null) {
			// With a "value" attribute, each axis CSS leaves open is sized to the content: the
			// width to the text's bounds plus padding, the height to the EditText's measured
			// height plus padding. Without that attribute, super's size stands.
			String value = element.getAttribute("value");
			if (value != null) {
				Paint.FontMetrics fm = editText.getPaint().getFontMetrics();
				CssLength cssWidth = element.getRenderState().getWidth();
				CssLength cssHeight = element.getRenderState().getHeight();
				editText.getPaint().getTextBounds(value, 0, value.length(),
						textBounds);

				if (cssWidth == null)
					measuredWidth = textBounds.width() + getPaddingLeft()
							+ getPaddingRight();
				if (cssHeight == null)
					measuredHeight = editText.getMeasuredHeight()
							+ getPaddingTop() + getPaddingBottom();
				setMeasuredDimension(measuredWidth, measuredHeight);
			}
		}
		try {
			// The cursor colour is reapplied on every measure. An unparseable colour makes
			// Color.parseColor throw, and the exception is printed and ignored.
			String cursorColor = element.getCSSProperties().getCursorColor();
			if(!TextUtils.isEmpty(cursorColor))
				setCursorColor(editText, Color.parseColor(cursorColor));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setMaxLength(int maxLength) {
		handler.post(new SetMaxLengthTask(this, maxLength));
	}

	public void setText(String text) {
		handler.post(new SetTextTask(this, text));
	}

	public void setType(String type) {
		handler.post(new SetTypeTask(this, type));
	}

	class EditorActionListener implements TextView.OnEditorActionListener {

		/**
		 * Done and Next hide the keyboard, clear focus and consume the event. Any other action
		 * returns false, so default handling goes on.
		 */
		@Override
		public boolean onEditorAction(TextView textView, int actionId,
				KeyEvent event) {
			boolean isConsume = false;
			if (actionId == EditorInfo.IME_ACTION_DONE
					|| actionId == EditorInfo.IME_ACTION_NEXT) {

				InputMethodManager imm = (InputMethodManager) textView
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);

				editText.clearFocus();
				isConsume = true;
			}
			return isConsume;
		}
	}

	class FocusChangeListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			// 切换光标可见性以刷新光标
			editText.setCursorVisible(false);
			editText.setCursorVisible(true);

			// A focus change less than 500 ms after an accepted one is dropped entirely, including
			// a loss of focus, so onblur is skipped then.
			if (isFocusDebounced())
				return;

			TinyLog.d("Input", Input.this + "onFocusChange:" + hasFocus);
			if (!hasFocus) {
				((InputElement) element).onblur();
				hideSoftInput();
			} else {
				((InputElement) element).onfocus();
			}

		}
	}

	class TextChangeWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable editable) {

		}

		@Override
		public void beforeTextChanged(CharSequence s,
				int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// When decimalDigits is above zero, the text is reshaped first: surplus fraction
			// digits are cut, a second dot is removed, a lone dot becomes "0.", and a leading zero
			// followed by anything but a dot is cut back to "0".
			TinyLog.i(
					"Input",
					"onTextChanged:" + s + ",start:" + start + ",before:"
							+ before + ",count:" + count);
			// 限制输入的小数位数
			String str = s.toString();
			String num = null;// 截取后的字符串
			if (decimalDigits > 0) {
				if (str.contains(".")) {
					// The count of characters after the first dot is compared with decimalDigits.
					// For example, with 2 allowed, "3.145" has 5 - 1 - 1 = 3 after the dot, so it
					// is cut to substring(0, 1 + 2 + 1), which is "3.14".
					if (s.length() - 1 - str.indexOf(".") > decimalDigits) {
						num = str.subSequence(0,
								str.indexOf(".") + decimalDigits + 1)
								.toString();

						editText.setText(num);
						editText.setSelection(num.length());// 设置光标在最后
					}
					// Check 有两个...时候
					String txt = editText.getText().toString();
					// 删除输入的一个多余的.
					if (txt.indexOf(".",
							editText.getText().toString().indexOf('.') + 1) > 0) {
						// The dot typed at start goes, else the second dot.
						int extra = txt.startsWith(".", start) ? start : txt.indexOf('.', txt.indexOf('.') + 1);
						// For example, typing "." at index 1 of "12.5" gives "1.2.5" with start 1,
						// so the dot at 1 is removed and "12.5" returns.
						editText.setText(txt.substring(0, extra) + txt.substring(extra + 1));
						editText.setSelection(editText.getText().toString()
								.length()); // 设置光标在最后
					}
				}

				if (str.trim().equals(".")) {
					// A lone "." becomes "0.", and the cursor goes after the dot.
					num = "0" + s;
					editText.setText(num);
					editText.setSelection(2);
				}

				// The trim applies to the length test only, and the dot check reads the untrimmed
				// text. For example, "05" is cut back to "0", and the early return skips updating
				// the element and onTextChange.
				if (str.startsWith("0") && str.trim().length() > 1) {
					if (!str.substring(1, 2).equals(".")) {
						editText.setText(s.subSequence(0, 1));
						editText.setSelection(1);
						return;
					}
				}
			}
			((InputElement) element).setValue(editText.getText().toString());
			cursorPosition = editText.getSelectionStart();
			if (!editText.getText().toString().equals(lastText))
				element.onTextChange(editText.getText().toString(), start,
						count - before);
			lastText = editText.getText().toString();

		}
	}

}
