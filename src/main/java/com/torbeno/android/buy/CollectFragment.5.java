package com.torbeno.android.buy;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.torbeno.android.buy.om.BuyDetail;
import com.torbeno.android.buy.om.Products;
import com.torbeno.android.buy.om.Purchases;
import com.torbeno.android.buy.om.Suppliers;
import com.torbeno.android.buy.om.Varydims;
import com.torbeno.android.buy.om.VrdmUnits;
import com.torbeno.android.buy.view.PurchaseIDView;
import com.torbeno.android.buy.view.QueryBuyView;
import com.torbeno.android.buy.view.QueryScanInputView;
import com.torbeno.android.buy.view.SubProductsAddView;
import com.torbeno.core.Constant;
import com.torbeno.core.om.DailySequence;
import java.util.Date;
import java.util.List;

public class CollectFragment extends BuyMainMenuFragment implements TabHost.OnTabChangeListener,View.OnFocusChangeListener,View.OnClickListener,View.OnTouchListener,TextWatcher {

	private static final String TAG;

	Button bValid;
	Button bnv1;
	Button bnv2;

	String dateFormat;

	EditText et10;
	EditText et2;
	EditText et3;
	EditText et4;
	EditText et5;
	EditText et6;
	EditText et7;
	EditText et8;
	EditText et9;
	EditText etnv1;

	LinearLayout ll1b;
	LinearLayout llPurchase;

	QueryBuyView omQBV;

	PurchaseIDView pview1;
	PurchaseIDView pview2;
	PurchaseIDView pview3;

	Spinner sp1;
	Spinner sp2;
	Spinner sp3;
	Spinner spov1;

	TextView tv2;
	TextView tv3;
	TextView tvov3;
	TextView tvov5;

	QueryScanInputView viewQSIV;
	SubProductsAddView viewSPAV;

	public int iBuyKind;

	public boolean isSHD=false;
	
	public boolean needPurchaseMapping=false;
	
	String  varydims=null;
	
	protected BuyMainMenuFragment  currentSubFragment;

	protected String  mCurrentTab;


	/**
	 * Builds one BuyDetail from the scanned product and unit and inserts it. Any failed check
	 * returns before doInsert, so nothing is saved and the input fields keep their values for
	 * correction.
	 */
	private void doAddScanInputByBarCode1 (Products omP,VrdmUnits omVU) {
		// The first digit of each quantity is the input row (et2, et5, et8) and the second is the
		// unit slot (Unit1..Unit3). Only the slot matching the scanned unit gets values, so one
		// scan fills at most one column.
		double qty11=0D,qty12=0D,qty13=0D,qty21=0D,qty22=0D,qty23=0D,qty31=0D,qty32=0D,qty33=0D;
		DailySequence omDS=new DailySequence("ORDERSEQ");
		//1.save to BUY_DETAIL
		BuyDetail omBD=new BuyDetail();

		omBD.setCompanyID(omQBV.getCompanyID());
		omBD.setUserNO(omQBV.getUserNO());
		omBD.setPdaID(omQBV.getPdaID());
		omBD.setBuyID(omQBV.getBuyID());
		omBD.setBuySEQ(omDS.getSequence(DBAdapter));
		omBD.setBuyKind(iBuyKind);
		
		Suppliers omSPL=new Suppliers();
		omSPL.setCompanyID(omQBV.getCompanyID());
		omSPL.setSuplID(omQBV.getSuplID());
		omSPL.findByKey(DBAdapter);
		// The pay kind is copied only when the supplier row exists; otherwise it stays unset.
		if(omSPL.getRid()>=0)
			omBD.setPayKind(omSPL.getPayType());

		omBD.setBarCode(omVU.getBarCode());
		omBD.setItemID(omP.getItemID());

		omBD.setUnit1(omP.getUnit1());
		omBD.setUnit2(omP.getUnit2());
		omBD.setUnit3(omP.getUnit3());



		// If the scanned unit matches none of Unit1..Unit3, every quantity stays 0 and the detail
		// is still written. A non-numeric entry makes Double.parseDouble throw, because only empty
		// text is checked.
		if(omBD.getUnit1()!=null && omVU.getUnit().equals(omBD.getUnit1())){
			// A bare scan with all three rows empty counts as 1 of the scanned unit in the first
			// row.
			if(et2.getText().toString().equals("") && et5.getText().toString().equals("") && et8.getText().toString().equals(""))
				qty11=1D;
			else{
				if(!et2.getText().toString().equals(""))
					qty11=Double.parseDouble(et2.getText().toString());
			}
			if(!et5.getText().toString().equals(""))
				qty21=Double.parseDouble(et5.getText().toString());
			if(!et8.getText().toString().equals(""))
				qty31=Double.parseDouble(et8.getText().toString());
		}else{
			if(omBD.getUnit2()!=null && omVU.getUnit().equals(omBD.getUnit2())){
				if(et2.getText().toString().equals("") && et5.getText().toString().equals("") && et8.getText().toString().equals(""))
					qty12=1D;
				else{
					if(!et2.getText().toString().equals(""))
						qty12=Double.parseDouble(et2.getText().toString());
				}
				if(!et5.getText().toString().equals(""))
					qty22=Double.parseDouble(et5.getText().toString());
				if(!et8.getText().toString().equals(""))
					qty32=Double.parseDouble(et8.getText().toString());
			}
			else{
				if(omBD.getUnit3()!=null && omVU.getUnit().equals(omBD.getUnit3())){
					if(et2.getText().toString().equals("") && et5.getText().toString().equals("") && et8.getText().toString().equals(""))
						qty13=1D;
					else{
						if(!et2.getText().toString().equals(""))
							qty13=Double.parseDouble(et2.getText().toString());
					}
					if(!et5.getText().toString().equals(""))
						qty23=Double.parseDouble(et5.getText().toString());
					if(!et8.getText().toString().equals(""))
						qty33=Double.parseDouble(et8.getText().toString());
				}
			}	

		}
		omBD.setQTY11(qty11);
		omBD.setQTY12(qty12);
		omBD.setQTY13(qty13);
		
		//單大包裝(第二包裝)=(QTY31,QTY32,QTY33)
		//移庫包裝(第三包裝)=(QTY21,QTY22,QTY23)
		if(isSHD){
			// With isSHD the et5 and et8 rows trade places, so et5 feeds QTY3x and et8 feeds
			// QTY2x, matching the package meaning in the comment above.
			omBD.setQTY31(qty21);
			omBD.setQTY32(qty22);
			omBD.setQTY33(qty23);
			omBD.setQTY21(qty31);
			omBD.setQTY22(qty32);
			omBD.setQTY23(qty33);
		}
		else{
			omBD.setQTY21(qty21);
			omBD.setQTY22(qty22);
			omBD.setQTY23(qty23);
			omBD.setQTY31(qty31);
			omBD.setQTY32(qty32);
			omBD.setQTY33(qty33);
		}


		omBD.setUpdateDT(new Date());	

		//效期
		if (!(Constant.isEmpty(bValid.getText().toString())))
			omBD.setValidDate(Constant.getDateFromFormat(bValid.getText().toString(),dateFormat));


		//LotNO, ValidDate, ManufactureDate
		/**
		 * 新批號不可與既有批號重複，且效期須與已輸入的相同批號一致
		 */
		if(!etnv1.getText().toString().equals("")){
			// A new lot number needs a size unit, must not already exist for the item, must have a
			// valid date chosen, and must match the valid date of earlier details with the same
			// lot.
			if(omP.getSizeUnit()==null || omP.getSizeUnit().equals("")){
				//data input error
				Log.d(TAG,"data input error!");
				etnv1.setText("");
				bnv1.setText(getResources().getString(R.string.Message34));
				bnv2.setText(getResources().getString(R.string.Message34));
				//message
				String mesMessage=getResources().getString(R.string.Collect_message16);
				getAlertDialogForMessage(getResources().getString(R.string.Collect_message4),mesMessage).show();
				//Please correct your input please.
				return;
			}
			
			Varydims omV=new Varydims();
			omV.setCompanyID(omP.getCompanyID());
			omV.setItemID(omP.getItemID());
			List<Varydims> listVD = omV.queryVarydimsByItemID(DBAdapter);
			for (int i = 0; i < listVD.size(); i++) {
				if (listVD.get(i).getLotNO().equals(etnv1.getText().toString())){
					//data input error
					Log.d(TAG,"data input error!");
					String mesMessage=getResources().getString(R.string.Collect_message16a);
					getAlertDialogForMessage(getResources().getString(R.string.Collect_message4),mesMessage).show();
					//Please correct your input please.
					return;
				}
			}
				
			// bnv1 still showing the Message34 text means no valid date was picked.
			if(bnv1.getText().toString().equals(getResources().getString(R.string.Message34))){
				//data input error
				Log.d(TAG,"data input error!");
				String mesMessage=getResources().getString(R.string.Collect_message16b);
				getAlertDialogForMessage(getResources().getString(R.string.Collect_message4),mesMessage).show();
				//Please correct your input please.
				return;
			}
			
			BuyDetail omBD2=new BuyDetail();
			omBD2.setCompanyID(omQBV.getCompanyID());
			omBD2.setUserNO(omQBV.getUserNO());
			omBD2.setPdaID(omQBV.getPdaID());
			omBD2.setItemID(omP.getItemID());
			omBD2.setLotNO(etnv1.getText().toString());
			List<BuyDetail> list2=omBD2.queryByItemIDLotNO(DBAdapter);
			for (int i = 0; i < list2.size(); i++) {
				// Dates are compared after Constant.truncate(...,5), so a difference dropped by
				// that truncation does not count as a mismatch.
				if(!(list2.get(i).getAvlidDT().equals(Constant.truncate(Constant.getDateFromFormat(bnv1.getText().toString(),"2"),5)))){
					//data input error
					Log.d(TAG,"data input error!");
					String mesMessage=getResources().getString(R.string.Collect_message16c);
					getAlertDialogForMessage(getResources().getString(R.string.Collect_message4),mesMessage).show();
					//Please correct your input please.
					return;
				}	
			}
			
			omBD.setLotNO(etnv1.getText().toString());
			omBD.setAvlidDT(Constant.getDateFromFormat(bnv1.getText().toString(),"2"));
			// The manufacture date is optional and stays null while bnv2 shows the Message34 text.
			if(!bnv2.getText().toString().equals(getResources().getString(R.string.Message34)))
				omBD.setManufactureDT(Constant.getDateFromFormat(bnv2.getText().toString(),"2"));
			else
				omBD.setManufactureDT(null);
		}
		else{			
			// With no new lot number typed, the lot and dates come from the scanned unit record.
			Log.d(TAG,"omVU.getAvlidDT()="+omVU.getAvlidDT());
			Log.d(TAG,"omVU.getManufactureDT()="+omVU.getManufactureDT());
			
			omBD.setLotNO(omVU.getLotNO());
			omBD.setAvlidDT(omVU.getAvlidDT());
			omBD.setManufactureDT(omVU.getManufactureDT());
		}
		
		//檢查累計採購量是否超過採購量
		//可配置是否啟用和可否超過採購量
		if(needPurchaseMapping && iBuyKind==1){
			// The limit applies only when purchase mapping is on and iBuyKind is 1. All three rows
			// are checked before any Purchases row is updated, so a rejection leaves every isBuy
			// flag unchanged.
			double availableBaseUnitQty1;
			double availableBaseUnitQty2;

			//檢查單據1
			if(pview1!=null && (omBD.getQTY11()>0D ||omBD.getQTY12()>0D ||omBD.getQTY13()>0D)){
				// Rows whose purchase allows over-buying ("Y") skip the limit.
				if((omBD.getQTY11()>0D ||omBD.getQTY12()>0D ||omBD.getQTY13()>0D) && !pview1.getCanOver().equals("Y")){
					//baseUnitQTY
					availableBaseUnitQty1 = getBaseUnitQty(omBD.getCompanyID(), omBD.getItemID(), pview1.getUnit(), pview1.getQty());
					// Both sides are converted to base units before comparing. For example, an
					// ordered 10 base units against an entered 12 is rejected, and an entry of
					// exactly 10 passes.
					availableBaseUnitQty2 = getBaseUnitQty(omBD.getCompanyID(), omBD.getItemID(), omBD.getUnit1(), omBD.getQTY11()) 
							+ getBaseUnitQty(omBD.getCompanyID(), omBD.getItemID(), omBD.getUnit2(), omBD.getQTY12())
							+ getBaseUnitQty(omBD.getCompanyID(), omBD.getItemID(), omBD.getUnit3(), omBD.getQTY13());
					if(availableBaseUnitQty1<availableBaseUnitQty2){
						//如果超過可用數量，則顯示錯誤訊息
						String mesMessage=getResources().getString(R.string.Collect_message12);
						getAlertDialogForMessage(getResources().getString(R.string.Collect_message4),mesMessage).show();
						return;	
					}
				}
			}

			//檢查單據2
			if(pview2!=null && (omBD.getQTY21()>0D ||omBD.getQTY22()>0D ||omBD.getQTY23()>0D)){
				if((omBD.getQTY21()>0D ||omBD.getQTY22()>0D ||omBD.getQTY23()>0D) && !pview2.getCanOver().equals("Y")){
					//baseUnitQTY
					availableBaseUnitQty1 = getBaseUnitQty(omBD.getCompanyID(), omBD.getItemID(), pview2.getUnit(), pview2.getQty());
					availableBaseUnitQty2 = getBaseUnitQty(omBD.getCompanyID(), omBD.getItemID(), omBD.getUnit1(), omBD.getQTY21()) 
							+ getBaseUnitQty(omBD.getCompanyID(), omBD.getItemID(), omBD.getUnit2(), omBD.getQTY22())
							+ getBaseUnitQty(omBD.getCompanyID(), omBD.getItemID(), omBD.getUnit3(), omBD.getQTY23());
					if(availableBaseUnitQty1<availableBaseUnitQty2){
						//如果超過可用數量，則顯示錯誤訊息
						String mesMessage=getResources().getString(R.string.Collect_message12);
						getAlertDialogForMessage(getResources().getString(R.string.Collect_message4),mesMessage).show();
						return;	
					}
				}
			}

			//檢查單據3
			if(pview3!=null && (omBD.getQTY31()>0D ||omBD.getQTY32()>0D ||omBD.getQTY33()>0D)){
				if((omBD.getQTY31()>0D ||omBD.getQTY32()>0D ||omBD.getQTY33()>0D) && !pview3.getCanOver().equals("Y")){
					//baseUnitQTY
					availableBaseUnitQty1 = getBaseUnitQty(omBD.getCompanyID(), omBD.getItemID(), pview3.getUnit(), pview3.getQty());
					availableBaseUnitQty2 = getBaseUnitQty(omBD.getCompanyID(), omBD.getItemID(), omBD.getUnit1(), omBD.getQTY31()) 
							+ getBaseUnitQty(omBD.getCompanyID(), omBD.getItemID(), omBD.getUnit2(), omBD.getQTY32())
							+ getBaseUnitQty(omBD.getCompanyID(), omBD.getItemID(), omBD.getUnit3(), omBD.getQTY33());
					if(availableBaseUnitQty1<availableBaseUnitQty2){
						//如果超過可用數量，則顯示錯誤訊息
						String mesMessage=getResources().getString(R.string.Collect_message12);
						getAlertDialogForMessage(getResources().getString(R.string.Collect_message4),mesMessage).show();
						return;	
					}
				}
			}	

			//有效率單據及有數量的明細才記錄
			if(pview1!=null && (omBD.getQTY11()>0D ||omBD.getQTY12()>0D ||omBD.getQTY13()>0D) && (omBD.getQTY11()>0D ||omBD.getQTY12()>0D ||omBD.getQTY13()>0D)){			
				// A row is linked to its purchase only when it has a quantity. The purchase is
				// then marked bought before the detail itself is inserted.
				omBD.setPurchaseID1(pview1.getPurchaseID());
				omBD.setPurchaseSeq1(pview1.getPurchaseSEQ());

				Purchases omPCHS=new Purchases();
				omPCHS.setSerialID(pview1.getSerialID());
				omPCHS.queryBySerialID(DBAdapter);
				if(omPCHS.getRid()>=0){
					omPCHS.setIsBuy(1);//購買時更新為 已採購
					omPCHS.doUpdate(DBAdapter);
					Log.d(TAG,"PurchaseID="+pview1.getPurchaseID()+",PurchaseSEQ="+pview1.getPurchaseSEQ()+" isBuy set to 1");
				}


			}	
			if(pview2!=null && (omBD.getQTY21()>0D ||omBD.getQTY22()>0D ||omBD.getQTY23()>0D) && (omBD.getQTY21()>0D ||omBD.getQTY22()>0D ||omBD.getQTY23()>0D)){			
				omBD.setPurchaseID2(pview2.getPurchaseID());
				omBD.setPurchaseSeq2(pview2.getPurchaseSEQ());
				Purchases omPCHS=new Purchases();
				omPCHS.setSerialID(pview2.getSerialID());
				omPCHS.queryBySerialID(DBAdapter);
				if(omPCHS.getRid()>=0){
					omPCHS.setIsBuy(1);//購買時更新為 已採購
					omPCHS.doUpdate(DBAdapter);
					Log.d(TAG,"PurchaseID="+pview2.getPurchaseID()+",PurchaseSEQ="+pview2.getPurchaseSEQ()+" isBuy set to 1");
				}
			}	
			if(pview3!=null && (omBD.getQTY31()>0D ||omBD.getQTY32()>0D ||omBD.getQTY33()>0D) && (omBD.getQTY31()>0D ||omBD.getQTY32()>0D ||omBD.getQTY33()>0D)){			
				omBD.setPurchaseID3(pview3.getPurchaseID());
				omBD.setPurchaseSeq3(pview3.getPurchaseSEQ());	
				Purchases omPCHS=new Purchases();
				omPCHS.setSerialID(pview3.getSerialID());
				omPCHS.queryBySerialID(DBAdapter);
				if(omPCHS.getRid()>=0){
					omPCHS.setIsBuy(1);//購買時更新為 已採購
					omPCHS.doUpdate(DBAdapter);
					Log.d(TAG,"PurchaseID="+pview3.getPurchaseID()+",PurchaseSEQ="+pview3.getPurchaseSEQ()+" isBuy set to 1");
				}
			}	 

			//沒有選擇任何單據時提示訊息，但仍寫入明細
			if(omBD.getPurchaseID1()==null && omBD.getPurchaseID2()==null && omBD.getPurchaseID3()==null){
				// This only warns; the detail is still inserted without any purchase link.
				String mesMessage=getResources().getString(R.string.Collect_message15);
				getAlertDialogForMessage(getResources().getString(R.string.Collect_message4),mesMessage).show();
			}
		}

		// The fields are reset whether or not the insert succeeded.
		omBD.doInsert(DBAdapter);
		//清空輸入控制項
		resetToScanMode();


		//更新 GridView1(lv) 畫面
		if (omBD.getRid()>=0){
			// Assumes the current sub fragment is a SubScanInputFragment; any other type makes
			// this cast throw.
			SubScanInputFragment subfragment=((SubScanInputFragment)currentSubFragment);
			subfragment.adapter.gatherData(String.valueOf(omQBV.getCompanyID()),omQBV.getUserNO(),String.valueOf(omQBV.getPdaID()),String.valueOf(omQBV.getBuyID()),String.valueOf(iBuyKind));
			subfragment.adapter.notifyDataSetChanged();	
			subfragment.lv.smoothScrollToPosition(0);
			// -1 means no list row is selected, and resetToScanMode relies on this value.
			subfragment.lastSelectedLVposition=-1;
			Log.i(TAG, "BuyDetail inserted successfully!");
		}
		else
			Log.i(TAG, "ScanInput inserted fail!");

	}
	/**
	 * Resets the product info area. bnv1 and bnv2 go back to the Message34 text, which the lot
	 * check reads as "no date chosen".
	 */
	protected void clearTopProductsInfo(){
		tv2.setText("");
		tv3.setText("");
		viewQSIV=null;
		viewSPAV=null;
		ll1b.setVisibility(View.GONE);
		bValid.setText("");

		spov1.setAdapter(null);
		tvov3.setText("");
		tvov5.setText("");

		etnv1.setText("");
		bnv1.setText(getResources().getString(R.string.Message34));
		bnv2.setText(getResources().getString(R.string.Message34));
	}

	/**
	 * Returns the inputs to scan mode. Only the quantity fields et2, et5 and et8 stay enabled, and
	 * focus goes to et2 for the next entry.
	 */
	protected void resetToScanMode(){

		et2.setText("");
		et2.setHint("");
		et2.setEnabled(true);et2.requestFocus();

		et3.setText("");
		et3.setHint("");
		et3.setEnabled(false);

		et4.setText("");
		et4.setHint("");
		et4.setEnabled(false);

		et5.setText("");
		et5.setHint("");
		et5.setEnabled(true);

		et6.setText("");
		et6.setHint("");
		et6.setEnabled(false);

		et7.setText("");
		et7.setHint("");
		et7.setEnabled(false);

		et8.setText("");
		et8.setHint("");
		// With isSHD, the enabled state of et8 through et10 is left as it was.
		if(!isSHD)
			et8.setEnabled(true);

		et9.setText("");
		et9.setHint("");
		if(!isSHD)
			et9.setEnabled(false);

		et10.setText("");
		et10.setHint("");
		if(!isSHD)
			et10.setEnabled(false);

		bValid.setText("");
		llPurchase.setVisibility(View.GONE);
		sp1.setAdapter(null);
		sp2.setAdapter(null);
		sp3.setAdapter(null);

		spov1.setAdapter(null);
		tv3.setText("");
		tvov3.setText("");
		tvov5.setText("");

		etnv1.setText("");
		bnv1.setText(getResources().getString(R.string.Message34));
		bnv2.setText(getResources().getString(R.string.Message34));


		//重設 layout1 為 Scan模式
		if(mCurrentTab.equals("ScanInput")){
			// The position is bounds-checked against the adapter so a stale selection after a data
			// refresh is ignored.
			SubScanInputFragment subFragment=(((SubScanInputFragment)currentSubFragment));
			if(subFragment.adapter!=null && subFragment.lastSelectedLVposition!=-1 && subFragment.lastSelectedLVposition<subFragment.adapter.getCount()){
				((QueryScanInputView)subFragment.adapter.getItem(subFragment.lastSelectedLVposition)).setActivated(false);

				//重新整理 ListView 畫面
				subFragment.adapter.notifyDataSetChanged();
			}
		}

		//觸發執行序 backup database
		synchronized (myActivity) {
			// notify must be called while holding myActivity's monitor, or it throws
			// IllegalMonitorStateException. The flag is set inside the same lock so the woken
			// backup thread sees it.
			myActivity.setNeedBackup(true);
			myActivity.notify();			
		}
	}

}
