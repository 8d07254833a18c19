package com.torbeno.android.buy;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import com.torbeno.android.buy.om.BuyHistory;
import com.torbeno.android.buy.om.Suppliers;
import com.torbeno.android.buy.om.Varydims;
import com.torbeno.android.buy.view.QueryBuyDataAdapter;
import com.torbeno.android.buy.view.QueryBuyView;
import com.torbeno.android.buy.view.QueryScanInputView;
import com.torbeno.android.buy.view.SubProductsAddView;
import com.torbeno.core.Constant;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Input screen for one buy document of the chosen supplier: a numeric keypad, quantity boxes, lot
 * and valid-date selection, and the save button that updates or inserts a line depending on the
 * current tab.
 */
public class CollectFragment extends BuyMainMenuFragment implements
        TabHost.OnTabChangeListener, View.OnFocusChangeListener, View.OnClickListener,
        View.OnTouchListener, TextWatcher {
    private static final String TAG = CollectFragment.class.getSimpleName();
    protected View mRoot;
    public int iBuyKind;
    GestureDetector gestureDetector;
    protected int currentInputFocus; // which data input box currently
    EditText et2, et3, et4, et5, et6, et7,
            et8, et9, et10;
    LinearLayout ll1, ll2, ll1b, llPurchase, llov1,
            llnv1, ll3;
    TextView tv3, tv2, tvov3, tvov5;
    Button b1, bC, bValid, bB, bnv1, bnv2;
    Button bSNDOT, bSNK;
    Button bSN1, bSN2, bSN3, bSN4,
            bSN5, bSN6, bSN7, bSN8,
            bSN9, bSN0;
    protected int inputAllowDigit = 0; // 輸入資料可允許的小數位
    protected TreeMap<String, String> PDA3 = new TreeMap<String, String>();
    protected TreeMap<Integer, String> tmBuyKind = new TreeMap<Integer, String>(); // 購貨種類
    NumberFormat nf = NumberFormat.getInstance();
    public boolean isSHD = false;
    public boolean needPurchaseMapping = false;
    String varydims = null;
    String dateFormat;
    private TabHost mTabHost;
    protected String mCurrentTab; // current tab
    Spinner sp1, sp2, sp3, spov1;
    int index;
    ThisSpinnerOnItemSelectedListener spListener;
    QueryBuyView omQBV;
    EditText etnv1;
    QueryScanInputView viewQSIV;
    SubProductsAddView viewSPAV;

    /**
     * Builds the collect screen. The order matters: buy kind and tabs first, then the supplier,
     * which may redirect and return early, and then the inputs, keypad and lot spinner.
     */
    private View collect(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.main_collect, container, false);

        // Gesture detection
        gestureDetector = new GestureDetector(myActivity,
                new GestureDetector.SimpleOnGestureListener() {
                    // Double taps are consumed and only logged.
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        Log.d(TAG, "onDoubleTap called");
                        return true;
                    }
                });

        // Takes the first value in key order of the kind-20 map. An empty map leaves varydims
        // null.
        TreeMap<String, String> tm = getKindMap(20);
        if (!tm.values().isEmpty()) {
            varydims = tm.values().iterator().next();
        }

        mTabHost = (TabHost) mRoot.findViewById(android.R.id.tabhost);

        Bundle bdInput = this.getArguments();
        // The fragment must be created with arguments, and a missing "index" is treated as menu
        // item 1.
        index = bdInput.getInt("index", R.id.mainmenu_item1);
        Log.d(TAG, "onCreateView,index=" + index);

        tv2 = (TextView) mRoot.findViewById(R.id.Collect_textView2);
        // Menu item 1 maps to buy kind 1, item 5 to 41 and item 6 to 42, and the last two also
        // highlight tv2. Any other index leaves iBuyKind unchanged, which is 0 on a new fragment.
        if (index == R.id.mainmenu_item1) {
            iBuyKind = 1;
        } else if (index == R.id.mainmenu_item5) {
            iBuyKind = 41;
            tv2.setBackgroundResource(R.color.greenyellow);
        } else if (index == R.id.mainmenu_item6) {
            iBuyKind = 42;
            tv2.setBackgroundResource(R.color.greenyellow);
        }

        setupTabs();

        omQBV = (QueryBuyView) bdInput
                .getSerializable("QueryBuyFragment.SupplierBundleKey");
        // Without a supplier in the arguments, the last position saved in the activity preferences
        // is used. It only counts if it is below the adapter's row count, otherwise omQBV stays
        // null.
        if (omQBV == null) {
            int position = myActivity.getPreferences(0).getInt(
                    "QueryBuyFragment.LastSelectedPositionKey", 0);

            Log.d(TAG, "position=" + position);
            QueryBuyDataAdapter tAdapter = new QueryBuyDataAdapter(myActivity,
                    DBAdapter);
            tAdapter.gatherData(
                    String.valueOf(myActivity.currentCompany.getCompanyID()),
                    myActivity.omCurrentAccount.getAccountNo(),
                    String.valueOf(myActivity.omCurrentSysProfile.getPdaId()));

            if (tAdapter.getCount() > 0) {
                if (position < tAdapter.getCount()) {
                    omQBV = (QueryBuyView) tAdapter.getItem(position);
                    // get 廠商名稱
                    Suppliers omSuppliers = new Suppliers();
                    omSuppliers.setCompanyID(omQBV.getCompanyID());
                    omSuppliers.setSuplID(omQBV.getSuplID());
                    omSuppliers.findByKey(DBAdapter);

                    // The supplier name and number are copied only when the key lookup found a
                    // row; otherwise the values already in omQBV are kept.
                    if (omSuppliers.getRid() >= 0) {
                        omQBV.setSuplNM(omSuppliers.getSuplNM());
                        omQBV.setSuplNO(omSuppliers.getSuplNO());
                    }
                    Log.d(TAG, "omQBV found");
                }
            }

            // No supplier could be resolved, so the screen is replaced by QueryBuyFragment and the
            // root is returned with none of the later fields wired; everything below this point
            // stays null.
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
        // The keypad writes into the box whose id is stored here, so the first box is the target
        // until focus moves.
        currentInputFocus = et2.getId();
        et3 = (EditText) mRoot.findViewById(R.id.Collect_editText3);
        et4 = (EditText) mRoot.findViewById(R.id.Collect_editText4);
        et5 = (EditText) mRoot.findViewById(R.id.Collect_editText5);
        et6 = (EditText) mRoot.findViewById(R.id.Collect_editText6);
        et7 = (EditText) mRoot.findViewById(R.id.Collect_editText7);
        et8 = (EditText) mRoot.findViewById(R.id.Collect_editText8);
        et9 = (EditText) mRoot.findViewById(R.id.Collect_editText9);
        et10 = (EditText) mRoot.findViewById(R.id.Collect_editText10);

        // Every box shares this fragment as its focus, touch and text listener, so those handlers
        // tell the boxes apart by view id.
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
        // The header is the update date, then the supplier name with its number in parentheses,
        // e.g. date followed by "ABC(S01)" for name "ABC" and number "S01".
        textView1.setText(Constant.getDateFormat(omQBV.getUpdateDT(),
                myActivity.currentCompany.getDateFormat())
                + omQBV.getSuplNM()
                + "("
                + omQBV.getSuplNO() + ")");
        TextView textView1a = (TextView) mRoot.findViewById(R.id.Collect_textView1a);

        //get buy kind
        String[] arr_temp = getString(R.string.ScanInput_BuyKind).split(",");
        for (String s : arr_temp) {
            String[] arr1_temp = s.split("=");
            tmBuyKind.put(Integer.parseInt(arr1_temp[0]), arr1_temp[1]);
        }

        // A buy kind with no entry in the map shows as "null ".
        textView1a.setText(tmBuyKind.get(iBuyKind) + " ");

        tv3 = (TextView) mRoot.findViewById(R.id.Collect_textView3);
        b1 = (Button) mRoot.findViewById(R.id.Collect_button1);
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean error = false;
                String op = "";
                // Each non-empty box must parse as a double and be non-negative; blank boxes pass.
                // op holds only the message of the last failing box checked, so a single reason is
                // shown even when several boxes fail.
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
                    // For kind 1 with the valid-date row visible, a date must already be chosen
                    // (the button text non-empty) before anything is saved.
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
                        Fragment next = getFragmentManager().findFragmentById(android.R.id.tabcontent);

                        if (next instanceof SubScanInputFragment) {
                            if (viewQSIV == null) {
                                String s = getResources().getString(R.string.Collect_message5);
                                getAlertDialogForMessage(getResources().getString(R.string.Collect_message4), s).show();
                                return;
                            }

                            // For buy kinds other than 1, unless PDA3 key "4" is "Y", the item
                            // must appear in this supplier's buy history for the last 36 months.
                            // If it does not, the confirmation dialog gets the tab fragment and
                            // the method returns here instead of updating directly.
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
                            if (viewSPAV == null) {
                                String s = getResources().getString(R.string.Collect_message5);
                                getAlertDialogForMessage(getResources().getString(R.string.Collect_message4), s).show();
                                return;
                            }

                            // Kind 1 rejects items whose NoBuy flag is "Y". Other kinds run the
                            // history check first and the NoBuyback check after it, so a history
                            // prompt returns before NoBuyback is looked at.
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

        bB = (Button) mRoot.findViewById(R.id.Collect_buttonB);
        bB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Backspace removes the single character before the selection start and leaves the
                // cursor there. "123" with the cursor at 2 becomes "13" with the cursor at 1.
                // Nothing happens for an empty box or a cursor at 0.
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

        bC = (Button) mRoot.findViewById(R.id.Collect_buttonC);
        bC.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clear empties only the box that currently holds the keypad focus.
                View view = mRoot.findViewById(currentInputFocus);
                if (view instanceof EditText) {
                    EditText c = (EditText) view;
                    c.setText("");
                    c.requestFocus();
                }
            }
        });

        // All keypad keys share this fragment's onClick, which tells them apart by view.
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

        // PDA3 is replaced here, so before this line it is still the empty map from the field
        // initializer. Key "6" sets the allowed decimal places; a missing or non-numeric value
        // leaves 0.
        PDA3 = getKindMap(5);

        String value = PDA3.get("6");
        if (value != null) {
            try {
                inputAllowDigit = Integer.parseInt(value);
            } catch (NumberFormatException nfe) {
            }
        }

        Log.d(TAG, "inputAllowDigit=" + inputAllowDigit);
        // Minimum and maximum are equal, so every number is formatted with exactly that many
        // decimals: with 2, the value 3 becomes "3.00".
        nf.setMinimumFractionDigits(inputAllowDigit);
        nf.setMaximumFractionDigits(inputAllowDigit);

        // Purchase mapping is switched on only when PDA3 key "9" is exactly "Y".
        if (PDA3.get("9") != null
                && PDA3.get("9").equals("Y")) {
            needPurchaseMapping = true;
        }

        // Program ID "SHD" disables boxes 8 to 10, while any other ID enables them and sets the
        // in/out images and colours. A null map leaves the boxes as the layout defines them.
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

                // comp[0] goes to imageView4 and comp[1] to imageView5, so this array order
                // matches the two images.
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

        bValid = (Button) mRoot.findViewById(R.id.Collect_buttonValidDate);
        bValid.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String s = getResources().getString(R.string.Collect_textView4);
                String s2 = getResources().getString(R.string.Collect_dialogMessage3);

                // The available days come from the scan-input view on the "ScanInput" tab and from
                // the products-add view otherwise, so the view for the current tab must be set
                // before this button is tapped.
                DatePickerDialog di = getDatePickerDialogForInput(s, s2
                        , (mCurrentTab.equals("ScanInput") ?
                        viewQSIV.getAvaliableDays() : viewSPAV.getAvaliableDays()), false, null, null);
                di.setTitle(s);
                di.setMessage(s2);
                di.show();
            }
        });

        spListener = new ThisSpinnerOnItemSelectedListener();

        sp1 = (Spinner) mRoot.findViewById(R.id.Collect_spinner1);
        sp1.setOnItemSelectedListener(spListener);
        sp2 = (Spinner) mRoot.findViewById(R.id.Collect_spinner2);
        sp2.setOnItemSelectedListener(spListener);
        sp3 = (Spinner) mRoot.findViewById(R.id.Collect_spinner3);
        sp3.setOnItemSelectedListener(spListener);

        spov1 = (Spinner) mRoot.findViewById(R.id.Collect_spinnerov1);
        // Lots are loaded only if one of the item views was already set before this runs;
        // otherwise the lot spinner gets a null adapter.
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

                if (!omVarydims.getAvlidDT().before(curDate) || iBuyKind != 1)
                    list_vd.add(omVarydims);
            }

            // Entry 0 is the Message34 placeholder, so spinner position i+1 holds the lot at index
            // i of list_vd.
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
            spov1.setAdapter(null);
        }

        tvov3 = (TextView) mRoot.findViewById(R.id.Collect_textViewov3);
        tvov3.setText("");
        tvov5 = (TextView) mRoot.findViewById(R.id.Collect_textViewov5);
        tvov5.setText("");
        // The selected text, placeholder included, is used as the lot number for the lookup. When
        // no row matches, both date labels are cleared. The products-add view takes precedence
        // over the scan-input view, the same order used when the lots were loaded.
        spov1
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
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
}
