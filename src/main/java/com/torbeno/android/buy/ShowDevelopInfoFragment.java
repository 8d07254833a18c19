package com.torbeno.android.buy;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * show developer info (name, phones, version), all given by the layout
 * 
 */
public class ShowDevelopInfoFragment extends BuyMainMenuFragment {

	/**
	 * Create a new instance of ShowDevelopInfoFragment, initialized to show the text at
	 * 'index'.
	 */
	public static BuyMainMenuFragment newInstance(int index) {

		Log.v(TAG, "in ShowDevelopInfoFragment newInstance(" + index + ")");

		ShowDevelopInfoFragment f = new ShowDevelopInfoFragment();

		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		return inflater.inflate(R.layout.main_show_develop_info, container, false);
	}

}
