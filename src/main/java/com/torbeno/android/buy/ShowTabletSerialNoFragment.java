package com.torbeno.android.buy;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * show tablet serial no (DEVICEID, the site name the server knows this tablet by)
 * 
 */
public class ShowTabletSerialNoFragment extends BuyMainMenuFragment {

	/**
	 * Create a new instance of ShowTabletSerialNoFragment, initialized to show the text at
	 * 'index'.
	 */
	public static BuyMainMenuFragment newInstance(int index) {

		Log.v(TAG, "in ShowTabletSerialNoFragment newInstance(" + index + ")");

		ShowTabletSerialNoFragment f = new ShowTabletSerialNoFragment();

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

		View view = inflater.inflate(R.layout.main_show_tablet_serail_no, container, false);
		TextView textView = (TextView) view
				.findViewById(R.id.main_show_tablet_serail_no_textView1);
		textView.setText(DEVICEID);
		return view;
	}

}
