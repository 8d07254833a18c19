package com.torbeno.android.buy;

import android.app.Fragment;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.torbeno.android.buy.om.BuyDetail;
import com.torbeno.android.buy.om.Products;
import com.torbeno.android.buy.om.Purchases;
import com.torbeno.android.buy.om.Varydims;
import com.torbeno.android.buy.view.PurchaseIDView;
import com.torbeno.android.buy.view.QueryBuyView;
import com.torbeno.android.buy.view.QueryScanInputView;
import com.torbeno.core.Constant;
import java.util.Date;
import java.util.List;

/**
 * collect buy information fragment
 */
public class CollectFragment extends BuyMainMenuFragment implements
		TabHost.OnTabChangeListener,
		View.OnFocusChangeListener,
		View.OnClickListener, View.OnTouchListener,TextWatcher {
	
	private static final String TAG;
	/** current buy kind */
	public int iBuyKind;
	/** default no */
	public boolean isSHD = false;
	/** shop need purchase mapping,default no */
	public boolean needPurchaseMapping = false;
	
    String varydims = null;
       
	EditText et2;
	EditText et3;
	EditText et4;
	EditText et5;
	EditText et6;
	EditText et7;
	EditText et8;
	EditText et9;
	EditText et10;
	
	Spinner sp1;
	Spinner sp2;
	Spinner sp3;
	Spinner spov1; // lotno
	TextView tvov3;// expire date 
	TextView tvov5;// manufacturer date
	Button bValid; // valid date button
  
	EditText etnv1;
	Button bnv1;
	Button bnv2;
	
	String dateFormat;
	/** buy header view */
	QueryBuyView omQBV;
	/** single product input view */
	QueryScanInputView viewQSIV;
	/** current sub fragment */
	protected BuyMainMenuFragment currentSubFragment;
	
	/**
	 * update the data into database,output specific log info.
	 * @param fragment the SubScanInputFragment
	 */
	private void doUpdate(Fragment fragment) {
		
		// Builds a BuyDetail from the scanned product view and the quantity fields, validates it
		// and saves it. Any rejected check shows an alert and returns before anything is written.
		BuyDetail omBD = new BuyDetail();
		omBD.setSerialID(viewQSIV.getSerialID());
		omBD.setCompanyID(viewQSIV.getCompanyID());
		omBD.setUserNO(viewQSIV.getUserNO());
		omBD.setPdaID(viewQSIV.getPdaID());
		omBD.setBuyID(viewQSIV.getBuyID());
		omBD.setBuySEQ(viewQSIV.getBuySEQ());
		omBD.setBuyKind(viewQSIV.getBuyKind());
		omBD.setPayKind(viewQSIV.getPayKind());
		omBD.setBarCode(viewQSIV.getBarCode());
		omBD.setItemID(viewQSIV.getItemID());
		omBD.setUnit1(viewQSIV.getUnit1());
		omBD.setUnit2(viewQSIV.getUnit2());
		omBD.setUnit3(viewQSIV.getUnit3());
		
		// An empty field counts as 0. Any other text that is not a number makes Double.parseDouble
		// throw.
		omBD.setQTY11(Double.parseDouble(et2.getText().toString()
				.equals("") ? "0" : et2.getText().toString()));
		omBD.setQTY12(Double.parseDouble(et3.getText().toString()
				.equals("") ? "0" : et3.getText().toString()));
		omBD.setQTY13(Double.parseDouble(et4.getText().toString()
				.equals("") ? "0" : et4.getText().toString()));
		double qtyA = Double.parseDouble(et5.getText().toString()
				.equals("") ? "0" : et5.getText().toString());
		double qtyB = Double.parseDouble(et6.getText().toString()
				.equals("") ? "0" : et6.getText().toString());
		double qtyC = Double.parseDouble(et7.getText().toString()
				.equals("") ? "0" : et7.getText().toString());
		double qtyD = Double.parseDouble(et8.getText().toString()
				.equals("") ? "0" : et8.getText().toString());
		double qtyE = Double.parseDouble(et9.getText().toString()
				.equals("") ? "0" : et9.getText().toString());
		double qtyF = Double.parseDouble(et10.getText().toString()
				.equals("") ? "0" : et10.getText().toString());
	
		
		// isSHD swaps the targets of the second and third field groups. et5-et7 feed QTY3x and
		// et8-et10 feed QTY2x here, and the reverse otherwise. et2-et4 always feed QTY1x.
		if (this.isSHD) {
			omBD.setQTY31(qtyA);
			omBD.setQTY32(qtyB);
			omBD.setQTY33(qtyC);

			omBD.setQTY21(qtyD);
			omBD.setQTY22(qtyE);
			omBD.setQTY23(qtyF);
		} else {
			omBD.setQTY21(qtyA);
			omBD.setQTY22(qtyB);
			omBD.setQTY23(qtyC);

			omBD.setQTY31(qtyD);
			omBD.setQTY32(qtyE);
			omBD.setQTY33(qtyF);
			
		}
		omBD.setUpdateDT(new Date());
		
		// The valid date is read from the button's label, parsed with the fragment's dateFormat.
		String dstr = bValid.getText().toString();
		omBD.setValidDate(Constant.getDateFromFormat(dstr, dateFormat));
		
		omBD.setPurchaseID1(viewQSIV.getPurchaseID1());
		omBD.setPurchaseID2(viewQSIV.getPurchaseID2());
		omBD.setPurchaseID3(viewQSIV.getPurchaseID3());
		omBD.setPurchaseSeq1(viewQSIV.getPurchaseSeq1());
		omBD.setPurchaseSeq2(viewQSIV.getPurchaseSeq2());
		omBD.setPurchaseSeq3(viewQSIV.getPurchaseSeq3());

		String msg="";
		String msg4 = getResources().getString(R.string.Collect_message4);
		// A detail with all nine quantities at zero is never saved.
		if (omBD.getQTY11() == 0 && omBD.getQTY12() == 0
				&& omBD.getQTY13() == 0 && omBD.getQTY21() == 0
				&& omBD.getQTY22() == 0 && omBD.getQTY23() == 0
				&& omBD.getQTY31() == 0 && omBD.getQTY32() == 0
				&& omBD.getQTY33() == 0) {
			// error handle 
			Log.d(TAG, "data input error!");
			msg = getResources().getString(R.string.Collect_message6);
			getAlertDialogForMessage(msg4, msg).show();
			return;
		} else if ( //update data if not zero value
				(this.varydims != null && this.varydims.equals("1"))
			) {
			
				// Lot data is handled only when varydims is "1". A lot number typed into etnv1
				// takes priority over the spinner selection.
				if(!etnv1.getText().toString().equals("")){// pda lot no
					Products omPro = new Products();
					omPro.setCompanyID(viewQSIV.getCompanyID());
					omPro.setItemID(viewQSIV.getItemID());
					omPro.findByKey(DBAdapter);
					// getRid() >= 0 means the product row was found. A found product without a
					// size unit cannot carry a lot. The typed lot and both date buttons are reset
					// to the Message34 placeholder. A product that is not found passes this check.
					if(omPro.getRid()>=0 && (omPro.getSizeUnit()==null || omPro.getSizeUnit().equals(""))){// no size unit for this item
						// error handle 
						Log.d(TAG, "data input error!");
						etnv1.setText("");
						bnv1.setText(getResources().getString(R.string.Message34));
						bnv2.setText(getResources().getString(R.string.Message34));
						msg = getResources().getString(R.string.Collect_message16);
						getAlertDialogForMessage(msg4, msg).show();
						return;
					}
					Varydims vd = new Varydims();
					vd.setCompanyID(viewQSIV.getCompanyID());
					vd.setItemID(viewQSIV.getItemID());
					List<Varydims> vds = vd.queryVarydimsByItemID(DBAdapter);
					// A typed lot number must be new: it may not match any lot already in Varydims
					// for this item.
					for(int i=0;i<vds.size();i++){
						if(vds.get(i).getLotNO().equals(etnv1.getText().toString())){
							Log.d(TAG, "data input error!");
							msg = getResources().getString(R.string.Collect_message16a);
							getAlertDialogForMessage(msg4, msg).show();
							return;
						}
					}
					String e;
					e = bnv1.getText().toString();
					// The expiry button still showing the Message34 placeholder means no expiry
					// date was picked, and a new lot requires one.
					if(e.equals(getResources().getString(R.string.Message34))){// no expire date
						Log.d(TAG, "data input error!");
						msg = getResources().getString(R.string.Collect_message16b);
						getAlertDialogForMessage(msg4, msg).show();
						return;
					}
					
					BuyDetail checkBD = new BuyDetail();
					checkBD.setCompanyID(omQBV.getCompanyID());
					checkBD.setUserNO(omQBV.getUserNO());
					checkBD.setPdaID(omQBV.getPdaID());
					checkBD.setItemID(viewQSIV.getItemID());
					checkBD.setLotNO(etnv1.getText().toString());
					List<BuyDetail> checkBDs = checkBD.queryByItemIDLotNO(DBAdapter);
					for(int i=0;i<checkBDs.size();i++){
						// Every existing detail for this company, user, PDA, item and lot must
						// already have the same expiry date. That date is compared after
						// Constant.truncate(..., 5).
						if(!checkBDs.get(i).getAvlidDT().equals(Constant.truncate(Constant.getDateFromFormat(bnv1.getText().toString(), "2"),5))){
							Log.d(TAG, "data input error!");
							msg = getResources().getString(R.string.Collect_message16c);
							getAlertDialogForMessage(msg4, msg).show();
							return;
						}
					}
					
					omBD.setLotNO(etnv1.getText().toString());
					omBD.setAvlidDT(Constant.getDateFromFormat(bnv1.getText().toString(), "2"));
					e = bnv2.getText().toString();
					// The manufacture date is optional. The placeholder label stores null.
					if(!e.equals(getResources().getString(R.string.Message34))){
						omBD.setManufactureDT(Constant.getDateFromFormat(bnv2.getText().toString(), "2"));
					}else
						omBD.setManufactureDT(null);
				}else
				if(!spov1.getSelectedItem().toString().equals(getResources().getString(R.string.Message34))){
				Products omPro = new Products();
				omPro.setCompanyID(viewQSIV.getCompanyID());
				omPro.setItemID(viewQSIV.getItemID());
				omPro.findByKey(DBAdapter);
				if(omPro.getRid()>=0 && (omPro.getSizeUnit()==null || omPro.getSizeUnit().equals(""))){// no size unit for this item
					// error handle 
					Log.d(TAG, "data input error!");
					msg = getResources().getString(R.string.Collect_message16d);
					getAlertDialogForMessage(msg4, msg).show();
					return;
				}
					omBD.setLotNO(spov1.getSelectedItem().toString()); 
					omBD.setAvlidDT(Constant.getDateFromFormat(tvov3.getText().toString(), "2"));
					
					if(!tvov5.getText().toString().equals("")){
						omBD.setManufactureDT(Constant.getDateFromFormat(tvov5.getText().toString(), "2"));
					}else
						omBD.setManufactureDT(null);
				}else{
					// With neither a typed nor a selected lot, the lot fields are cleared.
					omBD.setLotNO("");
					omBD.setAvlidDT(null);		
					omBD.setManufactureDT(null);
				}
			}	
			
		//do Purchase Mapping 
		if (this.needPurchaseMapping && iBuyKind == 1) {
			//first : check purchase qty,if overflow,tell them
			Spinner spinner = sp1;
			
			// Purchase mapping runs only when needPurchaseMapping is set and iBuyKind is 1. sp1
			// always pairs with et2-et4, sp2 with et5-et7 and sp3 with et8-et10. Through the isSHD
			// swap, that makes sp2 serve group 2 normally and group 3 under isSHD. All three
			// overflow checks run before any Purchases row is touched, so a rejection leaves that
			// table unchanged.
			PurchaseIDView pview = (PurchaseIDView) spinner.getSelectedItem();
			
			if(pview !=null && spinner.getVisibility()==View.VISIBLE){
				// Unless the purchase allows overrun (canOver "Y"), the three entered units are
				// converted to base units and summed. The sum may not exceed the purchase
				// quantity. For example, with 10 base units ordered, entries worth 6 and 5 base
				// units total 11 and are rejected. A hidden spinner or empty selection skips the
				// check.
				if(!pview.getCanOver().equals("Y") &&
				   (getBaseUnitQty(omBD.getCompanyID(),omBD.getItemID(),pview.getUnit(),pview.getQty())<
				     getBaseUnitQty(omBD.getCompanyID(),omBD.getItemID(),omBD.getUnit1(),omBD.getQTY11())+
				     getBaseUnitQty(omBD.getCompanyID(),omBD.getItemID(),omBD.getUnit2(),omBD.getQTY12())+
				     getBaseUnitQty(omBD.getCompanyID(),omBD.getItemID(),omBD.getUnit3(),omBD.getQTY13()))){//qty-purchase
					msg = getResources().getString(R.string.Collect_message12);
					getAlertDialogForMessage(msg4, msg).show();
					return;
				}
			}
				
			if (this.isSHD) {
				spinner = sp3;
			}else{
				spinner = sp2;
			}
			
			pview = (PurchaseIDView) spinner.getSelectedItem();
			if(pview !=null && spinner.getVisibility()==View.VISIBLE){
				if(!pview.getCanOver().equals("Y") &&
				   (getBaseUnitQty(omBD.getCompanyID(),omBD.getItemID(),pview.getUnit(),pview.getQty())<
				     getBaseUnitQty(omBD.getCompanyID(),omBD.getItemID(),omBD.getUnit1(),omBD.getQTY21())+
				     getBaseUnitQty(omBD.getCompanyID(),omBD.getItemID(),omBD.getUnit2(),omBD.getQTY22())+
				     getBaseUnitQty(omBD.getCompanyID(),omBD.getItemID(),omBD.getUnit3(),omBD.getQTY23()))){//qty-purchase
					msg = getResources().getString(R.string.Collect_message12);
					getAlertDialogForMessage(msg4, msg).show();
					return;
				}
			}
			
			if (this.isSHD) {
				spinner = sp2;
			} else {
				spinner = sp3;
			}
			
			pview = (PurchaseIDView) spinner.getSelectedItem();
			if(pview !=null && spinner.getVisibility()==View.VISIBLE){
				if(!pview.getCanOver().equals("Y") &&
				   (getBaseUnitQty(omBD.getCompanyID(),omBD.getItemID(),pview.getUnit(),pview.getQty())<
				     getBaseUnitQty(omBD.getCompanyID(),omBD.getItemID(),omBD.getUnit1(),omBD.getQTY31())+
				     getBaseUnitQty(omBD.getCompanyID(),omBD.getItemID(),omBD.getUnit2(),omBD.getQTY32())+
				     getBaseUnitQty(omBD.getCompanyID(),omBD.getItemID(),omBD.getUnit3(),omBD.getQTY33()))){//qty-purchase
					msg = getResources().getString(R.string.Collect_message12);
					getAlertDialogForMessage(msg4, msg).show();
					return;
				}
			}

			//get the Purchase ID select by user and save to Purchases table
			// first quantity group, deal kind 1
			spinner = sp1;
			
			pview = (PurchaseIDView) spinner.getSelectedItem();
			if(pview !=null && spinner.getVisibility()==View.VISIBLE){
				Log.d(TAG, "pview.getPurchaseID="+pview.getPurchaseID());
				Log.d(TAG, "getPurchaseID1="+(omBD.getPurchaseID1()==null?-1:omBD.getPurchaseID1()) );
				String msg14a = getResources().getString(R.string.Collect_message14a);
				// A purchase already flagged isBuy = 1 may be used only by the detail already
				// linked to it. A null link compares as -1. The link came from viewQSIV above. The
				// rule applies only when this group has a quantity.
				if(pview.getIsBuy() == 1 && pview.getPurchaseID()!=(omBD.getPurchaseID1()==null?-1:omBD.getPurchaseID1()) && 
						(omBD.getQTY11()+omBD.getQTY12()+omBD.getQTY13())>0){
					getAlertDialogForMessage(msg4, msg14a).show();
					return;
				}
				Purchases p = new Purchases();
				p.setCompanyID(omQBV.getCompanyID());
				p.setSuplID(omQBV.getSuplID());
				p.setItemID(omBD.getItemID());
				p.setDealKind(1);
				// resetIsBuy is called only when this detail was already linked in this deal kind.
				// It runs before the selected purchase is flagged again.
				if(viewQSIV.getPurchaseID1()!=null)
					p.resetIsBuy(DBAdapter);
				
				// A positive quantity in the group links the detail to the selected purchase and
				// sets its isBuy to 1. Otherwise the link is cleared, and isBuy is set back to 0
				// only if a link existed before.
				if(omBD.getQTY11()>0 || omBD.getQTY12()>0 || omBD.getQTY13()>0){
					omBD.setPurchaseID1(pview.getPurchaseID());
					omBD.setPurchaseSeq1(pview.getPurchaseSEQ());
					p.setSerialID(pview.getSerialID());
					p.queryBySerialID(DBAdapter);
					if(p.getRid()>=0){
						p.setIsBuy(1);
						p.doUpdate(DBAdapter);
						Log.d(TAG, "PurchaseID="+pview.getPurchaseID()
								+",PurchaseSEQ="+pview.getPurchaseSEQ()
								+" isBuy set to 1");
					}
					
				}else{
					omBD.setPurchaseID1(null);
					omBD.setPurchaseSeq1(null);
					if(viewQSIV.getPurchaseID1()!=null){
						p.setSerialID(pview.getSerialID());
						p.queryBySerialID(DBAdapter);
						if(p.getRid()>=0){
							p.setIsBuy(0);
							p.doUpdate(DBAdapter);
							Log.d(TAG, "PurchaseID="+pview.getPurchaseID()
									+",PurchaseSEQ="+pview.getPurchaseSEQ()
									+" isBuy set to 0");
						}
					}
				}
			
			}
			
			// second quantity group, deal kind 2
			if (this.isSHD) {
				spinner = sp3;
			}else{
				spinner = sp2;
			}
			
			// Same rules as deal kind 1, applied to the QTY2x fields and purchase link 2.
			pview = (PurchaseIDView) spinner.getSelectedItem();
			if(pview !=null && spinner.getVisibility()==View.VISIBLE){
				
				Log.d(TAG, "pview.getIsBuy()==1?"+(pview.getIsBuy() == 1));
				Log.d(TAG, "pview.getPurchaseID()="+pview.getPurchaseID());
				Log.d(TAG, "omBD.getPurchaseID2()="+omBD.getPurchaseID2());
				Log.d(TAG, "omBD.getQTY21()+omBD.getQTY22()+omBD.getQTY23()="+(omBD.getQTY21()+omBD.getQTY22()+omBD.getQTY23()));
				
				String msg14b = getResources().getString(R.string.Collect_message14b);
				if (pview.getIsBuy() == 1 && pview.getPurchaseID()!=(omBD.getPurchaseID2()==null?-1:omBD.getPurchaseID2()) && 
						(omBD.getQTY21()+omBD.getQTY22()+omBD.getQTY23())>0){
					getAlertDialogForMessage(msg4, msg14b).show();
					return;
				}
				
				Purchases p = new Purchases();
				p.setCompanyID(omQBV.getCompanyID());
				p.setSuplID(omQBV.getSuplID());
				p.setItemID(omBD.getItemID());
				p.setDealKind(2);
				if(viewQSIV.getPurchaseID2()!=null)
					p.resetIsBuy(DBAdapter);
				
				if(omBD.getQTY21()>0 || omBD.getQTY22()>0 || omBD.getQTY23()>0){
					omBD.setPurchaseID2(pview.getPurchaseID());
					omBD.setPurchaseSeq2(pview.getPurchaseSEQ());
					p.setSerialID(pview.getSerialID());
					p.queryBySerialID(DBAdapter);
					if(p.getRid()>=0){
						p.setIsBuy(1);
						p.doUpdate(DBAdapter);
						Log.d(TAG, "PurchaseID="+pview.getPurchaseID()
								+",PurchaseSEQ="+pview.getPurchaseSEQ()
								+" isBuy set to 1");
					}
					
				}else{
					omBD.setPurchaseID2(null);
					omBD.setPurchaseSeq2(null);
					if(viewQSIV.getPurchaseID2()!=null){
						p.setSerialID(pview.getSerialID());
						p.queryBySerialID(DBAdapter);
						if(p.getRid()>=0){
							p.setIsBuy(0);
							p.doUpdate(DBAdapter);
							Log.d(TAG, "PurchaseID="+pview.getPurchaseID()
									+",PurchaseSEQ="+pview.getPurchaseSEQ()
									+" isBuy set to 0");
						}
					}
				}
				
			}
			
			// third quantity group, deal kind 3
			if (this.isSHD) {
				spinner = sp2;
			} else {
				spinner = sp3;
			}
			
			// Same rules as deal kind 1, applied to the QTY3x fields and purchase link 3.
			pview = (PurchaseIDView) spinner.getSelectedItem();
			if(pview !=null && spinner.getVisibility()==View.VISIBLE){
				String msg14c = getResources().getString(R.string.Collect_message14c);
				if(pview.getIsBuy() == 1 && pview.getPurchaseID()!=(omBD.getPurchaseID3()==null?-1:omBD.getPurchaseID3()) 
					&& (omBD.getQTY31()+omBD.getQTY32()+omBD.getQTY33())>0){
					getAlertDialogForMessage(msg4, msg14c).show();
					return;
				}
				
				Purchases p = new Purchases();
				p.setCompanyID(omQBV.getCompanyID());
				p.setSuplID(omQBV.getSuplID());
				p.setItemID(omBD.getItemID());
				p.setDealKind(3);
				if(viewQSIV.getPurchaseID3()!=null)
					p.resetIsBuy(DBAdapter);
				
				if(omBD.getQTY31()>0 || omBD.getQTY32()>0 || omBD.getQTY33()>0){
					omBD.setPurchaseID3(pview.getPurchaseID());
					omBD.setPurchaseSeq3(pview.getPurchaseSEQ());
					p.setSerialID(pview.getSerialID());
					p.queryBySerialID(DBAdapter);
					if(p.getRid()>=0){
						p.setIsBuy(1);
						p.doUpdate(DBAdapter);
						Log.d(TAG, "PurchaseID="+pview.getPurchaseID()
								+",PurchaseSEQ="+pview.getPurchaseSEQ()
								+" isBuy set to 1");
					}
					
				}else{
					omBD.setPurchaseID3(null);
					omBD.setPurchaseSeq3(null);
					if(viewQSIV.getPurchaseID3()!=null){
						p.setSerialID(pview.getSerialID());
						p.queryBySerialID(DBAdapter);
						if(p.getRid()>=0){
							p.setIsBuy(0);
							p.doUpdate(DBAdapter);
							Log.d(TAG, "PurchaseID="+pview.getPurchaseID()
									+",PurchaseSEQ="+pview.getPurchaseSEQ()
									+" isBuy set to 0");
						}
					}
				}
					
			}
			
		}
			

		// The Purchases flags above are already written at this point. A failed detail save does
		// not undo them.
		omBD.doUpdate(DBAdapter);
		
		// getRid() >= 0 marks a successful save. Both currentSubFragment and the fragment argument
		// must be SubScanInputFragment. The list is regathered through one and notified through
		// the other.
		if (omBD.getRid() >= 0) {
				
			
				((SubScanInputFragment) currentSubFragment).adapter
						.gatherData(String.valueOf(omQBV.getCompanyID()), omQBV.getUserNO(), String
								.valueOf(omQBV.getPdaID()), String
								.valueOf(omQBV.getBuyID()), String
								.valueOf(this.iBuyKind));

				((SubScanInputFragment) fragment).adapter.notifyDataSetChanged();

				// Inputs are cleared and scan mode restored only after a successful save. On
				// failure the entered values stay for another attempt.
				clearTopProductsInfo();
				resetToScanMode();
				
				// set vibration
				myVibrator.vibrate(300);

				
			Log.i(TAG, "BuyDetail updated successfully!");
		} else {
			Log.i(TAG, "BuyDetail updated fail!");
		}

	}
	
}
