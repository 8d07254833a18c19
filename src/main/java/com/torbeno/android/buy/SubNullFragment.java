package com.torbeno.android.buy;

import android.os.Bundle;
import android.util.Log;

/**
 * 隱藏的 "Null" 頁籤: 沒有畫面, 讓 CollectFragment 切到 ScanInput 時是真正的頁籤變換。
 */
public class SubNullFragment extends BuyMainMenuFragment {

	/**
	 * Create a new instance of SubNullFragment, initialized to show the text at
	 * 'index'.
	 */
	public static BuyMainMenuFragment newInstance(int index) {

		Log.v(TAG, "in SubNullFragment newInstance(" + index + ")");

		SubNullFragment f = new SubNullFragment();

		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);

		return f;
	}

}
