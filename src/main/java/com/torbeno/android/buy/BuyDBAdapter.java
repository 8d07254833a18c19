/*
 * Extends LikDBAdapter, passing each constructor's arguments straight to the matching super
 * constructor, and supplies the buy module's list of tables through getUpDownTables.
 */
package com.torbeno.android.buy;

import android.content.Context;

import com.torbeno.android.buy.om.BuyDetail;
import com.torbeno.android.buy.om.BuyHistory;
import com.torbeno.android.buy.om.BuyStock;
import com.torbeno.android.buy.om.PrdtUnits;
import com.torbeno.android.buy.om.Products;
import com.torbeno.android.buy.om.Purchases;
import com.torbeno.android.buy.om.Suppliers;
import com.torbeno.android.buy.om.Varydims;
import com.torbeno.android.buy.om.VrdmUnits;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.om.BaseOM;
import com.torbeno.core.om.Phrase;

/**
# 功能說明 : override LikDBAdapter
*/
public class BuyDBAdapter extends LikDBAdapter {

	/** constructor
	 * @param aContext
	 */
	public BuyDBAdapter(Context aContext) {
		super(aContext);
	}

	/** constructor
	 * @param aContext
	 * @param onlyReadable
	 */
	public BuyDBAdapter(Context aContext, boolean onlyReadable) {
		super(aContext, onlyReadable);
	}

	/** constructor
	 * @param aContext
	 * @param withFullPermission
	 * @param dbBackupVersion
	 */
	public BuyDBAdapter(Context aContext, boolean withFullPermission,
			int dbBackupVersion) {
		super(aContext, withFullPermission, dbBackupVersion);
	}

	@Override
	public BaseOM<?>[] getUpDownTables() {
		// Builds a new array of ten empty model instances on each call, one per table, in the
		// order listed; Phrase comes from the core package and the rest from the buy om package.
		BaseOM<?>[] _upDownTables = { new Suppliers(),//廠商檔
				new Products(),//商品檔
				new PrdtUnits(),//商品單位檔
				new Varydims(),//規格檔
				new VrdmUnits(),//規格單位檔
				new Phrase(),//片語
				new Purchases(),//訂貨檔
				new BuyHistory(),//商品訂貨歷史表
				new BuyStock(),//訂貨暫存檔
				new BuyDetail(),//訂貨明細檔
				 };
		
		return _upDownTables;
	}

}
