/*
 * Blocks an APK version upgrade while purchase records for the current company, account and PDA
 * are still waiting to be uploaded. It does this by overriding the extra check of the base
 * version-verification task.
 */
package com.torbeno.android.buy;

import java.util.List;

import com.torbeno.android.buy.om.BuyStock;
import com.torbeno.core.MainMenuActivity;
import com.torbeno.core.VerifyApkVersionTask;

/**
 * 額外檢查：尚有未上傳的進貨資料時，不給予升版
 *
 */
public class BuyVerifyApkVersionTask extends VerifyApkVersionTask {

	public BuyVerifyApkVersionTask(MainMenuActivity mainmenuactivity) {
		super(mainmenuactivity);
	}

	@Override
	public boolean doExtraCheck() {
		BuyStock omBuyStock = new BuyStock();
		omBuyStock.setCompanyID(myActivity.currentCompany.getCompanyID());
		omBuyStock.setUserNO(myActivity.omCurrentAccount.getAccountNo());
		omBuyStock.setPdaID(myActivity.omCurrentSysProfile.getPdaId());
		omBuyStock.setUploadFlag("N");

		// The query matches records whose upload flag is "N". One pending record makes the check
		// return false and stops the upgrade; an empty list returns true.
		List<BuyStock> BuyStockList = omBuyStock.getBuyStockList(MainMenuActivity.DBAdapter);
		if (BuyStockList.size() > 0)
			return false;
		else
			return true;
	}
}
