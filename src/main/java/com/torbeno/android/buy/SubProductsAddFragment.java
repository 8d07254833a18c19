/*
 * Shows a product list inside a host CollectFragment and lets the user filter it by category
 * (sp1), by supplier (sp2), or by a text search whose method is chosen in sp3. Clicking a row
 * activates it, stores it in the host's viewSPAV and SelectedItemID fields, and fills the host's
 * product title, unit inputs, lot spinner, deal text and purchase spinners through
 * setTopProductInfo. onStop writes the spinner positions, search text and row index to the
 * activity's private preferences, and productAdd reads them back. The spinner listeners then
 * replay them one step at a time, using -1 to mean "nothing pending" in the lastSelected fields.
 * If the main frame does not hold a CollectFragment, the frame is replaced with a QueryBuyFragment
 * instead.
 */
package com.torbeno.android.buy;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torbeno.android.buy.om.Products;
import com.torbeno.android.buy.om.Purchases;
import com.torbeno.android.buy.om.Varydims;
import com.torbeno.android.buy.view.PurchaseIDView;
import com.torbeno.android.buy.view.PurchaseView;
import com.torbeno.android.buy.view.SubProductsAddCalssifyDataAdapter;
import com.torbeno.android.buy.view.SubProductsAddCalssifyView;
import com.torbeno.android.buy.view.SubProductsAddDataAdapter;
import com.torbeno.android.buy.view.SubProductsAddQuerySuppliersDataAdapter;
import com.torbeno.android.buy.view.SubProductsAddSuppliersView;
import com.torbeno.android.buy.view.SubProductsAddView;
import com.torbeno.core.Constant;
import com.torbeno.core.view.LikEditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class SubProductsAddFragment extends BuyMainMenuFragment implements View.OnLongClickListener, View.OnClickListener {
	private static final String TAG = SubProductsAddFragment.class.getName();

	/**
	 * Preference keys that onStop writes; productAdd and the sp1 and sp3 listeners read them back
	 * to restore the screen.
	 */
	public static final String LAST_SELECTED_CATEGORY_KEY = "SubProductsAddFragment.LastSelectedCategoryKey";
	public static final String LAST_SELECTED_SUPPLIER_KEY = "SubProductsAddFragment.LastSelectedSupplierKey";
	public static final String LAST_SELECTED_SEARCH_KEY = "SubProductsAddFragment.LastSelectedSearchKey";
	public static final String LAST_SELECTED_SEARCHVALUE_KEY = "SubProductsAddFragment.LastSelectedSearchValueKey";
	public static final String LAST_SELECTED_LVPOSITION_KEY = "SubProductsAddFragment.LastSelectedLVPositionKey";

	/**
	 * Category and supplier positions waiting to be restored, or -1 when none are pending. Each is
	 * reset to -1 once it has been applied, and position 0 is never restored.
	 */
	private int lastSelectedCategory = -1;
	private int lastSelectedSupplier = -1;
	/**
	 * Search-method position waiting to be restored. productAdd loads it from preferences with a
	 * default of -1, and the sp3 listener skips both 0 and -1.
	 */
	private int lastSelectedSearch;
	/**
	 * Saved search text. While it is non-empty, the normal branches of the sp1 and sp2 listeners
	 * return early, so the search result list is not replaced. The sp3 listener sets it to null
	 * after rerunning the search.
	 */
	private String lastSelectedSearchValue;
	/**
	 * Set from preferences by the sp3 restore path. While not -1, the sp1 listener only reloads
	 * the supplier spinner and the sp2 listener only consumes the value, so the product list from
	 * the restored search stays in place.
	 */
	private int lastSelectedCategoryNoTrigger=-1;
	private int lastSelectedSupplierNoTrigger=-1;

	protected ListView lv;
	protected Spinner sp1;
	protected Spinner sp2;
	protected Spinner sp3;
	protected EditText et;
	/**
	 * Adapter index of the activated row, or -1 for none. onStop saves it, and the sp2 and sp3
	 * paths re-activate that row after reloading the list.
	 */
	protected int lastSelectedLVposition = -1;
	/**
	 * Limits the re-activation of the saved row to once per productAdd call. A row click also sets
	 * it, so a later list reload does not jump back to the saved row.
	 */
	private boolean islastSelectedLVpositionTriggered = false;

	/**
	 * Host fragment found in the main frame. Its views and fields receive the selected product and
	 * its details.
	 */
	CollectFragment CF;

	/**
	 * Creates the fragment and stores index in its arguments under "index".
	 */
	public static BuyMainMenuFragment newInstance(int index) {
		Log.v(TAG, "in SubProductsAddFragment newInstance(" + index + ")");
		SubProductsAddFragment f = new SubProductsAddFragment();

		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);

		return f;
	}

	/**
	 * Saves the filter state, then un-highlights the activated row and hides the host's valid-date
	 * row so neither stays visible once this tab stops.
	 */
	@Override
	public void onStop() {
		Log.d(TAG, "onStop start!");
		super.onStop();

		// getPreferences uses a preferences file private to the activity, which productAdd reads
		// the same way.
		SharedPreferences prefer = myActivity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor preferEdit = prefer.edit();

		// The spinners are null when productAdd returned early. In that case their keys keep the
		// values written by an earlier stop.
		if (this.sp1 != null)
			preferEdit.putInt(LAST_SELECTED_CATEGORY_KEY, sp1.getSelectedItemPosition());
		if (this.sp2 != null)
			preferEdit.putInt(LAST_SELECTED_SUPPLIER_KEY, sp2.getSelectedItemPosition());
		if (this.sp3 != null)
			preferEdit.putInt(LAST_SELECTED_SEARCH_KEY, sp3.getSelectedItemPosition());
		if (this.et != null&&this.et.getText()!=null&&!this.et.getText().equals("")) {
			preferEdit.putString(LAST_SELECTED_SEARCHVALUE_KEY, this.et.getText().toString());
		}
		// The row index is written even when it is -1, which clears a row saved earlier.
		preferEdit.putInt(LAST_SELECTED_LVPOSITION_KEY, lastSelectedLVposition);
		// commit writes synchronously, so the values are stored before the next productAdd reads
		// them.
		preferEdit.commit();

		// The bounds check covers a list that got shorter after the row was chosen. Without it,
		// getItem would go out of range.
		if (this.adapter != null && this.lastSelectedLVposition != -1&&this.lastSelectedLVposition<this.adapter.getCount()) {
			SubProductsAddView v = (SubProductsAddView) this.adapter.getItem(this.lastSelectedLVposition);
			v.setActivated(false);
		}
		// These views belong to the activity layout, not to this fragment's view. findViewById
		// returns null when they are absent, hence the checks.
		LinearLayout ll1b = (LinearLayout) myActivity.findViewById(R.id.Collect_linearLayout1b);
		if (ll1b != null)
		ll1b.setVisibility(View.GONE);
		Button btn = (Button) myActivity.findViewById(R.id.Collect_buttonValidDate);
			if (btn != null) {
				btn.setText("");
			}
		}

	/**
	 * All view building is done in productAdd.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		return productAdd(inflater, container, savedInstanceState);
	}

	/**
	 * Inflates the layout and wires every control. The inflated view is returned even when there
	 * is nothing to wire: when the frame is not a CollectFragment, or when the host has no query
	 * result. In both cases lv, sp1, sp2, sp3 and et are left unset.
	 */
	private View productAdd(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.sub_productsadd, container, false);

		Fragment frg = getFragmentManager().findFragmentById(R.id.main_frameLayout1);

		// if fragment not the instance
		if (!(frg instanceof CollectFragment)) {
			// Not inside a CollectFragment: the main frame switches to the query screen for menu
			// item 32 with a fade.
			BuyMainMenuFragment buyMainMenu = QueryBuyFragment.newInstance(R.id.mainmenu_item32);
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.replace(R.id.main_frameLayout1, buyMainMenu);
			ft.commit();
		} else {
			// Every path below uses CF.omQBV (supplier ID), so it must be non-null before the
			// controls are wired.
			CF = (CollectFragment) frg;
			// nothing to add to without a query result.
			if (CF.omQBV == null)
				return v;
			// 設定 Preference 物件
			SharedPreferences prefer = myActivity.getPreferences(Context.MODE_PRIVATE);
			// Each value defaults to -1 (null for the text) when it was never saved.
			lastSelectedCategory = prefer.getInt(LAST_SELECTED_CATEGORY_KEY, -1);
			Log.d(TAG, "lastSelectedCategory=" + lastSelectedCategory);

			lastSelectedSupplier = prefer.getInt(LAST_SELECTED_SUPPLIER_KEY, -1);
			lastSelectedSearch = prefer.getInt(LAST_SELECTED_SEARCH_KEY, -1);
			lastSelectedSearchValue = prefer.getString(LAST_SELECTED_SEARCHVALUE_KEY, null);
			lastSelectedLVposition = prefer.getInt(LAST_SELECTED_LVPOSITION_KEY, -1);
			islastSelectedLVpositionTriggered = false;

			// reset saved selections unless the add tab was triggered before
			if (!CF.isTabAddTriggered) {
				Log.d(TAG, "reset Category Supplier -1");
				lastSelectedCategory = -1;
				lastSelectedSupplier = -1;
				lastSelectedSearchValue = null;
				lastSelectedLVposition = -1;
				// From now on, while CF keeps this flag true, later view creations keep the saved
				// values. lastSelectedSearch is not reset here.
				CF.isTabAddTriggered = true;
			}
			// With no row to restore, the host's product area is cleared and returned to scan
			// mode.
			if (lastSelectedLVposition == -1) {
				CF.clearTopProductsInfo();
				CF.resetToScanMode();
			}

			this.lv = (ListView) v.findViewById(R.id.sub_productsadd_listView1);

			this.sp1 = (Spinner) v.findViewById(R.id.sub_productsadd_spinner1);
			this.sp2 = (Spinner) v.findViewById(R.id.sub_productsadd_spinner2);
			this.sp3 = (Spinner) v.findViewById(R.id.sub_productsadd_spinner3);
			this.et = (EditText) v.findViewById(R.id.sub_productsadd_editText1);

			// All three adapters share DBAdapter. Only the category adapter is filled here, with
			// the company ID; the supplier and product adapters are filled by the spinner
			// listeners and the search button.
			this.adapter = new SubProductsAddDataAdapter(myActivity, this.DBAdapter);
			final SubProductsAddQuerySuppliersDataAdapter adapterSuppliers = new SubProductsAddQuerySuppliersDataAdapter(
					myActivity, this.DBAdapter);
			final SubProductsAddCalssifyDataAdapter adapterClassify = new SubProductsAddCalssifyDataAdapter(
					myActivity, this.DBAdapter);
			adapterClassify.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()));

			// A Spinner reports its initial selection to its listener after layout. That first
			// callback starts the chain that fills sp2 and the list.
			sp1.setAdapter(adapterClassify);

			TextView tv0 = (TextView) v.findViewById(R.id.sub_productsadd_header_textView1);
			tv0.setOnLongClickListener(this);
			tv0.setOnClickListener(this);

			TextView tv1 = (TextView) v.findViewById(R.id.sub_productsadd_header_textView2);
			tv1.setOnLongClickListener(this);
			tv1.setOnClickListener(this);

			// The headers are removed and re-added in the order given by adapter.getSequences().
			// Values other than 0 and 1 are ignored, and a header whose value is missing is not
			// shown.
			ViewGroup parent = (ViewGroup) tv0.getParent();
			parent.removeAllViews();
			// according sequences to gather
			List<Integer> sequences = adapter.getSequences();
			for (int sequence : sequences) {
				switch (sequence) {
				case 0: // tv0
					parent.addView(tv0);
					break;
				case 1: // tv1
					parent.addView(tv1);
					break;
				}
			}
			// Column widths saved in the adapter are applied to the headers by column key. Keys
			// other than 0 and 1 are ignored.
			TreeMap<Integer, Integer> columnsTmpHeader = adapter.getColumns();
			for (int col : columnsTmpHeader.keySet()) {
				// set top header columns
				int width = columnsTmpHeader.get(col);
				// A width of 0 means no width is stored for that column, so the layout's own width
				// is kept.
				if (width == 0)
					continue;
				switch (col) {
				case 0: // tv0
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv0.getLayoutParams();
					params.width = width;
					break;
				case 1: // tv1
					params = (LinearLayout.LayoutParams) tv1.getLayoutParams();
					params.width = width;
					break;
				}
			}

			// Three paths. A pending NoTrigger restore only rebuilds the supplier spinner. A
			// pending search value or a pending category cuts the call short. Otherwise the
			// supplier spinner and the product list are reloaded for the chosen category.
			sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				// To implement the OnItemSelectedListener event
				public void onItemSelected(AdapterView<?> parent, View view, int index, long arg3) {
					// get selected spinner's value
					SubProductsAddCalssifyView cv = adapterClassify.getItem(index);

					Log.d("LikSys", "sp1 onItemClick index=" + index + ",name=" + cv.getClassify());

					// Restore after a search: the product list already holds the search result, so
					// only the supplier spinner is rebuilt.
					if (lastSelectedCategoryNoTrigger != -1) {
						Log.d(TAG, "lastSelectedCategoryNoTrigger called");
						lastSelectedCategoryNoTrigger = -1;
						// For these three entries, suppliers are looked up by the supplier ID of
						// the current query, with a null classify.
						if (cv.getClassify().equals("(三年)") || cv.getClassify().equals("(一年)")||cv.getClassify().equals("(6個月)")){
							adapterSuppliers.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()),null,
									String.valueOf(CF.omQBV.getSuplID()));
						} else {
							// create supplier adapter according to result items
							adapterSuppliers.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()),
									cv.getClassify());
						}
						// setting supplier Adaptor to the supplier.
						sp2.setAdapter(adapterSuppliers);
						// 設定Preference 物件
						SharedPreferences prefer = myActivity.getPreferences(Context.MODE_PRIVATE);
						// The saved supplier position goes into lastSelectedSupplierNoTrigger, so
						// the next sp2 callback only consumes it and does not reload the list.
						lastSelectedSupplierNoTrigger = prefer.getInt(LAST_SELECTED_SUPPLIER_KEY, -1);
						if (lastSelectedSupplierNoTrigger != -1) {
							sp2.setSelection(lastSelectedSupplierNoTrigger);
						}
					} else {
						// A pending search takes priority. Pending category and supplier restores
						// are dropped, so the sp3 restore can load the search result.
						if (lastSelectedSearchValue != null && !lastSelectedSearchValue.equals("")) {
							lastSelectedCategory = -1;
							lastSelectedSupplier = -1;
							return;
						}
						// Once a category drives the list, the search box is cleared.
						et.setText("");
						Log.d(TAG, "11--->lastSelectedCategory=" + lastSelectedCategory);
						// set index info.
						if (lastSelectedCategory != -1 && lastSelectedCategory != 0
								&& lastSelectedCategory < sp1.getCount()) {
							// Position 0 and positions at or beyond sp1's count are not restored.
							// setSelection reports the restored position through this listener
							// again, and the pending value is cleared so it is applied only once.
							sp1.setSelection(lastSelectedCategory);

							lastSelectedCategory = -1;
							return;
						}

						// For these three entries, suppliers are listed by the supplier of the
						// current query (CF.omQBV) rather than by classify, as in the restore path
						// above.
						if (cv.getClassify().equals("(三年)") || cv.getClassify().equals("(一年)")||cv.getClassify().equals("(6個月)")){
							adapterSuppliers.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()),null,
									String.valueOf(CF.omQBV.getSuplID()));
						} else {
							// create supplier adapter according to result items
							adapterSuppliers.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()),
									cv.getClassify());
						}
						// setting supplier Adaptor to the supplier.
						sp2.setAdapter(adapterSuppliers);
						// Mode "v1" lists products by category with no supplier filter.
						adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()), null, "v1",
								cv.getClassify(), null, null);
						lv.setAdapter(adapter);

						Log.d(TAG, "adapterSuppliers.getSuppliersPos()=" + adapterSuppliers.getSuppliersPos());
						// The supplier adapter may report a position to preselect (for example 2).
						// sp2 moves there only when no saved supplier is waiting, so a restore is
						// not overridden.
						if (adapterSuppliers.getSuppliersPos()!=-1&&lastSelectedSupplier==-1) {
							sp2.setSelection(adapterSuppliers.getSuppliersPos());
						}
					}
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			// Mirrors the sp1 listener: it consumes a NoTrigger restore, yields to a pending
			// search, applies a pending supplier, or else reloads the list for the current
			// category and supplier.
			sp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				// To implement the OnItemSelectedListener event
				public void onItemSelected(AdapterView<?> parent, View view, int index, long arg3) {
					Log.d("LikSys", "sp2 onItemClick index=" + index);
					// The call that follows a NoTrigger supplier restore keeps the search result
					// list and only clears the flag.
					if (lastSelectedSupplierNoTrigger != -1) {
						Log.d(TAG, "lastSelectedSupplierNoTrigger called");
						lastSelectedSupplierNoTrigger = -1;
					} else {
						// Pending search: the list must not be replaced, so pending category and
						// supplier restores are dropped.
						if (lastSelectedSearchValue != null && !lastSelectedSearchValue.equals("")) {
							lastSelectedCategory = -1;
							lastSelectedSupplier = -1;
							return;
						}
						// set index info.
						et.setText("");
						// As with categories, position 0 and out-of-range positions are not
						// restored, and the value is applied once.
						if (lastSelectedSupplier != -1 && lastSelectedSupplier != 0
								&& lastSelectedSupplier < sp2.getCount()) {
							sp2.setSelection(lastSelectedSupplier);

							lastSelectedSupplier = -1;
							return;
						}

						// get selected spinner's value
						SubProductsAddSuppliersView sv = adapterSuppliers.getItem(index);

						// The category comes from sp1's current position, so sp1 must already have
						// an adapter when this listener runs.
						final SubProductsAddCalssifyView cv = adapterClassify.getItem(sp1.getSelectedItemPosition());
						Log.d("LikSys", "You have selected item : " + cv.getClassify() + "/" + sv.getSuplNM());

						// Mode "v1" with a supplier ID narrows the category list to that supplier.
						adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()), null, "v1",
								cv.getClassify(), String.valueOf(sv.getSuplID()), null);
						lv.setAdapter(adapter);

						// set ListView selected forced
						if (lastSelectedLVposition != -1&&lastSelectedLVposition<adapter.getCount()
								&&!islastSelectedLVpositionTriggered) {
							// The saved row is restored at most once: scroll to it, activate it,
							// publish it to the host, then fill in its details.
							lv.smoothScrollToPosition(lastSelectedLVposition);

							SubProductsAddView v = (SubProductsAddView) adapter.getItem(lastSelectedLVposition);
							v.setActivated(true);
							adapter.notifyDataSetChanged();
							CF.viewSPAV = v;
							CF.SelectedItemID = CF.viewSPAV.getItemID();
							islastSelectedLVpositionTriggered = true;

							// get top products info.
							setTopProductInfo();
						}
						// Input goes to the host's first quantity field after a supplier change.
						CF.et2.requestFocus();
					}
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			// array list for spinner selection
			final String[] search_method = getResources().getStringArray(R.array.AddProducts__search_method);
			// Search methods come from a string array. The entry at index 2 has the 4-character
			// limit that the search button checks.
			ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(),
					R.layout.sub_productsadd_search_method, search_method);
			// get reference to the spinner
			this.sp3 = (Spinner) v.findViewById(R.id.sub_productsadd_spinner3);

			// set adapter data to the spinner
			sp3.setAdapter(adapter2);
			// The first callback applies a saved method position (other than 0) through
			// setSelection. The next callback, with a saved search text still pending, reruns that
			// search, re-activates the saved row, and then restores the category and supplier
			// without reloading the list.
			sp3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				// To implement the OnItemSelectedListener event
				public void onItemSelected(AdapterView<?> parent, View view, int index, long arg3) {
					Log.d("LikSys", "sp3 onItemClick index=" + index);
					// lastSelectedSearch is set to -1 after use, so the setSelection callback goes
					// to the restore branch.
					if (lastSelectedSearch != -1 && lastSelectedSearch != 0) {
						sp3.setSelection(lastSelectedSearch);
						lastSelectedSearch = -1;
					} else {
						// restore the saved search.
						if (lastSelectedSearchValue != null && !lastSelectedSearchValue.equals("")) {

							// Cleared first, so the restore happens only once and later sp1 and
							// sp2 callbacks stop taking their "pending search" early return.
							lastSelectedSearchValue = null;
							String value = (String) sp3.getSelectedItem();
							// et already holds the saved text, set further down in productAdd
							// before the view is returned.
							String searchValue = et.getText().toString();
							adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()), null, "v2",
									null, searchValue, value);
							lv.setAdapter(adapter);

							// set ListView selected forced
							if (lastSelectedLVposition != -1&&lastSelectedLVposition<adapter.getCount()
									&&!islastSelectedLVpositionTriggered) {
								lv.smoothScrollToPosition(lastSelectedLVposition);

								SubProductsAddView v = (SubProductsAddView) adapter.getItem(lastSelectedLVposition);
								v.setActivated(true);
								adapter.notifyDataSetChanged();
								CF.viewSPAV = v;
								CF.SelectedItemID = CF.viewSPAV.getItemID();
								islastSelectedLVpositionTriggered = true;

								// get top products info.
								setTopProductInfo();
							}
							SharedPreferences prefer = myActivity.getPreferences(Context.MODE_PRIVATE);
							// The saved category goes into lastSelectedCategoryNoTrigger, so sp1
							// takes its path that keeps the list.
							lastSelectedCategoryNoTrigger = prefer.getInt(LAST_SELECTED_CATEGORY_KEY, -1);
							// A category that is already selected gets no new callback, so the
							// listener is called here.
							if (lastSelectedCategoryNoTrigger != -1 && lastSelectedCategoryNoTrigger == sp1.getSelectedItemPosition()) {
								// A null view is passed; the sp1 listener uses only the index.
								sp1.getOnItemSelectedListener().onItemSelected(sp1, null, lastSelectedCategoryNoTrigger, 0);
							} else if (lastSelectedCategoryNoTrigger != -1) {
								sp1.setSelection(lastSelectedCategoryNoTrigger);
							}
						}
					}
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			// Refills the search box before the sp3 restore reads it back.
			if (lastSelectedSearchValue != null && !lastSelectedSearchValue.equals(""))
				et.setText(lastSelectedSearchValue);

			// The host records which input has focus through currentInputFocus, by view ID.
			et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						Log.d(TAG, "input focus=" + v.getId());
						CF.currentInputFocus = v.getId();
					} else {
						Log.d(TAG, "input leave focus=" + v.getId());
					}
				}
			});
			// A long press flips LikEditText's keyboard-hiding flag and shows myActivity.gtv while
			// hiding is on; returning true consumes the press.
			et.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (et instanceof LikEditText) {
						((LikEditText) et).setHideSoftKeyBoard(!((LikEditText) et).isHideSoftKeyBoard());
					}
					if (!((LikEditText) et).isHideSoftKeyBoard()) {
						myActivity.gtv.setVisibility(View.GONE);
					} else {
						myActivity.gtv.setVisibility(View.VISIBLE);
					}
					return true;
				}
			});

			ImageView imageView = (ImageView) v.findViewById(R.id.sub_productsadd_imageView1);
			// The icon turns keyboard hiding off, hides gtv, focuses the box and asks for the soft
			// keyboard.
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
						((LikEditText) et).setHideSoftKeyBoard(false);
					myActivity.gtv.setVisibility(View.GONE);
						et.requestFocus();
						InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
				}
			});

			Button btn2 = (Button) v.findViewById(R.id.sub_productsadd_button2);
			// Runs the typed search in mode "v2". The text and method are checked first, and each
			// rejection shows a dialog.
			btn2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String searchMethod = (String) sp3.getSelectedItem();
					String searchValue = et.getText().toString();

					// The keyboard is hidden before any dialog or new list appears.
					InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et.getWindowToken(), 0);

					// Example: with the method at index 2, "12345" (5 chars) is rejected with
					// message2 while "1234" is searched.
					if (searchMethod.equals(search_method[2]) && searchValue.length() > 4) {
						getAlertDialogForMessage(getResources().getString(R.string.Collect_dialogMessage2), getResources().getString(R.string.Collect_message2)).show();
					} else if (searchValue != null && searchValue.equals("")) {
						getAlertDialogForMessage(getResources().getString(R.string.Collect_dialogMessage2), getResources().getString(R.string.Collect_message7)).show();
					} else {
						adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()), null, "v2", null,
								searchValue, searchMethod);
						lv.setAdapter(adapter);
					}
				}
			});

			// Moves the highlight from the previous row to the clicked one, then publishes it to
			// the host and fills in its details.
			this.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// To implement the OnItemClickListener event
				public void onItemClick(AdapterView<?> parent, View view, int index, long arg3) {
					Log.d("LikSys", "onItemClick index=" + index);
					// set not activited
					if (lastSelectedLVposition != -1&&lastSelectedLVposition<adapter.getCount()) {
						SubProductsAddView v = (SubProductsAddView) adapter.getItem(lastSelectedLVposition);
						v.setActivated(false);
					}
					// The saved index now follows the user's choice, and the restore-once flag
					// blocks a later reload from moving back to the old row.
					lastSelectedLVposition = index;
					islastSelectedLVpositionTriggered = true;

					// set the clicked row to activated.
					CF.viewSPAV = (SubProductsAddView) adapter.getItem(index);
					CF.viewSPAV.setActivated(true);
					adapter.notifyDataSetChanged();
					CF.SelectedItemID = CF.viewSPAV.getItemID();

					// get top products info.
					setTopProductInfo();
				}
			});
		}
		return v;
	}

	/**
	 * Fills in the details of CF.viewSPAV, so a row must have been chosen first.
	 */
	protected void setTopProductInfo() {

		setTopProductInfo(0, false);
	}

	/**
	 * Loads the chosen item and writes its name, lots, unit fields, deal text, purchase spinners
	 * and valid-date row into the host. Every value comes from CF.viewSPAV, CF.omQBV and the
	 * database.
	 */
	protected void setTopProductInfo(int unit3, boolean toPurchase) {
		// get global vars
		final Products products = new Products();
		products.setCompanyID(myActivity.currentCompany.getCompanyID());
		products.setItemID(CF.viewSPAV.getItemID());

		Log.d(TAG, products.getCompanyID() + ":" + products.getItemID());

		// findByKey fills products from the database using the company ID and item ID set just
		// above.
		products.findByKey(this.DBAdapter);
		// set Topproducts info
		CF.tv2.setText(CF.viewSPAV.getItemNM() + " [" + CF.getDimension(products) + "]");
		// NoBuy 商品顯示紅色
		if (products.getNoBuy() != null && products.getNoBuy().equals("Y")) {
			CF.tv2.setTextColor(getResources().getColor(R.color.red));
		} else {
			CF.tv2.setTextColor(getResources().getColor(R.color.black));
		}
		// build bottom purchase deal info
		StringBuffer pcs = new StringBuffer();
		pcs.append(getString(R.string.Collect_textView3));
		// The lot spinner is rebuilt only when the host's varydims setting is "1".
		if (CF.varydims != null && CF.varydims.equals("1")) {

			Varydims varydims = new Varydims();
			varydims.setCompanyID(myActivity.currentCompany.getCompanyID());
			varydims.setItemID(CF.viewSPAV.getItemID());
			List<Varydims> listVD = varydims.queryVarydimsByItemID(this.DBAdapter);
			// 清除過有效期天數的批號 (buyKind==1)

			List<Varydims> listVDs = new ArrayList<Varydims>();
			for (int i = 0; i < listVD.size(); i++) {
				Varydims vd = listVD.get(i);
				// **::有效日期 < 系統日期:批號不顯示
				Calendar sysdate = Calendar.getInstance(Locale.CHINESE);
				sysdate.add(Calendar.DATE, CF.viewSPAV.getAvaliableDays());
				// A lot is kept when its valid date is not before today plus the item's available
				// days, cut to whole days, or when iBuyKind is not 1. Example: with 30 available
				// days, a lot that expires in 20 days is dropped under buy kind 1.
				if (!vd.getAvlidDT().before(Constant.truncate(sysdate.getTime(), Calendar.DATE)) || CF.iBuyKind != 1) {
					listVDs.add(vd);
				}
			}
			// Slot 0 holds the Message34 prompt and the lots fill slots 1 to n, so spinner
			// position k is listVDs entry k-1.
			String[] varydimsList = new String[listVDs.size() + 1];

			// 建立下拉批號選單
			varydimsList[0] = getResources().getString(R.string.Message34);
			int counter = 0;
			for (Varydims vd : listVDs) {
				counter++;
				varydimsList[counter] = vd.getLotNO();
			}
			ArrayAdapter<String> aa3 = new ArrayAdapter<String>(getActivity(), R.layout.collect_varydims_select,
					varydimsList);
			CF.spov1.setAdapter(aa3);

		}
		// Resets the colour of all nine quantity fields before they are refilled.
		CF.et2.setTextColor(getResources().getColor(R.color.black));
		CF.et3.setTextColor(getResources().getColor(R.color.black));
		CF.et4.setTextColor(getResources().getColor(R.color.black));
		CF.et5.setTextColor(getResources().getColor(R.color.black));
		CF.et6.setTextColor(getResources().getColor(R.color.black));
		CF.et7.setTextColor(getResources().getColor(R.color.black));
		CF.et8.setTextColor(getResources().getColor(R.color.black));
		CF.et9.setTextColor(getResources().getColor(R.color.black));
		CF.et10.setTextColor(getResources().getColor(R.color.black));

		// Units are handled in the order 3, 2, 1. Each unit that exists takes focus, so the
		// smallest present unit ends up focused. The fields for a missing unit are emptied and
		// disabled.
		if (products.getUnit3() != null) {
			CF.et4.setEnabled(true);
			CF.et4.setHint(products.getUnit3());
			CF.et4.setText("");
			CF.et4.requestFocus();

			CF.et7.setEnabled(true);
			CF.et7.setHint(products.getUnit3());
			CF.et7.setText("");
			// The third field of each unit row is enabled only when the host is not SHD, but its
			// hint and text are always set.
			if (!CF.isSHD)
				CF.et10.setEnabled(true);
			CF.et10.setHint(products.getUnit3());
			CF.et10.setText("");
		} else {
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
		if (products.getUnit2() != null) {
			CF.et3.setEnabled(true);
			CF.et3.setHint(products.getUnit2());
			CF.et3.setText("");
			CF.et3.requestFocus();

			CF.et6.setEnabled(true);
			CF.et6.setHint(products.getUnit2());
			CF.et6.setText("");

			if (!CF.isSHD)
				CF.et9.setEnabled(true);
			CF.et9.setHint(products.getUnit2());
			CF.et9.setText("");
		} else {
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

		if (products.getUnit1() != null) {
			CF.et2.setEnabled(true);
			CF.et2.setHint(products.getUnit1());
			CF.et2.setText("");
			CF.et2.requestFocus();

			CF.et5.setEnabled(true);
			CF.et5.setHint(products.getUnit1());
			CF.et5.setText("");
			if (!CF.isSHD)
				CF.et8.setEnabled(true);
			CF.et8.setHint(products.getUnit1());
			CF.et8.setText("");
		} else {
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
		// Purchase terms are looked up by company, the query's supplier and the chosen item.
		Purchases p = new Purchases();
		p.setCompanyID(myActivity.currentCompany.getCompanyID());
		p.setSuplID(CF.omQBV.getSuplID());
		p.setItemID(CF.viewSPAV.getItemID());
		PurchaseView purchasesPayment = p.getPurchasesBySuplIDItemID(this.DBAdapter);

		// These locals shadow the fragment's own spinners and refer to the host's purchase
		// spinners.
		LinearLayout llPurchase = CF.llPurchase;
		Spinner sp1 = CF.sp1;
		Spinner sp2 = CF.sp2;
		Spinner sp3 = CF.sp3;

		// For each deal kind that is non-zero, the deal name from tmDealKind and the pack-unit
		// text for its quantity are appended after the Collect_textView3 label.
		if (purchasesPayment != null) {
			if (purchasesPayment.getDealKind1() != 0) {
				pcs.append(" ");
				pcs.append(tmDealKind.get(purchasesPayment.getDealKind1()));
				pcs.append(" ");
				pcs.append(CF.getPackUnit(purchasesPayment.getCompanyID(), purchasesPayment.getItemID(),
						purchasesPayment.getUnit(), purchasesPayment.getQty1()));
			}
			if (purchasesPayment.getDealKind2() != 0) {
				pcs.append(" ");
				pcs.append(tmDealKind.get(purchasesPayment.getDealKind2()));
				pcs.append(" ");
				pcs.append(CF.getPackUnit(purchasesPayment.getCompanyID(), purchasesPayment.getItemID(),
						purchasesPayment.getUnit(), purchasesPayment.getQty2()));
			}
			if (purchasesPayment.getDealKind3() != 0) {
				pcs.append(" ");
				pcs.append(tmDealKind.get(purchasesPayment.getDealKind3()));
				pcs.append(" ");
				pcs.append(CF.getPackUnit(purchasesPayment.getCompanyID(), purchasesPayment.getItemID(),
						purchasesPayment.getUnit(), purchasesPayment.getQty3()));
			}
			CF.tv3.setText(pcs.toString());

			// Purchase-number spinners are filled only when the host needs purchase mapping and
			// the buy kind is 1; otherwise the purchase row is hidden.
			if (CF.needPurchaseMapping && CF.iBuyKind == 1) {
				p.setCf(CF);
				PurchaseIDView[] purchases = p.getListByPurchaseID(this.DBAdapter);
				if (purchases != null) {
					for (PurchaseIDView pid : purchases) {
						Log.d(TAG, "PurchaseNo=" + pid.getPurchaseNO());
					}
					llPurchase.setVisibility(View.VISIBLE);

					List<PurchaseIDView> purchases1 = new ArrayList<PurchaseIDView>();
					List<PurchaseIDView> purchases2 = new ArrayList<PurchaseIDView>();
					List<PurchaseIDView> purchases3 = new ArrayList<PurchaseIDView>();

					// Rows are sorted by deal kind 1, 2 or 3; any other kind is dropped.
					for (PurchaseIDView pid : purchases) {
						if (pid.getDealKind() == 1)
							purchases1.add(pid);
						else if (pid.getDealKind() == 2)
							purchases2.add(pid);
						else if (pid.getDealKind() == 3)
							purchases3.add(pid);
					}
					// SHD swaps the second and third deal kinds
					if (CF.isSHD) {
						// Under SHD, the second spinner shows deal kind 3 and the third shows kind
						// 2.
						List<PurchaseIDView> swap = purchases3;
						purchases3 = purchases2;
						purchases2 = swap;
					}
					// A spinner is shown when its kind has rows and can be changed only when there
					// is more than one. With no rows it becomes INVISIBLE, so it keeps its space
					// in the row.
					if (purchases1.size() > 0) {
						sp1.setVisibility(View.VISIBLE);
						ArrayAdapter<PurchaseIDView> pv4 = new ArrayAdapter<PurchaseIDView>(getActivity(),
								R.layout.subaddquerypurchase, purchases1);

						sp1.setAdapter(pv4);
						if (purchases1.size() > 1)
							sp1.setEnabled(true);
						else
							sp1.setEnabled(false);
					} else {
						sp1.setVisibility(View.INVISIBLE);
					}
					if (purchases2.size() > 0) {
						sp2.setVisibility(View.VISIBLE);
						ArrayAdapter<PurchaseIDView> pv5 = new ArrayAdapter<PurchaseIDView>(getActivity(),
								R.layout.subaddquerypurchase, purchases2);

						sp2.setAdapter(pv5);
						if (purchases2.size() > 1)
							sp2.setEnabled(true);
						else
							sp2.setEnabled(false);
					} else {
						sp2.setVisibility(View.INVISIBLE);
					}
					if (purchases3.size() > 0) {
						sp3.setVisibility(View.VISIBLE);
						ArrayAdapter<PurchaseIDView> pv6 = new ArrayAdapter<PurchaseIDView>(getActivity(),
								R.layout.subaddquerypurchase, purchases3);

						sp3.setAdapter(pv6);
						if (purchases3.size() > 1)
							sp3.setEnabled(true);
						else
							sp3.setEnabled(false);
					} else {
						sp3.setVisibility(View.INVISIBLE);
					}
					}
				}
			 else {
				llPurchase.setVisibility(View.GONE);
			  }
		 } else {
			// With no purchase record, the deal text, the spinners and the purchase row are all
			// cleared.
			CF.tv3.setText("");

			sp1.setAdapter(null);
			sp2.setAdapter(null);
			sp3.setAdapter(null);
			llPurchase.setVisibility(View.GONE);
			}

		// 有效天數 > 0 時顯示有效日期
		if (CF.viewSPAV.getAvaliableDays() > 0) {
			// set 有效期限 visible
			LinearLayout ll1b = (LinearLayout) myActivity.findViewById(R.id.Collect_linearLayout1b);
			// The valid-date row shows only for items with available days above 0, and its button
			// text is cleared either way.
			ll1b.setVisibility(View.VISIBLE);
			Button btn = (Button) myActivity.findViewById(R.id.Collect_buttonValidDate);
			btn.setText("");
		} else {
			// set 有效期限 gone
			LinearLayout ll1b = (LinearLayout) myActivity.findViewById(R.id.Collect_linearLayout1b);
			ll1b.setVisibility(View.GONE);
			Button btn = (Button) myActivity.findViewById(R.id.Collect_buttonValidDate);
			btn.setText("");
			}
	}
	/**
	* on Click event for change the column width.
	*/
	@Override
	public void onClick(View v) {
		// Each click widens the header by 10 px and saves the new width in the adapter under the
		// column number in its content description (120 becomes 130). The description must be an
		// integer string for parseInt. The new LayoutParams replace the old ones, so other layout
		// settings on the header are reset.
		TextView tv = (TextView) v;
		Log.d("LikSys", "onClick index=" + tv.getText() + tv.getContentDescription() + ",width=" + tv.getWidth());
		int width = (tv.getWidth() + 10);
		adapter.setColumnWidth(
				Integer.parseInt(tv.getContentDescription().toString()), width);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, tv.getHeight());
		tv.setLayoutParams(params);
	}
	/**
	* on Long Click event for drag the column header list view.
	*/
	@Override
	public boolean onLongClick(View v) {
		// Starts a drag of the header with the header itself as local state and the product
		// adapter in its tag. Returning true keeps onClick from also firing.
		TextView tv = (TextView) v;
		Log.d(TAG, "onLongClick index=" + tv.getText() + tv.getContentDescription() + ",width=" + tv.getWidth());
		tv.setTag(adapter);
		tv.startDrag(null, new View.DragShadowBuilder(v), v, 0);
		return true;
	}
}
