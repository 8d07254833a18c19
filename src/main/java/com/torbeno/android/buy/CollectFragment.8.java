package com.torbeno.android.buy;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.torbeno.android.buy.om.BuyDetail;
import com.torbeno.android.buy.om.PrdtUnits;
import com.torbeno.android.buy.om.Products;
import com.torbeno.android.buy.om.Purchases;
import com.torbeno.android.buy.om.Suppliers;
import com.torbeno.android.buy.om.Varydims;
import com.torbeno.android.buy.view.PurchaseIDView;
import com.torbeno.android.buy.view.QueryBuyView;
import com.torbeno.android.buy.view.SubProductsAddView;
import com.torbeno.core.Constant;
import com.torbeno.core.om.DailySequence;
import java.util.Date;
import java.util.List;

/**
 * Entry screen that turns the quantities, lot and dates on the form into a BuyDetail row for the
 * current query in omQBV and the product in viewSPAV.
 */
public class CollectFragment extends BuyMainMenuFragment implements
		TabHost.OnTabChangeListener, View.OnFocusChangeListener, View.OnClickListener, View.OnTouchListener, TextWatcher {

	private static final String TAG;
	TextView tvov3;
	TextView tvov5;
	Spinner spov1;
	Spinner sp1;
	Spinner sp2;
	Spinner sp3;
	/**
	 * Swaps which fields feed the second and third quantity rows in doInsert.
	 */
	public boolean isSHD = false;
	public boolean needPurchaseMapping = false;
	QueryBuyView omQBV;
	SubProductsAddView viewSPAV;
	public int iBuyKind;
	/**
	 * Only the value "1" turns on the lot and date handling.
	 */
	String varydims = null;// 品號是否需批號效期等信息
	EditText etnv1;
	Button bnv1;
	Button bnv2;

	Button bValid;
	String dateFormat;
	EditText et2;
	EditText et3;
	EditText et4;
	EditText et5;
	EditText et6;
	EditText et7;
	EditText et8;
	EditText et9;
	EditText et10;

	// 大中小輸入頁面的alert確認dialog
	public AlertDialog getAlertDialogForUpdate(String strTitle, String strMessage, Fragment mmf) {
		// Only the confirm button acts, passing the given fragment to doUpdate; cancel just
		// closes. The dialog is returned without being shown.
		AlertDialog.Builder dialog = new AlertDialog.Builder(myActivity);
		dialog.setTitle(strTitle);
		dialog.setMessage(strMessage);
		String btn1 = getResources().getString(R.string.Button1);
		String btn2 = getResources().getString(R.string.Button2);
		final Fragment mf = mmf;
		dialog.setPositiveButton(btn1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doUpdate(mf);
			}
		});
		dialog.setNegativeButton(btn2, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alert = null;
		alert = dialog.create();
		return alert;
	}

	/**
	 * Builds one BuyDetail from the form and inserts it. Every validation failure shows an alert
	 * and returns before any write.
	 */
	private void doInsert(final Fragment fragment) {
		// 查询获得当前日订单号的序号档获得序号来自动填入订单序号字段
		DailySequence dailySequence = new DailySequence("ORDERSEQ");
		// 设置值
		BuyDetail omBD = new BuyDetail();
		omBD.setCompanyID(omQBV.getCompanyID());
		omBD.setUserNO(omQBV.getUserNO());
		omBD.setPdaID(omQBV.getPdaID());
		omBD.setBuyID(omQBV.getBuyID());
		omBD.setBuySEQ(dailySequence.getSequence(DBAdapter));
		omBD.setBuyKind(iBuyKind);
		Suppliers omSuppliers = new Suppliers();
		omSuppliers.setCompanyID(omQBV.getCompanyID());
		omSuppliers.setSuplID(omQBV.getSuplID());
		omSuppliers.findByKey(DBAdapter);
		// Pay kind is copied only when the supplier row exists; otherwise it stays unset.
		if (omSuppliers.getRid() >= 0) {
			omBD.setPayKind(omSuppliers.getPayType());
		}

		omBD.setItemID(viewSPAV.getItemID());
		omBD.setUnit1(viewSPAV.getUnit1());
		omBD.setUnit2(viewSPAV.getUnit2());
		omBD.setUnit3(viewSPAV.getUnit3());

		// An empty field counts as zero. Any other text that is not a number, even spaces only,
		// makes parseDouble throw NumberFormatException.
		omBD.setQTY11(Double.parseDouble((et2.getText().toString().equals("") ? "0" : et2.getText().toString())));
		omBD.setQTY12(Double.parseDouble((et3.getText().toString().equals("") ? "0" : et3.getText().toString())));
		omBD.setQTY13(Double.parseDouble((et4.getText().toString().equals("") ? "0" : et4.getText().toString())));
		// When isSHD is set, fields et5 to et7 fill the third quantity row and et8 to et10 fill
		// the second; otherwise the order is straight. The purchase checks below follow the QTY
		// columns, not the field order.
		if(isSHD){
			omBD.setQTY31(Double.parseDouble((et5.getText().toString().equals("") ? "0" : et5.getText().toString())));
			omBD.setQTY32(Double.parseDouble((et6.getText().toString().equals("") ? "0" : et6.getText().toString())));
			omBD.setQTY33(Double.parseDouble((et7.getText().toString().equals("") ? "0" : et7.getText().toString())));
			omBD.setQTY21(Double.parseDouble((et8.getText().toString().equals("") ? "0" : et8.getText().toString())));
			omBD.setQTY22(Double.parseDouble((et9.getText().toString().equals("") ? "0" : et9.getText().toString())));
			omBD.setQTY23(Double.parseDouble((et10.getText().toString().equals("") ? "0" : et10.getText().toString())));
		}else{
			omBD.setQTY21(Double.parseDouble((et5.getText().toString().equals("") ? "0" : et5.getText().toString())));
			omBD.setQTY22(Double.parseDouble((et6.getText().toString().equals("") ? "0" : et6.getText().toString())));
			omBD.setQTY23(Double.parseDouble((et7.getText().toString().equals("") ? "0" : et7.getText().toString())));
			omBD.setQTY31(Double.parseDouble((et8.getText().toString().equals("") ? "0" : et8.getText().toString())));
			omBD.setQTY32(Double.parseDouble((et9.getText().toString().equals("") ? "0" : et9.getText().toString())));
			omBD.setQTY33(Double.parseDouble((et10.getText().toString().equals("") ? "0" : et10.getText().toString())));
		}		
		omBD.setUpdateDT(new Date());
		omBD.setValidDate(Constant.getDateFromFormat(bValid.getText().toString(), dateFormat));

		// 一个数量都没有填写的情况下
		if ((omBD.getQTY11() == 0) && (omBD.getQTY12() == 0) && (omBD.getQTY13() == 0)&& (omBD.getQTY21() == 0) && (omBD.getQTY22() == 0)
				&& (omBD.getQTY23() == 0) && (omBD.getQTY31() == 0) && (omBD.getQTY32() == 0) && (omBD.getQTY33() == 0)) {
			// If all nine quantities are zero, nothing is inserted. Negative values pass this
			// check.
			Log.d(TAG, "data input error!");
			String str6 = getResources().getString(R.string.Collect_message6);
			String str4 = getResources().getString(R.string.Collect_message4);
			getAlertDialogForMessage(str4, str6).show();
			return;
		}

		// Only one barcode is stored. It comes from the first unit, in order 1, 2, 3, that is set
		// and has a positive quantity in any of its three columns. With no match, or no PrdtUnits
		// row, the barcode stays unset.
		if ((omBD.getUnit1() != null)
				&& ((omBD.getQTY11() > 0) || (omBD.getQTY21() > 0) || (omBD
						.getQTY31() > 0))) {
			PrdtUnits omPrdtUnits = new PrdtUnits();
			omPrdtUnits.setCompanyID(omBD.getCompanyID());
			omPrdtUnits.setItemID(omBD.getItemID());
			omPrdtUnits.setUnit(omBD.getUnit1());
			omPrdtUnits.findByKey(DBAdapter);
			if (omPrdtUnits.getRid() >= 0) {
				omBD.setBarCode(omPrdtUnits.getBarCode());
			}
			Log.d(TAG, "1");
		} else if ((omBD.getUnit2() != null)
				&& ((omBD.getQTY12() > 0) || (omBD.getQTY22() > 0) || (omBD
						.getQTY32() > 0))) {
			PrdtUnits omPrdtUnits = new PrdtUnits();
			omPrdtUnits.setCompanyID(omBD.getCompanyID());
			omPrdtUnits.setItemID(omBD.getItemID());
			omPrdtUnits.setUnit(omBD.getUnit2());
			omPrdtUnits.findByKey(DBAdapter);
			if (omPrdtUnits.getRid() >= 0) {
				omBD.setBarCode(omPrdtUnits.getBarCode());
			}
			Log.d(TAG, "2");
		} else if ((omBD.getUnit3() != null)
				&& ((omBD.getQTY13() > 0) || (omBD.getQTY23() > 0) || (omBD
						.getQTY33() > 0))) {
			PrdtUnits omPrdtUnits = new PrdtUnits();
			omPrdtUnits.setCompanyID(omBD.getCompanyID());
			omPrdtUnits.setItemID(omBD.getItemID());
			omPrdtUnits.setUnit(omBD.getUnit3());
			omPrdtUnits.findByKey(DBAdapter);
			if (omPrdtUnits.getRid() >= 0) {
				omBD.setBarCode(omPrdtUnits.getBarCode());
			}
			Log.d(TAG, "3");
		}

		// Lot and date fields are set only when varydims is "1". A typed lot wins over the
		// spinner; with neither, the lot is blank and both dates are null.
		if ((varydims != null) && varydims.equals("1")) {
			if (!(etnv1.getText().toString().equals(""))) {
				// 判断品号主档是否有大小卷单位
				Products omProducts = new Products();
				omProducts.setCompanyID(viewSPAV.getCompanyID());
				omProducts.setItemID(viewSPAV.getItemID());
				omProducts.findByKey(DBAdapter);
				if (omProducts.getRid() >= 0) {
					// A typed lot needs a product with a size unit, and on failure the typed lot
					// and both date buttons are reset. If the product row is missing, this check
					// is skipped.
					if ((omProducts.getSizeUnit() == null)|| omProducts.getSizeUnit().equals("")) {
						Log.d(TAG, "data input error!");
						etnv1.setText("");
						bnv1.setText(getResources().getString(R.string.Message34));
						bnv2.setText(getResources().getString(R.string.Message34));
						String str6 = getResources().getString(R.string.Collect_message16);
						String str4 = getResources().getString(R.string.Collect_message4);
						getAlertDialogForMessage(str4, str6).show();
						return;
					}
				}

				// 一個產品批號只有一個效期
				Varydims omVarydims = new Varydims();
				omVarydims.setCompanyID(viewSPAV.getCompanyID());
				omVarydims.setItemID(viewSPAV.getItemID());
				List<Varydims> listVarydims = omVarydims.queryVarydimsByItemID(DBAdapter);
				// A typed lot number must be new for this item; a lot already in Varydims has to
				// be picked from spov1 instead.
				for (int i = 0; i < listVarydims.size(); i++) {
					if (listVarydims.get(i).getLotNO().equals(etnv1.getText().toString())) {
						Log.d(TAG, "data input error!");
						String str6 = getResources().getString(R.string.Collect_message16a);
						String str4 = getResources().getString(R.string.Collect_message4);
						getAlertDialogForMessage(str4, str6).show();
						return;
					}
				}
				// If the expiry button still shows the Message34 placeholder, no date was chosen,
				// and a typed lot needs one.
				if(bnv1.getText().toString().equals(getResources().getString(R.string.Message34))){
					Log.d(TAG, "data input error!");
					String str6 = getResources().getString(R.string.Collect_message16b);
					String str4 = getResources().getString(R.string.Collect_message4);
					getAlertDialogForMessage(str4, str6).show();
					return;
				}
				
				//1筆採購資料只能用一個效期
				BuyDetail omBuyDetail = new BuyDetail();
				omBuyDetail.setCompanyID(omQBV.getCompanyID());
				omBuyDetail.setUserNO(omQBV.getUserNO());
				omBuyDetail.setPdaID(omQBV.getPdaID());
				omBuyDetail.setItemID(viewSPAV.getItemID());
				omBuyDetail.setLotNO(etnv1.getText().toString());
				List<BuyDetail> listBuyDetail = omBuyDetail.queryByItemIDLotNO(DBAdapter);
				for (int i = 0; i < listBuyDetail.size(); i++) {
					// Every earlier detail of this user and PDA with the same item and lot must
					// carry the same expiry date. The chosen date is passed through
					// Constant.truncate(..., 5) before comparing, and one mismatch rejects the
					// entry.
					if(!listBuyDetail.get(i).getAvlidDT().equals(Constant.truncate(Constant.getDateFromFormat(bnv1.getText().toString(), "2"), 5))){
						Log.d(TAG, "data input error!");
						String str6 = getResources().getString(R.string.Collect_message16c);
						String str4 = getResources().getString(R.string.Collect_message4);
						getAlertDialogForMessage(str4, str6).show();
						return;
					}
				}
				omBD.setLotNO(etnv1.getText().toString());
				omBD.setAvlidDT(Constant.getDateFromFormat(bnv1.getText().toString(), "2"));
				// The manufacture date is optional; the placeholder stores null.
				if (!(bnv2.getText().toString().equals(getResources().getString(R.string.Message34)))) {
					omBD.setManufactureDT(Constant.getDateFromFormat(bnv2.getText().toString(), "2"));
                }else{
                	omBD.setManufactureDT(null);
                }
			} else if (!(spov1.getSelectedItem().toString().equals(getResources().getString(R.string.Message34)))) {
				Products omProducts = new Products();
				omProducts.setCompanyID(viewSPAV.getCompanyID());
				omProducts.setItemID(viewSPAV.getItemID());
				omProducts.findByKey(DBAdapter);
				if (omProducts.getRid() >= 0) {
					if ((omProducts.getSizeUnit() == null)|| omProducts.getSizeUnit().equals("")) {
						Log.d(TAG, "data input error!");
						String str6 = getResources().getString(R.string.Collect_message16d);
						String str4 = getResources().getString(R.string.Collect_message4);
						getAlertDialogForMessage(str4, str6).show();
						return;
					}
				}
				omBD.setLotNO(spov1.getSelectedItem().toString());
				omBD.setAvlidDT(Constant.getDateFromFormat(tvov3.getText().toString(), "2"));
				// A blank tvov5 stores no manufacture date.
				if (!(tvov5.getText().toString().equals("")))
					omBD.setManufactureDT(Constant.getDateFromFormat(tvov5.getText().toString(), "2"));
                else
                	omBD.setManufactureDT(null);
			} else {
                omBD.setLotNO("");
                omBD.setAvlidDT(null);
                omBD.setManufactureDT(null);
			}
		}

		// Purchase lines are checked and linked only for buy kind 1 with needPurchaseMapping set.
		if (needPurchaseMapping) {
			if (iBuyKind == 1) {
				PurchaseIDView selectView1 = (PurchaseIDView) sp1.getSelectedItem();
				if (selectView1 != null) {
					// Spinner sp1 guards QTY11 to QTY13, sp2 guards QTY21 to QTY23 and sp3 guards
					// QTY31 to QTY33. Unless the line allows over-receipt (canOver "Y"), the group
					// total in base units may not exceed the line quantity. If getBaseUnitQty
					// gives 24 for the line and 10 + 15 for the group, 25 is over and the entry is
					// rejected; exactly 24 passes.
					if ((sp1.getVisibility() == View.VISIBLE)
							&& !(selectView1.getCanOver().equals("Y"))) {
						if (getBaseUnitQty(omBD.getCompanyID(), omBD.getItemID(), selectView1.getUnit(), selectView1.getQty()) < 
							    getBaseUnitQty(omBD.getCompanyID(), omBD.getItemID(), omBD.getUnit1(), omBD.getQTY11()) + 
							    getBaseUnitQty(omBD.getCompanyID(), omBD.getItemID(), omBD.getUnit2(), omBD.getQTY12()) + 
							    getBaseUnitQty(omBD.getCompanyID(), omBD.getItemID(), omBD.getUnit3(), omBD.getQTY13())) {
							String str6 = getResources().getString(R.string.Collect_message12);
							String str4 = getResources().getString(R.string.Collect_message4);
							getAlertDialogForMessage(str4, str6).show();
							return;
						}
					}
				}
				// All three limit checks finish before any purchase row is touched, so a rejection
				// here leaves every Purchases record unchanged.
				PurchaseIDView selectView2 = (PurchaseIDView) sp2.getSelectedItem();
				if (selectView2 != null) {
					if ((sp2.getVisibility() == View.VISIBLE)
							&& !(selectView2.getCanOver().equals("Y"))) {
						if (getBaseUnitQty(omBD.getCompanyID(), omBD.getItemID(), selectView2.getUnit(), selectView2.getQty()) < 
							    getBaseUnitQty(omBD.getCompanyID(), omBD.getItemID(), omBD.getUnit1(), omBD.getQTY21())+ 
							    getBaseUnitQty(omBD.getCompanyID(), omBD.getItemID(), omBD.getUnit2(), omBD.getQTY22())+ 
							    getBaseUnitQty(omBD.getCompanyID(), omBD.getItemID(), omBD.getUnit3(), omBD.getQTY23())) {
							String str6 = getResources().getString(R.string.Collect_message12);
							String str4 = getResources().getString(R.string.Collect_message4);
							getAlertDialogForMessage(str4, str6).show();
							return;
						}
					}
				}
				PurchaseIDView selectView3 = (PurchaseIDView) sp3.getSelectedItem();
				if (selectView3 != null) {
					if ((sp3.getVisibility() == View.VISIBLE)
							&& !(selectView3.getCanOver().equals("Y"))) {
						if (getBaseUnitQty(omBD.getCompanyID(), omBD.getItemID(), selectView3.getUnit(), selectView3.getQty()) < 
							    getBaseUnitQty(omBD.getCompanyID(), omBD.getItemID(), omBD.getUnit1(), omBD.getQTY31())+ 
							    getBaseUnitQty(omBD.getCompanyID(), omBD.getItemID(), omBD.getUnit2(), omBD.getQTY32())+ 
							    getBaseUnitQty(omBD.getCompanyID(), omBD.getItemID(), omBD.getUnit3(), omBD.getQTY33())) {
							String str6 = getResources().getString(R.string.Collect_message12);
							String str4 = getResources().getString(R.string.Collect_message4);
							getAlertDialogForMessage(str4, str6).show();
							return;
						}
					}
				}

				// A purchase line is linked and marked isBuy = 1 only when its spinner is visible
				// and its own group has a positive quantity. This runs before the detail insert
				// below.
				PurchaseIDView selectView = (PurchaseIDView) sp1.getSelectedItem();
				if (selectView != null) {
					if ((sp1.getVisibility() == View.VISIBLE)
							&& ((omBD.getQTY11() > 0) || (omBD.getQTY12() > 0) || (omBD.getQTY13() > 0))) {
						omBD.setPurchaseID1(selectView.getPurchaseID());
						omBD.setPurchaseSeq1(selectView.getPurchaseSEQ());
						Purchases omPurchases = new Purchases();
						omPurchases.setSerialID(selectView.getSerialID());
						omPurchases.queryBySerialID(DBAdapter);
						if (omPurchases.getRid() >= 0) {
							omPurchases.setIsBuy(1);
							omPurchases.doUpdate(DBAdapter);
							Log.d(TAG,"PurchaseID=" + selectView.getPurchaseID()+ ",PurchaseSEQ="+ selectView.getPurchaseSEQ()+ " isBuy set to 1");
						}
					}
				}
				selectView = (PurchaseIDView) sp2.getSelectedItem();
				if (selectView != null) {
					if ((sp2.getVisibility() == View.VISIBLE)
							&& ((omBD.getQTY21() > 0) || (omBD.getQTY22() > 0) || (omBD.getQTY23() > 0))) {
						omBD.setPurchaseID2(selectView.getPurchaseID());
						omBD.setPurchaseSeq2(selectView.getPurchaseSEQ());
						Purchases omPurchases = new Purchases();
						omPurchases.setSerialID(selectView.getSerialID());
						omPurchases.queryBySerialID(DBAdapter);
						if (omPurchases.getRid() >= 0) {
							omPurchases.setIsBuy(1);
							omPurchases.doUpdate(DBAdapter);
							Log.d(TAG,"PurchaseID=" + selectView.getPurchaseID()+ ",PurchaseSEQ="+ selectView.getPurchaseSEQ()+ " isBuy set to 1");
						}
					}
				}
				selectView = (PurchaseIDView) sp3.getSelectedItem();
				if (selectView != null) {
					if ((sp3.getVisibility() == View.VISIBLE)
							&& ((omBD.getQTY31() > 0) || (omBD.getQTY32() > 0) || (omBD.getQTY33() > 0))) {
						omBD.setPurchaseID3(selectView.getPurchaseID());
						omBD.setPurchaseSeq3(selectView.getPurchaseSEQ());
						Purchases omPurchases = new Purchases();
						omPurchases.setSerialID(selectView.getSerialID());
						omPurchases.queryBySerialID(DBAdapter);
						if (omPurchases.getRid() >= 0) {
							omPurchases.setIsBuy(1);
							omPurchases.doUpdate(DBAdapter);
							Log.d(TAG,"PurchaseID=" + selectView.getPurchaseID()+ ",PurchaseSEQ="+ selectView.getPurchaseSEQ()+ " isBuy set to 1");
						}
					}
				}

				// 对应不到任何的PURCHASE_ID时显示提示资讯
				if ((omBD.getPurchaseID1() == null)
						&& (omBD.getPurchaseID2() == null)
						&& (omBD.getPurchaseID3() == null)) {
					// This is only a notice: the detail is still inserted, with no purchase link.
					String str6 = getResources().getString(R.string.Collect_message15);
					String str4 = getResources().getString(R.string.Collect_message4);
					getAlertDialogForMessage(str4, str6).show();
				}
			}
		}

		Log.i(TAG, "BuyDetail PayKind=" + omBD.getPayKind() + ",BarCode="+ omBD.getBarCode() + ",companyID="+ omBD.getCompanyID() + ",itemID="+ omBD.getItemID());

		omBD.doInsert(DBAdapter);// 写入笔档

		// A rid of zero or more means the row was written. The passed fragment must be a
		// SubProductsAddFragment, or the cast throws ClassCastException. On success its scan field
		// is cleared and the device vibrates for 300 ms.
		if (omBD.getRid() >= 0) {
			resetToScanMode();
			((SubProductsAddFragment) fragment).et.setText("");
			myVibrator.vibrate(300);
			Log.i(TAG, "BuyDetail inserted successfully!");
			Log.d(TAG, "omBD.getPurchaseID1()=" + omBD.getPurchaseID1());
			Log.d(TAG, "omBD.getPurchaseID2()=" + omBD.getPurchaseID2());
			Log.d(TAG, "omBD.getPurchaseID3()=" + omBD.getPurchaseID3());
		} else {
			Log.i(TAG, "BuyDetail inserted fail!");
		}
	}
}
