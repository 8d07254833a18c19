/*
 * Records received goods against one supplier buy document, held in omQBV. Scanned barcodes enter
 * through doAddByBarCode and are resolved to product units, or to lot-level units when varydims is
 * "1". They then pass through expiry-date, purchase-history and purchase-selection dialogs and end
 * in a BuyDetail insert. The b1 save button instead rewrites the selected scan line through
 * doUpdate, or inserts the product picked on the add tab through doInsert. The methods share
 * viewQSIV/viewSPAV (the current product), pview1–pview3 (chosen purchase lines), mCurrentTab and
 * currentInputFocus. collect must run in onCreateView before onActivityCreated and onResume,
 * because both use the TabHost and views it sets up.
 */
package com.torbeno.android.buy;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import com.torbeno.android.buy.om.BuyDetail;
import com.torbeno.android.buy.om.BuyHistory;
import com.torbeno.android.buy.om.PrdtUnits;
import com.torbeno.android.buy.om.Products;
import com.torbeno.android.buy.om.Purchases;
import com.torbeno.android.buy.om.Suppliers;
import com.torbeno.android.buy.om.Varydims;
import com.torbeno.android.buy.om.VrdmUnits;
import com.torbeno.android.buy.view.PurchaseIDView;
import com.torbeno.android.buy.view.QueryBuyDataAdapter;
import com.torbeno.android.buy.view.QueryBuyView;
import com.torbeno.android.buy.view.QueryScanInputView;
import com.torbeno.android.buy.view.SubProductsAddView;
import com.torbeno.core.Constant;
import com.torbeno.core.om.DailySequence;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * collect buy information fragment
 * <p>
 * Receiving screen with four tabs sharing one content area; it swaps the sub-fragment per tab and
 * routes scanned barcodes to a product or lot lookup.
 * Input screen for one buy document of the chosen supplier: a numeric keypad, quantity boxes, lot
 * and valid-date selection, and the save button that updates or inserts a line depending on the
 * current tab.
 * Entry screen that turns the quantities, lot and dates on the form into a BuyDetail row for the
 * current query in omQBV and the product in viewSPAV.
 */
public class CollectFragment extends BuyMainMenuFragment implements
		TabHost.OnTabChangeListener, View.OnFocusChangeListener, View.OnClickListener,
		View.OnTouchListener, TextWatcher {

	/**
	 * Log tag for every message in this class; it is the fully qualified class name.
	 */
	private static final String TAG = CollectFragment.class.getName();
	/**
	 * Preference key under which onStop saves mCurrentTab in the activity's private preferences.
	 */
	public static final String LAST_SELECTED_TAB_KEY = "CollectFragment.LastSelectedTabKey";
	/**
	 * Tab tags passed to setupTabs and compared in onTabChanged; TAB_SCANINPUT is the tab on which
	 * barcode scans are accepted.
	 */
	public static final String TAB_SCANINPUT = "ScanInput";
	/**
	 * Tag of the fourth tab, whose indicator newTab hides; onResume selects it first so the
	 * following switch to TAB_SCANINPUT is a real tab change.
	 */
	public static final String TAB_NULL = "Null";

	public static final String TAB_ADD = "Add";
	public static final String TAB_AUDIT = "Audit";
	// 輸入資料可允許的小數位
	protected int inputAllowDigit = 0;

	/**
	 * Settings map replaced by getKindMap(5) in collect. Key "4" equal to "Y" skips the
	 * purchase-history check, key "6" gives inputAllowDigit, and key "9" equal to "Y" turns on
	 * needPurchaseMapping.
	 */
	protected TreeMap<String, String> PDA3 = new TreeMap<String, String>();
	// 購貨種類
	protected TreeMap<Integer, String> tmBuyKind = new TreeMap<Integer, String>();
	/**
	 * Null on a device without Bluetooth, in which case onStart returns before touching the
	 * Bluetooth icons.
	 */
	BluetoothAdapter mBluetoothAdapter = null;
	private TabHost mTabHost;

	/** 目前被作用的tab (執行tab切換時會記錄這個值) */
	protected String mCurrentTab;

	boolean isTabAddTriggered = false;

	/**
	 * Root view inflated in collect; the keypad, backspace and clear handlers find the focused
	 * input box through it by id.
	 */
	protected View mRoot;
	/**
	 * True until the first onResume, which then selects the hidden TAB_NULL once before
	 * TAB_SCANINPUT.
	 */
	boolean newCreated = true;

	// which data input box currently
	protected int currentInputFocus;

	/** current sub fragment */
	protected BuyMainMenuFragment currentSubFragment;

	/**
	 * Input method service, used by the keypad handler to hide the soft keyboard after each key
	 * press.
	 */
	private InputMethodManager imm;

	/**
	 * Key of the DailySequence that supplies BuySEQ for every inserted BuyDetail; each insert path
	 * draws one number from it.
	 */
	public static final String SEQUENCE_ORDERSEQ_KEY = "ORDERSEQ";
	/**
	 * Receives the touch events of the nine quantity boxes through onTouch; its listener reports
	 * only double taps as handled.
	 */
	GestureDetector gestureDetector;

	int SelectedItemID;
	/**
	 * Save button; its handler validates the boxes and then updates the selected scan line or
	 * inserts the added product.
	 */
	Button b1;
	Button bB;
	Button bC;
	Button bSN0;
	Button bSN1;
	Button bSN2;
	Button bSN3;
	Button bSN4;
	Button bSN5;
	Button bSN6;
	Button bSN7;
	Button bSN8;
	Button bSN9;
	Button bSNDOT;
	/**
	 * Keypad key that onClick treats specially: its label is put in front of the whole text
	 * instead of at the cursor.
	 */
	Button bSNK;
	// valid date button
	Button bValid;
	/**
	 * Text of the last box as it was before its latest change; afterTextChanged puts it back when
	 * new input breaks the digit rules.
	 */
	String beforeTxtOfet1;
	/**
	 * Buttons showing the new lot's expiry date (bnv1) and manufacture date (bnv2) in format "2";
	 * text equal to R.string.Message34 means no date was chosen.
	 */
	Button bnv1;
	Button bnv2;
	/**
	 * Company date format, used to write and read the valid date shown on bValid.
	 */
	String dateFormat;
	/**
	 * Quantity boxes: et2–et4 feed QTY11–QTY13; et5–et7 and et8–et10 feed the QTY2x and QTY3x
	 * groups, and isSHD decides which box row goes to which group.
	 */
	EditText et10;
	EditText et2;
	EditText et3;
	EditText et4;
	EditText et5;
	EditText et6;
	EditText et7;
	EditText et8;
	EditText et9;
	/**
	 * Text of a new lot number; when it is non-empty, the save paths validate it and use it
	 * instead of the lot chosen in spov1.
	 */
	EditText etnv1;
	/**
	 * current buy kind (進貨方式).
	 * When 1, scanning skips the supplier history check, drops lots that expire too soon, and may
	 * offer purchase mapping; any other value does the history check instead.
	 */
	public int iBuyKind;
	// 主項目type (for create current view)
	int index;
	/**
	 * Bluetooth status icons owned by the activity layout; onStart shows one of them and onStop
	 * hides or disables them again.
	 */
	ImageView ivBT4;
	ImageView ivBT5;
	ImageView ivBT6;
	LinearLayout ll1;
	LinearLayout ll1b;
	LinearLayout ll2;
	LinearLayout ll3;
	/**
	 * Purchase selection area; resetToScanMode hides it after each save or reset.
	 */
	LinearLayout llPurchase;
	LinearLayout llnv1;
	LinearLayout llov1;
	/** buy header view */
	QueryBuyView omQBV;
	/**
	 * Purchase lines chosen for quantity groups 1, 2 and 3 in the purchase-select dialog, or
	 * preset when a group has exactly one line; the barcode insert paths link and check quantities
	 * against them.
	 */
	PurchaseIDView pview1;
	PurchaseIDView pview2;
	PurchaseIDView pview3;
	/**
	 * On-form purchase spinners read by doUpdate and doInsert; resetToScanMode clears their
	 * adapters.
	 */
	Spinner sp1;
	Spinner sp2;
	Spinner sp3;
	/**
	 * Shared selection listener of sp1–sp3 that refuses to switch a scanned line to a purchase
	 * line already marked as bought.
	 */
	ThisSpinnerOnItemSelectedListener spListener;
	// lotno
	Spinner spov1;
	/**
	 * Top product label; when it has text, doAddByBarCode first clears the shown product before
	 * looking up a new barcode.
	 */
	TextView tv2;
	TextView tv3;
	// expire date
	TextView tvov3;
	// manufacturer date
	TextView tvov5;
	/** single product input view */
	QueryScanInputView viewQSIV;
	SubProductsAddView viewSPAV;
	/**
	 * Formatter used by getSummary and getPackUnit; collect fixes both its minimum and maximum
	 * fraction digits to inputAllowDigit.
	 */
	NumberFormat nf = NumberFormat.getInstance();
	/**
	 * 是否为生鲜店购货, default no.
	 * Swaps which fields feed the second and third quantity rows in doInsert.
	 */
	public boolean isSHD = false;
	/** 是否需要進貨單對照功能 */
	public boolean needPurchaseMapping = false;
	/**
	 * 品號是否需批號效期等信息.
	 * Only the exact value "1" switches to lot-level (VrdmUnits) lookup and shows llov1/llnv1;
	 * null or any other value uses the plain unit lookup.
	 */
	String varydims = null;

	/**
	 * Returns a new instance of this fragment for the given index.
	 */
	public static BuyMainMenuFragment newInstance(final int i) {
		// The index stored under "index" is read back in collect to choose iBuyKind and to decide
		// in newTab whether the audit tab is hidden.
		Log.v(TAG, "in CollectFragment newInstance(" + i + ")");
			CollectFragment fragment = new CollectFragment();
			Bundle args = new Bundle();
			args.putInt("index", i);
			fragment.setArguments(args);
			return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Must follow onCreateView, because it uses mTabHost and the myActivity reference prepared
		// there and by the superclass.
		Log.d(TAG, "onActivityCreated start!");
		super.onActivityCreated(savedInstanceState);

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		ivBT4 = (ImageView) myActivity.findViewById(R.id.global_imageView4);
		ivBT5 = (ImageView) myActivity.findViewById(R.id.global_imageView5);
		ivBT6 = (ImageView) myActivity.findViewById(R.id.global_imageView6);
		imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Registered only after setupTabs has added all four tabs, so from here on every tab
		// switch reaches onTabChanged and swaps the sub-fragment.
		mTabHost.setOnTabChangedListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume called!");
		// TabHost ignores a request for the tab that is already current, and TAB_SCANINPUT is
		// current right after setup; going through TAB_NULL once makes the next selection fire
		// onTabChanged.
		if (newCreated) {
			mTabHost.setCurrentTabByTag(TAB_NULL);
			newCreated = false;
		}

		// Normally the scan tab is selected at once. When the activity flagged an abnormal state,
		// the flag is cleared and the switch is posted 100 ms later through a Handler on the main
		// thread, with the TabHost passed in msg.obj.
		if(!myActivity.abnormalFlag){
			mTabHost.setCurrentTabByTag(TAB_SCANINPUT);
		}else{
			myActivity.abnormalFlag = false;
			// switch tabs a little later, after the abnormal state has been reset
			Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					((TabHost)msg.obj).setCurrentTabByTag(TAB_SCANINPUT);
				}};
			Message msg = handler.obtainMessage();
			msg.obj = mTabHost;
			handler.sendMessageDelayed(msg, 100);		
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(TAG, "onDestroyView called!");
		// Skipped while the activity is stopping; otherwise a scan-input or null sub-fragment left
		// in the tab content container is removed so it does not outlive this view.
		if(myActivity.isStopCalled)
			return;
		Fragment frag = getFragmentManager().findFragmentById(android.R.id.tabcontent);
		if (frag != null && (frag instanceof SubScanInputFragment || frag instanceof SubNullFragment) ) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.remove(frag);
			ft.commit();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause called!");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop called!");
		// Saves the current tab tag for later; then hides the Bluetooth icons that onStart may
		// have shown and disables ivBT6 unless it is gone.
		Editor ed = myActivity.getPreferences(Context.MODE_PRIVATE).edit();
		ed.putString(LAST_SELECTED_TAB_KEY, mCurrentTab);
		ed.commit();

		if (ivBT4 != null && ivBT4.getVisibility() == View.VISIBLE)
			ivBT4.setVisibility(View.GONE);
		if (ivBT5 != null && ivBT5.getVisibility() == View.VISIBLE)
			ivBT5.setVisibility(View.GONE);
		if (ivBT6.getVisibility() != View.GONE)
			ivBT6.setEnabled(false);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy called!");
		// Drops the list positions and search state that the sub-fragments saved, so the next
		// receiving screen starts without them.
		Editor ed = myActivity.getPreferences(Context.MODE_PRIVATE).edit();
		ed.remove(SubProductsAddFragment.LAST_SELECTED_CATEGORY_KEY);
		ed.remove(SubProductsAddFragment.LAST_SELECTED_SUPPLIER_KEY);
		ed.remove(SubProductsAddFragment.LAST_SELECTED_SEARCH_KEY);
		ed.remove(SubProductsAddFragment.LAST_SELECTED_SEARCHVALUE_KEY);
		ed.remove(SubProductsAddFragment.LAST_SELECTED_LVPOSITION_KEY);
		ed.remove(SubScanInputFragment.LAST_SELECTED_LVPOSITION_KEY);
		ed.commit();
		super.onDestroy();

	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart called!");
		// Shows ivBT5 when Bluetooth is off and ivBT4 when it is on, but only while ivBT6 is gone;
		// otherwise re-enables ivBT6, which onStop disabled.
		if (mBluetoothAdapter == null) {
			Log.i(TAG, "Bluetooth is not supported");
			return;
		}
		if (ivBT6.getVisibility() == View.GONE) {
			if (!mBluetoothAdapter.isEnabled())
				ivBT5.setVisibility(View.VISIBLE);
			else
				ivBT4.setVisibility(View.VISIBLE);
		} else {
			ivBT6.setEnabled(true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 	Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView start!");
		super.onCreateView(inflater, container, savedInstanceState);
		// All view building is in collect, which may return early after replacing itself with the
		// buy list.
		return collect(inflater, container, savedInstanceState);
	}

    private View collect(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager adds the returned view
        // itself.
        mRoot = inflater.inflate(R.layout.main_collect, container, false);

        // Gesture detection
        gestureDetector = new GestureDetector(myActivity,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        Log.d(TAG, "onDoubleTap called");
                        return true;
                    }
                });

        // Takes the first value of getKindMap(20) in key order as the lot-level switch; an empty
        // map leaves varydims null, which selects plain unit handling everywhere.
        TreeMap<String, String> tm = getKindMap(20);
        if (!tm.values().isEmpty()) {
            varydims = tm.values().iterator().next();
        }

        mTabHost = (TabHost) mRoot.findViewById(android.R.id.tabhost);

        Bundle bdInput = this.getArguments();
        // Falls back to R.id.mainmenu_item1 when no index was passed. An index other than item1,
        // item5 or item6 leaves iBuyKind at 0.
        index = bdInput.getInt("index", R.id.mainmenu_item1);
        Log.d(TAG, "onCreateView,index=" + index);

        tv2 = (TextView) mRoot.findViewById(R.id.Collect_textView2);
        if (index == R.id.mainmenu_item1) {
            iBuyKind = BuyDetail.BUYKIND_1;
        } else if (index == R.id.mainmenu_item5) {
            iBuyKind = BuyDetail.BUYKIND_41;
            tv2.setBackgroundResource(R.color.greenyellow);
        } else if (index == R.id.mainmenu_item6) {
            iBuyKind = BuyDetail.BUYKIND_42;
            tv2.setBackgroundResource(R.color.greenyellow);
        }

        // Called after index is set, because newTab hides the audit tab whenever index is not
        // R.id.mainmenu_item1.
        setupTabs();

        omQBV = (QueryBuyView) bdInput
                .getSerializable(QueryBuyFragment.SUPPLIER_BUNDLE_KEY);
        // Without a supplier in the arguments, the last position saved in the activity preferences
        // is used. It only counts if it is a row of the adapter (the buy list saves -1 when none
        // is selected), otherwise omQBV stays null.
        if (omQBV == null) {
            int position = myActivity.getPreferences(Context.MODE_PRIVATE).getInt(
                    QueryBuyFragment.LAST_SELECTED_POSITION_KEY, 0);

            Log.d(TAG, "position=" + position);
            QueryBuyDataAdapter tAdapter = new QueryBuyDataAdapter(myActivity,
                    DBAdapter);
            // Loads the buy headers for the current company, account number and PDA id;
            // getItem(position) then yields the header the buy list last had selected.
            tAdapter.gatherData(
                    String.valueOf(myActivity.currentCompany.getCompanyID()),
                    myActivity.omCurrentAccount.getAccountNo(),
                    String.valueOf(myActivity.omCurrentSysProfile.getPdaId()));

            if (tAdapter.getCount() > 0) {
                if (position >= 0 && position < tAdapter.getCount()) {
                    omQBV = tAdapter.getItem(position);
                    // get 廠商名稱
                    Suppliers omSuppliers = new Suppliers();
                    omSuppliers.setCompanyID(omQBV.getCompanyID());
                    omSuppliers.setSuplID(omQBV.getSuplID());
                    omSuppliers.findByKey(DBAdapter);

                    // Supplier name and number are filled in only when the supplier row exists,
                    // that is when findByKey leaves a rid of 0 or more.
                    if (omSuppliers.getRid() >= 0) {
                        omQBV.setSuplNM(omSuppliers.getSuplNM());
                        omQBV.setSuplNO(omSuppliers.getSuplNO());
                    }
                    Log.d(TAG, "omQBV found");
                }
            }

            if (omQBV == null) {
                getFragmentManager().findFragmentById(R.id.main_frameLayout1);

                // No supplier selected: go back to QueryBuyFragment
                BuyMainMenuFragment newFragment = QueryBuyFragment.newInstance(R.id.mainmenu_item32);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.replace(R.id.main_frameLayout1,
                        newFragment);
                fragmentTransaction.commit();
                return mRoot;
            }
        }
        // Read once here and reused by every valid-date parse and format in this class.
        dateFormat = myActivity.currentCompany.getDateFormat();

        ll1 = (LinearLayout) mRoot
                .findViewById(R.id.Collect_linearLayout1);
        ll2 = (LinearLayout) mRoot
                .findViewById(R.id.Collect_linearLayout2);
        ll3 = (LinearLayout) mRoot
                .findViewById(R.id.Collect_linearLayout3);
        ll1b = (LinearLayout) mRoot
                .findViewById(R.id.Collect_linearLayout1b);
        llPurchase = (LinearLayout) mRoot.findViewById(R.id.Collect_linearLayoutPurchase);
        llov1 = (LinearLayout) mRoot.findViewById(R.id.Collect_linearLayoutov1);
        llnv1 = (LinearLayout) mRoot.findViewById(R.id.Collect_linearLayoutnv1);

        // 預設焦點為第一個輸入框
        et2 = (EditText) mRoot.findViewById(R.id.Collect_editText2);
        // Starts at et2 so the keypad writes into et2 even before any focus event has arrived.
        currentInputFocus = et2.getId();
        et3 = (EditText) mRoot.findViewById(R.id.Collect_editText3);
        et4 = (EditText) mRoot.findViewById(R.id.Collect_editText4);
        et5 = (EditText) mRoot.findViewById(R.id.Collect_editText5);
        et6 = (EditText) mRoot.findViewById(R.id.Collect_editText6);
        et7 = (EditText) mRoot.findViewById(R.id.Collect_editText7);
        et8 = (EditText) mRoot.findViewById(R.id.Collect_editText8);
        et9 = (EditText) mRoot.findViewById(R.id.Collect_editText9);
        et10 = (EditText) mRoot.findViewById(R.id.Collect_editText10);

        // All nine boxes share this fragment as their focus, touch and text listener;
        // afterTextChanged picks the box to check from currentInputFocus, not from the Editable.
        et2.setOnFocusChangeListener(this);
        et2.setOnTouchListener(this);
        et2.addTextChangedListener(this);
        et3.setOnFocusChangeListener(this);
        et3.setOnTouchListener(this);
        et3.addTextChangedListener(this);
        et4.setOnFocusChangeListener(this);
        et4.setOnTouchListener(this);
        et4.addTextChangedListener(this);
        et5.setOnFocusChangeListener(this);
        et5.setOnTouchListener(this);
        et5.addTextChangedListener(this);
        et6.setOnFocusChangeListener(this);
        et6.setOnTouchListener(this);
        et6.addTextChangedListener(this);
        et7.setOnFocusChangeListener(this);
        et7.setOnTouchListener(this);
        et7.addTextChangedListener(this);
        et8.setOnFocusChangeListener(this);
        et8.setOnTouchListener(this);
        et8.addTextChangedListener(this);
        et9.setOnFocusChangeListener(this);
        et9.setOnTouchListener(this);
        et9.addTextChangedListener(this);
        et10.setOnFocusChangeListener(this);
        et10.setOnTouchListener(this);
        et10.addTextChangedListener(this);

        TextView textView1 = (TextView) mRoot.findViewById(R.id.Collect_textView1);
        // Header line: the buy header's update date in the company format, then the supplier name
        // and number in brackets.
        textView1.setText(Constant.getDateFormat(omQBV.getUpdateDT(),
                myActivity.currentCompany.getDateFormat())
                + omQBV.getSuplNM()
                + "("
                + omQBV.getSuplNO() + ")");
        TextView textView1a = (TextView) mRoot.findViewById(R.id.Collect_textView1a);

        //get buy kind
        String[] arr_temp = getString(R.string.ScanInput_BuyKind).split(",");
        // Each comma-separated entry of R.string.ScanInput_BuyKind is "number=label"; for example
        // "1=A,41=B" maps 1 to A and 41 to B. A key that is not an integer makes parseInt throw.
        for (String s : arr_temp) {
            String[] arr1_temp = s.split("=");
            tmBuyKind.put(Integer.parseInt(arr1_temp[0]), arr1_temp[1]);
        }

        // Shows the label of the current buy kind; a kind missing from the map shows as "null ".
        textView1a.setText(tmBuyKind.get(iBuyKind) + " ");

        tv3 = (TextView) mRoot.findViewById(R.id.Collect_textView3);
        b1 = (Button) mRoot.findViewById(R.id.Collect_button1);
        // Save handler. Every non-empty box must parse as a number of at least 0; later failures
        // overwrite op, so only the last message is shown. For example, et2 "-1" and et3 "x"
        // report R.string.Collect_message3.
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean error = false;
                String op = "";
                if (!et2.getText().toString().equals("")) {
                    try {
                        if (Double.parseDouble(et2.getText().toString()) < 0) {
                            // 不可為負數值
                            error = true;
                            op = getResources().getString(R.string.Collect_message3a);
                        }
                    } catch (NumberFormatException nfe) {
                        // 此為數值欄位，請勿輸入數字以外的字元
                        error = true;
                        op = getResources().getString(R.string.Collect_message3);
                    }
                }

                if (!et3.getText().toString().equals("")) {
                    try {
                        if (Double.parseDouble(et3.getText().toString()) < 0) {
                            error = true;
                            op = getResources().getString(R.string.Collect_message3a);
                        }
                    } catch (NumberFormatException nfe) {
                        error = true;
                        op = getResources().getString(R.string.Collect_message3);
                    }
                }

                if (!et4.getText().toString().equals("")) {
                    try {
                        if (Double.parseDouble(et4.getText().toString()) < 0) {
                            error = true;
                            op = getResources().getString(R.string.Collect_message3a);
                        }
                    } catch (NumberFormatException nfe) {
                        error = true;
                        op = getResources().getString(R.string.Collect_message3);
                    }
                }

                if (!et5.getText().toString().equals("")) {
                    try {
                        if (Double.parseDouble(et5.getText().toString()) < 0) {
                            error = true;
                            op = getResources().getString(R.string.Collect_message3a);
                        }
                    } catch (NumberFormatException nfe) {
                        error = true;
                        op = getResources().getString(R.string.Collect_message3);
                    }
                }

                if (!et6.getText().toString().equals("")) {
                    try {
                        if (Double.parseDouble(et6.getText().toString()) < 0) {
                            error = true;
                            op = getResources().getString(R.string.Collect_message3a);
                        }
                    } catch (NumberFormatException nfe) {
                        error = true;
                        op = getResources().getString(R.string.Collect_message3);
                    }
                }

                if (!et7.getText().toString().equals("")) {
                    try {
                        if (Double.parseDouble(et7.getText().toString()) < 0) {
                            error = true;
                            op = getResources().getString(R.string.Collect_message3a);
                        }
                    } catch (NumberFormatException nfe) {
                        error = true;
                        op = getResources().getString(R.string.Collect_message3);
                    }
                }

                if (!et8.getText().toString().equals("")) {
                    try {
                        if (Double.parseDouble(et8.getText().toString()) < 0) {
                            error = true;
                            op = getResources().getString(R.string.Collect_message3a);
                        }
                    } catch (NumberFormatException nfe) {
                        error = true;
                        op = getResources().getString(R.string.Collect_message3);
                    }
                }

                if (!et9.getText().toString().equals("")) {
                    try {
                        if (Double.parseDouble(et9.getText().toString()) < 0) {
                            error = true;
                            op = getResources().getString(R.string.Collect_message3a);
                        }
                    } catch (NumberFormatException nfe) {
                        error = true;
                        op = getResources().getString(R.string.Collect_message3);
                    }
                }

                if (!et10.getText().toString().equals("")) {
                    try {
                        if (Double.parseDouble(et10.getText().toString()) < 0) {
                            error = true;
                            op = getResources().getString(R.string.Collect_message3a);
                        }
                    } catch (NumberFormatException nfe) {
                        error = true;
                        op = getResources().getString(R.string.Collect_message3);
                    }
                }

                if (error) { // alert the reason
                    Log.d(TAG, "data input error!");
                    getAlertDialogForMessage(getResources().getString(R.string.Collect_message4), op).show();
                } else {
                    // For buy kind 1, a visible valid-date row with an empty bValid blocks saving
                    // until a date is picked.
                    if (iBuyKind == 1
                            && ll1b.getVisibility() == View.VISIBLE
                            && Constant.isEmpty(bValid.getText().toString())) {
                        // 尚未選擇效期
                        String s = getResources().getString(R.string.Collect_message11a);
                        getAlertDialogForMessage(getResources().getString(R.string.Collect_message4), s).show();
                        return;
                    }

                    // find which tab content is shown
                    if (getFragmentManager() != null) {
                        // The sub-fragment in the tab content decides the action: a scan-input
                        // list means doUpdate of the selected line, a products-add list means
                        // doInsert.
                        Fragment next = getFragmentManager().findFragmentById(android.R.id.tabcontent);

                        if (next instanceof SubScanInputFragment) {
                            // viewQSIV is null until a scanned line is selected, and
                            // clearTopProductsInfo sets it back to null.
                            if (viewQSIV == null) {
                                String s = getResources().getString(R.string.Collect_message5);
                                getAlertDialogForMessage(getResources().getString(R.string.Collect_message4), s).show();
                                return;
                            }

                            // Kinds other than 1 must have bought the item from this supplier
                            // within the last 36 months, unless PDA3 key "4" is "Y". Otherwise a
                            // confirmation appears whose positive button calls doUpdate.
                            if (iBuyKind != 1) {
                                if (PDA3 != null && PDA3.get("4") != null
                                        && PDA3.get("4").equals("Y")) {
                                    Log.i(TAG, "no check");
                                } else {
                                    Log.i(TAG, "check BuyHistory...");
                                    BuyHistory omBuyHistory = new BuyHistory();
                                    omBuyHistory.setCompanyID(myActivity.currentCompany.getCompanyID());
                                    omBuyHistory.setSuplID(omQBV.getSuplID());
                                    omBuyHistory.setMonths(36);

                                    if (!omBuyHistory.getItemIDWithinMonths(DBAdapter).contains(viewQSIV.getItemID())) {
                                        // 此商品未曾購買，確定購入?
                                        String s = getResources().getString(R.string.Collect_message8);
                                        getAlertDialogForUpdate(getResources().getString(R.string.Collect_message4), s, next).show();
                                        return;
                                    }
                                }
                            }

                            doUpdate(next);

                        } else if (next instanceof SubProductsAddFragment) {
                            // viewSPAV is null until a product is picked on the add tab, and after
                            // clearTopProductsInfo.
                            if (viewSPAV == null) {
                                String s = getResources().getString(R.string.Collect_message5);
                                getAlertDialogForMessage(getResources().getString(R.string.Collect_message4), s).show();
                                return;
                            }

                            // Buy kind 1 refuses products whose noBuy flag is "Y". Other kinds run
                            // the 36-month history check first and then refuse products whose
                            // noBuyback flag is "Y".
                            if (iBuyKind == 1) {

                                if (viewSPAV.getNoBuy() != null
                                        && viewSPAV.getNoBuy().equals("Y")) {
                                    // 此商品設定為禁止採購
                                    String s = getResources().getString(R.string.Collect_message10);
                                    getAlertDialogForMessage(getResources().getString(R.string.Collect_message4), s).show();
                                    return;
                                }

                            } else {
                                if (PDA3 != null && PDA3.get("4") != null
                                        && PDA3.get("4").equals("Y")) {
                                    Log.i(TAG, "no check");
                                } else {
                                    Log.i(TAG, "check BuyHistory...");
                                    BuyHistory omBuyHistory = new BuyHistory();
                                    omBuyHistory.setCompanyID(myActivity.currentCompany.getCompanyID());
                                    omBuyHistory.setSuplID(omQBV.getSuplID());
                                    omBuyHistory.setMonths(36);

                                    if (!omBuyHistory.getItemIDWithinMonths(DBAdapter).contains(viewSPAV.getItemID())) {
                                        // 此商品未曾購買，確定購入?
                                        String s = getResources().getString(R.string.Collect_message8);
                                        // The positive button of this confirmation calls doInsert
                                        // directly, so on this path the noBuyback check below is
                                        // not reached.
                                        getAlertDialogForInsert(getResources().getString(R.string.Collect_message4), s, next).show();
                                        return;
                                    }
                                }

                                if (viewSPAV.getNoBuyback() != null
                                        && viewSPAV.getNoBuyback().equals("Y")) {
                                    // 此商品設定為禁止退貨
                                    String s = getResources().getString(R.string.Collect_message9);
                                    getAlertDialogForMessage(getResources().getString(R.string.Collect_message4), s).show();
                                    return;
                                }
                            }

                            doInsert(next);

                        }
                    }
                }
            }
        });

        // Backspace removes the character just before the cursor in the focused box. For example,
        // "123" with the cursor at 2 becomes "13" with the cursor at 1. Nothing happens at
        // position 0 or on an empty box.
        bB = (Button) mRoot.findViewById(R.id.Collect_buttonB);
        bB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                View view = mRoot.findViewById(currentInputFocus);
                if (view instanceof EditText) {
                    EditText c = (EditText) view;
                    int len = c.getText().length();
                    int cursor = c.getSelectionStart();
                    if (len != 0 && cursor != 0) {
                        String str1 = c.getText().toString().substring(0, cursor - 1);
                        String str2 = c.getText().toString().substring(cursor,
                                len);
                        c.setText(str1 + str2);
                        c.setSelection(str1.length());
                        c.requestFocus();
                    }
                }
            }
        });

        // Clears the whole focused box and keeps the focus on it.
        bC = (Button) mRoot.findViewById(R.id.Collect_buttonC);
        bC.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                View view = mRoot.findViewById(currentInputFocus);
                if (view instanceof EditText) {
                    EditText c = (EditText) view;
                    c.setText("");
                    c.requestFocus();
                }
            }
        });

        // Digit, dot and special keys all go to onClick, which edits the box named by
        // currentInputFocus.
        bSN1 = (Button) mRoot.findViewById(R.id.Collect_buttonSN1);
        bSN1.setOnClickListener(this);

        bSN2 = (Button) mRoot.findViewById(R.id.Collect_buttonSN2);
        bSN2.setOnClickListener(this);

        bSN3 = (Button) mRoot.findViewById(R.id.Collect_buttonSN3);
        bSN3.setOnClickListener(this);

        bSN4 = (Button) mRoot.findViewById(R.id.Collect_buttonSN4);
        bSN4.setOnClickListener(this);

        bSN5 = (Button) mRoot.findViewById(R.id.Collect_buttonSN5);
        bSN5.setOnClickListener(this);

        bSN6 = (Button) mRoot.findViewById(R.id.Collect_buttonSN6);
        bSN6.setOnClickListener(this);

        bSN7 = (Button) mRoot.findViewById(R.id.Collect_buttonSN7);
        bSN7.setOnClickListener(this);

        bSN8 = (Button) mRoot.findViewById(R.id.Collect_buttonSN8);
        bSN8.setOnClickListener(this);

        bSN9 = (Button) mRoot.findViewById(R.id.Collect_buttonSN9);
        bSN9.setOnClickListener(this);

        bSN0 = (Button) mRoot.findViewById(R.id.Collect_buttonSN0);
        bSN0.setOnClickListener(this);

        bSNDOT = (Button) mRoot.findViewById(R.id.Collect_buttonSNDOT);
        bSNDOT.setOnClickListener(this);

        bSNK = (Button) mRoot.findViewById(R.id.Collect_buttonSNK);
        bSNK.setOnClickListener(this);

        // Replaces the empty initial map. Key "6" sets the allowed decimal places; a value that is
        // not a number leaves inputAllowDigit at 0.
        PDA3 = getKindMap(5);

        String value = PDA3.get("6");
        if (value != null) {
            try {
                inputAllowDigit = Integer.parseInt(value);
            } catch (NumberFormatException nfe) {
            }
        }

        Log.d(TAG, "inputAllowDigit=" + inputAllowDigit);
        // Fixes both fraction limits, so with inputAllowDigit 2 the value 3 formats as "3.00";
        // with 0 it formats 2.6 as "3", since NumberFormat rounds half-even.
        nf.setMinimumFractionDigits(inputAllowDigit);
        nf.setMaximumFractionDigits(inputAllowDigit);

        // Purchase mapping applies only to buy kind 1 paths; everywhere else the flag is also
        // tested together with iBuyKind == 1.
        if (PDA3.get("9") != null
                && PDA3.get("9").equals("Y")) {
            needPurchaseMapping = true;
        }

        // When getKindMap(8) has "ID" equal to "SHD", the third box row is disabled and isSHD
        // swaps the QTY2x and QTY3x groups. Otherwise the row stays editable, and the two row
        // images and backgrounds are set.
        TreeMap<String, String> tmsd = getKindMap(8);
        if (tmsd != null) {
            String prgID = tmsd.get("ID");

            if (prgID != null && prgID.equals("SHD")) {
                this.isSHD = true;

                et8.setEnabled(false);
                et9.setEnabled(false);
                et10.setEnabled(false);

            } else {
                et8.setEnabled(true);
                et9.setEnabled(true);
                et10.setEnabled(true);

                final int[] comp = {R.drawable.givec, R.drawable.sendc};
                ImageView imageView4 = (ImageView) mRoot.findViewById(R.id.Collect_imageView4);
                imageView4.setImageResource(comp[0]);
                ImageView imageView5 = (ImageView) mRoot.findViewById(R.id.Collect_imageView5);
                imageView5.setImageResource(comp[1]);

                LinearLayout layoutIn = (LinearLayout) mRoot.findViewById(R.id.Collect_linearLayout24);
                layoutIn.setBackgroundResource(R.color.lightskyblue);
                LinearLayout layoutOut = (LinearLayout) mRoot.findViewById(R.id.Collect_linearLayout25);
                layoutOut.setBackgroundResource(R.color.greenyellow);
            }
        }

        // Opens the valid-date picker with isScan false, so choosing a date only sets bValid and,
        // for kind 1, checks the shelf-life window. The available days come from viewQSIV on the
        // scan tab and from viewSPAV otherwise.
        bValid = (Button) mRoot.findViewById(R.id.Collect_buttonValidDate);
        bValid.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String s = getResources().getString(R.string.Collect_textView4);
                String s2 = getResources().getString(R.string.Collect_dialogMessage3);

                DatePickerDialog di = getDatePickerDialogForInput(s, s2
                        , (mCurrentTab.equals(TAB_SCANINPUT) ?
                        viewQSIV.getAvaliableDays() : viewSPAV.getAvaliableDays()), false, null, null);
                di.setTitle(s);
                di.setMessage(s2);
                di.show();
            }
        });

        // One listener instance for all three spinners, so its first-event flags are kept per
        // spinner id.
        spListener = new ThisSpinnerOnItemSelectedListener();

        sp1 = (Spinner) mRoot.findViewById(R.id.Collect_spinner1);
        sp1.setOnItemSelectedListener(spListener);
        sp2 = (Spinner) mRoot.findViewById(R.id.Collect_spinner2);
        sp2.setOnItemSelectedListener(spListener);
        sp3 = (Spinner) mRoot.findViewById(R.id.Collect_spinner3);
        sp3.setOnItemSelectedListener(spListener);

        // Lot spinner; its first entry is always R.string.Message34, which the save paths treat as
        // no lot chosen.
        spov1 = (Spinner) mRoot.findViewById(R.id.Collect_spinnerov1);
        Log.d(TAG, "viewSPAV is null?" + (viewSPAV == null));

        // 載入批號
        if (viewSPAV != null) {
            Varydims ssd = new Varydims();

            ssd.setCompanyID(viewSPAV.getCompanyID());
            ssd.setItemID(viewSPAV.getItemID());
            List<Varydims> llVaryDims = ssd.queryVarydimsByItemID(DBAdapter);

            List<Varydims> list_vd = new ArrayList<Varydims>();
            for (int i = 0; i < llVaryDims.size(); i++) {
                Varydims omVarydims = llVaryDims.get(i);

                // for buy kind 1 keep only lots still valid after the available days
                Calendar calendar = Calendar.getInstance(Locale.CHINESE);
                calendar.add(Calendar.DATE, viewSPAV.getAvaliableDays());
                Date curDate = Constant.truncate(calendar.getTime(), Calendar.DATE);

                // Keeps a lot when its valid date is not before today plus the available days,
                // truncated to the day, or when the kind is not 1. With 10 available days, a lot
                // expiring 9 days from now is dropped and one expiring 10 days from now is kept.
                if (!omVarydims.getAvlidDT().before(curDate) || iBuyKind != 1)
                    list_vd.add(omVarydims);
            }

            // One extra slot so that index 0 holds the no-lot placeholder and lot i of the
            // filtered list lands at i + 1.
            String[] list = new String[list_vd.size() + 1];
            list[0] = getResources().getString(R.string.Message34);
            for (int i = 0; i < list_vd.size(); i++) {
                Varydims vls = list_vd.get(i);
                list[i+1] = vls.getLotNO();
            }

            ArrayAdapter<String> pos_adapter = new ArrayAdapter<String>(
                    getActivity(), R.layout.collect_varydims_select, list);

            spov1.setAdapter(pos_adapter);

        } else if (viewQSIV != null) {
            Varydims ssd = new Varydims();

            ssd.setCompanyID(viewQSIV.getCompanyID());
            ssd.setItemID(viewQSIV.getItemID());
            List<Varydims> llVaryDims = ssd.queryVarydimsByItemID(DBAdapter);

            List<Varydims> list_vd = new ArrayList<Varydims>();
            for (int i = 0; i < llVaryDims.size(); i++) {
                Varydims omVarydims = llVaryDims.get(i);

                // for buy kind 1 keep only lots still valid after the available days
                Calendar calendar = Calendar.getInstance(Locale.CHINESE);
                calendar.add(Calendar.DATE, viewQSIV.getAvaliableDays());
                Date curDate = Constant.truncate(calendar.getTime(), Calendar.DATE);

                if (!omVarydims.getAvlidDT().before(curDate) || iBuyKind != 1)
                    list_vd.add(omVarydims);
            }

            String[] list = new String[list_vd.size() + 1];
            list[0] = getResources().getString(R.string.Message34);
            for (int i = 0; i < list_vd.size(); i++) {
                Varydims vls = list_vd.get(i);
                list[i+1] = vls.getLotNO();
            }

            ArrayAdapter<String> pos_adapter = new ArrayAdapter<String>(
                    getActivity(), R.layout.collect_varydims_select, list);

            spov1.setAdapter(pos_adapter);

        } else {
            // With no product, the lot spinner has no adapter, so it shows nothing and fires no
            // selection.
            spov1.setAdapter(null);
        }

        tvov3 = (TextView) mRoot.findViewById(R.id.Collect_textViewov3);
        tvov3.setText("");
        tvov5 = (TextView) mRoot.findViewById(R.id.Collect_textViewov5);
        tvov5.setText("");
        spov1
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // Looks up the selected lot number for the current product and shows its
                        // expiry (tvov3) and manufacture (tvov5) dates in format "2". A missing
                        // row or missing dates leave the labels empty, and the save paths then
                        // read these labels back as the lot's dates.
                        if (viewSPAV != null) {
                            Varydims ssd = new Varydims();
                            ssd.setCompanyID(viewSPAV.getCompanyID());
                            ssd.setItemID(viewSPAV.getItemID());
                            ssd.setLotNO(spov1.getSelectedItem().toString());
                            ssd.queryByLotNO(DBAdapter);
                            if (ssd.getRid() >= 0) {
                                if (ssd.getAvlidDT() != null) {
                                    String tmp = Constant.getDateFormat(ssd.getAvlidDT(), "2");
                                    tvov3.setText(tmp);
                                } else {
                                    tvov3.setText("");
                                }
                                if (ssd.getManufactureDT() != null) {
                                    String tmp = Constant.getDateFormat(
                                            ssd.getManufactureDT(), "2");
                                    tvov5.setText(tmp);
                                } else {
                                    tvov5.setText("");
                                }
                            } else {
                                tvov3.setText("");
                                tvov5.setText("");
                            }
                        } else if (viewQSIV != null) {
                            Varydims ssd = new Varydims();
                            ssd.setCompanyID(viewQSIV.getCompanyID());
                            ssd.setItemID(viewQSIV.getItemID());
                            ssd.setLotNO(spov1.getSelectedItem().toString());
                            ssd.queryByLotNO(DBAdapter);
                            if (ssd.getRid() >= 0) {
                                if (ssd.getAvlidDT() != null) {
                                    String tmp = Constant.getDateFormat(ssd.getAvlidDT(), "2");
                                    tvov3.setText(tmp);
                                } else {
                                    tvov3.setText("");
                                }
                                if (ssd.getManufactureDT() != null) {
                                    String tmp = Constant.getDateFormat(
                                            ssd.getManufactureDT(), "2");
                                    tvov5.setText(tmp);
                                } else {
                                    tvov5.setText("");
                                }
                            } else {
                                tvov3.setText("");
                                tvov5.setText("");
                            }
                        }
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }

                });

        // new lot input
        etnv1 = (EditText) mRoot.findViewById(R.id.Collect_editTextnv1);
        bnv1 = (Button) mRoot.findViewById(R.id.Collect_buttonnv1);
        // Picks the new lot's expiry date; getDatePickerDialogForInput0 writes it onto bnv1 in
        // format "2", where the save paths read it.
        bnv1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String s2 = getResources().getString(R.string.Message34);

                DatePickerDialog di = getDatePickerDialogForInput0(
                        "批號效期", s2, bnv1);
                di.setTitle("批號效期");
                di.setMessage(s2);
                di.show();
            }
        });
        bnv2 = (Button) mRoot.findViewById(R.id.Collect_buttonnv2);
        // Same for the manufacture date on bnv2; leaving the placeholder text stores a null
        // manufacture date.
        bnv2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String s2 = getResources().getString(R.string.Message34);

                DatePickerDialog di = getDatePickerDialogForInput0(
                        "製造日期", s2, bnv2);
                di.setTitle("製造日期");
                di.setMessage(s2);
                di.show();
            }
        });

        return mRoot;
    }

	/** 設置收貨頁籤 */
	private void setupTabs() {
		mTabHost.setup(); // important!

		// All four tabs share android.R.id.tabcontent; onTabChanged places a sub-fragment there.
		// The scan tab is added first, so it is the current tab right after setup.
		mTabHost.addTab(this.newTab(
				TAB_SCANINPUT, // tag
				R.string.Collect_tab1, // label
				android.R.id.tabcontent));
		mTabHost.addTab(this.newTab(
				TAB_ADD, // tag
				R.string.Collect_tab2, // label
				android.R.id.tabcontent));
		mTabHost.addTab(this.newTab(
				TAB_AUDIT, // tag
				R.string.Collect_tab3, // label
				android.R.id.tabcontent));
		// hide the tab4
		mTabHost.addTab(this.newTab(
				TAB_NULL, // tag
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

		// Builds a tab whose indicator comes from R.layout.tab. Hiding an indicator only removes
		// it from the strip; the tab can still be selected by tag, as onResume does with TAB_NULL.
		Log.d(TAG, "buildTab(): tag=" + tag);

		View tabIndicator = LayoutInflater.from(getActivity()).inflate(
				R.layout.tab,
				(ViewGroup) mRoot.findViewById(android.R.id.tabs), false);
		((TextView) tabIndicator.findViewById(R.id.text)).setText(labelId);

		// hide the tab4
		if (labelId == R.string.Collect_tab4) {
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
		// For each tag, the existing sub-fragment is kept only if it already has the right class;
		// otherwise a new one replaces it. Then mCurrentTab, currentSubFragment and the visibility
		// of the input areas are updated.
		Log.d(TAG, "onTabChanged(): tabId=" + tabId);
		Fragment currentFragment = getFragmentManager().findFragmentById(
				android.R.id.tabcontent);

		if (TAB_SCANINPUT.equals(tabId)) {
			if (currentFragment == null
					|| !(currentFragment instanceof SubScanInputFragment)) {
				currentFragment = SubScanInputFragment
						.newInstance(R.id.mainmenu_item11);
				showDetailFragment(currentFragment);
			}
			mCurrentTab = TAB_SCANINPUT;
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
				// Lot selection and new-lot rows appear only when varydims is exactly "1"; null or
				// any other value hides them.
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
		} else if (TAB_ADD.equals(tabId)) {
			if (currentFragment == null
					|| !(currentFragment instanceof SubProductsAddFragment)) {
				currentFragment = SubProductsAddFragment
						.newInstance(R.id.mainmenu_item12);
				showDetailFragment(currentFragment);
			}
			mCurrentTab = TAB_ADD;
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
		} else if (TAB_AUDIT.equals(tabId)) {
			if (currentFragment == null
					|| !(currentFragment instanceof AuditFragment)) {
				currentFragment = AuditFragment.newInstance(R.id.mainmenu_item13);
				showDetailFragment(currentFragment);
			}
			mCurrentTab = TAB_AUDIT;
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
		} else if (TAB_NULL.equals(tabId)) {
			if (currentFragment == null
					|| !(currentFragment instanceof SubNullFragment)) {
				currentFragment = SubNullFragment.newInstance(R.id.mainmenu_item14);
				showDetailFragment(currentFragment);
			}
			mCurrentTab = TAB_NULL;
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
		// commit only schedules the replacement, so the new fragment is not yet found in the
		// container when this returns; callers keep their own reference to it.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Replace whatever is in the fragment container with an instance
		// of this fragment
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.replace(android.R.id.tabcontent, detailFragment);
		ft.commit();
	}

	/**
	 * 執行掃描條碼進貨的動作, 依條碼查詢產品
	 */
	protected void doAddByBarCode(String barCode) {
		// When a product is already shown, it is cleared first. On the scan tab that reset is the
		// whole action: a message appears and this barcode is not looked up.
		if (tv2 != null && !tv2.getText().equals("")) {
			clearTopProductsInfo();
			if (mCurrentTab.equals(TAB_SCANINPUT)) {
				resetToScanMode();
				getAlertDialogForMessage(
						getResources().getString(
								R.string.Collect_dialogMessage2),
						getResources().getString(R.string.Collect_message1))
						.show();
				return;
			}
		}

		// Lot-level lookup by company and trimmed barcode. Rows without a lot (varydims id 0) are
		// always kept. For buy kind 1, lots expiring before today plus the product's available
		// days are dropped. For example, with 5 days, a lot expiring in 4 days is left out.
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
				Calendar avlidDT = Calendar.getInstance(Locale.CHINESE);
				avlidDT.add(Calendar.DATE, omP.getAvaliableDays());
				Log.d(TAG, "om.getLotNO()=" + vu.getLotNO());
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
			// Several matches open a chooser, one match goes straight on, and no match reports the
			// barcode as not found.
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
			// The plain lookup filters by barcode alone; no company id is set on the query.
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
		// Each entry reads "item number:item name:unit". The array is filled in list order, so the
		// tapped index picks the same PrdtUnits row.
		AlertDialog.Builder dialog = new AlertDialog.Builder(myActivity);

		dialog.setTitle(title);

		if (message != null)
			dialog.setMessage(message);

		final String[] array = new String[listProducts.size()];

		for (int i = 0; i < listProducts.size(); i++) {
			PrdtUnits omPU = listProducts.get(i);
			Products omP = new Products();
			omP.setCompanyID(omPU.getCompanyID());
			omP.setItemID(omPU.getItemID());
			omP.findByKey(DBAdapter); // get products info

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
		// A null listener on the negative button just closes the chooser without adding anything.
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

			// Rows with a lot show the lot number as a fourth field; rows without one show a fixed
			// text instead.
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
		if (mCurrentTab.equals(TAB_SCANINPUT)) {

			Products omP = new Products();
			omP.setCompanyID(omPU.getCompanyID());
			omP.setItemID(omPU.getItemID());
			omP.findByKey(DBAdapter);

			if (omP.getRid() < 0) {
				Log.w(TAG, "can not find products by bar code!!!"
						+ omP.getCompanyID() + ":" + omP.getItemID());
				return;
			}

			// Products with available days first need a valid date. The picker's listener then
			// runs the history check, purchase selection and insert, so this path returns here.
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
				BuyHistory bh = new BuyHistory();
				bh.setCompanyID(myActivity.currentCompany.getCompanyID());
				bh.setSuplID(omQBV.getSuplID());
				bh.setMonths(36);
				// Kinds other than 1 need a purchase of this item from the supplier in the last 36
				// months; otherwise a confirmation decides whether to add it anyway.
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

			// Without mapping, or for kinds other than 1, the line is inserted at once. With
			// mapping, the purchase-select dialog is null when no group offers a real choice, and
			// the insert then uses the pview values preset while building it.
			if (!needPurchaseMapping || iBuyKind != 1) {
				doAddScanInputByBarCode(omP, omPU);
			} else {
				// 先顯示"進貨明細"讓使用者選的對話框
				AlertDialog dialog = getAlertDialogForBarcodeSelectPurchase(
						getResources().getString(R.string.Collect_message4),
						omP, omPU);
				if (dialog != null) {
					dialog.show();
				} else {
					doAddScanInputByBarCode(omP, omPU);
				}

			}

		} else {
			Toast.makeText(myActivity, "not SubScanInputFragment",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Lot-level twin of the method above: the same order of date, history and purchase steps, but
	 * carrying the VrdmUnits row so its lot and dates reach the insert.
	 */
	protected void doAddScanInputByBarCode1(VrdmUnits omVU) {
		// first: get Products info
		if (mCurrentTab.equals(TAB_SCANINPUT)) {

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

	/*
	 * 通过条码取商品资料，根据单位和数量生成Buydetail记录
	 */
	private void doAddScanInputByBarCode(Products products, PrdtUnits prdtUnits) {
		//取得单据流水
		DailySequence orderSeqg = new DailySequence(SEQUENCE_ORDERSEQ_KEY);
		//声明Buydetail对象
		BuyDetail buyDetail = new BuyDetail();
		
		// The header keys are copied from omQBV. BuySEQ is drawn from the daily sequence here,
		// before the purchase checks below, which may still return without inserting.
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
		
		if(suppliers.getRid() >= 0){
			// Pay kind is filled only when the supplier row exists; otherwise the detail is saved
			// without it.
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
		
		// The scanned unit chooses the column; only et2, et5 and et8 are read. If all three are
		// empty, the first row defaults to 1. For example, a scan of Unit2 with et5 "3" and the
		// others empty gives unit2Qty "0" and unit2Qty2 "3". A unit matching none of the three
		// leaves every quantity at 0.
		if (buyDetail.getUnit1() != null
				&& prdtUnits.getUnit().equals(
						buyDetail.getUnit1())) {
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
		
		buyDetail.setQTY11(Double.parseDouble(unit1Qty));
		buyDetail.setQTY12(Double.parseDouble(unit2Qty));
		buyDetail.setQTY13(Double.parseDouble(unit3Qty));

		// For the fresh-food setting, the second box row is stored as QTY3x and the third as
		// QTY2x; otherwise they go in order. doUpdate and doInsert follow the same swap.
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
		// Stored only when a date was picked; otherwise the valid date stays unset on the detail.
		if (!Constant.isEmpty(bValid.getText().toString()))
			buyDetail.setValidDate(Constant.getDateFromFormat(bValid.getText()
					.toString(), dateFormat));
		// The plain unit path carries no lot, so the lot number is empty and both lot dates are
		// null.
		buyDetail.setLotNO("");
		buyDetail.setAvlidDT(null);

		buyDetail.setManufactureDT(null);

		//看是否需要进货对照
		if(needPurchaseMapping){
			if(iBuyKind==1){
				//pi1
				if (pview1 != null) {//判断单号是否有记录
					//判断数量 进货数量不能大于进货单数量
					if ((buyDetail.getQTY11() > 0 || buyDetail.getQTY12() > 0 || buyDetail
							.getQTY13() > 0) && !pview1.getCanOver().equals("Y")) {//单位 数量大于零 且禁止超量
						// Each linked purchase line that does not allow overrun caps its group,
						// compared in base units. For example, a purchase of 2 of a unit with
						// ratio 12 allows 24; receiving 30 of Unit1 with ratio 1 shows
						// R.string.Collect_message12 and inserts nothing.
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
					// Each group with a positive quantity is linked to its purchase id and
					// sequence, and that Purchases row is marked bought. These updates are written
					// before the BuyDetail insert below.
					Integer locPi1 = pview1.getPurchaseID();
					Integer locPi1seq = 	pview1.getPurchaseSEQ();
					buyDetail.setPurchaseID1(locPi1);
					buyDetail.setPurchaseSeq1(locPi1seq);

					Purchases purchase=new Purchases();
					purchase.setSerialID(pview1.getSerialID());
					purchase.queryBySerialID(DBAdapter);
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

					Integer locPi2 =pview2.getPurchaseID();
					Integer locPi2seq = 	pview2.getPurchaseSEQ();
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

					Integer locPi3 =pview3.getPurchaseID();
					Integer locPi3seq = 	pview3.getPurchaseSEQ();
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

				// Having no linked purchase only produces a notice; the detail is still inserted.
				if(buyDetail.getPurchaseID1()==null&&buyDetail.getPurchaseID2()==null&&buyDetail.getPurchaseID3()==null){
					String messStr = getResources().getString(R.string.Collect_message15);
					getAlertDialogForMessage(
							getResources().getString(R.string.Collect_message4),
							messStr).show();
				}
			}
		}

		buyDetail.doInsert(DBAdapter);
		resetToScanMode();
		// currentSubFragment is the scan list here, because this path runs only on the scan tab.
		// The list reloads this buy's lines, scrolls to the top and forgets its selected position.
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

	private void doAddScanInputByBarCode1 (Products omP,VrdmUnits omVU) {
		// All nine quantities start at 0, so groups the scanned unit does not match stay 0.
		double qty11=0D,qty12=0D,qty13=0D,qty21=0D,qty22=0D,qty23=0D,qty31=0D,qty32=0D,qty33=0D;
		DailySequence omDS=new DailySequence(SEQUENCE_ORDERSEQ_KEY);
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
		if(omSPL.getRid()>=0)
			omBD.setPayKind(omSPL.getPayType());

		omBD.setBarCode(omVU.getBarCode());
		omBD.setItemID(omP.getItemID());

		omBD.setUnit1(omP.getUnit1());
		omBD.setUnit2(omP.getUnit2());
		omBD.setUnit3(omP.getUnit3());



		// Same column choice as the plain path: the scanned unit picks the column, and a first-row
		// default of 1 applies when et2, et5 and et8 are all empty.
		if(omBD.getUnit1()!=null && omVU.getUnit().equals(omBD.getUnit1())){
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
			if(omP.getSizeUnit()==null || omP.getSizeUnit().equals("")){
				//data input error
				Log.d(TAG,"data input error!");
				// Only this failure also wipes the new-lot inputs; the other lot failures keep
				// them for correction.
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
				// Dates are compared after Constant.truncate(...,Calendar.DATE), so a difference dropped by
				// that truncation does not count as a mismatch.
				if(!(list2.get(i).getAvlidDT().equals(Constant.truncate(Constant.getDateFromFormat(bnv1.getText().toString(),"2"),Calendar.DATE)))){
					//data input error
					Log.d(TAG,"data input error!");
					String mesMessage=getResources().getString(R.string.Collect_message16c);
					getAlertDialogForMessage(getResources().getString(R.string.Collect_message4),mesMessage).show();
					//Please correct your input please.
					return;
				}	
			}
			
			omBD.setLotNO(etnv1.getText().toString());
			// The new lot's expiry and manufacture dates are parsed from the button text in format
			// "2"; the placeholder text on bnv2 gives a null manufacture date.
			omBD.setAvlidDT(Constant.getDateFromFormat(bnv1.getText().toString(),"2"));
			if(!bnv2.getText().toString().equals(getResources().getString(R.string.Message34)))
				omBD.setManufactureDT(Constant.getDateFromFormat(bnv2.getText().toString(),"2"));
			else
				omBD.setManufactureDT(null);
		}
		else{			
			Log.d(TAG,"omVU.getAvlidDT()="+omVU.getAvlidDT());
			Log.d(TAG,"omVU.getManufactureDT()="+omVU.getManufactureDT());
			
			// Without a typed lot, the lot number and both dates come from the scanned VrdmUnits
			// row as they are.
			omBD.setLotNO(omVU.getLotNO());
			omBD.setAvlidDT(omVU.getAvlidDT());
			omBD.setManufactureDT(omVU.getManufactureDT());
		}
		
		//檢查累計採購量是否超過採購量
		//可配置是否啟用和可否超過採購量
		if(needPurchaseMapping && iBuyKind==1){
			double availableBaseUnitQty1;
			double availableBaseUnitQty2;

			//檢查單據1
			if(pview1!=null && (omBD.getQTY11()>0D ||omBD.getQTY12()>0D ||omBD.getQTY13()>0D)){
				if((omBD.getQTY11()>0D ||omBD.getQTY12()>0D ||omBD.getQTY13()>0D) && !pview1.getCanOver().equals("Y")){
					//baseUnitQTY
					availableBaseUnitQty1 = getBaseUnitQty(omBD.getCompanyID(), omBD.getItemID(), pview1.getUnit(), pview1.getQty());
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
				// The Purchases row is marked bought before the insert below runs.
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
				String mesMessage=getResources().getString(R.string.Collect_message15);
				getAlertDialogForMessage(getResources().getString(R.string.Collect_message4),mesMessage).show();
			}
		}

		omBD.doInsert(DBAdapter);
		//清空輸入控制項
		resetToScanMode();


		//更新 GridView1(lv) 畫面
		if (omBD.getRid()>=0){
			// The cast holds because doAddScanInputByBarCode1 reaches this method only on the scan
			// tab.
			SubScanInputFragment subfragment=((SubScanInputFragment)currentSubFragment);
			subfragment.adapter.gatherData(String.valueOf(omQBV.getCompanyID()),omQBV.getUserNO(),String.valueOf(omQBV.getPdaID()),String.valueOf(omQBV.getBuyID()),String.valueOf(iBuyKind));
			subfragment.adapter.notifyDataSetChanged();	
			subfragment.lv.smoothScrollToPosition(0);
			subfragment.lastSelectedLVposition=-1;
			Log.i(TAG, "BuyDetail inserted successfully!");
		}
		else
			Log.i(TAG, "ScanInput inserted fail!");

	}
	/**
	 * Forgets the selected product, so a later save shows the "select first" message. It also
	 * hides the valid-date row and empties the lot controls back to their placeholders.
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

	protected void resetToScanMode(){

		// Only et2, et5 and et8 are editable after a reset, with focus in et2. For the fresh-food
		// setting, the third row keeps the disabled state set in collect.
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
		// The purchase area and spinners are cleared, so no purchase line carries over to the next
		// scan.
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
		if(mCurrentTab.equals(TAB_SCANINPUT)){
			// Clears the highlight of the previously selected list row when its saved position is
			// still within the list.
			SubScanInputFragment subFragment=(((SubScanInputFragment)currentSubFragment));
			if(subFragment.adapter!=null && subFragment.lastSelectedLVposition!=-1 && subFragment.lastSelectedLVposition<subFragment.adapter.getCount()){
				((QueryScanInputView)subFragment.adapter.getItem(subFragment.lastSelectedLVposition)).setActivated(false);

				//重新整理 ListView 畫面
				subFragment.adapter.notifyDataSetChanged();
			}
		}

		//觸發執行序 backup database
		synchronized (myActivity) {
			myActivity.setNeedBackup(true);
			myActivity.notify();			
		}
	}

	/**
	 * Unlike resetToScanMode, this disables every box, et2 included.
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
	 * Parses R.string.ScanInput_BuyKind the same way collect does, but keeps the keys as strings.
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
		// Returns the detector's verdict; events its listener does not report as handled return
		// false and reach the box normally.
		return gestureDetector.onTouchEvent(me);
	}

	/**
	 * Remembers the last box to gain focus; the keypad, backspace, clear and digit-limit code all
	 * act on this id.
	 */
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			Log.d(TAG, "input focus=" + view.getId());
			currentInputFocus = view.getId();
		} else {
			Log.d(TAG, "input leave focus=" + view.getId());
		}
	}

	/**
	 * Keypad input. The special key puts its label in front of the whole text; other keys insert
	 * at the cursor. For example, "12" with the cursor at 1 and key "5" gives "152" with the
	 * cursor at 2.
	 */
	public void onClick(View view) {
		View v = mRoot.findViewById(currentInputFocus);
		if (v instanceof EditText) {
			EditText et = (EditText) v;
			Button b = (Button) view;
			if (b.getId() == bSNK.getId() && (et.getId() == et2.getId() || et.getId() == et3.getId() || et.getId() == et4.getId() || et.getId() == et5.getId()
					|| et.getId() == et6.getId() || et.getId() == et7.getId() || et.getId() == et8.getId() || et.getId() == et9.getId() || et.getId() == et10.getId())) {
				et.setText(b.getText().toString() + et.getText().toString());
				et.setSelection(et.getText().length());
			} else {
				int len = et.getText().length();
				int index = et.getSelectionStart();
				String str1 = et.getText().toString().substring(0, index);
				String str2 = et.getText().toString().substring(index, len);
				et.setText(str1 + b.getText().toString() + str2);
				// afterTextChanged may have restored the old, shorter text, so the cursor is moved
				// only when the text is long enough for it.
				if (et.getText().length() >= index + b.getText().toString().length()) et.setSelection(index + b.getText().toString().length());
			}
			imm.hideSoftInputFromWindow((et).getWindowToken(), 0);
			et.requestFocus();
		}
	}

	/**
	 * Enforces the digit rules on the focused box. digit_size caps the integer part and
	 * inputAllowDigit caps the decimals; breaking either restores beforeTxtOfet1. With a cap of 5
	 * and 2 decimals, "123456" and "12.345" are rejected and "12.34" stays.
	 */
	public void afterTextChanged(Editable s) {
		Log.d(TAG, "afterTextChanged:" + s);
		EditText et;
		int digit_size;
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
		// pos is the index of the dot, and so also the length of the integer part: "123456.1" has
		// pos 6, which exceeds 5.
		if (pos > digit_size || (pos < 0 && s.toString().length() > digit_size)) {
			et.setText(beforeTxtOfet1);
			et.setSelection(et.length());
		} else if (pos != -1 && s.toString().length() - pos - 1 > inputAllowDigit) {
			et.setText(beforeTxtOfet1);
			et.setSelection(et.length());
		}

	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Runs before every change in any of the nine boxes, so the saved text belongs to the box
		// being changed.
		beforeTxtOfet1 = s.toString();
		Log.d(TAG, "beforeTextChanged:" + s + ",start=" + start + ",count=" + count + ",after=" + after);
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Log.d(TAG, "onTextChanged:" + s + ",start=" + start + ",before=" + before + ",count=" + count);
	}

	/**
	 * Joins "quantity unit" pairs with "/" for each non-null unit. With no decimals, 2, 3, 0 and
	 * units "box", "pack", null give "2box/3pack"; a null first unit makes the result start with
	 * "/".
	 */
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
	 * Converts QTY of UNIT to base units, then splits the amount greedily into the item's units.
	 * With ratios 24, 6 and 1, 30 of Unit3 gives "1Unit1/1Unit2/0Unit3". An unknown unit or zero
	 * quantity gives R.string.Audit_Message1, and a missing product gives an empty string.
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
			if (ChangeQty == 0) {
				sb.append(getResources().getText(R.string.Audit_Message1));
			} else {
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
	 * Shows how many of each smaller unit fit into the next larger one, cut to whole numbers. With
	 * ratios 24, 6 and 1 it gives "Unit1/4Unit2/6Unit3", and a ratio of 25 over 6 would show 4.
	 */
	public String getDimension(Products omP) {
		StringBuffer sb = new StringBuffer();
		double qty;

		sb.append(omP.getUnit1());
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
	 * onDateSet writes the date to bValid. For kind 1, a date earlier than today plus
	 * avaliableDays is refused: 7 days with a date 5 days ahead is refused, and exactly 7 days
	 * ahead passes. For scans, a refusal offers the add-anyway dialog; otherwise the history
	 * check, purchase selection and insert follow.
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
		// The picker opens on the date already in bValid when that text parses in the company
		// format, and on today otherwise.
		Date d= new Date();
	    if (this.bValid.getText()!=null  ) {
	    	Date date = Constant.getDateFromFormat(this.bValid.getText().toString(), this.dateFormat);
	        if(date != null) d = date;
	    }
	    Calendar c = Calendar.getInstance();
	    c.setTime(d);
        int year  = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day   = c.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog d1 = new DatePickerDialog(this.myActivity, listener, year, month, day);
		// Cancelling without a date still inserts a scan for kinds other than 1, with no history
		// check; for kind 1 cancelling adds nothing.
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
	 * Lot-level twin of the picker above; it hands the VrdmUnits row to the lot-level insert and
	 * dialogs.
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
	    	Date date = Constant.getDateFromFormat(this.bValid.getText().toString(), this.dateFormat);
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
	 * Confirmation from the add-tab save; the positive button inserts the product through
	 * doInsert, and the negative button does nothing.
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

	/**
	 * update the data into database,output specific log info.
	 * @param fragment the SubScanInputFragment
	 */
	private void doUpdate(Fragment fragment) {
		
		// Rebuilds the selected scan line with its own serial id and keys; quantities come from
		// all nine boxes, with empty boxes counting as 0. The purchase links start as the line's
		// current ones.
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
		// A line with every quantity 0 is not saved; the message asks for a quantity.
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
			
				// With lot-level items, a typed new lot goes through the same checks as on insert,
				// except that the size-unit check needs the product row to exist. Otherwise a
				// chosen spov1 lot takes its dates from the tvov3 and tvov5 labels, and the
				// placeholder clears the lot.
				if(!etnv1.getText().toString().equals("")){// pda lot no
					Products omPro = new Products();
					omPro.setCompanyID(viewQSIV.getCompanyID());
					omPro.setItemID(viewQSIV.getItemID());
					omPro.findByKey(DBAdapter);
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
						// Constant.truncate(..., Calendar.DATE).
						if(!checkBDs.get(i).getAvlidDT().equals(Constant.truncate(Constant.getDateFromFormat(bnv1.getText().toString(), "2"),Calendar.DATE))){
							Log.d(TAG, "data input error!");
							msg = getResources().getString(R.string.Collect_message16c);
							getAlertDialogForMessage(msg4, msg).show();
							return;
						}
					}
					
					omBD.setLotNO(etnv1.getText().toString());
					omBD.setAvlidDT(Constant.getDateFromFormat(bnv1.getText().toString(), "2"));
					e = bnv2.getText().toString();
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
					omBD.setLotNO("");
					omBD.setAvlidDT(null);		
					omBD.setManufactureDT(null);
				}
			}	
			
		//do Purchase Mapping 
		if (this.needPurchaseMapping && iBuyKind == 1) {
			//first : check purchase qty,if overflow,tell them
			Spinner spinner = sp1;
			
			// Spinners follow box rows. The first row always checks against sp1, while QTY2x
			// checks against sp3 when isSHD is set and against sp2 otherwise. For example, with
			// isSHD and et5 "2", QTY31 is 2 and is checked against sp2, the spinner of that same
			// row.
			PurchaseIDView pview = (PurchaseIDView) spinner.getSelectedItem();
			
			if(pview !=null && spinner.getVisibility()==View.VISIBLE){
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
				// Linking to a purchase line already marked bought is refused, unless it is the
				// line's current link or the group's quantity is 0.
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
				// When the line was linked before, the deal kind's bought flags for this supplier
				// and item are reset first; the chosen row is then marked 1 if the group has
				// quantity, or 0 and unlinked if it has none.
				if(viewQSIV.getPurchaseID1()!=null)
					p.resetIsBuy(DBAdapter);
				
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
			

		// On success, the scan list reloads, the product and inputs are cleared, and the device
		// vibrates for 300 ms; on failure only a log line is written.
		omBD.doUpdate(DBAdapter);
		
		if (omBD.getRid() >= 0) {
				
			
				((SubScanInputFragment) currentSubFragment).adapter
						.gatherData(String.valueOf(omQBV.getCompanyID()), omQBV.getUserNO(), String
								.valueOf(omQBV.getPdaID()), String
								.valueOf(omQBV.getBuyID()), String
								.valueOf(this.iBuyKind));

				((SubScanInputFragment) fragment).adapter.notifyDataSetChanged();

				clearTopProductsInfo();
				resetToScanMode();
				
				// set vibration
				myVibrator.vibrate(300);

				
			Log.i(TAG, "BuyDetail updated successfully!");
		} else {
			Log.i(TAG, "BuyDetail updated fail!");
		}

	}

	// 大中小輸入頁面的alert確認dialog
	public AlertDialog getAlertDialogForUpdate(String strTitle, String strMessage, Fragment mmf) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(myActivity);
		dialog.setTitle(strTitle);
		dialog.setMessage(strMessage);
		String btn1 = getResources().getString(R.string.Button1);
		String btn2 = getResources().getString(R.string.Button2);
		final Fragment mf = mmf;
		dialog.setPositiveButton(btn1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doUpdate(mf);
			}
		});
		dialog.setNegativeButton(btn2, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		return dialog.create();
	}

	private void doInsert(final Fragment fragment) {
		// 查询获得当前日订单号的序号档获得序号来自动填入订单序号字段
		DailySequence dailySequence = new DailySequence(SEQUENCE_ORDERSEQ_KEY);
		// 设置值
		BuyDetail omBD = new BuyDetail();
		// Builds a new line for the product picked on the add tab. BuySEQ is drawn from the daily
		// sequence, and the pay kind comes from the supplier when it exists.
		omBD.setCompanyID(omQBV.getCompanyID());
		omBD.setUserNO(omQBV.getUserNO());
		omBD.setPdaID(omQBV.getPdaID());
		omBD.setBuyID(omQBV.getBuyID());
		omBD.setBuySEQ(dailySequence.getSequence(DBAdapter));
		omBD.setBuyKind(iBuyKind);
		Suppliers omSuppliers = new Suppliers();
		omSuppliers.setCompanyID(omQBV.getCompanyID());
		omSuppliers.setSuplID(omQBV.getSuplID());
		omSuppliers.findByKey(DBAdapter);
		if (omSuppliers.getRid() >= 0) {
			omBD.setPayKind(omSuppliers.getPayType());
		}

		omBD.setItemID(viewSPAV.getItemID());
		omBD.setUnit1(viewSPAV.getUnit1());
		omBD.setUnit2(viewSPAV.getUnit2());
		omBD.setUnit3(viewSPAV.getUnit3());

		omBD.setQTY11(Double.parseDouble((et2.getText().toString().equals("") ? "0" : et2.getText().toString())));
		omBD.setQTY12(Double.parseDouble((et3.getText().toString().equals("") ? "0" : et3.getText().toString())));
		omBD.setQTY13(Double.parseDouble((et4.getText().toString().equals("") ? "0" : et4.getText().toString())));
		// Same row-to-group swap as the scan paths: et5–et7 become QTY3x and et8–et10 become QTY2x
		// for the fresh-food setting.
		if(isSHD){
			omBD.setQTY31(Double.parseDouble((et5.getText().toString().equals("") ? "0" : et5.getText().toString())));
			omBD.setQTY32(Double.parseDouble((et6.getText().toString().equals("") ? "0" : et6.getText().toString())));
			omBD.setQTY33(Double.parseDouble((et7.getText().toString().equals("") ? "0" : et7.getText().toString())));
			omBD.setQTY21(Double.parseDouble((et8.getText().toString().equals("") ? "0" : et8.getText().toString())));
			omBD.setQTY22(Double.parseDouble((et9.getText().toString().equals("") ? "0" : et9.getText().toString())));
			omBD.setQTY23(Double.parseDouble((et10.getText().toString().equals("") ? "0" : et10.getText().toString())));
		}else{
			omBD.setQTY21(Double.parseDouble((et5.getText().toString().equals("") ? "0" : et5.getText().toString())));
			omBD.setQTY22(Double.parseDouble((et6.getText().toString().equals("") ? "0" : et6.getText().toString())));
			omBD.setQTY23(Double.parseDouble((et7.getText().toString().equals("") ? "0" : et7.getText().toString())));
			omBD.setQTY31(Double.parseDouble((et8.getText().toString().equals("") ? "0" : et8.getText().toString())));
			omBD.setQTY32(Double.parseDouble((et9.getText().toString().equals("") ? "0" : et9.getText().toString())));
			omBD.setQTY33(Double.parseDouble((et10.getText().toString().equals("") ? "0" : et10.getText().toString())));
		}		
		omBD.setUpdateDT(new Date());
		omBD.setValidDate(Constant.getDateFromFormat(bValid.getText().toString(), dateFormat));

		// 一个数量都没有填写的情况下
		if ((omBD.getQTY11() == 0) && (omBD.getQTY12() == 0) && (omBD.getQTY13() == 0)&& (omBD.getQTY21() == 0) && (omBD.getQTY22() == 0)
				&& (omBD.getQTY23() == 0) && (omBD.getQTY31() == 0) && (omBD.getQTY32() == 0) && (omBD.getQTY33() == 0)) {
			Log.d(TAG, "data input error!");
			String str6 = getResources().getString(R.string.Collect_message6);
			String str4 = getResources().getString(R.string.Collect_message4);
			getAlertDialogForMessage(str4, str6).show();
			return;
		}

		// The barcode is taken from the first unit that has a positive quantity in any group. For
		// example, QTY11, QTY21 and QTY31 all 0 with QTY12 2 uses Unit2's barcode. If no PrdtUnits
		// row is found, the barcode stays unset.
		if ((omBD.getUnit1() != null)
				&& ((omBD.getQTY11() > 0) || (omBD.getQTY21() > 0) || (omBD
						.getQTY31() > 0))) {
			PrdtUnits omPrdtUnits = new PrdtUnits();
			omPrdtUnits.setCompanyID(omBD.getCompanyID());
			omPrdtUnits.setItemID(omBD.getItemID());
			omPrdtUnits.setUnit(omBD.getUnit1());
			omPrdtUnits.findByKey(DBAdapter);
			if (omPrdtUnits.getRid() >= 0) {
				omBD.setBarCode(omPrdtUnits.getBarCode());
			}
			Log.d(TAG, "1");
		} else if ((omBD.getUnit2() != null)
				&& ((omBD.getQTY12() > 0) || (omBD.getQTY22() > 0) || (omBD
						.getQTY32() > 0))) {
			PrdtUnits omPrdtUnits = new PrdtUnits();
			omPrdtUnits.setCompanyID(omBD.getCompanyID());
			omPrdtUnits.setItemID(omBD.getItemID());
			omPrdtUnits.setUnit(omBD.getUnit2());
			omPrdtUnits.findByKey(DBAdapter);
			if (omPrdtUnits.getRid() >= 0) {
				omBD.setBarCode(omPrdtUnits.getBarCode());
			}
			Log.d(TAG, "2");
		} else if ((omBD.getUnit3() != null)
				&& ((omBD.getQTY13() > 0) || (omBD.getQTY23() > 0) || (omBD
						.getQTY33() > 0))) {
			PrdtUnits omPrdtUnits = new PrdtUnits();
			omPrdtUnits.setCompanyID(omBD.getCompanyID());
			omPrdtUnits.setItemID(omBD.getItemID());
			omPrdtUnits.setUnit(omBD.getUnit3());
			omPrdtUnits.findByKey(DBAdapter);
			if (omPrdtUnits.getRid() >= 0) {
				omBD.setBarCode(omPrdtUnits.getBarCode());
			}
			Log.d(TAG, "3");
		}

		// Lot rules as in the scan paths, read from viewSPAV. A typed lot must be new, have a size
		// unit and an expiry matching earlier details; a chosen spov1 lot needs a size unit; the
		// placeholder stores no lot.
		if ((varydims != null) && varydims.equals("1")) {
			if (!(etnv1.getText().toString().equals(""))) {
				// 判断品号主档是否有大小卷单位
				Products omProducts = new Products();
				omProducts.setCompanyID(viewSPAV.getCompanyID());
				omProducts.setItemID(viewSPAV.getItemID());
				omProducts.findByKey(DBAdapter);
				if (omProducts.getRid() >= 0) {
					if ((omProducts.getSizeUnit() == null)|| omProducts.getSizeUnit().equals("")) {
						Log.d(TAG, "data input error!");
						etnv1.setText("");
						bnv1.setText(getResources().getString(R.string.Message34));
						bnv2.setText(getResources().getString(R.string.Message34));
						String str6 = getResources().getString(R.string.Collect_message16);
						String str4 = getResources().getString(R.string.Collect_message4);
						getAlertDialogForMessage(str4, str6).show();
						return;
					}
				}

				// 一個產品批號只有一個效期
				Varydims omVarydims = new Varydims();
				omVarydims.setCompanyID(viewSPAV.getCompanyID());
				omVarydims.setItemID(viewSPAV.getItemID());
				List<Varydims> listVarydims = omVarydims.queryVarydimsByItemID(DBAdapter);
				for (int i = 0; i < listVarydims.size(); i++) {
					if (listVarydims.get(i).getLotNO().equals(etnv1.getText().toString())) {
						Log.d(TAG, "data input error!");
						String str6 = getResources().getString(R.string.Collect_message16a);
						String str4 = getResources().getString(R.string.Collect_message4);
						getAlertDialogForMessage(str4, str6).show();
						return;
					}
				}
				if(bnv1.getText().toString().equals(getResources().getString(R.string.Message34))){
					Log.d(TAG, "data input error!");
					String str6 = getResources().getString(R.string.Collect_message16b);
					String str4 = getResources().getString(R.string.Collect_message4);
					getAlertDialogForMessage(str4, str6).show();
					return;
				}
				
				//1筆採購資料只能用一個效期
				BuyDetail omBuyDetail = new BuyDetail();
				omBuyDetail.setCompanyID(omQBV.getCompanyID());
				omBuyDetail.setUserNO(omQBV.getUserNO());
				omBuyDetail.setPdaID(omQBV.getPdaID());
				omBuyDetail.setItemID(viewSPAV.getItemID());
				omBuyDetail.setLotNO(etnv1.getText().toString());
				List<BuyDetail> listBuyDetail = omBuyDetail.queryByItemIDLotNO(DBAdapter);
				for (int i = 0; i < listBuyDetail.size(); i++) {
					// Every earlier detail of this user and PDA with the same item and lot must
					// carry the same expiry date. The chosen date is passed through
					// Constant.truncate(..., Calendar.DATE) before comparing, and one mismatch rejects the
					// entry.
					if(!listBuyDetail.get(i).getAvlidDT().equals(Constant.truncate(Constant.getDateFromFormat(bnv1.getText().toString(), "2"), Calendar.DATE))){
						Log.d(TAG, "data input error!");
						String str6 = getResources().getString(R.string.Collect_message16c);
						String str4 = getResources().getString(R.string.Collect_message4);
						getAlertDialogForMessage(str4, str6).show();
						return;
					}
				}
				omBD.setLotNO(etnv1.getText().toString());
				omBD.setAvlidDT(Constant.getDateFromFormat(bnv1.getText().toString(), "2"));
				if (!(bnv2.getText().toString().equals(getResources().getString(R.string.Message34)))) {
					omBD.setManufactureDT(Constant.getDateFromFormat(bnv2.getText().toString(), "2"));
                }else{
                	omBD.setManufactureDT(null);
                }
			} else if (!(spov1.getSelectedItem().toString().equals(getResources().getString(R.string.Message34)))) {
				Products omProducts = new Products();
				omProducts.setCompanyID(viewSPAV.getCompanyID());
				omProducts.setItemID(viewSPAV.getItemID());
				omProducts.findByKey(DBAdapter);
				if (omProducts.getRid() >= 0) {
					if ((omProducts.getSizeUnit() == null)|| omProducts.getSizeUnit().equals("")) {
						Log.d(TAG, "data input error!");
						String str6 = getResources().getString(R.string.Collect_message16d);
						String str4 = getResources().getString(R.string.Collect_message4);
						getAlertDialogForMessage(str4, str6).show();
						return;
					}
				}
				omBD.setLotNO(spov1.getSelectedItem().toString());
				omBD.setAvlidDT(Constant.getDateFromFormat(tvov3.getText().toString(), "2"));
				if (!(tvov5.getText().toString().equals("")))
					omBD.setManufactureDT(Constant.getDateFromFormat(tvov5.getText().toString(), "2"));
                else
                	omBD.setManufactureDT(null);
			} else {
                omBD.setLotNO("");
                omBD.setAvlidDT(null);
                omBD.setManufactureDT(null);
			}
		}

		if (needPurchaseMapping) {
			if (iBuyKind == 1) {
				// Here sp1, sp2 and sp3 pair with groups 1, 2 and 3 directly, without the isSHD
				// exchange used in doUpdate; hidden spinners and overrun-allowed lines are not
				// checked.
				PurchaseIDView selectView1 = (PurchaseIDView) sp1.getSelectedItem();
				if (selectView1 != null) {
					if ((sp1.getVisibility() == View.VISIBLE)
							&& !(selectView1.getCanOver().equals("Y"))) {
						if (getBaseUnitQty(omBD.getCompanyID(), omBD.getItemID(), selectView1.getUnit(), selectView1.getQty()) < 
							    getBaseUnitQty(omBD.getCompanyID(), omBD.getItemID(), omBD.getUnit1(), omBD.getQTY11()) + 
							    getBaseUnitQty(omBD.getCompanyID(), omBD.getItemID(), omBD.getUnit2(), omBD.getQTY12()) + 
							    getBaseUnitQty(omBD.getCompanyID(), omBD.getItemID(), omBD.getUnit3(), omBD.getQTY13())) {
							String str6 = getResources().getString(R.string.Collect_message12);
							String str4 = getResources().getString(R.string.Collect_message4);
							getAlertDialogForMessage(str4, str6).show();
							return;
						}
					}
				}
				PurchaseIDView selectView2 = (PurchaseIDView) sp2.getSelectedItem();
				if (selectView2 != null) {
					if ((sp2.getVisibility() == View.VISIBLE)
							&& !(selectView2.getCanOver().equals("Y"))) {
						if (getBaseUnitQty(omBD.getCompanyID(), omBD.getItemID(), selectView2.getUnit(), selectView2.getQty()) < 
							    getBaseUnitQty(omBD.getCompanyID(), omBD.getItemID(), omBD.getUnit1(), omBD.getQTY21())+ 
							    getBaseUnitQty(omBD.getCompanyID(), omBD.getItemID(), omBD.getUnit2(), omBD.getQTY22())+ 
							    getBaseUnitQty(omBD.getCompanyID(), omBD.getItemID(), omBD.getUnit3(), omBD.getQTY23())) {
							String str6 = getResources().getString(R.string.Collect_message12);
							String str4 = getResources().getString(R.string.Collect_message4);
							getAlertDialogForMessage(str4, str6).show();
							return;
						}
					}
				}
				PurchaseIDView selectView3 = (PurchaseIDView) sp3.getSelectedItem();
				if (selectView3 != null) {
					if ((sp3.getVisibility() == View.VISIBLE)
							&& !(selectView3.getCanOver().equals("Y"))) {
						if (getBaseUnitQty(omBD.getCompanyID(), omBD.getItemID(), selectView3.getUnit(), selectView3.getQty()) < 
							    getBaseUnitQty(omBD.getCompanyID(), omBD.getItemID(), omBD.getUnit1(), omBD.getQTY31())+ 
							    getBaseUnitQty(omBD.getCompanyID(), omBD.getItemID(), omBD.getUnit2(), omBD.getQTY32())+ 
							    getBaseUnitQty(omBD.getCompanyID(), omBD.getItemID(), omBD.getUnit3(), omBD.getQTY33())) {
							String str6 = getResources().getString(R.string.Collect_message12);
							String str4 = getResources().getString(R.string.Collect_message4);
							getAlertDialogForMessage(str4, str6).show();
							return;
						}
					}
				}

				// Visible spinners with a positive group quantity link the line and mark their
				// Purchases row bought; this happens before the insert.
				PurchaseIDView selectView = (PurchaseIDView) sp1.getSelectedItem();
				if (selectView != null) {
					if ((sp1.getVisibility() == View.VISIBLE)
							&& ((omBD.getQTY11() > 0) || (omBD.getQTY12() > 0) || (omBD.getQTY13() > 0))) {
						omBD.setPurchaseID1(selectView.getPurchaseID());
						omBD.setPurchaseSeq1(selectView.getPurchaseSEQ());
						Purchases omPurchases = new Purchases();
						omPurchases.setSerialID(selectView.getSerialID());
						omPurchases.queryBySerialID(DBAdapter);
						if (omPurchases.getRid() >= 0) {
							omPurchases.setIsBuy(1);
							omPurchases.doUpdate(DBAdapter);
							Log.d(TAG,"PurchaseID=" + selectView.getPurchaseID()+ ",PurchaseSEQ="+ selectView.getPurchaseSEQ()+ " isBuy set to 1");
						}
					}
				}
				selectView = (PurchaseIDView) sp2.getSelectedItem();
				if (selectView != null) {
					if ((sp2.getVisibility() == View.VISIBLE)
							&& ((omBD.getQTY21() > 0) || (omBD.getQTY22() > 0) || (omBD.getQTY23() > 0))) {
						omBD.setPurchaseID2(selectView.getPurchaseID());
						omBD.setPurchaseSeq2(selectView.getPurchaseSEQ());
						Purchases omPurchases = new Purchases();
						omPurchases.setSerialID(selectView.getSerialID());
						omPurchases.queryBySerialID(DBAdapter);
						if (omPurchases.getRid() >= 0) {
							omPurchases.setIsBuy(1);
							omPurchases.doUpdate(DBAdapter);
							Log.d(TAG,"PurchaseID=" + selectView.getPurchaseID()+ ",PurchaseSEQ="+ selectView.getPurchaseSEQ()+ " isBuy set to 1");
						}
					}
				}
				selectView = (PurchaseIDView) sp3.getSelectedItem();
				if (selectView != null) {
					if ((sp3.getVisibility() == View.VISIBLE)
							&& ((omBD.getQTY31() > 0) || (omBD.getQTY32() > 0) || (omBD.getQTY33() > 0))) {
						omBD.setPurchaseID3(selectView.getPurchaseID());
						omBD.setPurchaseSeq3(selectView.getPurchaseSEQ());
						Purchases omPurchases = new Purchases();
						omPurchases.setSerialID(selectView.getSerialID());
						omPurchases.queryBySerialID(DBAdapter);
						if (omPurchases.getRid() >= 0) {
							omPurchases.setIsBuy(1);
							omPurchases.doUpdate(DBAdapter);
							Log.d(TAG,"PurchaseID=" + selectView.getPurchaseID()+ ",PurchaseSEQ="+ selectView.getPurchaseSEQ()+ " isBuy set to 1");
						}
					}
				}

				// 对应不到任何的PURCHASE_ID时显示提示资讯
				if ((omBD.getPurchaseID1() == null)
						&& (omBD.getPurchaseID2() == null)
						&& (omBD.getPurchaseID3() == null)) {
					String str6 = getResources().getString(R.string.Collect_message15);
					String str4 = getResources().getString(R.string.Collect_message4);
					getAlertDialogForMessage(str4, str6).show();
				}
			}
		}

		Log.i(TAG, "BuyDetail PayKind=" + omBD.getPayKind() + ",BarCode="+ omBD.getBarCode() + ",companyID="+ omBD.getCompanyID() + ",itemID="+ omBD.getItemID());

		// On success, inputs reset, the add tab's search box is emptied and the device vibrates
		// for 300 ms.
		omBD.doInsert(DBAdapter);// 写入笔档

		if (omBD.getRid() >= 0) {
			resetToScanMode();
			((SubProductsAddFragment) fragment).et.setText("");
			myVibrator.vibrate(300);
			Log.i(TAG, "BuyDetail inserted successfully!");
			Log.d(TAG, "omBD.getPurchaseID1()=" + omBD.getPurchaseID1());
			Log.d(TAG, "omBD.getPurchaseID2()=" + omBD.getPurchaseID2());
			Log.d(TAG, "omBD.getPurchaseID3()=" + omBD.getPurchaseID3());
		} else {
			Log.i(TAG, "BuyDetail inserted fail!");
		}
	}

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

		// After confirmation, kind 1 with mapping offers the purchase choice; when no group has a
		// real choice, the line is inserted directly with the preset pview values.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(myActivity);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		String sPositiveButton = getResources().getString(R.string.Button1);
		String sNegativeButton = getResources().getString(R.string.Button2);
		alertDialog.setPositiveButton(sPositiveButton,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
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
	 * Lot-level twin of the dialog above, continuing to the lot-level purchase choice and insert.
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
	 * Clears pview1–pview3, then loads the open purchase lines for this supplier and item and
	 * splits them by deal kind 1, 2 and 3. isSHD swaps lists 2 and 3 so spinners follow box rows.
	 * A single line presets its pview in a disabled spinner, and an empty list hides its spinner.
	 */
	public AlertDialog getAlertDialogForBarcodeSelectPurchase(String title,
			final Products omP, final PrdtUnits omPU) {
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
				// Only a group with two or more lines makes the dialog worth showing. For example,
				// list sizes 1, 3 and 0 preset pview1, enable the second spinner and hide the
				// third.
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
						// On OK, each spinner that has entries overrides its pview with the
						// current selection before the insert runs.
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
		// Returns null when no group offers a choice, including when the query returned no array;
		// callers then insert at once with whatever was preset.
		if (bData) {
			return alertDialog.create();
		} else {
			return null;
		}
	}

	/**
	 * Lot-level twin of the purchase chooser, handing the VrdmUnits row to the lot-level insert.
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
	 * Guards the on-form purchase spinners. The first selection event of each spinner is ignored.
	 * After that, a pick that differs from the line's current link and is already marked bought
	 * shows a message and reverts.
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
			if (!mCurrentTab.equals(TAB_SCANINPUT))
				return;
			if (viewQSIV == null)
				return;
			if (parent instanceof Spinner) {
				Spinner spinnerP = (Spinner) parent;
				int viewID = spinnerP.getId();
				SpinnerAdapter adapterA = spinnerP.getAdapter();
				PurchaseIDView purchaseIdViewA = (PurchaseIDView) adapterA
						.getItem(position);
				Log.d(TAG, "SerialID=" + purchaseIdViewA.getSerialID());
				int purchaseIdAR = -1;
				int purchaseSeqAR = -1;
				if (viewID == R.id.Collect_spinner1) {
					// The first event after an adapter is attached is only recorded, so that
					// automatic selection does not run the check.
					if (!sp1Set) {
						sp1Set = true;
						return;
					}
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
				if (oPurchases.getRid() >= 0) {
					// Choosing the line's current purchase again needs no check.
					if (oPurchases.getPurchaseID() == purchaseIdAR
							&& oPurchases.getPurchaseSEQ() == purchaseSeqAR)
						return;
					if (oPurchases.getIsBuy() == 1) {
						Log.w(TAG, purchaseIdViewA.getPurchaseNO()
								+ " isBuy is 1");
						String msg = getResources().getString(
								R.string.Collect_message14);
						getAlertDialogForMessage(
								getResources().getString(
										R.string.Collect_message4), msg).show();
						// Reverts to the entry holding the line's current link, or to entry 0 when
						// none matches. reset first clears the flags, so the event caused by
						// setSelection is ignored.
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
		// Returns quantity times the ratio of the given unit. For example, 3 of Unit2 with ratio 6
		// gives 18. A null unit, a missing product or a unit not among the three gives 0.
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
			dReturn = quantity * tmpRatio;
		}
		return dReturn;
	}

	/**
	 * Always true without purchase mapping. Otherwise it is false as soon as one kind-1 line of
	 * the current buy has no purchase link in any group, and true for an empty result.
	 */
	public boolean validate() {
		boolean result = true;
		if (needPurchaseMapping) {
			BuyDetail oBDetail = new BuyDetail();
			oBDetail.setCompanyID(omQBV.getCompanyID());
			oBDetail.setUserNO(omQBV.getUserNO());
			oBDetail.setPdaID(omQBV.getPdaID());
			oBDetail.setBuyID(omQBV.getBuyID());
			oBDetail.setBuyKind(BuyDetail.BUYKIND_1);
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
		// Writes the picked date on the given button in format "2"; the save paths read it back
		// from there.
		DatePickerDialog.OnDateSetListener dpd = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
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
		// Opens on the button's date when its text parses in format "2"; any other text, such as
		// the placeholder, opens on today.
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
