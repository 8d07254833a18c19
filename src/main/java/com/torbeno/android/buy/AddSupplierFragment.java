/*
 * Shows a searchable supplier list, lets the user select one row and, on confirm, inserts a new
 * BuyStock row for the current company, account and device, then returns to the QueryBuyFragment
 * screen. The inherited adapter, DBAdapter and myActivity carry the data. The lastSelectedPosition
 * field ties together the row click listener, the search button, the preselection taken from the
 * QueryBuyView in the arguments, and the add button. Header TextViews are reordered and resized
 * from the order and widths stored in the adapter. Tapping a header widens its column, and a long
 * press starts a drag.
 */
package com.torbeno.android.buy;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torbeno.android.buy.om.BuyStock;
import com.torbeno.android.buy.view.AddSupplierDataAdapter;
import com.torbeno.android.buy.view.AddSupplierView;
import com.torbeno.android.buy.view.QueryBuyView;
import com.torbeno.core.om.DailySequence;

import java.util.Date;
import java.util.TreeMap;

/**
# 功能說明 : 新增列貨廠商
*/
public class AddSupplierFragment extends BuyMainMenuFragment implements OnLongClickListener, OnClickListener{
	/**
	 * Key handed to DailySequence when the add button generates the BuyID of a new BuyStock row.
	 */
	public static final String SEQUENCE_BUY_KEY = "AddVisitCustomerFragment.SequenceBuyKey";
	ListView lv;
	/**
	 * Supplier record read from the fragment arguments; null when the key is absent, in which case
	 * initSetToPreSelected selects nothing.
	 */
	QueryBuyView omQBV;
	/**
	 * Adapter index (not ListView position) of the chosen supplier row; -1 means no row is chosen
	 * and blocks the add button.
	 */
	protected int lastSelectedPosition = -1;
	/**Instance new AddSupplierFragment object.
	 * @return AddSupplierFragment
	 */
	public static BuyMainMenuFragment newInstance(int index) {
		// Only "index" is stored here; addSupplier reads the QueryBuyView from the same Bundle, so
		// a caller wanting a preselected supplier must add it under
		// QueryBuyFragment.SUPPLIER_BUNDLE_KEY.
		Log.v(TAG, "in BulletinFragment newInstance("+index+")");
		AddSupplierFragment f = new AddSupplierFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The superclass result is discarded; the view built by addSupplier is what gets
		// displayed.
		super.onCreateView(inflater, container, savedInstanceState);
		return addSupplier(inflater, container, savedInstanceState);
    }
	
	private View addSupplier(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.main_addsupplier, container, false);
		// Bundle.getSerializable returns null when the key was never put, leaving omQBV null.
		omQBV = (QueryBuyView) this.getArguments().getSerializable(QueryBuyFragment.SUPPLIER_BUNDLE_KEY);
		final Spinner spinner = (Spinner) rootView.findViewById(R.id.addSupplier_spinner1);
		String[] SEARCH_METHOD = this.getResources().getStringArray(R.array.addSupplier_search_method);
		ArrayAdapter<String> STAdapter = new ArrayAdapter<String>(myActivity, R.layout.addsupplier_search_method, SEARCH_METHOD);
		spinner.setAdapter(STAdapter);
		final EditText searchText = (EditText) rootView.findViewById(R.id.addSupplier_editText1);
		lv = (ListView) rootView.findViewById(R.id.addSupplier_listView1);
		Button lookUpBtn = (Button) rootView.findViewById(R.id.addSupplier_button1);
		lookUpBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Log.d(TAG, "search key word:"+searchText.getText().toString());
				Log.d(TAG, "search by"+spinner.getSelectedItem().toString());
				// Spinner position 0 calls the three-argument gatherData with a null middle value,
				// and position 1 calls the two-argument overload; any other position returns
				// early, keeping the current rows and selection.
				switch (spinner.getSelectedItemPosition()) {
				case 0:
					adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()), null, searchText.getText().toString());
					break;
				case 1:
					adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()), searchText.getText().toString());
					break;
				default:
					return;
				}
				lastSelectedPosition = -1; // the new rows are not selected
				// Redraws the list from the rows just gathered.
				adapter.notifyDataSetChanged();
			}
		
		});
		Button addSupplierBtn = (Button) rootView.findViewById(R.id.addSupplier_button2);
		addSupplierBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Without a selected row, an alert built from two string resources is shown and
				// nothing is inserted.
				if(lastSelectedPosition==-1){
					AlertDialog dialog = AddSupplierFragment.this.getAlertDialogForMessage(AddSupplierFragment.this.getResources().getString(R.string.Message34a), 
							AddSupplierFragment.this.getResources().getString(R.string.addSupplier_Message1));
					dialog.show();
				}else{
					//to insert BuyStock row
					DailySequence Sequence = new DailySequence(SEQUENCE_BUY_KEY);
					// Fills the new BuyStock row from the logged-in company, account and device
					// profile. UploadFlag "N" and the current date mark it for upload.
					BuyStock omBS = new BuyStock();
					omBS.setCompanyID(myActivity.currentCompany.getCompanyID());//公司別
					omBS.setUserNO(myActivity.omCurrentAccount.getAccountNo());//使用者編號
					omBS.setPdaID(myActivity.omCurrentSysProfile.getPdaId());//PdaID編號
					// The view order is one past the current stored maximum; for example, a
					// maximum of 7 gives 8.
					omBS.setViewOrder(omBS.getMaxViewOrder(DBAdapter)+1);//最大排序號碼
					omBS.setBuyID(Sequence.getSequence(DBAdapter));//每日唯一編號
					// lastSelectedPosition is already an adapter index, so it can be passed to
					// getItem directly.
					omBS.setSuplID(((AddSupplierView)adapter.getItem(lastSelectedPosition)).getSuplID());//廠商編號
					omBS.setUpdateDT(new Date());//系統日期
					omBS.setUploadFlag("N");//上傳註記
					// try to insert
					omBS.doInsert(DBAdapter);
					
					// check result
					if (omBS.getRid() >= 0) {
						// A non-negative rid after doInsert counts as success; otherwise no
						// message appears and the screen stays as it is.
						Toast.makeText(myActivity, "Orders created!", Toast.LENGTH_LONG).show();
						// notify must be called while holding myActivity's monitor, or Java throws
						// IllegalMonitorStateException; it wakes a thread waiting on the activity
						// once the backup flag is set.
						synchronized (myActivity) {
							myActivity.setNeedBackup(true);
							myActivity.notify();// trigger to upload data
						}
						Log.d(TAG, "Orders created!"
								+ " CompanyID:UserNO:PdaID:ViewOrder:BuyID:SuplID->"
								+ omBS.getCompanyID() + ":" + omBS.getUserNO() + ":"
								+ omBS.getPdaID() + ":" + omBS.getViewOrder() + ":"
								+ omBS.getBuyID() + ":" + omBS.getSuplID());
						// After a successful insert, control moves to the QueryBuyFragment list.
						BuyMainMenuFragment MainMenuItem32 = QueryBuyFragment
								.newInstance(R.id.mainmenu_item32);
						myActivity.showMainMenuFragment(MainMenuItem32);
						synchronized (myActivity) {
							myActivity.setNeedBackup(true);
							myActivity.notify();// trigger to upload data
						}
					}
				}
				
			}
			
		});
		Button backBtn = (Button) rootView.findViewById(R.id.addSupplier_button3);
		backBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Leaves without inserting anything.
				BuyMainMenuFragment MainMenuItem32 = QueryBuyFragment.newInstance(R.id.mainmenu_item32);
				myActivity.showMainMenuFragment(MainMenuItem32);
			}
			
		});
		Button ClearInputBtn = (Button) rootView.findViewById(R.id.addSupplier_button4);
		ClearInputBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Only the search text is cleared; the listed rows and the current selection stay.
				searchText.setText("");
			}
			
		});
		// The adapter is loaded with the company-only query before being attached, and
		// initSetToPreSelected has to run after both because it scans the adapter rows and scrolls
		// lv.
		adapter = new AddSupplierDataAdapter(myActivity,DBAdapter);
		adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()));
		lv.setAdapter(adapter);
		initSetToPreSelected();
		TextView columnTxt0 = (TextView) rootView.findViewById(R.id.addSupplier_header_textView1);
		columnTxt0.setOnClickListener(this);
		columnTxt0.setOnLongClickListener(this);
		TextView columnTxt1 = (TextView) rootView.findViewById(R.id.addSupplier_header_textView2);
		columnTxt1.setOnClickListener(this);
		columnTxt1.setOnLongClickListener(this);
		// The headers are detached from their parent and re-added in adapter.getSequences() order,
		// so a sequence of [1, 0] puts the second header first. Values other than 0 and 1 are
		// skipped.
		ViewGroup titles = (ViewGroup) columnTxt0.getParent();
		
		titles.removeAllViews();
		for(Integer index:adapter.getSequences()){
			switch(index){
			case 0:
				titles.addView(columnTxt0);
				break;
			case 1:
				titles.addView(columnTxt1);
				break;
			}//end of switch
		}
		// A stored width of 0 keeps the layout's width. Any other value overrides it; for example,
		// {0:0, 1:250} resizes only the second header to 250. The cast requires the headers'
		// parent to be a LinearLayout.
		TreeMap<Integer, Integer> cw = adapter.getColumns();
		for(Integer key:cw.keySet()){
			Integer v = cw.get(key);
			if(v==0){continue;}
			switch(key){
			case 0:
				((LinearLayout.LayoutParams)columnTxt0.getLayoutParams()).width=v;
				break;
			case 1:
				((LinearLayout.LayoutParams)columnTxt1.getLayoutParams()).width=v;
				break;
			}//end of switch
		}
		Log.d(TAG, "getHeaderViewsCount=" + lv.getHeaderViewsCount());
		// Captured once to turn ListView positions into adapter indexes; with one header, position
		// 3 maps to index 2.
		final int HeaderViewsCount = lv.getHeaderViewsCount();
		lv.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int index, long id) {
				Log.d(TAG, "onItemClick index=" + index);
				// clear the previous selection
				if(lastSelectedPosition!=-1 && lastSelectedPosition<adapter.getCount()){
					((AddSupplierView)adapter.getItem(lastSelectedPosition)).setActivated(false);
				}
				// The earlier row is cleared only while its index is still below getCount, because
				// a new search can shorten the list. The new index then marks its row as
				// activated.
				lastSelectedPosition = index-HeaderViewsCount;
				((AddSupplierView)adapter.getItem(lastSelectedPosition)).setActivated(true);
				adapter.notifyDataSetChanged();
			}
			
		});
		return rootView;
	}
	@Override
	public void onClick(View v) {
		// Widens a header by 10 pixels, for example from 120 to 130. The content description is
		// parsed as the column index under which the adapter stores the width, so it must be a
		// numeric string or parseInt throws.
		TextView textView = (TextView)v;
		Log.d("LikSys", "onClick index=" + textView.getText() + textView.getContentDescription() + ",width=" + textView.getWidth());
		int oldWidth = textView.getWidth();
		int newWidth = oldWidth + 10;
		adapter.setColumnWidth(Integer.parseInt(textView.getContentDescription().toString()), newWidth);
		textView.setLayoutParams(new LinearLayout.LayoutParams(newWidth, textView.getHeight()));
	}
	
	@Override
	public boolean onLongClick(View view) {
		// The adapter is attached as the tag so the drop side can reach it, and the header view
		// travels as the drag's local state. Returning true consumes the long press.
		TextView textView = (TextView)view;
		Log.d("LikSys", "onLongClick index=" + textView.getText() + textView.getContentDescription() + ",width=" + textView.getWidth());
		textView.setTag(adapter);
        textView.startDrag(null,new View.DragShadowBuilder(view),view,0);
		return true;
	}
	
	private void initSetToPreSelected(){
		// Marks the first row whose SuplID matches omQBV's and scrolls to it. If the loop ends
		// without a match, index equals getCount and is mapped to -1, leaving the selection unset.
		if(omQBV!=null){
			int index;
			for(index=0; index<adapter.getCount(); index++){
				AddSupplierView item = (AddSupplierView) adapter.getItem(index);
				if(item.getSuplID()==omQBV.getSuplID()){
					item.setActivated(true);
					break;
				}
			}
			if(index>=adapter.getCount()){
				index = -1;
			}
			if(index!=-1){
				lastSelectedPosition = index;
				lv.smoothScrollToPosition(index);
			}
		}
	}
}
