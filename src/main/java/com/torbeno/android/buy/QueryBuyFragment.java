/*
 * Shows the purchase-stock list for the current company, account and PDA, with a header row whose
 * column order and widths come from the data adapter. The selected row index is kept in
 * lastSelectedPosition and persisted in the activity's private preferences between onStop and the
 * next onCreateView. That index drives row highlighting, enabling of mainmenu_item1, and the row
 * passed to the supplier and collect screens. A long press on a row offers to delete the record,
 * but only when it has no detail lines; a confirmed delete reloads the list and asks the activity
 * for a backup.
 */
package com.torbeno.android.buy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torbeno.android.buy.om.BuyDetail;
import com.torbeno.android.buy.om.BuyStock;
import com.torbeno.android.buy.view.QueryBuyDataAdapter;
import com.torbeno.android.buy.view.QueryBuyView;

import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

/**
 * show buy stock list
 * 
 */
public class QueryBuyFragment extends BuyMainMenuFragment {

	/**
	 * -1 means no selection. Every reader also checks the value against adapter.getCount(),
	 * because a restored index can point past a list that has since shrunk.
	 */
	protected int lastSelectedPosition = -1;
	
	public final static String LAST_SELECTED_POSITION_KEY = "QueryBuyFragment.LastSelectedPositionKey";
	public final static String SUPPLIER_BUNDLE_KEY = "QueryBuyFragment.SupplierBundleKey";

	/**
	 * Create a new instance of QueryBuyFragment, initialized to show the text at
	 * 'index'.
	 */
	public static BuyMainMenuFragment newInstance(int index) {

		Log.v(TAG, "in QueryBuyFragment newInstance(" + index + ")");

		QueryBuyFragment f = new QueryBuyFragment();

		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		return queryBuy(inflater, container, savedInstanceState);
	}

	private View queryBuy(final LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_buy, container, false);
		
		// Restores the selection saved in onStop, so returning to this screen highlights the same
		// row.
		lastSelectedPosition = myActivity.getPreferences(android.content.Context.MODE_PRIVATE).getInt(LAST_SELECTED_POSITION_KEY, -1);

		adapter = new QueryBuyDataAdapter(
				myActivity, DBAdapter);
		TextView view1 = (TextView) view
				.findViewById(R.id.Buy_header_textView1);
		view1.setOnLongClickListener(QueryBuyFragment.this);
		view1.setOnClickListener(QueryBuyFragment.this);
		TextView view2 = (TextView) view
				.findViewById(R.id.Buy_header_textView2);
		view2.setOnLongClickListener(QueryBuyFragment.this);
		view2.setOnClickListener(QueryBuyFragment.this);
		TextView view3 = (TextView) view
				.findViewById(R.id.Buy_header_textView3);
		view3.setOnLongClickListener(QueryBuyFragment.this);
		view3.setOnClickListener(QueryBuyFragment.this);

		ViewGroup parent = (ViewGroup) view1.getParent();

		// The headers are detached and then re-added in the order the adapter gives. For example,
		// a sequence of 2,0 shows view3 then view1 and leaves view2 out; values other than 0–2 add
		// nothing. Each index should appear at most once, because adding a view that already has a
		// parent throws.
		parent.removeAllViews();

		// Set Title Sequence view Here!!

		Vector<Integer> sequenceVector = adapter.getSequences();

		for (Integer i : sequenceVector) {
			switch (i) {
			case 0:
				parent.addView(view1);
				break;
			case 1:
				parent.addView(view2);
				break;
			case 2:
				parent.addView(view3);
				break;
			}
		}

		// Set Title Column width view Here!!

		LinearLayout.LayoutParams layoutParm;
		TreeMap<Integer, Integer> sizes = adapter.getColumns();

		// TreeMap iterates keys in ascending order, and a width of 0 keeps the layout's own width.
		// For example, {0:120, 1:0} sets view1 to 120 pixels and leaves view2 unchanged.
		for (Integer key : sizes.keySet()) {

			int size = sizes.get(key);

			if (size == 0)
				continue;

			switch (key) {
			case 0:
				layoutParm = (LinearLayout.LayoutParams) view1
						.getLayoutParams();
				layoutParm.width = size;
				break;
			case 1:
				layoutParm = (LinearLayout.LayoutParams) view2
						.getLayoutParams();
				layoutParm.width = size;
				break;
			case 2:
				layoutParm = (LinearLayout.LayoutParams) view3
						.getLayoutParams();
				layoutParm.width = size;
				break;
			}
		}

		// Set ListView In Page
		
		final ListView lv = (ListView) view.findViewById(R.id.Buy_listView1);
		
		// Loads the rows filtered by company id, account number and PDA id, all passed as strings.
		// This must run before getCount is used below.
		adapter.gatherData(String.valueOf(myActivity.currentCompany
				.getCompanyID()), myActivity.omCurrentAccount
				.getAccountNo(), String.valueOf(myActivity.omCurrentSysProfile
				.getPdaId()));

		// With no rows there is nothing to act on, so mainmenu_item1 is disabled. The null check
		// covers an options menu that has not been created yet; selecting a row enables the item
		// again.
		if (adapter.getCount() == 0 && myActivity.menu != null){
			MenuItem menuItem = myActivity.menu.findItem(R.id.mainmenu_item1);
			if(menuItem != null)
				menuItem.setEnabled(false);
		}

		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					final View view, int position, long id) {

				// Clears the highlight on the previous row before marking the new one.
				// notifyDataSetChanged then redraws both rows.
				if(lastSelectedPosition != -1 && lastSelectedPosition < adapter.getCount()){
					((QueryBuyView)adapter.getItem(lastSelectedPosition)).setActivated(false);
				}
				
				lastSelectedPosition = position;
				((QueryBuyView)adapter.getItem(lastSelectedPosition)).setActivated(true);

				adapter.notifyDataSetChanged();

				MenuItem menuItem = myActivity.menu.findItem(R.id.mainmenu_item1);
				if(menuItem != null)
					menuItem.setEnabled(true);
			}
		});

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int index, long id) {
				
				Log.d(TAG,"list view onLongItemClick index="+ index);

				ViewGroup viewGroup;
				// Uses the row view, or its parent when the view is not a ViewGroup, to run the
				// normal click listener. This means a long press also selects and highlights the
				// row.
				if (view instanceof ViewGroup) {
					viewGroup = (ViewGroup) view;
				} else {
					viewGroup = (ViewGroup) view.getParent();

				}
				if (viewGroup != null) {
					lv.getOnItemClickListener().
							onItemClick(	null,
											viewGroup,
											index,
											adapter.getItemId(index));
				}

				QueryBuyView queryBuyView = (QueryBuyView) adapter
						.getItem(index);

				BuyStock omBuyStock = new BuyStock();
				omBuyStock.setSerialID(queryBuyView.getSerialID());
				// A negative rid after the lookup means the serial id has no stored record, so no
				// dialog is shown.
				omBuyStock.queryBySerialID(DBAdapter);

				// If buy stock not exist on db
				if (omBuyStock.getRid() < 0)
					return false;

				// Does buy stock have buy details?
				BuyDetail omBuyDetail = new BuyDetail();
				omBuyDetail.setCompanyID(omBuyStock.getCompanyID());
				omBuyDetail.setUserNO(omBuyStock.getUserNO());
				omBuyDetail.setPdaID(omBuyStock.getPdaID());
				omBuyDetail.setBuyID(omBuyStock.getBuyID());

				List<BuyDetail> omBdList = omBuyDetail
						.queryByBuyStock(DBAdapter);

				// A stock that still has detail lines only gets an explanatory message. Only a
				// stock with no details reaches the delete confirmation, whose message ends with
				// the supplier name.
				if (omBdList.size() > 0) {

					Log.i(TAG,
							"BuyStock can not be deleted!");

					String dialogMessage = getResources().getString(
							R.string.Buy_DialogMessage1);
					String dialogTitle = getResources().getString(
							R.string.Message34a);
					AlertDialog alertDialog = getAlertDialogForMessage(
							dialogTitle, dialogMessage);
					alertDialog.show();

				} else {

					Log.i(TAG,
							"BuyStock can be deleted!, bring dialog...");

					String dialogTitle = getResources().getString(
							R.string.Buy_DialogMessage2);
					String dialogMessage = getResources().getString(
							R.string.Buy_DialogMessage3)
							+ queryBuyView.getSuplNM();
					AlertDialog alertDialog = getAlertDialogForBuyStockDelete(
							dialogTitle, dialogMessage, omBuyStock);
					alertDialog.show();

				}

				return false;
			}

		});

		// Setup Buttons Here!!

		Button buttonA = (Button) view.findViewById(R.id.Buy_button1);
		buttonA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				BuyMainMenuFragment _item = AddSupplierFragment
						.newInstance(R.id.mainmenu_item4);

				Bundle bundle = _item.getArguments();

				// Unlike the other three buttons, this one works without a selection. The row is
				// attached only when the index is valid.
				if(lastSelectedPosition != -1 && lastSelectedPosition < adapter.getCount())
					bundle.putSerializable(SUPPLIER_BUNDLE_KEY,
						(QueryBuyView) adapter.getItem(lastSelectedPosition));

				myActivity.showMainMenuFragment(_item);

			}
		});

		Button buttonB = (Button) view.findViewById(R.id.Buy_button2);
		buttonB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// Buttons 2, 3 and 4 need a selected row of the list as it is now, and differ only in
				// the menu id passed to CollectFragment.
				if(lastSelectedPosition == -1 || lastSelectedPosition >= adapter.getCount()){
					// bring dialog to notify user
					String dialogMessage = getResources().getString(
							R.string.Collect_dialogMessage1);
					String dialogTitle = getResources().getString(
							R.string.Collect_dialogMessage2);
					getAlertDialogForMessage(dialogTitle, dialogMessage)
							.show();
					return;
				}
				
				BuyMainMenuFragment _item = CollectFragment
						.newInstance(R.id.mainmenu_item1);

				Bundle bundle = _item.getArguments();

				// getArguments returns the bundle set in newInstance, so the row added here
				// reaches the new fragment under SUPPLIER_BUNDLE_KEY.
				bundle.putSerializable(SUPPLIER_BUNDLE_KEY,
						(QueryBuyView) adapter.getItem(lastSelectedPosition));

				myActivity.showMainMenuFragment(_item);

			}
		});

		Button buttonC = (Button) view.findViewById(R.id.Buy_button3);
		buttonC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Same guard as button B: with no valid selection, a message is shown and no
				// fragment is opened.
				if (lastSelectedPosition == -1 || lastSelectedPosition >= adapter.getCount()) {
					// bring dialog to notify user
					String dialogMessage = getResources().getString(
							R.string.Collect_dialogMessage1);
					String dialogTitle = getResources().getString(
							R.string.Collect_dialogMessage2);
					getAlertDialogForMessage(dialogTitle, dialogMessage)
							.show();
					return;
				}

				BuyMainMenuFragment _item = CollectFragment
						.newInstance(R.id.mainmenu_item5);

				Bundle bundle = _item.getArguments();
				
				bundle.putSerializable(SUPPLIER_BUNDLE_KEY,
						(QueryBuyView) adapter.getItem(lastSelectedPosition));

				myActivity.showMainMenuFragment(_item);

			}
		});
		
		Button buttonD = (Button) view.findViewById(R.id.Buy_button4);
		buttonD.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (lastSelectedPosition == -1 || lastSelectedPosition >= adapter.getCount()) {
					// bring dialog to notify user
					String dialogMessage = getResources().getString(
							R.string.Collect_dialogMessage1);
					String dialogTitle = getResources().getString(
							R.string.Collect_dialogMessage2);
					getAlertDialogForMessage(dialogTitle, dialogMessage)
							.show();
					return;
				}

				// Opens CollectFragment with mainmenu_item6; button C uses mainmenu_item5.
				BuyMainMenuFragment _item = CollectFragment
						.newInstance(R.id.mainmenu_item6);

				Bundle bundle = _item.getArguments();

				bundle.putSerializable(SUPPLIER_BUNDLE_KEY,
						(QueryBuyView) adapter.getItem(lastSelectedPosition));

				myActivity.showMainMenuFragment(_item);

			}
		});

		// Set strings here!!

		// kind 5 entry "2" decides whether button 4 is shown separately
		TreeMap<String, String> funcMap = getKindMap(5);
        if (funcMap != null) {
            Log.d(TAG, "phrase_no="+(funcMap.get("2")==null?"null":funcMap.get("2")));
            // Only the exact value "Y" gives button C its own label and shows button D. A null or
            // any other value hides D and gives C the combined label. A null map leaves both as
            // the layout defines them.
            if (null != funcMap.get("2") && funcMap.get("2").equals("Y")) {
            	buttonC.setText(R.string.Buy_button3);
            	buttonD.setVisibility(View.VISIBLE);
            } else {
            	buttonC.setText(R.string.Buy_button3_4);
            	buttonD.setVisibility(View.GONE);
            }
        }
		
		// After the data reload, marks the restored row as activated so it shows as selected.
		if(lastSelectedPosition != -1 && lastSelectedPosition < adapter.getCount())
			((QueryBuyView)adapter.getItem(lastSelectedPosition)).setActivated(true);
			
		return view;
	}
	
	@Override
	public void onStop(){
		super.onStop();

		// commit writes the preference synchronously, so the index is saved before the fragment
		// goes away.
		SharedPreferences.Editor mEditor = myActivity.getPreferences(android.content.Context.MODE_PRIVATE).edit();
	    mEditor.putInt(QueryBuyFragment.LAST_SELECTED_POSITION_KEY, lastSelectedPosition);
		mEditor.commit();
		
		// Clears the activated flag on the row object, so a stale highlight is not kept while the
		// fragment is stopped.
		if(adapter != null && 
				lastSelectedPosition != -1 && 
				lastSelectedPosition < adapter.getCount())
			((QueryBuyView)adapter.getItem(lastSelectedPosition)).setActivated(false);
	}	

	private AlertDialog getAlertDialogForBuyStockDelete(String dialogTitle,
			String dialogMessage, final BuyStock omBS) {
		AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
		builder.setTitle(dialogTitle);
		builder.setMessage(dialogMessage);
		builder.setPositiveButton(getResources().getString(R.string.Button1),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The code treats a rid of 0 or more after doDelete as success. Only then
						// are the list, menu item and selection updated.
						omBS.doDelete(QueryBuyFragment.this.DBAdapter);
						if (omBS.getRid() >= 0) {
							adapter.gatherData(String
									.valueOf(myActivity.currentCompany
											.getCompanyID()),
									myActivity.omCurrentAccount
											.getAccountNo(), String
											.valueOf(myActivity.omCurrentSysProfile
													.getPdaId()));
							myActivity.menu.findItem(R.id.mainmenu_item1)
									.setEnabled(false);
							adapter.notifyDataSetChanged();
							// Reset to -1 because the row indexes shift after the reload.
							lastSelectedPosition = -1;
							Log.d(TAG, "BuyStock deleted!");
							Toast.makeText(getActivity().getBaseContext(),
									"BuyStock deleted!", Toast.LENGTH_SHORT)
									.show();
							// notify must be called while holding the activity's monitor, or it
							// throws IllegalMonitorStateException. It wakes a thread waiting on
							// the activity after the backup flag is set.
							synchronized (myActivity) {
								myActivity.setNeedBackup(true);
								myActivity.notify();
							}
						}
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.Button2),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		return builder.create();
	}

}
