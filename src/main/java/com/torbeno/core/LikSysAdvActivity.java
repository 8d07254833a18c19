/*
 * Runs once at launch. It reads the device profile, then the account whose number the profile
 * holds, and builds a company placeholder with ID 0. It hands all three to the subclass through
 * startMainMenuActivity and finishes, so no launch screen stays on the back stack.
 */
package com.torbeno.core;

import android.app.Activity;
import android.os.Bundle;

import com.torbeno.android.buy.R;
import com.torbeno.core.om.Account;
import com.torbeno.core.om.SysProfile;
import com.torbeno.core.view.CompanyNameView;

/**
 * 啟動畫面: 由資料庫讀取這台平板的設定與登入的帳號, 以尚未選擇公司(代碼 0)的狀態開啟主選單。
 * 子類別在 super.onCreate 之前設定 DBAdapter。
 */
public abstract class LikSysAdvActivity extends Activity {

	public static LikDBAdapter DBAdapter;

	protected SysProfile omCurrentSysProfile;
	protected Account omCurrentAccount;
	protected CompanyNameView currentCompany;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		omCurrentSysProfile = new SysProfile().findByKey(DBAdapter);
		omCurrentAccount = new Account();
		// The account is looked up by the profile's AccountNo, so the profile must be read first.
		omCurrentAccount.setAccountNo(omCurrentSysProfile.getAccountNo());
		omCurrentAccount.findByKey(DBAdapter);
		currentCompany = new CompanyNameView(0, getString(R.string.Message34), null);
		startMainMenuActivity();
		finish();
	}

	/** 開啟主選單, 帶入 omCurrentSysProfile, omCurrentAccount 與 currentCompany */
	public abstract void startMainMenuActivity();
}
