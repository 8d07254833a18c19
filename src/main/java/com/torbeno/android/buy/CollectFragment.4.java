package com.torbeno.android.buy;

import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;

import com.torbeno.android.buy.om.BuyDetail;
import com.torbeno.android.buy.om.PrdtUnits;
import com.torbeno.android.buy.om.Products;
import com.torbeno.android.buy.om.Purchases;
import com.torbeno.android.buy.om.Suppliers;
import com.torbeno.android.buy.view.PurchaseIDView;
import com.torbeno.android.buy.view.QueryBuyView;
import com.torbeno.core.Constant;
import com.torbeno.core.om.DailySequence;
import java.util.Date;

public class CollectFragment extends BuyMainMenuFragment implements
		TabHost.OnTabChangeListener, View.OnFocusChangeListener, View.OnClickListener, View.OnTouchListener, TextWatcher {
	
	private final static String TAG;
	
	QueryBuyView omQBV;
	protected BuyMainMenuFragment currentSubFragment;
	
	public int                      iBuyKind;
	public  boolean isSHD=false;                                  //是否为生鲜店购货
	public boolean needPurchaseMapping=false;//进货订单是否需要对照

	EditText et2;
	EditText et5;
	EditText et8;
	Button   bValid;

	PurchaseIDView pview1;
	PurchaseIDView pview2;
	PurchaseIDView pview3;

	
	String dateFormat;
	
	
	
	/*
	 * 通过条码取商品资料，根据单位和数量生成Buydetail记录
	 */
	private void doAddScanInputByBarCode(Products products, PrdtUnits prdtUnits) {
		//取得单据流水
		DailySequence orderSeqg = new DailySequence("ORDERSEQ");
		//声明Buydetail对象
		BuyDetail buyDetail = new BuyDetail();
		
		buyDetail.setCompanyID(omQBV.getCompanyID());
		buyDetail.setUserNO(omQBV.getUserNO());
		buyDetail.setPdaID(omQBV.getPdaID());
		buyDetail.setBuyID(omQBV.getBuyID());
		buyDetail.setBuySEQ(orderSeqg.getSequence(DBAdapter));
		buyDetail.setBuyKind(iBuyKind);
		
		Suppliers suppliers = new Suppliers();
		suppliers.setCompanyID(omQBV.getCompanyID());
		suppliers.setSuplID(omQBV.getSuplID());
		suppliers.findByKey(DBAdapter);
		
		// The pay kind is copied only when the supplier record exists. Otherwise it keeps the
		// BuyDetail default.
		if(suppliers.getRid() >= 0){
			buyDetail.setPayKind(suppliers.getPayType());
		}
		
		buyDetail.setBarCode(prdtUnits.getBarCode());
		buyDetail.setItemID(products.getItemID());
		buyDetail.setUnit1(products.getUnit1());
		buyDetail.setUnit2(products.getUnit2());
		buyDetail.setUnit3(products.getUnit3());
		
		String unit1Qty = "0";
		String unit2Qty = "0";
		String unit3Qty = "0";
		String unit1Qty2 = "0";
		String unit2Qty2 = "0";
		String unit3Qty2 = "0";
		String unit1Qty3 = "0";
		String unit2Qty3 = "0";
		String unit3Qty3 = "0";
		
		// Only the unit column matching the scanned barcode's unit gets quantities, checked in
		// order unit1, unit2, unit3. If no unit matches, every quantity stays 0 and the line is
		// still inserted.
		if (buyDetail.getUnit1() != null
				&& prdtUnits.getUnit().equals(
						buyDetail.getUnit1())) {
			// The default of 1 applies only when all three inputs are blank, and only to the first
			// quantity. For example, with et5 = "3" and the others blank, the first quantity is 0,
			// not 1.
			if (et2.getText().toString().equals("") && et5.getText().toString().equals("") && et8.getText().toString().equals("")) {
				//如果数量都为空，默认数量为1
				unit1Qty = "1";
			} else {
				if (!et2.getText().toString().equals("")) {
					unit1Qty = et2.getText().toString();
				} else {
					unit1Qty = "0";
				}
			}
			if (!et5.getText().toString().equals("")) {
				unit1Qty2 = et5.getText().toString();
			} else {
				unit1Qty2 = "0";
			}
			if (!et8.getText().toString().equals("")) {
				unit1Qty3 = et8.getText().toString();
			}
		} else if (buyDetail.getUnit2() != null
				&& prdtUnits.getUnit().equals(
						buyDetail.getUnit2())) {
			if (et2.getText().toString().equals("") && et5.getText().toString().equals("") && et8.getText().toString().equals("")) {
				//如果数量都为空，默认数量为1
				unit2Qty = "1";
			} else {
				if (!et2.getText().toString().equals("")) {
					unit2Qty = et2.getText().toString();
				} else {
					unit2Qty = "0";
				}
			}
			if (!et5.getText().toString().equals("")) {
				unit2Qty2 = et5.getText().toString();
			} else {
				unit2Qty2 = "0";
			}
			if (!et8.getText().toString().equals("")) {
				unit2Qty3 = et8.getText().toString();
			}
		} else if (buyDetail.getUnit3() != null
				&& prdtUnits.getUnit().equals(
						buyDetail.getUnit3())) {

			if (et2.getText().toString().equals("") && et5.getText().toString().equals("") && et8.getText().toString().equals("")) {
				//如果数量都为空，默认数量为1
				unit3Qty = "1";
			} else {
				if (!et2.getText().toString().equals("")) {
					unit3Qty = et2.getText().toString();
				} else {
					unit3Qty = "0";
				}
			}
			if (!et5.getText().toString().equals("")) {
				unit3Qty2 = et5.getText().toString();
			} else {
				unit3Qty2 = "0";
			}
			if (!et8.getText().toString().equals("")) {
				unit3Qty3 = et8.getText().toString();
			}
		}
		
		// Non-numeric text in any input makes parseDouble throw NumberFormatException before
		// anything is inserted.
		buyDetail.setQTY11(Double.parseDouble(unit1Qty));
		buyDetail.setQTY12(Double.parseDouble(unit2Qty));
		buyDetail.setQTY13(Double.parseDouble(unit3Qty));

		// In fresh-store mode the second and third inputs swap targets: et5 fills the QTY3x group
		// and et8 fills QTY2x. Elsewhere et5 goes to QTY2x and et8 to QTY3x.
		if(isSHD){//生鲜店进货数量输入顺序
			buyDetail.setQTY31(Double.parseDouble(unit1Qty2));
			buyDetail.setQTY32(Double.parseDouble(unit2Qty2));
			buyDetail.setQTY33(Double.parseDouble(unit3Qty2));
			buyDetail.setQTY21(Double.parseDouble(unit1Qty3));
			buyDetail.setQTY22(Double.parseDouble(unit2Qty3));
			buyDetail.setQTY23(Double.parseDouble(unit3Qty3));
		}else{
			buyDetail.setQTY21(Double.parseDouble(unit1Qty2));
			buyDetail.setQTY22(Double.parseDouble(unit2Qty2));
			buyDetail.setQTY23(Double.parseDouble(unit3Qty2));
			buyDetail.setQTY31(Double.parseDouble(unit1Qty3));
			buyDetail.setQTY32(Double.parseDouble(unit2Qty3));
			buyDetail.setQTY33(Double.parseDouble(unit3Qty3));
		}
		
		buyDetail.setUpdateDT(new Date());
		// A valid date is stored only when the button shows text, parsed with dateFormat.
		if (!Constant.isEmpty(bValid.getText().toString()))
			buyDetail.setValidDate(Constant.getDateFromFormat(bValid.getText()
					.toString(), dateFormat));
		buyDetail.setLotNO("");
		buyDetail.setAvlidDT(null);

		buyDetail.setManufactureDT(null);

		//看是否需要进货对照
		if(needPurchaseMapping){
			// Purchase matching and quantity limits apply only to buy kind 1 with mapping enabled.
			// Other kinds skip straight to insert.
			if(iBuyKind==1){
				//pi1
				if (pview1 != null) {//判断单号是否有记录
					//判断数量 进货数量不能大于进货单数量
					if ((buyDetail.getQTY11() > 0 || buyDetail.getQTY12() > 0 || buyDetail
							.getQTY13() > 0) && !pview1.getCanOver().equals("Y")) {//单位 数量大于零 且禁止超量
						// Both sides are converted to base units, so an order in one unit can be
						// compared with input spread over three units. For example, an order
						// allowing 10 base units rejects input totalling 12 but accepts exactly
						// 10, because only strictly greater totals fail.
						double qtyInpi1 = getBaseUnitQty(
								buyDetail.getCompanyID(), buyDetail.getItemID(),
								pview1.getUnit(), pview1.getQty());
						double qtyTgPi1 = getBaseUnitQty(buyDetail.getCompanyID(), buyDetail.getItemID(),
								buyDetail.getUnit1(), buyDetail.getQTY11())
								+ getBaseUnitQty(buyDetail.getCompanyID(), buyDetail.getItemID(),
								buyDetail.getUnit2(), buyDetail.getQTY12())
								+ getBaseUnitQty(buyDetail.getCompanyID(),
								buyDetail.getItemID(), buyDetail.getUnit3(),
								buyDetail.getQTY13());
						if (qtyInpi1 < qtyTgPi1) {
							// 数量超出进货单，弹出提示并返回
							String messStr = getResources().getString(R.string.Collect_message12);
							getAlertDialogForMessage(
									getResources().getString(R.string.Collect_message4),
									messStr).show();
							return;
						}
					}
				}

				//pi2
				if (pview2 != null) {//判断单号是否有记录
					//判断数量 进货数量不能大于进货单数量
					if ((buyDetail.getQTY21() > 0 || buyDetail.getQTY22() > 0 || buyDetail
							.getQTY23() > 0) && !pview2.getCanOver().equals("Y")) {//单位 数量大于零 且禁止超量
						// The checks use the same unit columns as the first group but the QTY2x
						// quantities, matched against the second purchase line.
						double qtyInpi2 = getBaseUnitQty(
								buyDetail.getCompanyID(), buyDetail.getItemID(),
								pview2.getUnit(), pview2.getQty());
						double qtyTgPi2 = getBaseUnitQty(buyDetail.getCompanyID(), buyDetail.getItemID(),
								buyDetail.getUnit1(), buyDetail.getQTY21())
								+ getBaseUnitQty(buyDetail.getCompanyID(), buyDetail.getItemID(),
								buyDetail.getUnit2(), buyDetail.getQTY22())
								+ getBaseUnitQty(buyDetail.getCompanyID(),
								buyDetail.getItemID(), buyDetail.getUnit3(),
								buyDetail.getQTY23());
						if (qtyInpi2 < qtyTgPi2) {
							// 数量超出进货单，弹出提示并返回
							String messStr = getResources().getString(R.string.Collect_message12);
							getAlertDialogForMessage(
									getResources().getString(R.string.Collect_message4),
									messStr).show();
							return;
						}
					}
				}

				//pi3
				if (pview3 != null) {//判断单号是否有记录
					//判断数量 进货数量不能大于进货单数量
					if ((buyDetail.getQTY31() > 0 || buyDetail.getQTY32() > 0 || buyDetail
							.getQTY33() > 0) && !pview3.getCanOver().equals("Y")) {//单位 数量大于零 且禁止超量
						// The checks use the QTY3x quantities against the third purchase line.
						double qtyInpi3 = getBaseUnitQty(
								buyDetail.getCompanyID(), buyDetail.getItemID(),
								pview3.getUnit(), pview3.getQty());
						double qtyTgPi3 = getBaseUnitQty(buyDetail.getCompanyID(), buyDetail.getItemID(),
								buyDetail.getUnit1(), buyDetail.getQTY31())
								+ getBaseUnitQty(buyDetail.getCompanyID(), buyDetail.getItemID(),
								buyDetail.getUnit2(), buyDetail.getQTY32())
								+ getBaseUnitQty(buyDetail.getCompanyID(),
								buyDetail.getItemID(), buyDetail.getUnit3(),
								buyDetail.getQTY33());
						if (qtyInpi3 < qtyTgPi3) {
							// 数量超出进货单，弹出提示并返回
							String messStr = getResources().getString(R.string.Collect_message12);
							getAlertDialogForMessage(
									getResources().getString(R.string.Collect_message4),
									messStr).show();
							return;
						}
					}
				}

				//修改isBuy
				if (pview1 != null && (buyDetail.getQTY11() > 0
						|| buyDetail.getQTY12() > 0 || buyDetail.getQTY13() > 0) &&
						(buyDetail.getQTY11() > 0
								|| buyDetail.getQTY12() > 0 || buyDetail.getQTY13() > 0)) {
					String locPi1 = pview1.getPurchaseID();
					String locPi1seq = 	pview1.getPurchaseSEQ();
					buyDetail.setPurchaseID1(locPi1);
					buyDetail.setPurchaseSeq1(locPi1seq);

					Purchases purchase=new Purchases();
					purchase.setSerialID(pview1.getSerialID());
					purchase.queryBySerialID(DBAdapter);
					// A purchase is marked as bought only if its serial ID is found. Otherwise the
					// detail still carries the purchase ID and sequence.
					if(purchase.getRid()>=0){
						purchase.setIsBuy(1);
						purchase.doUpdate(DBAdapter);
						Log.d(TAG,"PurchaseID="+locPi1+",PurchaseSEQ="+locPi1seq+" isBuy set to 1");
					}
				}
				if (pview2 != null && (buyDetail.getQTY21() > 0
						|| buyDetail.getQTY22() > 0 || buyDetail.getQTY23() > 0) &&
						(buyDetail.getQTY21() > 0
								|| buyDetail.getQTY22() > 0 || buyDetail.getQTY23() > 0)) {

					String locPi2 =pview2.getPurchaseID();
					String locPi2seq = 	pview2.getPurchaseSEQ();
					buyDetail.setPurchaseID2(locPi2);
					buyDetail.setPurchaseSeq2(locPi2seq);

					Purchases purchase=new Purchases();
					purchase.setSerialID(pview2.getSerialID());
					purchase.queryBySerialID(DBAdapter);
					if(purchase.getRid()>=0){
						purchase.setIsBuy(1);
						purchase.doUpdate(DBAdapter);
						Log.d(TAG,"PurchaseID="+locPi2+",PurchaseSEQ="+locPi2seq+" isBuy set to 1");
					}
				}
				if (pview3 != null && (buyDetail.getQTY31() > 0
						|| buyDetail.getQTY32() > 0 || buyDetail.getQTY33() > 0) &&
						(buyDetail.getQTY31() > 0
								|| buyDetail.getQTY32() > 0 || buyDetail.getQTY33() > 0)) {

					String locPi3 =pview3.getPurchaseID();
					String locPi3seq = 	pview3.getPurchaseSEQ();
					buyDetail.setPurchaseID3(locPi3);
					buyDetail.setPurchaseSeq3(locPi3seq);

					Purchases purchase=new Purchases();
					purchase.setSerialID(pview3.getSerialID());
					purchase.queryBySerialID(DBAdapter);
					if(purchase.getRid()>=0){
						purchase.setIsBuy(1);
						purchase.doUpdate(DBAdapter);
						Log.d(TAG,"PurchaseID="+locPi3+",PurchaseSEQ="+locPi3seq+" isBuy set to 1");
					}
				}

				// When no purchase line was linked, this only warns. It does not return, so the
				// detail is still inserted.
				if(buyDetail.getPurchaseID1()==null&&buyDetail.getPurchaseID2()==null&&buyDetail.getPurchaseID3()==null){
					String messStr = getResources().getString(R.string.Collect_message15);
					getAlertDialogForMessage(
							getResources().getString(R.string.Collect_message4),
							messStr).show();
				}
			}
		}

		buyDetail.doInsert(DBAdapter);
		// The scan mode is reset whether or not the insert succeeded.
		resetToScanMode();
		// A negative rid after insert means the row was not written. Only then is the list left
		// unrefreshed.
		if (buyDetail.getRid() >= 0) {
			((SubScanInputFragment) currentSubFragment).adapter
					.gatherData(String.valueOf(omQBV.getCompanyID()),
							omQBV.getUserNO(), String.valueOf(omQBV
									.getPdaID()), String
									.valueOf(omQBV.getBuyID()), String
									.valueOf(iBuyKind)
					);

			((SubScanInputFragment) currentSubFragment).adapter
					.notifyDataSetChanged();
			// Scroll to top
			((SubScanInputFragment) currentSubFragment).lv
					.smoothScrollToPosition(0);
			((SubScanInputFragment) currentSubFragment).lastSelectedLVposition = -1;
			Log.i(TAG, "BuyDetail inserted successfully!");
		} else {
			Log.i(TAG, "ScanInput inserted fail!");
		}
	}


}
