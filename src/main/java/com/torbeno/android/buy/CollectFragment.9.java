package com.torbeno.android.buy;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TabHost;

import com.torbeno.android.buy.om.BuyDetail;
import com.torbeno.android.buy.om.PrdtUnits;
import com.torbeno.android.buy.om.Products;
import com.torbeno.android.buy.om.Purchases;
import com.torbeno.android.buy.om.VrdmUnits;
import com.torbeno.android.buy.view.PurchaseIDView;
import com.torbeno.android.buy.view.QueryBuyView;
import com.torbeno.android.buy.view.QueryScanInputView;
import com.torbeno.core.Constant;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CollectFragment extends BuyMainMenuFragment implements
		TabHost.OnTabChangeListener, View.OnFocusChangeListener, View.OnClickListener,
		View.OnTouchListener, TextWatcher {
	private static final String TAG;
	QueryBuyView omQBV;
	QueryScanInputView viewQSIV;
	protected String mCurrentTab;
	PurchaseIDView pview1, pview2, pview3;
	public int iBuyKind;
	public boolean isSHD = false;
	public boolean needPurchaseMapping = false;

	/**
	 * 取得「條碼新增」對話窗
	 * 
	 * @param title
	 *            標題
	 * @param message
	 *            顯示訊息
	 * @param omP
	 *            Products 物件
	 * @param omPU
	 *            PrdtUnits
	 * @return AlertDialog 對話窗
	 */
	public AlertDialog getAlertDialogForBarcodeInsert(final String title,
			String message, final Products omP, final PrdtUnits omPU) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(myActivity);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		String sPositiveButton = getResources().getString(R.string.Button1);
		String sNegativeButton = getResources().getString(R.string.Button2);
		alertDialog.setPositiveButton(sPositiveButton,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Purchase mapping applies only to buy kind 1. If no choice is needed, the
						// select dialog is null and the barcode is added directly.
						if (needPurchaseMapping && iBuyKind == 1) {
							AlertDialog adfsp = getAlertDialogForBarcodeSelectPurchase(
									title, omP, omPU);
							if (adfsp != null) {
								adfsp.show();
								return;
							}
						}
						doAddScanInputByBarCode(omP, omPU);
					} // Click
				});
		alertDialog.setNegativeButton(sNegativeButton,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					} // Click
				});
		return alertDialog.create();
	}

	/**
	 * Same as getAlertDialogForBarcodeInsert, but for a VrdmUnits unit.
	 */
	public AlertDialog getAlertDialogForBarcodeInsert1(final String title,
			String message, final Products omP, final VrdmUnits omVU) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(myActivity);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		String sPositiveButton = getResources().getString(R.string.Button1);
		String sNegativeButton = getResources().getString(R.string.Button2);
		alertDialog.setPositiveButton(sPositiveButton,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (needPurchaseMapping && iBuyKind == 1) {
							AlertDialog adfsp = getAlertDialogForBarcodeSelectPurchase1(
									title, omP, omVU);
							if (adfsp != null) {
								adfsp.show();
								return;
							}
						}
						doAddScanInputByBarCode1(omP, omVU);
					} // Click
				});
		alertDialog.setNegativeButton(sNegativeButton,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					} // Click
				});
		return alertDialog.create();
	}

	/**
	 * Returns null when no spinner has more than one choice. The caller then adds the barcode at
	 * once, using the single-choice purchases already left in pview1..pview3.
	 */
	public AlertDialog getAlertDialogForBarcodeSelectPurchase(String title,
			final Products omP, final PrdtUnits omPU) {
		// true only when some spinner has more than one choice
		boolean bData = false;
		// Cleared first so purchases left by an earlier scan never carry over into this one.
		pview1 = pview2 = pview3 = null;
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(myActivity);
		alertDialog.setTitle(title);
		View customView = myActivity.getLayoutInflater().inflate(
				R.layout.purchases_select, null);
		final Spinner sp1p = (Spinner) customView
				.findViewById(R.id.purchase_select_spinner1);
		final Spinner sp2p = (Spinner) customView
				.findViewById(R.id.purchase_select_spinner2);
		final Spinner sp3p = (Spinner) customView
				.findViewById(R.id.purchase_select_spinner3);
		// 查詢進貨
		Purchases oMP1 = new Purchases();
		oMP1.setCompanyID(myActivity.currentCompany.getCompanyID());
		oMP1.setSuplID(omQBV.getSuplID());
		oMP1.setItemID(omP.getItemID());
		oMP1.setCf(this);
		PurchaseIDView[] aPids1 = oMP1.getListByPurchaseID(DBAdapter);
		// When the query returns null, every spinner stays unset, bData stays false and null is
		// returned with all pview fields null.
		if (aPids1 != null) {
			for (PurchaseIDView tmp : aPids1) {
				Log.d(TAG, "PurchaseNo=" + tmp.getPurchaseNO());
			}
			ArrayList<PurchaseIDView> purchaseIdAry1 = new ArrayList<PurchaseIDView>();
			ArrayList<PurchaseIDView> purchaseIdAry2 = new ArrayList<PurchaseIDView>();
			ArrayList<PurchaseIDView> purchaseIdAry3 = new ArrayList<PurchaseIDView>();
			// Deal kinds outside 1 to 3 are dropped and never offered.
			for (PurchaseIDView pId : aPids1) {
				if (pId.getDealKind() == 1) {
					purchaseIdAry1.add(pId);
				} else if (pId.getDealKind() == 2) {
					purchaseIdAry2.add(pId);
				} else if (pId.getDealKind() == 3) {
					purchaseIdAry3.add(pId);
				}
			}
			// With isSHD, deal kind 3 fills the second spinner and deal kind 2 the third.
			if (isSHD) {
				ArrayList<PurchaseIDView> aryTemp = purchaseIdAry2;
				purchaseIdAry2 = purchaseIdAry3;
				purchaseIdAry3 = aryTemp;
			}

			// One match is chosen automatically and its spinner is disabled. With no match the
			// spinner is hidden and its slot left null.
			if (purchaseIdAry1.size() > 0) {
				sp1p.setVisibility(View.VISIBLE);
				sp1p.setAdapter(new ArrayAdapter<PurchaseIDView>(getActivity(),
						R.layout.subaddquerypurchase, purchaseIdAry1));
				if (purchaseIdAry1.size() > 1) {
					sp1p.setEnabled(true);
					bData = true;
				} else {
					sp1p.setEnabled(false);
					pview1 = purchaseIdAry1.get(0);
				}
			} else {
				sp1p.setVisibility(View.INVISIBLE);
				pview1 = null;
			}
			if (purchaseIdAry2.size() > 0) {
				sp2p.setVisibility(View.VISIBLE);
				sp2p.setAdapter(new ArrayAdapter<PurchaseIDView>(getActivity(),
						R.layout.subaddquerypurchase, purchaseIdAry2));
				if (purchaseIdAry2.size() > 1) {
					sp2p.setEnabled(true);
					bData = true;
				} else {
					sp2p.setEnabled(false);
					pview2 = purchaseIdAry2.get(0);
				}
			} else {
				sp2p.setVisibility(View.INVISIBLE);
				pview2 = null;
			}
			if (purchaseIdAry3.size() > 0) {
				sp3p.setVisibility(View.VISIBLE);
				sp3p.setAdapter(new ArrayAdapter<PurchaseIDView>(getActivity(),
						R.layout.subaddquerypurchase, purchaseIdAry3));
				if (purchaseIdAry3.size() > 1) {
					sp3p.setEnabled(true);
					bData = true;
				} else {
					sp3p.setEnabled(false);
					pview3 = purchaseIdAry3.get(0);
				}
			} else {
				sp3p.setVisibility(View.INVISIBLE);
				pview3 = null;
			}
		}
		alertDialog.setView(customView);
		String sPositiveButton = getResources().getString(R.string.Button1);
		String sNegativeButton = getResources().getString(R.string.Button2);
		alertDialog.setPositiveButton(sPositiveButton,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// A spinner that got no adapter has a count of 0, so its pview stays null.
						// A disabled single-item spinner still returns its only item.
						if (sp1p.getCount() > 0) {
							pview1 = (PurchaseIDView) sp1p
									.getSelectedItem();
						}
						if (sp2p.getCount() > 0) {
							pview2 = (PurchaseIDView) sp2p
									.getSelectedItem();
						}
						if (sp3p.getCount() > 0) {
							pview3 = (PurchaseIDView) sp3p
									.getSelectedItem();
						}
						doAddScanInputByBarCode(omP, omPU);
					} // Click
				});
		alertDialog.setNegativeButton(sNegativeButton,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					} // Click
				});
		if (bData) {
			return alertDialog.create();
		} else {
			return null;
		}
	}

	/**
	 * Same as getAlertDialogForBarcodeSelectPurchase, but for a VrdmUnits unit, and it finishes
	 * through doAddScanInputByBarCode1.
	 */
	public AlertDialog getAlertDialogForBarcodeSelectPurchase1(String title,
			final Products omP, final VrdmUnits omVU) {
		// true only when some spinner has more than one choice
		boolean bData = false;
		pview1 = pview2 = pview3 = null;
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(myActivity);
		alertDialog.setTitle(title);
		View customView = myActivity.getLayoutInflater().inflate(
				R.layout.purchases_select, null);
		final Spinner sp1p = (Spinner) customView
				.findViewById(R.id.purchase_select_spinner1);
		final Spinner sp2p = (Spinner) customView
				.findViewById(R.id.purchase_select_spinner2);
		final Spinner sp3p = (Spinner) customView
				.findViewById(R.id.purchase_select_spinner3);
		// 查詢進貨
		Purchases oMP1 = new Purchases();
		oMP1.setCompanyID(myActivity.currentCompany.getCompanyID());
		oMP1.setSuplID(omQBV.getSuplID());
		oMP1.setItemID(omP.getItemID());
		oMP1.setCf(this);
		PurchaseIDView[] aPids1 = oMP1.getListByPurchaseID(DBAdapter);
		if (aPids1 != null) {
			for (PurchaseIDView tmp : aPids1) {
				Log.d(TAG, "PurchaseNo=" + tmp.getPurchaseNO());
			}
			ArrayList<PurchaseIDView> purchaseIdAry1 = new ArrayList<PurchaseIDView>();
			ArrayList<PurchaseIDView> purchaseIdAry2 = new ArrayList<PurchaseIDView>();
			ArrayList<PurchaseIDView> purchaseIdAry3 = new ArrayList<PurchaseIDView>();
			for (PurchaseIDView pId : aPids1) {
				if (pId.getDealKind() == 1) {
					purchaseIdAry1.add(pId);
				} else if (pId.getDealKind() == 2) {
					purchaseIdAry2.add(pId);
				} else if (pId.getDealKind() == 3) {
					purchaseIdAry3.add(pId);
				}
			}
			if (isSHD) {
				ArrayList<PurchaseIDView> aryTemp = purchaseIdAry2;
				purchaseIdAry2 = purchaseIdAry3;
				purchaseIdAry3 = aryTemp;
			}

			if (purchaseIdAry1.size() > 0) {
				sp1p.setVisibility(View.VISIBLE);
				sp1p.setAdapter(new ArrayAdapter<PurchaseIDView>(getActivity(),
						R.layout.subaddquerypurchase, purchaseIdAry1));
				if (purchaseIdAry1.size() > 1) {
					sp1p.setEnabled(true);
					bData = true;
				} else {
					sp1p.setEnabled(false);
					pview1 = purchaseIdAry1.get(0);
				}
			} else {
				sp1p.setVisibility(View.INVISIBLE);
				pview1 = null;
			}
			if (purchaseIdAry2.size() > 0) {
				sp2p.setVisibility(View.VISIBLE);
				sp2p.setAdapter(new ArrayAdapter<PurchaseIDView>(getActivity(),
						R.layout.subaddquerypurchase, purchaseIdAry2));
				if (purchaseIdAry2.size() > 1) {
					sp2p.setEnabled(true);
					bData = true;
				} else {
					sp2p.setEnabled(false);
					pview2 = purchaseIdAry2.get(0);
				}
			} else {
				sp2p.setVisibility(View.INVISIBLE);
				pview2 = null;
			}
			if (purchaseIdAry3.size() > 0) {
				sp3p.setVisibility(View.VISIBLE);
				sp3p.setAdapter(new ArrayAdapter<PurchaseIDView>(getActivity(),
						R.layout.subaddquerypurchase, purchaseIdAry3));
				if (purchaseIdAry3.size() > 1) {
					sp3p.setEnabled(true);
					bData = true;
				} else {
					sp3p.setEnabled(false);
					pview3 = purchaseIdAry3.get(0);
				}
			} else {
				sp3p.setVisibility(View.INVISIBLE);
				pview3 = null;
			}
		}
		alertDialog.setView(customView);
		String sPositiveButton = getResources().getString(R.string.Button1);
		String sNegativeButton = getResources().getString(R.string.Button2);
		alertDialog.setPositiveButton(sPositiveButton,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (sp1p.getCount() > 0) {
							pview1 = (PurchaseIDView) sp1p
									.getSelectedItem();
						}
						if (sp2p.getCount() > 0) {
							pview2 = (PurchaseIDView) sp2p
									.getSelectedItem();
						}
						if (sp3p.getCount() > 0) {
							pview3 = (PurchaseIDView) sp3p
									.getSelectedItem();
						}
						doAddScanInputByBarCode1(omP, omVU);
					} // Click
				});
		alertDialog.setNegativeButton(sNegativeButton,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					} // Click
				});
		if (bData)
			return alertDialog.create();
		else
			return null;
	}

	/**
	 * Checks purchase choices made on the Collect spinners against the stored row. The sp*Set
	 * flags decide which events are acted on.
	 */
	class ThisSpinnerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		boolean sp1Set = false;
		boolean sp2Set = false;
		boolean sp3Set = false;

		public void reset() {
			sp1Set = sp2Set = sp3Set = false;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Selection events count only on the ScanInput tab and once a scan-input row is
			// loaded; otherwise they are ignored.
			if (!mCurrentTab.equals("ScanInput"))
				return;
			if (viewQSIV == null)
				return;
			if (view.getParent() instanceof Spinner) {
				Spinner spinnerP = (Spinner) view.getParent();
				int viewID = spinnerP.getId();
				SpinnerAdapter adapterA = spinnerP.getAdapter();
				PurchaseIDView purchaseIdViewA = (PurchaseIDView) adapterA
						.getItem(position);
				Log.d(TAG, "SerialID=" + purchaseIdViewA.getSerialID());
				int purchaseIdAR = -1;
				int purchaseSeqAR = -1;
				if (viewID == R.id.Collect_spinner1) {
					// The first selection event from each spinner is swallowed and only arms the
					// flag, so a spinner's initial selection never triggers the purchase check
					// below.
					if (!sp1Set) {
						sp1Set = true;
						return;
					}
					// -1 marks "no purchase stored" for this slot, so it never equals a real
					// purchase ID or sequence.
					purchaseIdAR = viewQSIV.getPurchaseID1() == null ? -1
							: viewQSIV.getPurchaseID1();
					purchaseSeqAR = viewQSIV.getPurchaseSeq1() == null ? -1
							: viewQSIV.getPurchaseSeq1();
				} else if (viewID == R.id.Collect_spinner2) {
					if (!sp2Set) {
						sp2Set = true;
						return;
					}
					purchaseIdAR = viewQSIV.getPurchaseID2() == null ? -1
							: viewQSIV.getPurchaseID2();
					purchaseSeqAR = viewQSIV.getPurchaseSeq2() == null ? -1
							: viewQSIV.getPurchaseSeq2();
				} else if (viewID == R.id.Collect_spinner3) {
					if (!sp3Set) {
						sp3Set = true;
						return;
					}
					purchaseIdAR = viewQSIV.getPurchaseID3() == null ? -1
							: viewQSIV.getPurchaseID3();
					purchaseSeqAR = viewQSIV.getPurchaseSeq3() == null ? -1
							: viewQSIV.getPurchaseSeq3();
				}
				Purchases oPurchases = new Purchases();
				oPurchases.setSerialID(purchaseIdViewA.getSerialID());
				oPurchases.queryBySerialID(DBAdapter);
				// A negative rid means the serial ID was not found, and the selection is then
				// accepted without checks.
				if (oPurchases.getRid() >= 0) {
					// Reselecting the purchase already stored on the row needs no check.
					if (oPurchases.getPurchaseID() == purchaseIdAR
							&& oPurchases.getPurchaseSEQ() == purchaseSeqAR)
						return;
					// A purchase whose isBuy is 1 may not be picked; the message is shown and the
					// spinner is moved back to the stored purchase.
					if (oPurchases.getIsBuy() == 1) {
						Log.w(TAG, purchaseIdViewA.getPurchaseNO()
								+ " isBuy is 1");
						String msg = getResources().getString(
								R.string.Collect_message14);
						getAlertDialogForMessage(
								getResources().getString(
										R.string.Collect_message4), msg).show();
						// Stays 0 when no entry matches the stored purchase, for example when the
						// slot holds -1, so the spinner falls back to its first item.
						int tmpIdx = 0;
						for (int idx = 0; idx < adapterA.getCount(); idx++) {
							PurchaseIDView oPIDV = (PurchaseIDView) adapterA
									.getItem(idx);
							if (oPIDV.getPurchaseID() == purchaseIdAR
									&& oPIDV.getPurchaseSEQ() == purchaseSeqAR) {
								tmpIdx = idx;
								break;
							}
						}
						// Clears all three flags before setSelection, so the event caused by the
						// revert is swallowed instead of being checked again; the next event from
						// each of the other spinners is swallowed too.
						reset();
						spinnerP.setSelection(tmpIdx);
						return;
					}
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	/**
	 * 傳入商品及單位, 取得基準單位量
	 */
	public double getBaseUnitQty(int companyID, int itemID, String unitID,
			double quantity) {
		// Returns 0 for a null unit, for an item that is not found, and for a unit that matches
		// none of the item's three units.
		if (unitID == null) {
			return 0;
		}
		double dReturn = 0;
		Products oP = new Products();
		oP.setCompanyID(companyID);
		oP.setItemID(itemID);
		oP.findByKey(DBAdapter);
		if (oP.getRid() >= 0) {
			double tmpRatio = 0;
			if (unitID.equals(oP.getUnit1()))
				tmpRatio = oP.getRatio1();
			else if (unitID.equals(oP.getUnit2()))
				tmpRatio = oP.getRatio2();
			else if (unitID.equals(oP.getUnit3()))
				tmpRatio = oP.getRatio3();
			else
				return dReturn;
			// For example, if unit2 matches with ratio2 = 12, a quantity of 3 gives 36 base units.
			dReturn = quantity * tmpRatio;
		}
		return dReturn;
	}

	/**
	 * Passes when purchase mapping is off. Otherwise it fails as soon as any buy-kind-1 detail
	 * line of the current buy has no purchase ID in any of its three slots.
	 */
	public boolean validate() {
		boolean result = true;
		if (needPurchaseMapping) {
			BuyDetail oBDetail = new BuyDetail();
			oBDetail.setCompanyID(omQBV.getCompanyID());
			oBDetail.setUserNO(omQBV.getUserNO());
			oBDetail.setPdaID(omQBV.getPdaID());
			oBDetail.setBuyID(omQBV.getBuyID());
			oBDetail.setBuyKind(1);
			for (BuyDetail m : oBDetail.queryByBuyStock(DBAdapter)) {
				if (m.getPurchaseID1() == null && m.getPurchaseID2() == null
						&& m.getPurchaseID3() == null) {
					result = false;
					break;
				}

			}
		}
		return result;
	}

	/**
	 * 取得選取日期對話窗
	 * 
	 */
	private DatePickerDialog getDatePickerDialogForInput0(String title,
			String message, final Button button) {
		DatePickerDialog.OnDateSetListener dpd = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Only year, month and day are replaced, so the time of day stays the current one.
				// Calendar.MONTH is zero-based like monthOfYear, so it is passed through
				// unchanged.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, monthOfYear);
				cal.set(Calendar.DATE, dayOfMonth);
				Date date = cal.getTime();
				Log.d(TAG,
						"set date=" + Constant.getDateFormat(date, "2"));
				button.setText(Constant.getDateFormat(date, "2"));
			}
		};

		// process date
		Date date = new Date();
		// Opens on the date shown on the button. If that text does not parse in format "2", the
		// dialog opens on today.
		if (button.getText() != null) {
			Date tmpDate = Constant.getDateFromFormat(button
					.getText().toString(), "2");
			if (tmpDate != null) {
				date = tmpDate;
			}
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int yearT = cal.get(Calendar.YEAR);
		int monthOfYearT = cal.get(Calendar.MONTH);
		int dayOfMonthT = cal.get(Calendar.DATE);

		return new DatePickerDialog(myActivity, dpd, yearT, monthOfYearT,
				dayOfMonthT);
	}
}
