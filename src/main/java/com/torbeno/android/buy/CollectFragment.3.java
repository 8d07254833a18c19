package com.torbeno.android.buy;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import com.torbeno.android.buy.om.BuyHistory;
import com.torbeno.android.buy.om.PrdtUnits;
import com.torbeno.android.buy.om.Products;
import com.torbeno.android.buy.om.VrdmUnits;
import com.torbeno.android.buy.view.QueryBuyView;
import com.torbeno.core.Constant;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Receiving screen with four tabs sharing one content area; it swaps the sub-fragment per tab and
 * routes scanned barcodes to a product or lot lookup.
 */
public class CollectFragment extends BuyMainMenuFragment implements
		TabHost.OnTabChangeListener, View.OnFocusChangeListener, View.OnClickListener,
		View.OnTouchListener, TextWatcher {

	private static final String TAG;
	// 主項目type (for create current view)
	int index;
	private TabHost mTabHost;

	protected BuyMainMenuFragment currentSubFragment;

	protected View mRoot;

	/** 目前被作用的tab (執行tab切換時會記錄這個值) */
	protected String mCurrentTab;

	LinearLayout ll1, ll1b, ll2, ll3, llov1,
			llnv1;

	/**
	 * When 1, scanning skips the supplier history check, drops lots that expire too soon, and may
	 * offer purchase mapping; any other value does the history check instead.
	 */
	public int iBuyKind;

	/** 是否需要進貨單對照功能 */
	public boolean needPurchaseMapping = false;

	/**
	 * Only the exact value "1" switches to lot-level (VrdmUnits) lookup and shows llov1/llnv1;
	 * null or any other value uses the plain unit lookup.
	 */
	String varydims = null;

	Button b1;

	QueryBuyView omQBV;

	TextView tv2;

	/** 設置收貨頁籤 */
	private void setupTabs() {
		// A TabHost not hosted by a TabActivity must be set up before any addTab call, or adding
		// tabs fails.
		mTabHost.setup(); // important!

		mTabHost.addTab(this.newTab(
				"ScanInput", // tag
				R.string.Collect_tab1, // label
				android.R.id.tabcontent));
		mTabHost.addTab(this.newTab(
				"Add", // tag
				R.string.Collect_tab2, // label
				android.R.id.tabcontent));
		mTabHost.addTab(this.newTab(
				"Audit", // tag
				R.string.Collect_tab3, // label
				android.R.id.tabcontent));
		// hide the tab4
		mTabHost.addTab(this.newTab(
				"Null", // tag
				R.string.Collect_tab4, // label
				android.R.id.tabcontent));
	}
	
	/**
	 * 建立一個頁籤
	 * @param tag
	 * @param labelId
	 * @param tabContentId
	 * @return
	 */
	private TabHost.TabSpec newTab(String tag, int labelId, int tabContentId) {

		Log.d(TAG, "buildTab(): tag=" + tag);

		View tabIndicator = LayoutInflater.from(getActivity()).inflate(
				R.layout.tab,
				(ViewGroup) mRoot.findViewById(android.R.id.tabs), false);
		((TextView) tabIndicator.findViewById(R.id.text)).setText(labelId);

		// hide the tab4
		if (labelId == R.string.Collect_tab4) {
			// Hiding the indicator removes only the tab button; the tab stays selectable from
			// code.
			tabIndicator.setVisibility(View.GONE);
		}
		// hide the tab3
		// if "index" is not equal to "mainmenu_item1", hide the tab3
		if (index != R.id.mainmenu_item1) {
			if (labelId == R.string.Collect_tab3) {
				tabIndicator.setVisibility(View.GONE);
			}
		}

		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);
		tabSpec.setIndicator(tabIndicator);
		tabSpec.setContent(tabContentId);

		return tabSpec;
	}

	/**
	 * 切換頁籤時顯示對應的子畫面
	 * 
	 * @see android.widget.TabHost.OnTabChangeListener#onTabChanged(java.lang.String)
	 */
	@Override
	public void onTabChanged(String tabId) {
		Log.d(TAG, "onTabChanged(): tabId=" + tabId);
		// The sub-fragment is replaced only when the one in the container is of another type, so
		// reselecting a tab keeps its current fragment and state.
		Fragment currentFragment = getFragmentManager().findFragmentById(
				android.R.id.tabcontent);

		if ("ScanInput".equals(tabId)) {
			if (currentFragment == null
					|| !(currentFragment instanceof SubScanInputFragment)) {
				currentFragment = SubScanInputFragment
						.newInstance(R.id.mainmenu_item11);
				showDetailFragment(currentFragment);
			}
			mCurrentTab = "ScanInput";
			// Every sub-fragment must extend BuyMainMenuFragment, or this cast throws.
			currentSubFragment = (BuyMainMenuFragment) currentFragment;
			if (b1 != null) {
				b1.setVisibility(View.VISIBLE);
			}
			if (tv2 != null) {
				tv2.setVisibility(View.VISIBLE);
			}
			if (ll1 != null) {
				ll1.setVisibility(View.VISIBLE);
			}
			if (ll2 != null) {
				ll2.setVisibility(View.VISIBLE);
			}
			if (ll3 != null) {
				ll3.setVisibility(View.VISIBLE);
			}
			// Lot panels follow varydims, so they are shown again on every switch back to
			// ScanInput or Add.
			if (llov1 != null) {
				if (varydims != null && varydims.equals("1")) {
					llov1.setVisibility(View.VISIBLE);
				} else {
					llov1.setVisibility(View.GONE);
				}
			}
			if (llnv1 != null) {
				if (varydims != null && varydims.equals("1")) {
					llnv1.setVisibility(View.VISIBLE);
				} else {
					llnv1.setVisibility(View.GONE);
				}
			}
		} else if ("Add".equals(tabId)) {
			if (currentFragment == null
					|| !(currentFragment instanceof SubProductsAddFragment)) {
				currentFragment = SubProductsAddFragment
						.newInstance(R.id.mainmenu_item12);
				showDetailFragment(currentFragment);
			}
			mCurrentTab = "Add";
			currentSubFragment = (BuyMainMenuFragment) currentFragment;
			if (b1 != null) {
				b1.setVisibility(View.VISIBLE);
			}
			if (tv2 != null) {
				tv2.setVisibility(View.VISIBLE);
			}
			if (ll1 != null) {
				ll1.setVisibility(View.VISIBLE);
			}
			if (ll2 != null) {
				ll2.setVisibility(View.VISIBLE);
			}
			if (ll3 != null) {
				ll3.setVisibility(View.VISIBLE);
			}
			if (llov1 != null) {
				if (varydims != null && varydims.equals("1")) {
					llov1.setVisibility(View.VISIBLE);
				} else {
					llov1.setVisibility(View.GONE);
				}
			}
			if (llnv1 != null) {
				if (varydims != null && varydims.equals("1")) {
					llnv1.setVisibility(View.VISIBLE);
				} else {
					llnv1.setVisibility(View.GONE);
				}
			}
		} else if ("Audit".equals(tabId)) {
			if (currentFragment == null
					|| !(currentFragment instanceof AuditFragment)) {
				currentFragment = AuditFragment.newInstance(R.id.mainmenu_item13);
				showDetailFragment(currentFragment);
			}
			mCurrentTab = "Audit";
			currentSubFragment = (BuyMainMenuFragment) currentFragment;
			if (b1 != null) {
				b1.setVisibility(View.GONE);
			}
			if (tv2 != null) {
				tv2.setVisibility(View.GONE);
			}
			if (ll1 != null) {
				ll1.setVisibility(View.GONE);
			}
			if (ll2 != null) {
				ll2.setVisibility(View.GONE);
			}
			if (ll3 != null) {
				ll3.setVisibility(View.GONE);
			}
			// Audit and Null also hide ll1b; ScanInput and Add leave ll1b as it was.
			if (ll1b != null) {
				ll1b.setVisibility(View.GONE);
			}
			if (llov1 != null) {
				llov1.setVisibility(View.GONE);
			}
			if (llnv1 != null) {
				llnv1.setVisibility(View.GONE);
			}
		} else if ("Null".equals(tabId)) {
			if (currentFragment == null
					|| !(currentFragment instanceof SubNullFragment)) {
				currentFragment = SubNullFragment.newInstance(R.id.mainmenu_item14);
				showDetailFragment(currentFragment);
			}
			mCurrentTab = "Null";
			currentSubFragment = (BuyMainMenuFragment) currentFragment;
			if (b1 != null) {
				b1.setVisibility(View.GONE);
			}
			if (tv2 != null) {
				tv2.setVisibility(View.GONE);
			}
			if (ll1 != null) {
				ll1.setVisibility(View.GONE);
			}
			if (ll2 != null) {
				ll2.setVisibility(View.GONE);
			}
			if (ll3 != null) {
				ll3.setVisibility(View.GONE);
			}
			if (ll1b != null) {
				ll1b.setVisibility(View.GONE);
			}
			if (llov1 != null) {
				llov1.setVisibility(View.GONE);
			}
			if (llnv1 != null) {
				llnv1.setVisibility(View.GONE);
			}
		}

	}

	public void showDetailFragment(Fragment detailFragment) {
		Log.v(TAG, "about to run FragmentTransaction...");
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Replace whatever is in the fragment container with an instance
		// of this fragment
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// Replace removes whatever fragment the shared container holds, so only one tab's fragment
		// exists at a time.
		ft.replace(android.R.id.tabcontent, detailFragment);
		// Commit is asynchronous; findFragmentById may not return the new fragment until the
		// transaction runs.
		ft.commit();
	}

	/**
	 * 執行掃描條碼進貨的動作, 依條碼查詢產品
	 */
	protected void doAddByBarCode(String barCode) {
		// A product still shown in tv2 is cleared first; on the ScanInput tab the scan is then
		// refused so the earlier item is not silently replaced. mCurrentTab must already be set by
		// onTabChanged.
		if (tv2 != null && !tv2.getText().equals("")) {
			clearTopProductsInfo();
			if (mCurrentTab.equals("ScanInput")) {
				resetToScanMode();
				getAlertDialogForMessage(
						getResources().getString(
								R.string.Collect_dialogMessage2),
						getResources().getString(R.string.Collect_message1))
						.show();
				return;
			}
		}

		// Lot lookup is scoped to the current company; the plain unit lookup below filters by
		// barcode only.
		if (varydims != null && varydims.equals("1")) {
			VrdmUnits omVU = new VrdmUnits();
			omVU.setCompanyID(myActivity.currentCompany.getCompanyID());
			omVU.setBarCode(barCode.trim());
			List<VrdmUnits> listProducts = omVU.getProductsByBarCode(DBAdapter);
			List<VrdmUnits> listProducts1 = new ArrayList<VrdmUnits>();
			for (int i = 0; i < listProducts.size(); i++) {
				VrdmUnits vu = listProducts.get(i);
				Products omP = new Products();
				omP.setCompanyID(vu.getCompanyID());
				omP.setItemID(vu.getItemID());
				omP.findByKey(DBAdapter);
				// Cut-off is today plus the product's available days, compared after truncation to
				// the day; with 30 available days, a lot expiring earlier than 30 days from today
				// is dropped.
				Calendar avlidDT = Calendar.getInstance(Locale.CHINESE);
				avlidDT.add(Calendar.DATE, omP.getAvaliableDays());
				Log.d(TAG, "om.getLotNO()=" + vu.getLotNO());
				// Rows with VarydimsID 0 carry no lot and are always kept.
				if (vu.getVarydimsID() == 0) {
					listProducts1.add(vu);
				} else if ((vu.getAvlidDT().before(Constant.truncate(
						avlidDT.getTime(), Calendar.DATE)))
						&& iBuyKind == 1) {
					// lot expires too soon: not offered when iBuyKind is 1
				} else {
					listProducts1.add(vu);
				}
			}
			// Several matches ask the user to pick, one match proceeds directly, and none shows a
			// not-found message with the barcode.
			if (listProducts1.size() > 1) {
				// show list dialog for selecting barcode......
				getAlertDialogForSelectBarCode1(
						getResources().getString(R.string.Collect_dialogMessage3),
						null, listProducts1).show();
			} else if (listProducts1.size() == 1) {
				doAddScanInputByBarCode1(listProducts1.get(0));
			} else if (listProducts1.size() == 0) {
				// show error message dialog, can not find products....
				getAlertDialogForMessage(
						getResources().getString(
								R.string.Collect_dialogMessage2),
						barCode
								+ getResources().getString(
										R.string.Collect_message2)).show();
				Log.w(TAG, "can not find products, BarCode=" + barCode);
			}
		} else {
			PrdtUnits omPU = new PrdtUnits();
			omPU.setBarCode(barCode.trim());
			List<PrdtUnits> listProducts = omPU.getProductsByBarCode(DBAdapter);
			if (listProducts.size() > 1) {
				// show list dialog for selecting barcode......
				getAlertDialogForSelectBarCode(
						getResources().getString(R.string.Collect_dialogMessage3),
						null, listProducts).show();
			} else if (listProducts.size() == 1) {
				doAddScanInputByBarCode(listProducts.get(0));
			} else if (listProducts.size() == 0) {
				// show error message dialog, can not find products....
				getAlertDialogForMessage(
						getResources().getString(
								R.string.Collect_dialogMessage2),
						barCode
								+ getResources().getString(
										R.string.Collect_message2)).show();
				Log.w(TAG, "can not find products, BarCode=" + barCode);
			}
		}

	}

	/**
	 * 確認對話框, 來自列表中選取所需選項.
	 * 
	 * @param title
	 *            對話框標題文字
	 * @param message
	 *            訊息
	 * @param listProducts
	 * @return
	 */
	private AlertDialog getAlertDialogForSelectBarCode(String title,
			String message, final List<PrdtUnits> listProducts) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(myActivity);

		dialog.setTitle(title);

		if (message != null)
			dialog.setMessage(message);

		// Labels share indices with listProducts, so the tapped position maps straight back to the
		// chosen row.
		final String[] array = new String[listProducts.size()];

		for (int i = 0; i < listProducts.size(); i++) {
			PrdtUnits omPU = listProducts.get(i);
			Products omP = new Products();
			omP.setCompanyID(omPU.getCompanyID());
			omP.setItemID(omPU.getItemID());
			// One product lookup per row, so building the list costs one query per match.
			omP.findByKey(DBAdapter); // get products info

			// Label format is item number:item name:unit.
			array[i] = omP.getItemNO() + ":" + omP.getItemNM() + ":"
					+ omPU.getUnit();
		}
		dialog.setItems(array, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String temp = array[which];
				Log.d(TAG, temp + " selected!");
				doAddScanInputByBarCode(listProducts.get(which));

				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(getResources().getString(R.string.Button2),
				null);
		return dialog.create();
	}

	private AlertDialog getAlertDialogForSelectBarCode1(String title,
			String message, final List<VrdmUnits> listProducts) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(myActivity);

		dialog.setTitle(title);

		if (message != null)
			dialog.setMessage(message);

		final String[] array = new String[listProducts.size()];

		for (int i = 0; i < listProducts.size(); i++) {
			VrdmUnits omVU = listProducts.get(i);
			Products omP = new Products();
			omP.setCompanyID(omVU.getCompanyID());
			omP.setItemID(omVU.getItemID());
			omP.findByKey(DBAdapter); // get products info
			Log.d(TAG, "omVU.getLotNO()=" + omVU.getLotNO());
			Log.d(TAG, "omVU.getAvlidDT()=" + omVU.getAvlidDT());
			Log.d(TAG, "omVU.getManufactureDT()=" + omVU.getManufactureDT());

			// Rows without a lot show 無批號 in place of the lot number.
			if (omVU.getVarydimsID() != 0) {
				array[i] = omP.getItemNO() + ":" + omP.getItemNM() + ":"
						+ omVU.getUnit() + ":" + omVU.getLotNO();
			} else {
				array[i] = omP.getItemNO() + ":" + omP.getItemNM() + ":"
						+ omVU.getUnit() + ":無批號";
			}
		}
		dialog.setItems(array, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String temp = array[which];
				Log.d(TAG, temp + " selected!");
				doAddScanInputByBarCode1(listProducts.get(which));
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(getResources().getString(R.string.Button2),
				null);
		return dialog.create();
	}

	/**
	 * 進貨掃描輸入的動作, 使用已找到的產品
	 * 
	 * @param omPU
	 */
	protected void doAddScanInputByBarCode(PrdtUnits omPU) {
		// first: get Products info
		if (mCurrentTab.equals("ScanInput")) {

			Products omP = new Products();
			omP.setCompanyID(omPU.getCompanyID());
			omP.setItemID(omPU.getItemID());
			omP.findByKey(DBAdapter);

			// A negative rid means findByKey found no product; the scan is dropped with only a log
			// entry.
			if (omP.getRid() < 0) {
				Log.w(TAG, "can not find products by bar code!!!"
						+ omP.getCompanyID() + ":" + omP.getItemID());
				return;
			}

			// Products with an available-days limit need an expiry date first; this method returns
			// here, so the history check and purchase mapping below are not run on this path.
			if (omP.getAvaliableDays() > 0) {
				// 要輸入有效期限
				String title = getResources().getString(
						R.string.Collect_textView4);
				String message = getResources().getString(
						R.string.Collect_dialogMessage3);

				DatePickerDialog dpDialog = getDatePickerDialogForInput(title,
						message, omP.getAvaliableDays(), true, omP, omPU);

				dpDialog.setTitle(title);
				dpDialog.setMessage(message);
				dpDialog.show();
				return;
			}
			// 非透過進貨單進貨時, 檢查歷史進貨產品.
			else if (iBuyKind != 1) {
				// 需要比對歷史進貨
				Log.i(TAG, "check BuyHistory...");
				// Looks at what the current supplier sold in the last 36 months; an item not among
				// them asks whether to add it for that supplier instead of adding it now.
				BuyHistory bh = new BuyHistory();
				bh.setCompanyID(myActivity.currentCompany.getCompanyID());
				bh.setSuplID(omQBV.getSuplID());
				bh.setMonths(36);
				if (!bh.getItemIDWithinMonths(DBAdapter).contains(omP.getItemID())) {
					// 跳出是否把此產品"加入該廠商"的訊息框
					String message = getResources().getString(
							R.string.Collect_message8);

					getAlertDialogForBarcodeInsert(
							getResources().getString(R.string.Collect_message4),
							message, omP, omPU).show();
					return;
				}
			}

			// Purchase mapping applies only when both needPurchaseMapping is true and iBuyKind is
			// 1; otherwise the item is added directly.
			if (!needPurchaseMapping || iBuyKind != 1) {
				doAddScanInputByBarCode(omP, omPU);
			} else {
				// 先顯示"進貨明細"讓使用者選的對話框
				AlertDialog dialog = getAlertDialogForBarcodeSelectPurchase(
						getResources().getString(R.string.Collect_message4),
						omP, omPU);
				// A null dialog means there was nothing to choose from, so the item is added
				// without mapping.
				if (dialog != null) {
					dialog.show();
				} else {
					doAddScanInputByBarCode(omP, omPU);
				}

			}

		} else {
			// Scans are acted on only in the ScanInput tab; elsewhere the user just sees a toast.
			Toast.makeText(myActivity, "not SubScanInputFragment",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Lot-level twin of doAddScanInputByBarCode: same checks and order, but carries the chosen
	 * VrdmUnits row so the lot is kept.
	 */
	protected void doAddScanInputByBarCode1(VrdmUnits omVU) {
		// first: get Products info
		if (mCurrentTab.equals("ScanInput")) {

			Products omP = new Products();
			omP.setCompanyID(omVU.getCompanyID());
			omP.setItemID(omVU.getItemID());
			omP.findByKey(DBAdapter);

			if (omP.getRid() < 0) {
				Log.w(TAG, "can not find products by bar code!!!"
						+ omP.getCompanyID() + ":" + omP.getItemID());
				return;
			}

			if (omP.getAvaliableDays() > 0) {
				// 要輸入有效期限
				String title = getResources().getString(
						R.string.Collect_textView4);
				String message = getResources().getString(
						R.string.Collect_dialogMessage3);

				DatePickerDialog dpDialog = getDatePickerDialogForInput1(title,
						message, omP.getAvaliableDays(), true, omP, omVU);

				dpDialog.setTitle(title);
				dpDialog.setMessage(message);
				dpDialog.show();
				return;
			}
			// 非透過進貨單進貨時, 檢查歷史進貨產品.
			else if (iBuyKind != 1) {
				// 需要比對歷史進貨
				Log.i(TAG, "check BuyHistory...");
				BuyHistory bh = new BuyHistory();
				bh.setCompanyID(myActivity.currentCompany.getCompanyID());
				bh.setSuplID(omQBV.getSuplID());
				bh.setMonths(36);
				if (!bh.getItemIDWithinMonths(DBAdapter).contains(omP.getItemID())) {
					// 跳出是否把此產品"加入該廠商"的訊息框
					String message = getResources().getString(
							R.string.Collect_message8);

					getAlertDialogForBarcodeInsert1(
							getResources().getString(R.string.Collect_message4),
							message, omP, omVU).show();
					return;
				}
			}

			if (!needPurchaseMapping || iBuyKind != 1) {
				doAddScanInputByBarCode1(omP, omVU);
			} else {
				// 先顯示"進貨明細"讓使用者選的對話框
				AlertDialog dialog = getAlertDialogForBarcodeSelectPurchase1(
						getResources().getString(R.string.Collect_message4),
						omP, omVU);
				if (dialog != null) {
					dialog.show();
				} else {
					doAddScanInputByBarCode1(omP, omVU);
				}

			}

		} else {
			Toast.makeText(myActivity, "not SubScanInputFragment",
					Toast.LENGTH_LONG).show();
		}
	}

}
