/*
 * Buy-module version of the core LikSysAdv activity. It installs a BuyDBAdapter before the
 * inherited onCreate runs. It also replaces the start of the main menu so the app opens
 * BuyMainMenuActivity, carrying the current profile, account and company.
 */
package com.torbeno.android.buy;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class LikSysAdvActivity extends com.torbeno.core.LikSysAdvActivity {
	private static final String TAG = LikSysAdvActivity.class.getCanonicalName();

	/**
	 * called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the adapter is already in place when the inherited
		// creation code runs.
		DBAdapter = new BuyDBAdapter(getBaseContext(), true);

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop called!");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy called!");
	}

	@Override
	public void startMainMenuActivity() {
		// The receiving activity reads the three extras under these exact keys, so renaming a key
		// breaks the hand-off.
		Intent _iMainMenuActivity = new Intent(this,
				com.torbeno.android.buy.BuyMainMenuActivity.class);
		_iMainMenuActivity.putExtra("KEY_SYSPROFILE",
				this.omCurrentSysProfile);
		_iMainMenuActivity.putExtra("KEY_ACCOUNT", this.omCurrentAccount);
		_iMainMenuActivity.putExtra("KEY_COMPANYID", currentCompany);
		startActivity(_iMainMenuActivity);
	}
}
