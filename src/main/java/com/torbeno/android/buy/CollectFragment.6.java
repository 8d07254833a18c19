package com.torbeno.android.buy;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TabHost;
import com.torbeno.android.buy.om.BuyHistory;
import com.torbeno.android.buy.om.PrdtUnits;
import com.torbeno.android.buy.om.Products;
import com.torbeno.android.buy.om.VrdmUnits;
import com.torbeno.android.buy.view.QueryBuyView;
import com.torbeno.core.Constant;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class CollectFragment extends BuyMainMenuFragment implements TabHost.OnTabChangeListener, View.OnFocusChangeListener, View.OnClickListener, View.OnTouchListener, TextWatcher {
	private static final String TAG;
	protected int currentInputFocus;

	private InputMethodManager imm;

	// View related
	protected View mRoot;

	// 輸入
	protected int inputAllowDigit = 0;
	EditText et2, et3, et4, et5, et6, et7, et8, et9, et10;

	NumberFormat nf = NumberFormat.getInstance();
	String beforeTxtOfet1;
	public boolean needPurchaseMapping = false;
	GestureDetector gestureDetector;
	QueryBuyView omQBV;

	public int iBuyKind; // 進貨方式

	Button bSNK;
	Button  bValid;
	String dateFormat;

	/**
	 * Resets every input field to empty and disabled, with no hint. Callers must enable the fields
	 * they need again.
	 */
	protected void clearInput() {
		this.et2.setText("");
		this.et2.setHint("");
		this.et2.setEnabled(false);
		this.et3.setText("");
		this.et3.setHint("");
		this.et3.setEnabled(false);
		this.et4.setText("");
		this.et4.setHint("");
		this.et4.setEnabled(false);
		this.et5.setText("");
		this.et5.setHint("");
		this.et5.setEnabled(false);
		this.et6.setText("");
		this.et6.setHint("");
		this.et6.setEnabled(false);
		this.et7.setText("");
		this.et7.setHint("");
		this.et7.setEnabled(false);
		this.et8.setText("");
		this.et8.setHint("");
		this.et8.setEnabled(false);
		this.et9.setText("");
		this.et9.setHint("");
		this.et9.setEnabled(false);
		this.et10.setText("");
		this.et10.setHint("");
		this.et10.setEnabled(false);
	}

	/**
	 * The resource holds "key=value" pairs separated by commas. A later duplicate key overwrites
	 * an earlier one, and a pair without "=" throws.
	 */
	protected TreeMap<String, String> getBuyKindMap() {
		TreeMap<String, String> treeMap = new TreeMap<String,String>();
		String[] ss= getString(R.string.ScanInput_BuyKind).split(",");
		for (String s:ss) {
			String[] ss1=s.split("=");
			treeMap.put(ss1[0], ss1[1]);
		}
		return treeMap;
	}
	
	public boolean onTouch(View view, MotionEvent me) {
		return gestureDetector.onTouchEvent(me);
	}

	/**
	 * The recorded id is what onClick and afterTextChanged use to find the target field.
	 */
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			Log.d(TAG, "input focus=" + view.getId());
			currentInputFocus = view.getId();
		} else {
			Log.d(TAG, "input leave focus=" + view.getId());
		}
	}

	public void onClick(View view) {
		View v = mRoot.findViewById(currentInputFocus);
		if (v instanceof EditText) {
			EditText et = (EditText) v;
			Button b = (Button) view;
			// The bSNK key prepends its label to the field's text instead of inserting at the
			// cursor, then moves the caret to the end.
			if (b.getId() == bSNK.getId() && (et.getId() == et2.getId() || et.getId() == et3.getId() || et.getId() == et4.getId() || et.getId() == et5.getId()
					|| et.getId() == et6.getId() || et.getId() == et7.getId() || et.getId() == et8.getId() || et.getId() == et9.getId() || et.getId() == et10.getId())) {
				et.setText(b.getText().toString() + et.getText().toString());
				et.setSelection(et.getText().length());
			} else {
				// Any other key inserts its label at the caret. The caret is then placed just
				// after the inserted text.
				int len = et.getText().length();
				int index = et.getSelectionStart();
				String str1 = et.getText().toString().substring(0, index);
				String str2 = et.getText().toString().substring(index, len);
				et.setText(str1 + b.getText().toString() + str2);
				if (et.getText().length() >= index + b.getText().toString().length()) et.setSelection(index + b.getText().toString().length());
			}
			// The soft keyboard is hidden because input comes from these buttons. Focus is handed
			// back so the same field stays current.
			imm.hideSoftInputFromWindow((et).getWindowToken(), 0);
			et.requestFocus();
		}
	}

	public void afterTextChanged(Editable s) {
		Log.d(TAG, "afterTextChanged:" + s);
		EditText et;
		int digit_size;
		// Only the field whose id onFocusChange last recorded is checked. Text changes in any
		// other view fall through to the final else and are ignored.
		if (currentInputFocus == et2.getId()) {
			et = et2;
			digit_size = getResources().getInteger(R.integer.Collect_editText2_max_length);
		} else if (currentInputFocus == et3.getId()) {
			et = et3;
			digit_size = getResources().getInteger(R.integer.Collect_editText3_max_length);
		} else if (currentInputFocus == et4.getId()) {
			et = et4;
			digit_size = getResources().getInteger(R.integer.Collect_editText4_max_length);
		} else if (currentInputFocus == et5.getId()) {
			et = et5;
			digit_size = getResources().getInteger(R.integer.Collect_editText5_max_length);
		} else if (currentInputFocus == et6.getId()) {
			et = et6;
			digit_size = getResources().getInteger(R.integer.Collect_editText6_max_length);
		} else if (currentInputFocus == et7.getId()) {
			et = et7;
			digit_size = getResources().getInteger(R.integer.Collect_editText7_max_length);
		} else if (currentInputFocus == et8.getId()) {
			et = et8;
			digit_size = getResources().getInteger(R.integer.Collect_editText8_max_length);
		} else if (currentInputFocus == et9.getId()) {
			et = et9;
			digit_size = getResources().getInteger(R.integer.Collect_editText9_max_length);
		} else if (currentInputFocus == et10.getId()) {
			et = et10;
			digit_size = getResources().getInteger(R.integer.Collect_editText10_max_length);
		} else {
			return;
		}
		int pos = s.toString().indexOf(".");
		// Rejects the edit by restoring the text captured in beforeTextChanged. The whole part
		// before "." may hold at most digit_size characters, and the part after it at most
		// inputAllowDigit. With digit_size 5 and inputAllowDigit 2, "12345.67" is kept, while
		// "123456" and "12.345" are rolled back.
		if (pos > digit_size || (pos < 0 && s.toString().length() > digit_size)) {
			et.setText(beforeTxtOfet1);
			et.setSelection(beforeTxtOfet1.length() - 1);
		} else if (pos != -1 && s.toString().length() - pos - 1 > inputAllowDigit) {
			et.setText(beforeTxtOfet1);
			et.setSelection(beforeTxtOfet1.length() - 1);
		}

	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		beforeTxtOfet1 = s.toString();
		Log.d(TAG, "beforeTextChanged:" + s + ",start=" + start + ",count=" + count + ",after=" + after);
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Log.d(TAG, "onTextChanged:" + s + ",start=" + start + ",before=" + before + ",count=" + count);
	}

	public String getSummary(double QTY1, double QTY2, double QTY3, String UNIT1, String UNIT2, String UNIT3) {
		StringBuffer sb = new StringBuffer();
		if (UNIT1 != null) {
			sb.append(nf.format(QTY1));
			sb.append(UNIT1);
		}
		if (UNIT2 != null) {
			sb.append("/");
			sb.append(nf.format(QTY2));
			sb.append(UNIT2);
		}
		if (UNIT3 != null) {
			sb.append("/");
			sb.append(nf.format(QTY3));
			sb.append(UNIT3);
		}
		return sb.toString();
	}

	/**
	 * Converts QTY in UNIT to the smallest unit using the product's ratios, then splits it back
	 * into unit1/unit2/unit3 counts. With ratios 24/6/1, 30 of unit3 gives 1 unit1, 1 unit2 and 0
	 * unit3. Returns an empty string when the product is not found.
	 */
	public String getPackUnit(int CompanyID, int ItemID, String UNIT, double QTY) {
		StringBuffer sb = new StringBuffer();
		if (UNIT == null) {
			return getResources().getString(R.string.Audit_Message1);
		}
		Products p = new Products();
		p.setCompanyID(CompanyID);
		p.setItemID(ItemID);

		p.findByKey(DBAdapter);
		if (p.getRid() >= 0) {
			double ChangeQty = 0;

			if (UNIT.equals(p.getUnit1())) {
				ChangeQty = QTY * p.getRatio1();
			} else if (UNIT.equals(p.getUnit2())) {
				ChangeQty = QTY * p.getRatio2();
			} else if (UNIT.equals(p.getUnit3())) {
				ChangeQty = QTY * p.getRatio3();
			}
			// An unknown UNIT, or a zero QTY, leaves ChangeQty at 0 and yields the same message as
			// a null UNIT.
			if (ChangeQty == 0) {
				sb.append(getResources().getText(R.string.Audit_Message1));
			} else {
				// Whole unit1 packs are taken first. The remainder is then split into unit2, and
				// what is left is the unit3 count.
				double tQTY1 = (int) (ChangeQty / p.getRatio1());
				ChangeQty = ChangeQty % p.getRatio1();
				double tQTY2 = 0;
				if (p.getUnit2() != null) {
					tQTY2 = (int) (ChangeQty / p.getRatio2());
					ChangeQty = ChangeQty % p.getRatio2();
				}
				sb.append(nf.format(tQTY1));
				sb.append(p.getUnit1());

				if (p.getUnit3() != null) {
					sb.append("/");
					sb.append(nf.format(tQTY2));
					sb.append(p.getUnit2());
					sb.append("/");
					sb.append(nf.format(ChangeQty));
					sb.append(p.getUnit3());
				} else if (p.getUnit2() != null) {
					sb.append("/");
					sb.append(nf.format(tQTY2));
					sb.append(p.getUnit2());
				}
			}

		}
		return sb.toString();
	}

	/**
	 * Each part shows how many of the next smaller unit fit in the larger one. With ratios 24, 6
	 * and 1 this gives unit1/4unit2/6unit3. Fractions are truncated.
	 */
	public String getDimension(Products omP) {
		StringBuffer sb = new StringBuffer();
		double qty;

		sb.append(omP.getUnit1());
		// A zero ratio skips that part, so the division never produces an infinite count.
		if (omP.getUnit2() != null && omP.getRatio2() != 0) {
			qty = omP.getRatio1() / omP.getRatio2();
			sb.append("/");
			sb.append((int) qty);
			sb.append(omP.getUnit2());
		}
		if (omP.getUnit3() != null && omP.getRatio3() != 0) {
			qty = omP.getRatio2() / omP.getRatio3();
			sb.append("/");
			sb.append((int) qty);
			sb.append(omP.getUnit3());
		}
		return sb.toString();
	}
	
	/**
	 * Builds the expiry date picker for PrdtUnits input. It opens on the date already shown on
	 * bValid, or on today when that text does not parse.
	 */
	private DatePickerDialog getDatePickerDialogForInput(String title, String message, final int avaliableDays, final boolean isScan, final Products omP, final PrdtUnits omPU) {

		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

	        public void onDateSet(DatePicker view, int year, int month, int day) {
	        	Calendar c=Calendar.getInstance();
	        	c.set(Calendar.YEAR, year);
	        	c.set(Calendar.MONTH, month);
	        	c.set(Calendar.DAY_OF_MONTH, day);
	        	Date d = Constant.truncate(c.getTime(),Calendar.DAY_OF_MONTH);
	  
	        	Log.d(TAG,"set date="+Constant.getDateFormat(d,dateFormat));
	        	bValid.setText(Constant.getDateFormat(d,dateFormat));
	        	// 檢查是否超過保存天數
				if (iBuyKind == 1) {
					Calendar cal = Calendar.getInstance(Locale.CHINESE);
					Date dValid = Constant.getDateFromFormat(bValid.getText().toString(), dateFormat);
					cal.add(Calendar.DAY_OF_MONTH, avaliableDays);
					Log.d(TAG,"avaliableDays="+avaliableDays);
					Log.d(TAG,"cal="+cal.getTime());
					Log.d(TAG,"dValid="+dValid);
					
					if (Constant.truncate(cal.getTime(),Calendar.DAY_OF_MONTH).after(dValid)) {
						String msg = getResources().getString(R.string.Collect_message11);
						if (isScan) {
							getAlertDialogForBarcodeInsert(getResources().getString(R.string.Collect_message4), msg, omP, omPU).show();
						} else {
							getAlertDialogForMessage(getResources().getString(R.string.Collect_message4), msg).show();
						}
						return;
					}
				}
	        	// Scans of other buy kinds need the item to have been bought from this supplier
	        	// within the last 36 months. If not, a confirmation dialog decides whether to
	        	// insert it.
	        	if (isScan) {
					if (iBuyKind!=1) {
						// 查詢前3年的購入資料
						Log.i(TAG,"check BuyHistory...");
						BuyHistory bh=new BuyHistory();
						bh.setCompanyID(myActivity.currentCompany.getCompanyID());
						bh.setSuplID(omQBV.getSuplID());
						bh.setMonths(36);
						
						List<Integer> ltBH=bh.getItemIDWithinMonths(DBAdapter);
						
						Log.d(TAG,"ltBH.contains(omP.getItemID())="+ltBH.contains(omP.getItemID()));
						if (!ltBH.contains(omP.getItemID())) {
							String msg = getResources().getString(R.string.Collect_message8);
							getAlertDialogForBarcodeInsert(getResources().getString(R.string.Collect_message4), msg, omP, omPU).show();
							return;
						}
					}
					// 需要進入data mapping
					if (needPurchaseMapping&&iBuyKind==1) {
						
						AlertDialog ad = getAlertDialogForBarcodeSelectPurchase(getResources().getString(R.string.Collect_message4), omP, omPU);
						if (ad != null) {
							ad.show();
							return;
						}
					}
					doAddScanInputByBarCode(omP, omPU);
				}
	        }};
		Date d= new Date();
	    if (this.bValid.getText()!=null  ) {
	    	String et_d=this.bValid.getText().toString();
	    	Date date = Constant.getDateFromFormat(et_d, this.dateFormat);
	        if(date != null) d = date;
	    }
	    Calendar c = Calendar.getInstance();
	    c.setTime(d);
        int year  = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day   = c.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog d1 = new DatePickerDialog(this.myActivity, listener, year, month, day);
		// Cancelling the picker still adds a scanned item for buy kinds other than 1. For kind 1
		// it adds nothing.
		d1.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.Button2), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case AlertDialog.BUTTON_NEGATIVE:
						if (isScan && iBuyKind!=1) {
							doAddScanInputByBarCode(omP, omPU);
						}
						break;
				}
			}
		});
        return d1;
		
	}
	
	/**
	 * Same flow as getDatePickerDialogForInput, but for VrdmUnits and the "1" variants of the
	 * dialogs and insert calls.
	 */
	private DatePickerDialog getDatePickerDialogForInput1(String title, String message, final int avaliableDays, final boolean isScan, final Products omP, final VrdmUnits omVU) {

		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

	        public void onDateSet(DatePicker view, int year, int month, int day) {
	        	Calendar c=Calendar.getInstance();
	        	c.set(Calendar.YEAR, year);
	        	c.set(Calendar.MONTH, month);
	        	c.set(Calendar.DAY_OF_MONTH, day);
	        	Date d = Constant.truncate(c.getTime(),Calendar.DAY_OF_MONTH);
	  
	        	Log.d(TAG,"set date="+Constant.getDateFormat(d,dateFormat));
	        	bValid.setText(Constant.getDateFormat(d,dateFormat));
	        	// 檢查是否超過保存天數
				if (iBuyKind == 1) {
					Calendar cal = Calendar.getInstance(Locale.CHINESE);
					Date dValid = Constant.getDateFromFormat(bValid.getText().toString(), dateFormat);
					cal.add(Calendar.DAY_OF_MONTH, avaliableDays);
					Log.d(TAG,"avaliableDays="+avaliableDays);
					Log.d(TAG,"cal="+cal.getTime());
					Log.d(TAG,"dValid="+dValid);
					
					if (Constant.truncate(cal.getTime(),Calendar.DAY_OF_MONTH).after(dValid)) {
						String msg = getResources().getString(R.string.Collect_message11);
						if (isScan) {
							getAlertDialogForBarcodeInsert1(getResources().getString(R.string.Collect_message4), msg, omP, omVU).show();
						} else {
							getAlertDialogForMessage(getResources().getString(R.string.Collect_message4), msg).show();
						}
						return;
					}
				}
	        	if (isScan) {
					if (iBuyKind!=1) {
						// 查詢前3年的購入資料
						Log.i(TAG,"check BuyHistory...");
						BuyHistory bh=new BuyHistory();
						bh.setCompanyID(myActivity.currentCompany.getCompanyID());
						bh.setSuplID(omQBV.getSuplID());
						bh.setMonths(36);
						
						List<Integer> ltBH=bh.getItemIDWithinMonths(DBAdapter);
						
						Log.d(TAG,"ltBH.contains(omP.getItemID())="+ltBH.contains(omP.getItemID()));
						if (!ltBH.contains(omP.getItemID())) {
							String msg = getResources().getString(R.string.Collect_message8);
							getAlertDialogForBarcodeInsert1(getResources().getString(R.string.Collect_message4), msg, omP, omVU).show();
							return;
						}
					}
					// 需要進入data mapping
					if (needPurchaseMapping&&iBuyKind==1) {
						
						AlertDialog ad = getAlertDialogForBarcodeSelectPurchase1(getResources().getString(R.string.Collect_message4), omP, omVU);
						if (ad != null) {
							ad.show();
							return;
						}
					}
					doAddScanInputByBarCode1(omP, omVU);
				}
	        }};
		Date d= new Date();
	    if (this.bValid.getText()!=null  ) {
	    	String et_d=this.bValid.getText().toString();
	    	Date date = Constant.getDateFromFormat(et_d, this.dateFormat);
	        if(date != null) d = date;
	    }
	    Calendar c = Calendar.getInstance();
	    c.setTime(d);
        int year  = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day   = c.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog d1 = new DatePickerDialog(this.myActivity, listener, year, month, day);
		d1.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.Button2), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case AlertDialog.BUTTON_NEGATIVE:
						if (isScan && iBuyKind!=1) {
							doAddScanInputByBarCode1(omP, omVU);
						}
						break;
				}
			}
		});
        return d1;
		
	}

	/**
	 * Only the positive button inserts. The negative button just closes the dialog.
	 */
	public AlertDialog getAlertDialogForInsert(String title, String message, final Fragment fragment) {
		AlertDialog.Builder b = new AlertDialog.Builder(myActivity);

		b.setTitle(title);
		b.setMessage(message);

		String s1 = getResources().getString(R.string.Button1);
		String s2 = getResources().getString(R.string.Button2);

		b.setPositiveButton(s1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				doInsert(fragment);
			}
		});
		b.setNegativeButton(s2, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		return b.create();
	}
}
