package com.torbeno.android.buy;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import com.torbeno.android.buy.view.PurchaseIDView;
import com.torbeno.android.buy.view.QueryBuyView;
import com.torbeno.android.buy.view.QueryScanInputView;
import com.torbeno.android.buy.view.SubProductsAddView;

import java.text.NumberFormat;
import java.util.TreeMap;

public class CollectFragment extends BuyMainMenuFragment implements
		TabHost.OnTabChangeListener, View.OnFocusChangeListener, View.OnClickListener,
		View.OnTouchListener, TextWatcher {

	private static final String TAG = CollectFragment.class.getName();
	public static final String LAST_SELECTED_TAB_KEY = "CollectFragment.LastSelectedTabKey";
	public static final String TAB_SCANINPUT = "ScanInput";
	public static final String TAB_NULL = "Null";

	public static final String TAB_ADD = "Add";
	public static final String TAB_AUDIT = "Audit";
	protected int inputAllowDigit = 0;

	protected TreeMap<String, String> PDA3 = new TreeMap<String, String>();
	protected TreeMap<Integer, String> tmBuyKind = new TreeMap<Integer, String>();
	BluetoothAdapter mBluetoothAdapter = null;
	private TabHost mTabHost;

	protected String mCurrentTab;

	boolean isTabAddTriggered = false;

	protected View mRoot;
	boolean newCreated = true;

	protected int currentInputFocus;

	protected BuyMainMenuFragment currentSubFragment;

	private InputMethodManager imm;

	public static final String SEQUENCE_ORDERSEQ_KEY = "ORDERSEQ";
	GestureDetector gestureDetector;

	int SelectedItemID;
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
	Button bSNK;
	Button bValid;
	String beforeTxtOfet1;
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
	public int iBuyKind;
	int index;
	ImageView ivBT4;
	ImageView ivBT5;
	ImageView ivBT6;
	LinearLayout ll1;
	LinearLayout ll1b;
	LinearLayout ll2;
	LinearLayout ll3;
	LinearLayout llPurchase;
	LinearLayout llnv1;
	LinearLayout llov1;
	QueryBuyView omQBV;
	PurchaseIDView pview1;
	PurchaseIDView pview2;
	PurchaseIDView pview3;
	Spinner sp1;
	Spinner sp2;
	Spinner sp3;
	ThisSpinnerOnItemSelectedListener spListener;
	Spinner spov1;
	TextView tv2;
	TextView tv3;
	TextView tvov3;
	TextView tvov5;
	QueryScanInputView viewQSIV;
	SubProductsAddView viewSPAV;
	NumberFormat nf = NumberFormat.getInstance();
	public boolean isSHD = false;
	public boolean needPurchaseMapping = false;
	String varydims = null;

	/**
	 * Returns a new instance of this fragment for the given index.
	 */
	public static BuyMainMenuFragment newInstance(final int i) {
		Log.v(TAG, "in CollectFragment newInstance(" + i + ")");
			// The index travels in the arguments Bundle, so it is kept when the system recreates
			// the fragment.
			CollectFragment fragment = new CollectFragment();
			Bundle args = new Bundle();
			args.putInt("index", i);
			fragment.setArguments(args);
			return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(TAG, "onActivityCreated start!");
		super.onActivityCreated(savedInstanceState);

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		ivBT4 = (ImageView) myActivity.findViewById(R.id.global_imageView4);
		ivBT5 = (ImageView) myActivity.findViewById(R.id.global_imageView5);
		ivBT6 = (ImageView) myActivity.findViewById(R.id.global_imageView6);
		imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		mTabHost.setOnTabChangedListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume called!");
		// A fresh instance first selects TAB_NULL, so the switch to TAB_SCANINPUT below is a real
		// tab change. TabHost ignores a request for the tab that is already current and would not
		// call onTabChanged.
		if (newCreated) {
			mTabHost.setCurrentTabByTag(TAB_NULL);
			newCreated = false;
		}

		if(!myActivity.abnormalFlag){
			mTabHost.setCurrentTabByTag(TAB_SCANINPUT);
		}else{
			// The flag is cleared before the delayed switch, so the switch runs only once per
			// abnormal resume. The Handler is bound to the main thread's looper, and the tab
			// changes 100 ms later.
			myActivity.abnormalFlag = false;
			// switch tabs a little later, after the abnormal state has been reset
			Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					((TabHost)msg.obj).setCurrentTabByTag(TAB_SCANINPUT);
				}};
			Message msg = handler.obtainMessage();
			msg.obj = (Object)mTabHost;
			handler.sendMessageDelayed(msg, 100);		
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(TAG, "onDestroyView called!");
		// Once the activity has stopped, no fragment transaction is started here.
		if(myActivity.isStopCalled)
			return;
		// Only the sub-fragments for the scan-input and null tabs are removed from the tab
		// content. Any other fragment there is left in place.
		Fragment frag = getFragmentManager().findFragmentById(android.R.id.tabcontent);
		if (frag != null && (frag instanceof SubScanInputFragment || frag instanceof SubNullFragment) ) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			((FragmentTransaction) ft).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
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
		// The current tab is saved under LAST_SELECTED_TAB_KEY. commit() writes synchronously, so
		// the value is stored before the fragment goes further down.
		Editor ed = myActivity.getPreferences(Context.MODE_PRIVATE).edit();
		ed.putString(LAST_SELECTED_TAB_KEY, mCurrentTab);
		ed.commit();

		if (ivBT4 != null && ivBT4.getVisibility() == View.VISIBLE)
			ivBT4.setVisibility(View.GONE);
		if (ivBT5 != null && ivBT5.getVisibility() == View.VISIBLE)
			ivBT5.setVisibility(View.GONE);
		// ivBT6 is only disabled, not hidden. onStart enables it again.
		if (ivBT6.getVisibility() != View.GONE)
			ivBT6.setEnabled(false);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy called!");
		// The sub-fragments' saved list positions and search choices are cleared, so the next
		// CollectFragment starts from a blank state.
		Editor ed = myActivity.getPreferences(Context.MODE_PRIVATE).edit();
		ed.remove("SubProductsAddFragment.LastSelectedCategoryKey");
		ed.remove("SubProductsAddFragment.LastSelectedSupplierKey");
		ed.remove("SubProductsAddFragment.LastSelectedSearchKey");
		ed.remove("SubProductsAddFragment.LastSelectedSearchValueKey");
		ed.remove("SubProductsAddFragment.LastSelectedLVPositionKey");
		ed.remove("SubScanInputFragment.LastSelectedLVPositionKey");
		ed.commit();
		super.onDestroy();

	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart called!");
		// getDefaultAdapter() returns null on a device without Bluetooth. In that case no
		// indicator is changed.
		if (mBluetoothAdapter == null) {
			Log.i(TAG, "Bluetooth is not supported");
			return;
		}
		// When ivBT6 is gone, one of two indicators is shown: ivBT5 while Bluetooth is off, ivBT4
		// while it is on. onStop hides both again.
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
		// The view built by collect() is returned. The result of the superclass call is not used.
		return collect(inflater, container, savedInstanceState);
	}

}
