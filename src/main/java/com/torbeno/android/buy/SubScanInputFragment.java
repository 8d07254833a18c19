/*
 * Lists the staged purchase detail rows of the current buy session beneath a CollectFragment. The
 * user can pick a row to load it back into that fragment's entry widgets, or delete one row or all
 * of them. onCreateView first needs a CollectFragment in main_frameLayout1 with a loaded header
 * (omQBV); without one it swaps in QueryBuyFragment or returns the bare layout. It then orders and
 * sizes the column headers as the adapter prescribes, loads rows through gatherData and restores
 * the row index that onStop saved in the activity's preferences. Choosing a row stores it in
 * CF.viewQSIV and CF.SelectedItemID, after which setTopProductInfo copies product, lot,
 * purchase-order links and quantities into CF's widgets. Deletes remove BuyDetail records, set the
 * linked Purchases lines' isBuy to 0, reload the list and flag the activity for backup.
 */
package com.torbeno.android.buy;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torbeno.android.buy.om.BuyDetail;
import com.torbeno.android.buy.om.Products;
import com.torbeno.android.buy.om.Purchases;
import com.torbeno.android.buy.om.Varydims;
import com.torbeno.android.buy.view.PurchaseIDView;
import com.torbeno.android.buy.view.PurchaseView;
import com.torbeno.android.buy.view.QueryScanInputDataAdapter;
import com.torbeno.android.buy.view.QueryScanInputView;
import com.torbeno.core.Constant;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * 明细 暂存 查询
 * 
 */

public class SubScanInputFragment extends BuyMainMenuFragment {
	private static final String TAG = SubScanInputFragment.class.getName();

	/**
	 * Preference key under which onStop saves the highlighted row index and queryScanInput reads
	 * it back, so the selection survives the fragment being stopped and rebuilt.
	 */
	public static final String LAST_SELECTED_LVPOSITION_KEY = "SubScanInputFragment.LastSelectedLVPositionKey";

	/**
	 * Index into adapter of the highlighted row, or -1 for none; every use first checks it against
	 * adapter.getCount(), because a reload after a delete can leave fewer rows than this index.
	 */
	protected int lastSelectedLVposition = -1;

	/**
	 * The CollectFragment found in main_frameLayout1 when the view is built; this fragment reads
	 * the session header omQBV from it and writes the chosen row and all entry widget contents
	 * into it.
	 */
	CollectFragment CF;

	/**
	 * List bound to adapter; the long-click handler reuses its click listener so a long press also
	 * selects the row before the menu appears.
	 */
	ListView lv;

	/**
	 * Stores the menu index under "index" in the arguments Bundle, which Android keeps when it
	 * recreates the fragment, and returns it typed as the base fragment class.
	 */
	public static BuyMainMenuFragment newInstance(int fragmentIdx) {
		Log.v(TAG, "in SubScanInputFragment newInstance(" + fragmentIdx + ")");
		BuyMainMenuFragment f = new SubScanInputFragment();

		Bundle args = new Bundle();
		args.putInt("index", fragmentIdx);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onStop() {
		// Saves the highlighted index, removes the highlight flag from that row object and hides
		// and clears the validity date panel so none of it lingers once this list is gone.
		Log.d(TAG, "onStop start!");
		super.onStop();

		// 纪录ListView的行位置
		SharedPreferences pref =  myActivity.getPreferences(android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(LAST_SELECTED_LVPOSITION_KEY, lastSelectedLVposition);
		// commit() writes synchronously, so the index is stored before the fragment goes away; the
		// matching read happens in queryScanInput when the view is next created.
		editor.commit();

		// The highlight lives in the row object rather than in the ListView, so it is cleared
		// here; when the view is rebuilt it is set again from the saved index.
		if (adapter != null && lastSelectedLVposition != -1 && lastSelectedLVposition < adapter.getCount()) {
			((QueryScanInputView) adapter.getItem(lastSelectedLVposition)).setActivated(false);
		}

		{
			// 隐藏 新增明细的 保质期 组件
			LinearLayout ll = (LinearLayout) myActivity
					.findViewById(R.id.Collect_linearLayout1b);
			// findViewById returns null when the activity's current layout has no such view, so
			// both lookups are guarded before use.
			if (ll != null) {
				ll.setVisibility(View.GONE);
			}
			// 清空 新增明细的 保质期 组件
			Button btnValidDT = (Button) myActivity
					.findViewById(R.id.Collect_buttonValidDate);
			if (btnValidDT != null) {
				btnValidDT.setText("");
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base class's view is discarded; the layout returned to Android is the one built by
		// queryScanInput.
		super.onCreateView(inflater, container, savedInstanceState);

		return queryScanInput(inflater, container, savedInstanceState);
	}

	/**
	 * Inflates the list layout and, when a CollectFragment with a loaded header is present, wires
	 * headers, data and listeners; the two early returns give back the inflated layout with no
	 * adapter attached.
	 */
	private View queryScanInput(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sub_scaninput, container, false);

		// Whatever fragment occupies main_frameLayout1 is inspected; this list only works
		// alongside a CollectFragment there, since every row action reads or writes that fragment.
		Fragment fragment = getFragmentManager().findFragmentById(
				R.id.main_frameLayout1);
		// On the CollectFragment path the saved index is read from the activity preferences,
		// defaulting to -1 when onStop has never stored one.
		if (fragment instanceof CollectFragment) {
			CF = (CollectFragment) fragment;
			// No buy header loaded in CF yet: the layout is returned without adapter or listeners,
			// so the list stays empty and no saved index is read.
			if (CF.omQBV == null) {
				return view;
			}

			// 取出纪录的ListView的行位置
			lastSelectedLVposition = myActivity.
					getPreferences(android.content.Context.MODE_PRIVATE)
					.getInt(LAST_SELECTED_LVPOSITION_KEY, -1);

		} else {
			// Without a CollectFragment there is nothing to list, so the main frame is replaced by
			// a QueryBuyFragment created for mainmenu_item32 and the empty layout is returned at
			// once.
			BuyMainMenuFragment newFragment = QueryBuyFragment.newInstance(R.id.mainmenu_item32);
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.replace(R.id.main_frameLayout1, newFragment);
			ft.commit();

			return view;
		}

		// A fresh adapter is created for each view; it supplies the column order and widths used
		// just below and the QueryScanInputView row objects.
		adapter =  new QueryScanInputDataAdapter(myActivity, DBAdapter);


		// All eleven header labels get this fragment as click and long-click listener, so the
		// handling for every header lives in one place.
		TextView header1 = ((TextView) view.findViewById(R.id.ScanInput_header_textView1));
		header1.setOnLongClickListener(this); // 长按 时提示ToolTip
		header1.setOnClickListener(this);
		TextView header2 = ((TextView) view.findViewById(R.id.ScanInput_header_textView2));
		header2.setOnLongClickListener(this); // 长按 时提示ToolTip
		header2.setOnClickListener(this);
		TextView header3 = ((TextView) view.findViewById(R.id.ScanInput_header_textView3));
		header3.setOnLongClickListener(this); // 长按 时提示ToolTip
		header3.setOnClickListener(this);
		TextView header4 = ((TextView) view.findViewById(R.id.ScanInput_header_textView4));
		header4.setOnLongClickListener(this); // 长按 时提示ToolTip
		header4.setOnClickListener(this);
		TextView header5 = ((TextView) view.findViewById(R.id.ScanInput_header_textView5));
		header5.setOnLongClickListener(this); // 长按 时提示ToolTip
		header5.setOnClickListener(this);
		TextView header6 = ((TextView) view.findViewById(R.id.ScanInput_header_textView6));
		header6.setOnLongClickListener(this); // 长按 时提示ToolTip
		header6.setOnClickListener(this);

		// In SHD mode only header6 gets the SHD caption; otherwise header5 takes that caption and
		// header6 takes the header5 caption, so the SHD caption sits in column 6 in SHD mode and
		// column 5 otherwise.
		if (CF.isSHD) {
			header6.setText(R.string.ScanInput_headerTextView6SHD);
		} else {
			header5.setText(R.string.ScanInput_headerTextView6SHD);
			header6.setText(R.string.ScanInput_headerTextView5);
		}

		TextView header7 = ((TextView) view.findViewById(R.id.ScanInput_header_textView7));
		header7.setOnLongClickListener(this); // 长按 时提示ToolTip
		header7.setOnClickListener(this);
		TextView header8 = ((TextView) view.findViewById(R.id.ScanInput_header_textView8));
		header8.setOnLongClickListener(this); // 长按 时提示ToolTip
		header8.setOnClickListener(this);
		TextView header9 = ((TextView) view.findViewById(R.id.ScanInput_header_textView9));
		header9.setOnLongClickListener(this); // 长按 时提示ToolTip
		header9.setOnClickListener(this);
		TextView header10 = ((TextView) view.findViewById(R.id.ScanInput_header_textView10));
		header10.setOnLongClickListener(this); // 长按 时提示ToolTip
		header10.setOnClickListener(this);
		TextView header11 = ((TextView) view.findViewById(R.id.ScanInput_header_textView11));
		header11.setOnLongClickListener(this); // 长按 时提示ToolTip
		header11.setOnClickListener(this);
		// Columns 9 to 11 appear only when CF.varydims equals "1"; null or any other value hides
		// them with GONE so they take up no width.
		if (CF.varydims != null && CF.varydims.equals("1")) {
			header9.setVisibility(View.VISIBLE);
			header10.setVisibility(View.VISIBLE);
			header11.setVisibility(View.VISIBLE);
		} else {
			header9.setVisibility(View.GONE);
			header10.setVisibility(View.GONE);
			header11.setVisibility(View.GONE);
		}

		{
			// Headers are detached and re-added in the order of adapter.getSequences() so captions
			// line up with the row cells; indices outside 0 to 10 add nothing, a missing index
			// leaves that header out, and each index may appear only once because adding a view
			// that already has a parent throws IllegalStateException.
			ViewGroup headerVG = (ViewGroup) header1.getParent();
			headerVG.removeAllViews();

			List<Integer> sequences = adapter.getSequences();
			for (Integer aa : sequences) {
				switch (aa) {
				case 0:
					headerVG.addView(header1);
					break;
				case 1:
					headerVG.addView(header2);
					break;
				case 2:
					headerVG.addView(header3);
					break;
				case 3:
					headerVG.addView(header4);
					break;
				case 4:
					headerVG.addView(header5);
					break;
				case 5:
					headerVG.addView(header6);
					break;
				case 6:
					headerVG.addView(header7);
					break;
				case 7:
					headerVG.addView(header8);
					break;
				case 8:
					headerVG.addView(header9);
					break;
				case 9:
					headerVG.addView(header10);
					break;
				case 10:
					headerVG.addView(header11);
					break;
				}
			}

			// Widths come from adapter.getColumns() keyed by column index, in pixels; a width of 0
			// keeps the layout's own width. For example {0:120, 4:0} sets header1 to 120 px and
			// leaves header5 as laid out. The cast requires the header row to be a LinearLayout.
			TreeMap<Integer, Integer> columns = adapter.getColumns();
			for (Integer aa : columns.keySet()) {
				int width = columns.get(aa);
				if(width == 0) continue;
				switch (aa) {
				case 0:
					((LinearLayout.LayoutParams) header1.getLayoutParams()).width = width;
					break;
				case 1:
					((LinearLayout.LayoutParams) header2.getLayoutParams()).width = width;
					break;
				case 2:
					((LinearLayout.LayoutParams) header3.getLayoutParams()).width = width;
					break;
				case 3:
					((LinearLayout.LayoutParams) header4.getLayoutParams()).width = width;
					break;
				case 4:
					((LinearLayout.LayoutParams) header5.getLayoutParams()).width = width;
					break;
				case 5:
					((LinearLayout.LayoutParams) header6.getLayoutParams()).width = width;
					break;
				case 6:
					((LinearLayout.LayoutParams) header7.getLayoutParams()).width = width;
					break;
				case 7:
					((LinearLayout.LayoutParams) header8.getLayoutParams()).width = width;
					break;
				case 8:
					((LinearLayout.LayoutParams) header9.getLayoutParams()).width = width;
					break;
				case 9:
					((LinearLayout.LayoutParams) header10.getLayoutParams()).width = width;
					break;
				case 10:
					((LinearLayout.LayoutParams) header11.getLayoutParams()).width = width;
					break;
				}
			}
		}

		lv = (ListView) view.findViewById(R.id.ScanInput_listView1);

		// Rows are loaded for the session key company, user, PDA, buy ID and buy kind, each passed
		// as a string; the delete handlers reload with the same key.
		adapter.gatherData(String.valueOf(CF.omQBV.getCompanyID()), CF.omQBV.getUserNO(),
				String.valueOf(CF.omQBV.getPdaID()), String.valueOf(CF.omQBV.getBuyID()),
				String.valueOf(CF.iBuyKind));
		// After binding, CF's top product panel is cleared and CF goes back to scan mode, so
		// nothing from an earlier item shows until a row is chosen or restored below.
		lv.setAdapter(adapter);

		// 清空 显示商品明细的画面
		CF.clearTopProductsInfo();
		// 回到扫描模式
		CF.resetToScanMode();

		// Only the index argument is used, which is why the long-click handler can call this
		// listener directly with a null AdapterView.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int index,
					long id) {
				// 选择 listView的item

				Log.d(TAG, "onItemClick index=" + index);

				// The old row loses its highlight before the new one gains it; the bounds check
				// covers a list that shrank since the index was stored.
				if (lastSelectedLVposition != -1
						&& lastSelectedLVposition < adapter.getCount()) {
					((QueryScanInputView) adapter
							.getItem(lastSelectedLVposition)).setActivated(false);
				}
				lastSelectedLVposition = index;

				CF.viewQSIV = (QueryScanInputView) adapter
						.getItem(lastSelectedLVposition);
				CF.viewQSIV.setActivated(true);
				// 当前选中的Item的ID
				CF.SelectedItemID = CF.viewQSIV.getItemID();

				// Because activation is kept in the row objects, the list must redraw for the old
				// and new highlight to appear.
				adapter.notifyDataSetChanged();

				// The row is now in CF.viewQSIV, which setTopProductInfo reads for every value it
				// shows.
				setTopProductInfo();
			}
		});

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> a, View v, int index,
					long id) {

				// The long-pressed row is selected through the normal click path first, so CF and
				// the top panel show the row the menu will act on.
				Log.d(TAG, "onItemLongClick index=" + index);

				// 长按时,对于未选中的列,要选中
				ViewGroup vg;
				// The pressed view may be the row layout itself or a child of it; in the latter
				// case its parent is used. The view only serves the null check; the click listener
				// ignores it.
				if (v instanceof ViewGroup) {
					vg = (ViewGroup) v;
				} else {
					vg = (ViewGroup) v.getParent();
				}
				if (vg != null) {
					lv.getOnItemClickListener().onItemClick(null, vg, index, adapter.getItemId(index));
				}

				// The menu is titled with the Message34 string and carries no message text.
				AlertDialog aDialog = getAlertDialogForDeleteMove(
						getResources().getString(R.string.Message34), null,
						index);
				aDialog.show();

				return true; // 不再Call onItemClick
			}

		});

		// Restores the selection saved by onStop: scrolls to it, highlights it, stores it in CF
		// and fills the top panel, provided the index still fits the freshly loaded rows.
		if (lastSelectedLVposition != -1
				&& lastSelectedLVposition < adapter.getCount()) {

			lv.smoothScrollToPosition(lastSelectedLVposition);

			CF.viewQSIV = (QueryScanInputView) adapter
					.getItem(lastSelectedLVposition);
			CF.viewQSIV.setActivated(true);
			adapter.notifyDataSetChanged();
			
			// 当前选中的Item的ID
			CF.SelectedItemID = CF.viewQSIV.getItemID();
			{
				// The product name is refreshed from Products for the current company; rid below 0
				// means no match, and the row keeps the name it was loaded with.
				Products omP = new Products();
				omP.setCompanyID(myActivity.currentCompany.getCompanyID());
				omP.setItemID(CF.viewQSIV.getItemID());
				omP.findByKey(DBAdapter);
				if (omP.getRid() >= 0) {
					CF.viewQSIV.setItemNM(omP.getItemNM());
				}
			}

			// 设置顶部商品信息
			setTopProductInfo();

		}

		return view;
	}

	// 选择 listView 的item 右键菜单处理
	private AlertDialog getAlertDialogForDeleteMove(String title,
			String message, final int position) {
		// Builds a two-entry menu from ScanInput_delete_move: entry 0 deletes this row, entry 1
		// opens the delete-all confirmation. The row object is fetched now, so the handler acts on
		// the row pressed even if the list reloads meanwhile.
		final AlertDialog.Builder adb = new AlertDialog.Builder(myActivity);
		adb.setTitle(title);

		final QueryScanInputView viewQSIV = (QueryScanInputView) adapter
				.getItem(position);

		if (message != null) {
			adb.setMessage(message);
		}

		final String[] deleteMove = getResources().getStringArray(
				R.array.ScanInput_delete_move);
		// The first menu entry gets the row's product name appended after two spaces so the user
		// sees which item will be deleted.
		deleteMove[0] = deleteMove[0] + "  " + viewQSIV.getItemNM();
		adb.setItems(deleteMove, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String selectedItem = deleteMove[which];
				Log.d(TAG, selectedItem + " selected!");
				switch (which) {
				case 0: {
					// 删除
					BuyDetail omBD = new com.torbeno.android.buy.om.BuyDetail();
					// The row is reloaded by serial ID; rid below 0 means it is no longer stored
					// and nothing further happens, apart from the steps after the switch.
					omBD.setSerialID(viewQSIV.getSerialID());
					omBD.queryBySerialID(DBAdapter);
					if (omBD.getRid() >= 0) {
						// rid is checked again after doDelete; only a non-negative value counts as
						// success and leads to the toast, the purchase updates and the reload.
						omBD.doDelete(DBAdapter);
						if (omBD.getRid() >= 0) {
							Log.i(TAG, "BuyDetail deleted successfully!");

							// 表示是删除成功,显示消息
							Toast.makeText(
									myActivity,
									getResources().getString(
											R.string.ScanInput_dialogMessage1),
									Toast.LENGTH_LONG).show();

							// One Purchases object is reused for up to three order lines keyed by
							// company, supplier, item, deal kind, purchase ID and sequence. A link
							// is followed only when both ID and sequence are set, and a line that
							// is found gets isBuy 0. For example, a row with only PurchaseID1 and
							// PurchaseSeq1 set updates just the deal kind 1 line.
							Purchases omP = new Purchases();
							omP.setCompanyID(omBD.getCompanyID());
							omP.setSuplID(CF.omQBV.getSuplID());
							omP.setItemID(omBD.getItemID());
							if (omBD.getPurchaseID1() != null
									&& omBD.getPurchaseSeq1() != null) {
								omP.setDealKind(1);
								omP.setPurchaseID(omBD.getPurchaseID1());
								omP.setPurchaseSEQ(omBD.getPurchaseSeq1());
								omP.findByKey(DBAdapter);
								Log.d(TAG,
										"1 omP.getRid()=" + omP.getRid());
								if (omP.getRid() >= 0) {
									omP.setIsBuy(0);
									omP.doUpdate(DBAdapter);
									Log.d(TAG,
											"PurchaseID=" + omP.getPurchaseID()
													+ ",PurchaseSEQ="
													+ omP.getPurchaseSEQ()
													+ " isBuy set to 0");
								}
							}
							if (omBD.getPurchaseID2() != null
									&& omBD.getPurchaseSeq2() != null) {
								omP.setDealKind(2);
								omP.setPurchaseID(omBD.getPurchaseID2());
								omP.setPurchaseSEQ(omBD.getPurchaseSeq2());
								omP.findByKey(DBAdapter);
								Log.d(TAG,
										"2 omP.getRid()=" + omP.getRid());
								if (omP.getRid() >= 0) {
									omP.setIsBuy(0);
									omP.doUpdate(DBAdapter);
									Log.d(TAG,
											"PurchaseID=" + omP.getPurchaseID()
													+ ",PurchaseSEQ="
													+ omP.getPurchaseSEQ()
													+ " isBuy set to 0");
								}
							}
							if (omBD.getPurchaseID3() != null
									&& omBD.getPurchaseSeq3() != null) {
								omP.setDealKind(3);
								omP.setPurchaseID(omBD.getPurchaseID3());
								omP.setPurchaseSEQ(omBD.getPurchaseSeq3());
								omP.findByKey(DBAdapter);
								Log.d(TAG,
										"3 omP.getRid()=" + omP.getRid());
								if (omP.getRid() >= 0) {
									omP.setIsBuy(0);
									omP.doUpdate(DBAdapter);
									Log.d(TAG,
											"PurchaseID=" + omP.getPurchaseID()
													+ ",PurchaseSEQ="
													+ omP.getPurchaseSEQ()
													+ " isBuy set to 0");
								}
							}

							// 更新界面
							adapter.gatherData(
									String.valueOf(CF.omQBV.getCompanyID()),
									CF.omQBV.getUserNO(),
									String.valueOf(CF.omQBV.getPdaID()),
									String.valueOf(CF.omQBV.getBuyID()),
									String.valueOf(CF.iBuyKind));
							// The list is reloaded with the session key and redrawn so the deleted
							// row disappears, then CF's panel is cleared and scan mode resumes.
							adapter.notifyDataSetChanged();
							
							CF.clearTopProductsInfo();
							CF.resetToScanMode();


							// Holding the activity's monitor is required for notify(), which would
							// otherwise throw IllegalMonitorStateException; the backup flag is set
							// first so a thread waiting on the activity sees it when woken.
							synchronized (myActivity) {
								myActivity.setNeedBackup(true);
								myActivity.notify();
							}
						}

					}
					break;
				}
				// Entry 1 only opens the confirmation dialog; the delete itself runs in that
				// dialog's positive button. Being the last case it needs no break.
				case 1: {
					// 全删
					String deleteTitle = getString(R.string.ScanInput_dialogMessage3);
					String deleteMesssage = getString(R.string.ScanInput_dialogMessage4);
					AlertDialog aDialog = getAlertDialogForDeleteAll(
							deleteTitle, deleteMesssage);
					aDialog.show();

				}

				}

				// Runs after either entry: the menu closes and CF's top panel is cleared, even
				// when the delete found nothing or the confirmation dialog is still open.
				dialog.dismiss();

				CF.clearTopProductsInfo();
				
			}
		});

		adb.setNegativeButton(getResources().getString(R.string.Button2), null);

		return adb.create();

	}

	// 全部删除的确认框
	private AlertDialog getAlertDialogForDeleteAll(String title, String message) {

		// Confirmation for deleting every row of the session; the positive button deletes and
		// refreshes, and the negative button only closes the dialog.
		final AlertDialog.Builder adb = new AlertDialog.Builder(myActivity);

		adb.setTitle(title);

		if (message != null) {
			adb.setMessage(message);
		}

		adb.setPositiveButton(getResources().getString(R.string.Button1),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// The delete uses the same company, user, PDA, buy ID and buy kind key
						// that gatherData uses, so every row in the list is removed in one call.
						BuyDetail omBD = new com.torbeno.android.buy.om.BuyDetail();
						omBD.setCompanyID(CF.omQBV.getCompanyID());
						omBD.setUserNO(CF.omQBV.getUserNO());
						omBD.setPdaID(CF.omQBV.getPdaID());
						omBD.setBuyID(CF.omQBV.getBuyID());
						omBD.setBuyKind(CF.iBuyKind);
						omBD.deleteBuyDetailByBuyStock(DBAdapter);
						if (omBD.getRid() >= 0) {
							Log.i(TAG, "OrderDetail deleted!");

							// After a successful delete, resetIsBuy runs for the session's company
							// and supplier with item ID -1 rather than a single item.
							Purchases omP = new Purchases();
							omP.setCompanyID(CF.omQBV.getCompanyID());
							omP.setSuplID(CF.omQBV.getSuplID());
							omP.setItemID(-1);
							omP.resetIsBuy(DBAdapter);
							
							// 更新界面
							adapter.gatherData(
									String.valueOf(CF.omQBV.getCompanyID()),
									CF.omQBV.getUserNO(),
									String.valueOf(CF.omQBV.getPdaID()),
									String.valueOf(CF.omQBV.getBuyID()),
									String.valueOf(CF.iBuyKind));
							adapter.notifyDataSetChanged();
							
							CF.clearTopProductsInfo();
							CF.resetToScanMode();

							// As in the single delete, the backup flag is set and a thread waiting
							// on the activity is woken while holding its monitor.
							synchronized (myActivity) {
								myActivity.setNeedBackup(true);
								myActivity.notify();
							}
						}

						// The dialog closes whether or not the delete reported success; on failure
						// the list is left as it was.
						dialog.dismiss();
					}
				});
		adb.setNegativeButton(getResources().getString(R.string.Button2),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		return adb.create();

	}

	// 共通的设置顶部商品信息的处理
	protected void setTopProductInfo() {
		// Called on row selection and restore; it passes quantity 0 and no focus request to the
		// full version.
		setTopProductInfo(0, false);
	}

	/**
	 * Fills CF's top panel from CF.viewQSIV, which must already hold the chosen row: name and
	 * dimension, lots, purchase summary and order links, quantity fields by unit, and the validity
	 * date panel.
	 */
	protected void setTopProductInfo(int qty, boolean setFocus2) {
		// The product record for the current company and the row's item supplies the dimension
		// text, the three unit names and the available-days value that control the widgets below.
		Products omP = new Products();
		omP.setCompanyID(myActivity.currentCompany.getCompanyID());
		omP.setItemID(CF.viewQSIV.getItemID());
		Log.d(TAG,
				omP.getCompanyID() + ":" + omP.getItemID());
		omP.findByKey(DBAdapter);
		CF.tv2.setText(CF.viewQSIV.getItemNM() + " [" + CF.getDimension(omP)
				+ "]");

		// The purchase summary starts with the Collect_textView3 label; deal-kind parts are
		// appended below, and tv3 shows the text only when a purchase summary is found.
		StringBuffer sb = new StringBuffer();
		sb.append(getString(R.string.Collect_textView3));
		if (CF.varydims != null && CF.varydims.equals("1")) {
			// 有效期不早于当前日期加保质天数的辅助条码才显示出来（非采购单时全部显示）
			Varydims omV = new Varydims();
			omV.setCompanyID(myActivity.currentCompany.getCompanyID());
			omV.setItemID(CF.viewQSIV.getItemID());
			List<Varydims> listV = omV.queryVarydimsByItemID(DBAdapter);
			List<Varydims> listV2 = new ArrayList<Varydims>();
			// For buy kind 1 a lot is kept only if its valid date is not before today plus the
			// row's available days, cut to the start of that day; for other buy kinds every lot is
			// kept. For example, with 30 available days a lot expiring 29 days from now is dropped
			// for kind 1 and kept for others.
			for (int i = 0; i < listV.size(); i++) {
				Varydims appView = listV.get(i);

				Calendar cal = Calendar.getInstance(Locale.CHINESE);
				cal.add(Calendar.DAY_OF_MONTH, CF.viewQSIV.getAvaliableDays());
				if (!appView.getAvlidDT().before(
						Constant.truncate(cal.getTime(),
								Calendar.DAY_OF_MONTH))
						|| CF.iBuyKind != 1) {
					listV2.add(appView);
				}
			}
			// 显示辅助条码的列表
			String tmpLot[] = new String[1 + listV2.size()];
			tmpLot[0] = getResources().getString(R.string.Message34);
			for (int j = 0; j < listV2.size(); j++) {
				Varydims appView2 = listV2.get(j);
				tmpLot[j + 1] = appView2.getLotNO();
			}
			ArrayAdapter<String> dataAdapterV1 = new ArrayAdapter<String>(
					getActivity(), R.layout.collect_varydims_select, tmpLot);
			CF.spov1.setAdapter(dataAdapterV1);

			// 查询线上商品辅助表
			Varydims omVV = new Varydims();
			omVV.setCompanyID(CF.viewQSIV.getCompanyID());
			omVV.setItemID(CF.viewQSIV.getItemID());
			omVV.setLotNO(CF.viewQSIV.getLotNO());
			omVV.queryByLotNO(DBAdapter);
			if (omVV.getRid() >= 0) {
				// 辅助条码较验通过,选中对应的辅助条码
				for (int i = 0; i < CF.spov1.getCount(); i++) {
					String s = CF.spov1.getItemAtPosition(i)
							.toString();
					if (s.equals(CF.viewQSIV.getLotNO())) {
						CF.spov1.setSelection(i);
						break;
					}
				}
				CF.etnv1.setText("");
				CF.bnv1.setText(getResources().getString(
						R.string.Message34));
				CF.bnv2.setText(getResources().getString(
						R.string.Message34));
			} else {
				if (CF.viewQSIV.getLotNO() != null) {
					CF.etnv1.setText(CF.viewQSIV.getLotNO());
				} else {
					CF.etnv1.setText("");
				}
				if (CF.viewQSIV.getAvlidDT() != null) {
					CF.bnv1.setText(Constant.getDateFormat(
							CF.viewQSIV.getAvlidDT(), "2"));
				} else {
					CF.bnv1.setText(getResources().getString(
							R.string.Message34));
				}
				if (CF.viewQSIV.getManufactureDT() != null) {
					CF.bnv2.setText(Constant.getDateFormat(
							CF.viewQSIV.getManufactureDT(), "2"));
				} else {
					CF.bnv2.setText(getResources().getString(
							R.string.Message34));
				}
			}
		}
		// Purchase summary for the supplier and item; the same object is reused below for the
		// order-line query.
		Purchases omP3 = new Purchases();
		omP3.setCompanyID(myActivity.currentCompany.getCompanyID());
		omP3.setSuplID(CF.omQBV.getSuplID());
		omP3.setItemID(CF.viewQSIV.getItemID());
		PurchaseView pPV = omP3
				.getPurchasesBySuplIDItemID(DBAdapter);

		LinearLayout ll = CF.llPurchase;
		Spinner sp1 = CF.sp1;
		Spinner sp2 = CF.sp2;
		Spinner sp3 = CF.sp3;
		if (pPV != null) {
			// Each non-zero deal kind adds " name quantity", with the name from tmDealKind and the
			// quantity formatted by CF.getPackUnit; for example kinds 1 and 3 set give the label
			// followed by two such parts.
			if (pPV.getDealKind1() != 0) {
				sb.append(" ");
				sb.append(tmDealKind.get(pPV.getDealKind1()));
				sb.append(" ");
				sb.append(CF.getPackUnit(pPV.getCompanyID(),
						pPV.getItemID(), pPV.getUnit(), pPV.getQty1()));

			}
			if (pPV.getDealKind2() != 0) {
				sb.append(" ");
				sb.append(tmDealKind.get(pPV.getDealKind2()));
				sb.append(" ");
				sb.append(CF.getPackUnit(pPV.getCompanyID(),
						pPV.getItemID(), pPV.getUnit(), pPV.getQty2()));

			}
			if (pPV.getDealKind3() != 0) {
				sb.append(" ");
				sb.append(tmDealKind.get(pPV.getDealKind3()));
				sb.append(" ");
				sb.append(CF.getPackUnit(pPV.getCompanyID(),
						pPV.getItemID(), pPV.getUnit(), pPV.getQty3()));
			}
			CF.tv3.setText(sb.toString());

		} else {
			CF.tv3.setText("");
		}
		// The order-line spinners appear only when CF.needPurchaseMapping is set and the buy kind
		// is 1; in every other case the block is hidden with GONE.
		if (CF.needPurchaseMapping) {

			// 采购单
			if (CF.iBuyKind == 1) {

				// The query runs with isBuy set to -1 and CF attached to the Purchases object.
				omP3.setIsBuy(-1);
				omP3.setCf(CF);
				PurchaseIDView[] nos = omP3.getListByPurchaseID(DBAdapter);
				Log.d(TAG, "nos size="
						+ (nos == null ? 0 : nos.length));

				if (nos != null) {

					// The spinner listener is reset before the spinners get new adapters and
					// selections.
					CF.spListener.reset();

					List<PurchaseIDView> list1 = new ArrayList<PurchaseIDView>();
					List<PurchaseIDView> list2 = new ArrayList<PurchaseIDView>();
					List<PurchaseIDView> list3 = new ArrayList<PurchaseIDView>();

					// Lines are split by deal kind 1, 2 and 3; any other deal kind is left out of
					// all three spinners.
					for (PurchaseIDView po : nos) {
						if (po.getDealKind() == 1) {
							list1.add(po);
						} else if (po.getDealKind() == 2) {
							list2.add(po);
						} else if (po.getDealKind() == 3) {
							list3.add(po);
						}
					}

					// In SHD mode the dealKind 2 and dealKind 3 lists trade places, so sp2 offers
					// dealKind 3 lines and sp3 offers dealKind 2 lines. This matches the swapped
					// column labels set in queryScanInput and the swapped quantity fields below,
					// where in SHD mode et5 to et7 show QTY31 to QTY33 and et8 to et10 show QTY21
					// to QTY23.
					// The row's purchase links (ID, SEQ) trade places with the lists, so sp2 and sp3
					// look for the link of the deal kind they offer.
					List<PurchaseIDView> tmpList;
					// Each link pairs the row's purchase ID and sequence for deal kind 2 or 3, so
					// each spinner below can look for the line the row is tied to.
					Integer[] link2 = { CF.viewQSIV.getPurchaseID2(), CF.viewQSIV.getPurchaseSeq2() },
							link3 = { CF.viewQSIV.getPurchaseID3(), CF.viewQSIV.getPurchaseSeq3() }, tmpLink;
					if (CF.isSHD) {
						tmpList = list3;
						list3 = list2;
						list2 = tmpList;
						tmpLink = link3;
						link3 = link2;
						link2 = tmpLink;
					}

					ll.setVisibility(View.VISIBLE);

					if (list1.size() > 0) {
						sp1.setVisibility(View.VISIBLE);

						ArrayAdapter<PurchaseIDView> dataAdapter1 = new ArrayAdapter<PurchaseIDView>(
								getActivity(), R.layout.subaddquerypurchase,
								list1);
						sp1.setAdapter(dataAdapter1);

						// The spinner selects the entry whose ID and sequence equal the row's kind
						// 1 link, defaulting to position 0 when none matches; intValue compares
						// values, not Integer identity.
						if (CF.viewQSIV.getPurchaseID1() != null) {
							int pos = 0;
							for (int j = 0; j < list1.size(); j++) {
								PurchaseIDView pview = list1
										.get(j);
								Log.d(TAG,
										"pview.getPurchaseID()="
												+ pview.getPurchaseID()
												+ ",viewQSIV.getPurchaseID1()="
												+ CF.viewQSIV
														.getPurchaseID1());
								Log.d(TAG,
										"pview.getPurchaseSEQ()="
												+ pview.getPurchaseSEQ()
												+ ",viewQSIV.getPurchaseSeq1()="
												+ CF.viewQSIV
														.getPurchaseSeq1());
								if (pview.getPurchaseID().intValue() == CF.viewQSIV
										.getPurchaseID1().intValue()
										&& pview.getPurchaseSEQ().intValue() == CF.viewQSIV
												.getPurchaseSeq1().intValue()) {
									Log.d(TAG,
											"found,pos=" + j);
									pos = j;
									break;
								}
							}
							Log.d(TAG, "set pos=" + pos);
							sp1.setSelection(pos);

						}
						sp1.setEnabled(true);
					} else {
						// An empty spinner stays INVISIBLE, so it keeps its space and the
						// other spinners stay in their columns.
						sp1.setVisibility(View.INVISIBLE);
					}
					// Same as sp1, using link2, which after the SHD swap holds the link of
					// whichever deal kind sp2 offers.
					if (list2.size() > 0) {
						sp2.setVisibility(View.VISIBLE);

						ArrayAdapter<PurchaseIDView> dataAdapter2 = new ArrayAdapter<PurchaseIDView>(
								getActivity(), R.layout.subaddquerypurchase,
								list2);
						sp2.setAdapter(dataAdapter2);

						if (link2[0] != null) {
							int pos = 0;
							for (int j = 0; j < list2.size(); j++) {
								PurchaseIDView pview = list2
										.get(j);
								if (pview.getPurchaseID().intValue() == link2[0]
										.intValue()
										&& pview.getPurchaseSEQ().intValue() == link2[1]
												.intValue()) {
									pos = j;
									break;
								}
							}
							sp2.setSelection(pos);

						}
						sp2.setEnabled(true);
					} else {
						sp2.setVisibility(View.INVISIBLE);
					}
					// Same again for sp3 with link3.
					if (list3.size() > 0) {
						sp3.setVisibility(View.VISIBLE);

						ArrayAdapter<PurchaseIDView> dataAdapter3 = new ArrayAdapter<PurchaseIDView>(
								getActivity(), R.layout.subaddquerypurchase,
								list3);
						sp3.setAdapter(dataAdapter3);

						if (link3[0] != null) {
							int pos = 0;
							for (int j = 0; j < list3.size(); j++) {
								PurchaseIDView pview = list3
										.get(j);
								if (pview.getPurchaseID().intValue() == link3[0]
										.intValue()
										&& pview.getPurchaseSEQ().intValue() == link3[1]
												.intValue()) {
									pos = j;
									break;
								}
							}
							sp3.setSelection(pos);

						}
						sp3.setEnabled(true);
					} else {
						sp3.setVisibility(View.INVISIBLE);
					}
				} else {
					sp1.setAdapter(null);
					sp2.setAdapter(null);
					sp3.setAdapter(null);

					// The whole purchase block is hidden when the query
					// returns null, and the spinners lose their adapters.
					ll.setVisibility(View.GONE);
				}

				// Quantity fields turn red when the row has no order link for their deal kind and
				// black when it has one; et2 to et4 follow kind 1, while et5 to et7 and et8 to
				// et10 follow kinds 3 and 2 in SHD mode and kinds 2 and 3 otherwise.
				if (CF.viewQSIV.getPurchaseID1() == null) {
					CF.et2.setTextColor(getResources().getColor(
							R.color.red));
					CF.et3.setTextColor(getResources().getColor(
							R.color.red));
					CF.et4.setTextColor(getResources().getColor(
							R.color.red));
				} else {
					CF.et2.setTextColor(getResources().getColor(
							R.color.black));
					CF.et3.setTextColor(getResources().getColor(
							R.color.black));
					CF.et4.setTextColor(getResources().getColor(
							R.color.black));
				}
				if (CF.isSHD) {
					if (CF.viewQSIV.getPurchaseID3() == null) {
						CF.et5.setTextColor(getResources().getColor(
								R.color.red));
						CF.et6.setTextColor(getResources().getColor(
								R.color.red));
						CF.et7.setTextColor(getResources().getColor(
								R.color.red));
					} else {
						CF.et5.setTextColor(getResources().getColor(
								R.color.black));
						CF.et6.setTextColor(getResources().getColor(
								R.color.black));
						CF.et7.setTextColor(getResources().getColor(
								R.color.black));
					}
					if (CF.viewQSIV.getPurchaseID2() == null) {
						CF.et8.setTextColor(getResources().getColor(
								R.color.red));
						CF.et9.setTextColor(getResources().getColor(
								R.color.red));
						CF.et10.setTextColor(getResources().getColor(
								R.color.red));
					} else {
						CF.et8.setTextColor(getResources().getColor(
								R.color.black));
						CF.et9.setTextColor(getResources().getColor(
								R.color.black));
						CF.et10.setTextColor(getResources().getColor(
								R.color.black));
					}
				} else {
					if (CF.viewQSIV.getPurchaseID2() == null) {
						CF.et5.setTextColor(getResources().getColor(
								R.color.red));
						CF.et6.setTextColor(getResources().getColor(
								R.color.red));
						CF.et7.setTextColor(getResources().getColor(
								R.color.red));
					} else {
						CF.et5.setTextColor(getResources().getColor(
								R.color.black));
						CF.et6.setTextColor(getResources().getColor(
								R.color.black));
						CF.et7.setTextColor(getResources().getColor(
								R.color.black));
					}
					if (CF.viewQSIV.getPurchaseID3() == null) {
						CF.et8.setTextColor(getResources().getColor(
								R.color.red));
						CF.et9.setTextColor(getResources().getColor(
								R.color.red));
						CF.et10.setTextColor(getResources().getColor(
								R.color.red));
					} else {
						CF.et8.setTextColor(getResources().getColor(
								R.color.black));
						CF.et9.setTextColor(getResources().getColor(
								R.color.black));
						CF.et10.setTextColor(getResources().getColor(
								R.color.black));
					}
				}
			} else {
				// Buy kinds other than 1 never show the order-line block.
				ll.setVisibility(View.GONE);
			}
		} else {
			ll.setVisibility(View.GONE);
		}

		// 单位1
		if (omP.getUnit1() != null) {
			CF.et2.setEnabled(true);
			CF.et2.setHint(omP.getUnit1());
			if (CF.viewQSIV.getQTY11() != 0) {
				if (CF.inputAllowDigit == 0) {
					CF.et2.setText(String.valueOf((int) CF.viewQSIV.getQTY11()));
				} else {
					CF.et2.setText(String.valueOf(CF.viewQSIV.getQTY11()));
				}
			} else {
				CF.et2.setText("");
			}
			if (CF.isSHD) {
				CF.et5.setEnabled(true);
				CF.et5.setHint(omP.getUnit1());
				if (CF.viewQSIV.getQTY31() != 0) {
					if (CF.inputAllowDigit == 0) {
						CF.et5.setText(String.valueOf((int) CF.viewQSIV
								.getQTY31()));
					} else {
						CF.et5.setText(String.valueOf(CF.viewQSIV.getQTY31()));
					}
				} else {
					CF.et5.setText("");
				}

				if (!CF.isSHD) {
					CF.et8.setEnabled(true);
				}
				CF.et8.setHint(omP.getUnit1());
				if (CF.viewQSIV.getQTY21() != 0) {
					if (CF.inputAllowDigit == 0) {
						CF.et8.setText(String.valueOf((int) CF.viewQSIV
								.getQTY21()));
					} else {
						CF.et8.setText(String.valueOf(CF.viewQSIV.getQTY21()));
					}
				} else {
					CF.et8.setText("");
				}
			} else {
				CF.et5.setEnabled(true);
				CF.et5.setHint(omP.getUnit1());
				if (CF.viewQSIV.getQTY21() != 0) {
					if (CF.inputAllowDigit == 0) {
						CF.et5.setText(String.valueOf((int) CF.viewQSIV
								.getQTY21()));
					} else {
						CF.et5.setText(String.valueOf(CF.viewQSIV.getQTY21()));
					}
				} else {
					CF.et5.setText("");
				}

				// This branch runs only outside SHD mode, so et8 is enabled here.
				if (!CF.isSHD) {
					CF.et8.setEnabled(true);
				}
				CF.et8.setHint(omP.getUnit1());
				if (CF.viewQSIV.getQTY31() != 0) {
					if (CF.inputAllowDigit == 0) {
						CF.et8.setText(String.valueOf((int) CF.viewQSIV
								.getQTY31()));
					} else {
						CF.et8.setText(String.valueOf(CF.viewQSIV.getQTY31()));
					}
				} else {
					CF.et8.setText("");
				}
			}
		} else {
			// Without a first unit, all three fields for that unit are emptied, lose their hint
			// and are disabled so nothing can be typed for it.
			CF.et2.setText("");
			CF.et2.setHint("");
			CF.et2.setEnabled(false);

			CF.et5.setText("");
			CF.et5.setHint("");
			CF.et5.setEnabled(false);

			CF.et8.setText("");
			CF.et8.setHint("");
			CF.et8.setEnabled(false);
		}

		// 单位2
		if (omP.getUnit2() != null) {
			CF.et3.setEnabled(true);
			CF.et3.setHint(omP.getUnit2());
			if (CF.viewQSIV.getQTY12() != 0) {
				if (CF.inputAllowDigit == 0) {
					CF.et3.setText(String.valueOf((int) CF.viewQSIV.getQTY12()));
				} else {
					CF.et3.setText(String.valueOf(CF.viewQSIV.getQTY12()));
				}
			} else {
				CF.et3.setText("");
			}
			if (CF.isSHD) {
				CF.et6.setEnabled(true);
				CF.et6.setHint(omP.getUnit2());
				if (CF.viewQSIV.getQTY32() != 0) {
					if (CF.inputAllowDigit == 0) {
						CF.et6.setText(String.valueOf((int) CF.viewQSIV
								.getQTY32()));
					} else {
						CF.et6.setText(String.valueOf(CF.viewQSIV.getQTY32()));
					}
				} else {
					CF.et6.setText("");
				}

				if (!CF.isSHD) {
					CF.et9.setEnabled(true);
				}
				CF.et9.setHint(omP.getUnit2());
				if (CF.viewQSIV.getQTY22() != 0) {
					if (CF.inputAllowDigit == 0) {
						CF.et9.setText(String.valueOf((int) CF.viewQSIV
								.getQTY22()));
					} else {
						CF.et9.setText(String.valueOf(CF.viewQSIV.getQTY22()));
					}
				} else {
					CF.et9.setText("");
				}
			} else {
				CF.et6.setEnabled(true);
				CF.et6.setHint(omP.getUnit2());
				if (CF.viewQSIV.getQTY22() != 0) {
					if (CF.inputAllowDigit == 0) {
						CF.et6.setText(String.valueOf((int) CF.viewQSIV
								.getQTY22()));
					} else {
						CF.et6.setText(String.valueOf(CF.viewQSIV.getQTY22()));
					}
				} else {
					CF.et6.setText("");
				}

				if (!CF.isSHD) {
					CF.et9.setEnabled(true);
				}
				CF.et9.setHint(omP.getUnit2());
				if (CF.viewQSIV.getQTY32() != 0) {
					if (CF.inputAllowDigit == 0) {
						CF.et9.setText(String.valueOf((int) CF.viewQSIV
								.getQTY32()));
					} else {
						CF.et9.setText(String.valueOf(CF.viewQSIV.getQTY32()));
					}
				} else {
					CF.et9.setText("");
				}
			}
		} else {
			// No second unit: its three fields are emptied and disabled.
			CF.et3.setText("");
			CF.et3.setHint("");
			CF.et3.setEnabled(false);

			CF.et6.setText("");
			CF.et6.setHint("");
			CF.et6.setEnabled(false);

			CF.et9.setText("");
			CF.et9.setHint("");
			CF.et9.setEnabled(false);
		}

		// 单位3
		if (omP.getUnit3() != null) {
			CF.et4.setEnabled(true);
			CF.et4.setHint(omP.getUnit3());
			if (CF.viewQSIV.getQTY13() != 0) {
				if (CF.inputAllowDigit == 0) {
					CF.et4.setText(String.valueOf((int) CF.viewQSIV.getQTY13()));
				} else {
					CF.et4.setText(String.valueOf(CF.viewQSIV.getQTY13()));
				}
			} else {
				CF.et4.setText("");
			}
			if (CF.isSHD) {
				CF.et7.setEnabled(true);
				CF.et7.setHint(omP.getUnit3());
				if (CF.viewQSIV.getQTY33() != 0) {
					if (CF.inputAllowDigit == 0) {
						CF.et7.setText(String.valueOf((int) CF.viewQSIV
								.getQTY33()));
					} else {
						CF.et7.setText(String.valueOf(CF.viewQSIV.getQTY33()));
					}
				} else {
					CF.et7.setText("");
				}

				if (!CF.isSHD) {
					CF.et10.setEnabled(true);
				}
				CF.et10.setHint(omP.getUnit3());
				if (CF.viewQSIV.getQTY23() != 0) {
					if (CF.inputAllowDigit == 0) {
						CF.et10.setText(String.valueOf((int) CF.viewQSIV
								.getQTY23()));
					} else {
						CF.et10.setText(String.valueOf(CF.viewQSIV.getQTY23()));
					}
				} else {
					CF.et10.setText("");
				}
			} else {
				CF.et7.setEnabled(true);
				CF.et7.setHint(omP.getUnit3());
				if (CF.viewQSIV.getQTY23() != 0) {
					if (CF.inputAllowDigit == 0) {
						CF.et7.setText(String.valueOf((int) CF.viewQSIV
								.getQTY23()));
					} else {
						CF.et7.setText(String.valueOf(CF.viewQSIV.getQTY23()));
					}
				} else {
					CF.et7.setText("");
				}

				if (!CF.isSHD) {
					CF.et10.setEnabled(true);
				}
				CF.et10.setHint(omP.getUnit3());
				if (CF.viewQSIV.getQTY33() != 0) {
					if (CF.inputAllowDigit == 0) {
						CF.et10.setText(String.valueOf((int) CF.viewQSIV
								.getQTY33()));
					} else {
						CF.et10.setText(String.valueOf(CF.viewQSIV.getQTY33()));
					}
				} else {
					CF.et10.setText("");
				}
			}
		} else {
			// No third unit: its three fields are emptied and disabled.
			CF.et4.setText("");
			CF.et4.setHint("");
			CF.et4.setEnabled(false);

			CF.et7.setText("");
			CF.et7.setHint("");
			CF.et7.setEnabled(false);

			CF.et10.setText("");
			CF.et10.setHint("");
			CF.et10.setEnabled(false);
		}

		// Products with more than zero available days show the validity date panel with the row's
		// valid date in the company's date format, or empty if it has none; otherwise the panel is
		// hidden and its button cleared, as in onStop.
		if (omP.getAvaliableDays() > 0) {
			// 显示 新增明细的 保质期 组件
			LinearLayout ll1 = (LinearLayout) myActivity
					.findViewById(R.id.Collect_linearLayout1b);
			ll1.setVisibility(View.VISIBLE);
			// 显示 新增明细的 保质期 组件
			Button btnValidDT = (Button) myActivity
					.findViewById(R.id.Collect_buttonValidDate);
			Date dt = CF.viewQSIV.getValidDate();
			String dtStr = dt != null ? Constant.getDateFormat(dt,
					myActivity.currentCompany.getDateFormat()) : "";
			btnValidDT.setText(dtStr);
		} else {
			// 隐藏 新增明细的 保质期 组件
			LinearLayout ll1 = (LinearLayout) myActivity
					.findViewById(R.id.Collect_linearLayout1b);
			ll1.setVisibility(View.GONE);
			// 清空 新增明细的 保质期 组件
			Button btnValidDT = (Button) myActivity
					.findViewById(R.id.Collect_buttonValidDate);
			btnValidDT.setText("");
		}
	}

}
