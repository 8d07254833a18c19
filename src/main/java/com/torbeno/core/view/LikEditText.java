/*
 * Text box that, by default, keeps the on-screen keyboard from opening when it gains focus.
 */
package com.torbeno.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 輸入框: hideSoftKeyBoard 為 true(預設)時, 取得焦點或觸碰都不叫出螢幕鍵盤, 由畫面上的數字鍵輸入。
 */
public class LikEditText extends EditText {
	private boolean hideSoftKeyBoard = true;

	public LikEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setShowSoftInputOnFocus(false);
	}

	public boolean isHideSoftKeyBoard() {
		return hideSoftKeyBoard;
	}

	public void setHideSoftKeyBoard(boolean hide) {
		hideSoftKeyBoard = hide;
		// Switches whether focus opens the keyboard. When hiding, it also closes any keyboard
		// already open for this window.
		setShowSoftInputOnFocus(!hide);
		if (hide)
			((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getWindowToken(), 0);
	}
}
