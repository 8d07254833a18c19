/*
 * Base class for the buy screens. Once attached, it binds the shared header: the company name, a
 * home icon that opens the query screen, and a power icon that asks for confirmation before
 * closing. setGlobal also parses the deal-kind resource of "number=name" pairs into tmDealKind.
 * Confirming close records the current fragment's class, returns to the query screen if needed,
 * stops the download service when the global progress bar is visible, and finishes the activity.
 * The click and long-click handlers act on column header views: a click widens a column, and a
 * long press starts dragging it, both through adapter.
 */
package com.torbeno.android.buy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbeno.core.MainMenuFragment;
import com.torbeno.core.view.BaseDataAdapter;

import java.util.TreeMap;

public class BuyMainMenuFragment extends MainMenuFragment implements View.OnLongClickListener, View.OnClickListener {
	
	/**
	 * Null until onAttach runs; the cast there throws ClassCastException if the host is not a
	 * BuyMainMenuActivity.
	 */
	protected BuyMainMenuActivity myActivity = null;
	protected TreeMap<Integer, String> tmDealKind = new TreeMap<Integer, String>();
	/**
	 * Must be set before the column header handlers fire, because both use it directly.
	 */
	BaseDataAdapter<?> adapter;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		myActivity = (BuyMainMenuActivity) activity;
		
		setGlobal();
	}
	
	protected void setGlobal() {
		
		String[] tmpStr = this.getString(R.string.ScanInput_DealKind).split(",");
		for ( String str : tmpStr ) {
			String[] str2 = str.split("=");
			// Each entry needs a numeric key and an "="; otherwise parseInt or the index throws.
			// Repeated attaches overwrite the same keys.
			tmDealKind.put(Integer.parseInt(str2[0]), str2[1]);
		}
		
		TextView tv1 = (TextView)myActivity.findViewById(R.id.global_textView1);
		// Needs currentCompany to be set on the activity before this fragment attaches.
		tv1.setText(myActivity.currentCompany.getCompanyNM());
		TextView tv2 = (TextView)myActivity.findViewById(R.id.global_textView2);
		tv2.setText("");
		
		// 公用的 Listener
		ImageView iv1 = (ImageView)myActivity.findViewById(R.id.global_imageView1);
		iv1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG,"Home ImageView onClick");
				BuyMainMenuFragment newFragment = QueryBuyFragment.newInstance(R.id.mainmenu_item32);
				myActivity.showMainMenuFragment(newFragment);
			}
		});
		
		ImageView iv2 = (ImageView)myActivity.findViewById(R.id.global_imageView2);
		iv2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String errorMsg1 = getString(R.string.Message37a);
				String errorMsg2 = getString(R.string.Message37b);
				getAlertDialogForMessageYN(errorMsg1, errorMsg2).show();
			}
		});
	}
	
	public AlertDialog getAlertDialogForMessage(String message1, String message2) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
		builder.setTitle(message1);
		builder.setMessage(message2);
		builder.setPositiveButton(getResources().getString(R.string.Button1), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		return builder.create();
	}
	
	protected AlertDialog getAlertDialogForMessageYN(String message1, String message2) {
		AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
		builder.setTitle(message1);
		builder.setMessage(message2);
		builder.setPositiveButton(getResources().getString(R.string.Button1),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.d(TAG, "PowOff ImageView onClick");
						ProgressBar gbar = (ProgressBar) myActivity
								.findViewById(R.id.global_progressBar1);
						
						// Saves the visible fragment's class name under the last-browsed key
						// before leaving. It switches to the query screen only when that screen is
						// not already showing.
						if (getFragmentManager() != null) {
							MainMenuFragment currentFragment = (MainMenuFragment) getFragmentManager()
									.findFragmentById(R.id.main_frameLayout1);
							if (currentFragment != null) {
								SharedPreferences pref = myActivity
										.getPreferences(Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = pref.edit();
								editor.putString("MainMenuFragment.LastBrowsedFragmentKey",
										currentFragment.getClass().getName());
								Log.d(TAG, "LAST_BROWSED_FRAGMENT_KEY=" + currentFragment.getClass().getName());
								editor.commit();
							}
							if (currentFragment == null
									|| currentFragment.getIndex() != R.id.mainmenu_item32) {
								BuyMainMenuFragment newFragment = QueryBuyFragment
										.newInstance(R.id.mainmenu_item32);
								myActivity.showMainMenuFragment(newFragment);
							}
						}
						// A visible global bar is taken to mean a download is still running, so
						// the service is stopped before the activity finishes.
						if (gbar.getVisibility() == View.VISIBLE) {
							Intent it = new Intent(myActivity.getBaseContext(),
									BuyDataDownloadIntentService.class);
							myActivity.stopService(it);
						}
						myActivity.finish();
					}
				});
		
		builder.setNegativeButton(getResources().getString(R.string.Button2),
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		return builder.create();

	}
	@Override
	public void onClick(View v) {
		TextView newView = (TextView) v;
		Log.d("LikSys", "onClick index=" + newView.getText() + "" + newView.getContentDescription() +",width="+newView.getWidth());
		
		// Example: a header 120 px wide becomes 130 px, both in the adapter column at the index
		// held in the content description and in the header's own layout.
		int newWidth=newView.getWidth()+10;
		adapter.setColumnWidth(Integer.parseInt(newView.getContentDescription().toString()), newWidth);		
		newView.setLayoutParams(new LinearLayout.LayoutParams(newWidth, newView.getHeight()));
		
	}
	@Override
	public boolean onLongClick(View v) {
		TextView newView = (TextView) v;
		Log.d("LikSys", "onLongClick index=" + newView.getText() + "" + newView.getContentDescription() +",width="+newView.getWidth());
		// The adapter is put on the view's tag before the drag starts, and the view itself is
		// passed as the drag's local state.
		newView.setTag(adapter);
		newView.startDrag(null, new View.DragShadowBuilder(v), v, 0);
		return true;
	}

}
