/*
 * Shows audit rows for the purchase record held by the CollectFragment that currently occupies the
 * main frame, using its omQBV keys. A radio group switches between all rows and only rows with
 * differences, and each switch reloads the adapter. If the frame does not hold a CollectFragment,
 * a transaction replaces it with QueryBuyFragment. If the first query returns no rows, a separate
 * finish layout is shown instead of the list. Header order and widths come from the adapter: a tap
 * widens a column and a long press starts a drag, as in the supplier screen.
 */
package com.torbeno.android.buy;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torbeno.android.buy.view.AuditDataAdapter;

import java.util.TreeMap;

/**
# 功能說明 : 稽核
*/
public class AuditFragment extends BuyMainMenuFragment implements OnLongClickListener, OnClickListener{

	/**
	 * Display type: show all rows.
	 */
	public static final String DISPLAY_TYPE_ALL = "1";
	
	/**
	 * Display type: show only rows with differences.
	 */
	public static final String DISPLAY_TYPE_DIFF = "2";
	
	/**
	 * Log tag.
	 */
	private static final String TAG = AuditFragment.class.getName();
	/**
	 * Set only when the main frame holds a CollectFragment; its omQBV supplies the user, device,
	 * buy and supplier keys for every query.
	 */
	CollectFragment CF;
	/**
	 * Starts as DISPLAY_TYPE_DIFF, so the first load lists only differing rows; it is passed as
	 * the last gatherData argument.
	 */
	String displayType = DISPLAY_TYPE_DIFF;
	/**Instance new AuditFragment object.
	 * @return AuditFragment
	 */
	public static BuyMainMenuFragment newInstance(int index) {
		// Only "index" goes into the arguments; the audit keys are taken from the CollectFragment
		// found in the frame instead.
		Log.v(TAG, "in AuditFragment newInstance("+index+")");
		AuditFragment f = new AuditFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return queryAudit(inflater, container, savedInstanceState);
    }
	
	private View queryAudit(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_audit, container, false);
		// Looks up whatever fragment the manager holds for the main frame container at the moment
		// this view is created.
		Fragment fragment = getFragmentManager().findFragmentById(R.id.main_frameLayout1);
		if(fragment instanceof CollectFragment){
			CF = (CollectFragment) fragment;
			RadioGroup RG = (RadioGroup) view.findViewById(R.id.Audit_radioGroup1);
			final RadioButton radioBtn0 = (RadioButton) view.findViewById(R.id.Audit_radio0);
			final RadioButton radioBtn1 = (RadioButton) view.findViewById(R.id.Audit_radio1);
			// Each change reruns the query with the same keys and the new display type. Ids other
			// than the two radios return without reloading.
			RG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  
			    @Override  
			    public void onCheckedChanged(RadioGroup group, int checkedId) {
			    	String result = "";
			         switch (checkedId) {  
			         case R.id.Audit_radio0:  
			             result = radioBtn0.getText().toString();  
			             if(radioBtn0.isChecked()){
			            	 displayType = DISPLAY_TYPE_ALL;
			             }
			             break;  
			         case R.id.Audit_radio1:  
			        	 result = radioBtn1.getText().toString();  
			        	 if(radioBtn1.isChecked()){
			            	 displayType = DISPLAY_TYPE_DIFF;
			             }
			             break;  
			         default:  
			             return;  
			         }  
			         // Argument order is company, user number, PDA id, buy id, supplier id, then
			         // display type; the numeric keys are converted to strings.
			         adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()),
			        		 			CF.omQBV.getUserNO(),
			        		 			String.valueOf(CF.omQBV.getPdaID()),
			        		 			String.valueOf(CF.omQBV.getBuyID()),
			        		 			String.valueOf(CF.omQBV.getSuplID()),
			        		 			displayType);
			         adapter.notifyDataSetChanged();
			         Log.d(TAG, "onCheckedChanged:" + result);
			     }
			 });
			
			// Created before the headers are arranged, because getSequences and getColumns are
			// read from this adapter.
			adapter = new AuditDataAdapter(myActivity, DBAdapter);
			
			TextView columnTxt0 = (TextView) view.findViewById(R.id.Audit_header_textView1);
			columnTxt0.setOnLongClickListener(this);
			columnTxt0.setOnClickListener(this);
			TextView columnTxt1 = (TextView) view.findViewById(R.id.Audit_header_textView2);
			columnTxt1.setOnLongClickListener(this);
			columnTxt1.setOnClickListener(this);
			TextView columnTxt2 = (TextView) view.findViewById(R.id.Audit_header_textView3);
			columnTxt2.setOnLongClickListener(this);
			columnTxt2.setOnClickListener(this);
			TextView columnTxt3 = (TextView) view.findViewById(R.id.Audit_header_textView4);
			columnTxt3.setOnLongClickListener(this);
			columnTxt3.setOnClickListener(this);
			TextView columnTxt4 = (TextView) view.findViewById(R.id.Audit_header_textView5);
			columnTxt4.setOnLongClickListener(this);
			columnTxt4.setOnClickListener(this);
			TextView columnTxt5 = (TextView) view.findViewById(R.id.Audit_header_textView6);
			columnTxt5.setOnLongClickListener(this);
			columnTxt5.setOnClickListener(this);
			// The headers are removed and re-added in adapter.getSequences() order; values outside
			// 0 to 5 are skipped.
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
				case 2:
					titles.addView(columnTxt2);
					break;
				case 3:
					titles.addView(columnTxt3);
					break;
				case 4:
					titles.addView(columnTxt4);
					break;
				case 5:
					titles.addView(columnTxt5);
					break;
				}//end of switch
			}
			// A stored width of 0 keeps the layout's width; any other value replaces that header's
			// LinearLayout width.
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
				case 2:
					((LinearLayout.LayoutParams)columnTxt2.getLayoutParams()).width=v;
					break;
				case 3:
					((LinearLayout.LayoutParams)columnTxt3.getLayoutParams()).width=v;
					break;
				case 4:
					((LinearLayout.LayoutParams)columnTxt4.getLayoutParams()).width=v;
					break;
				case 5:
					((LinearLayout.LayoutParams)columnTxt5.getLayoutParams()).width=v;
					break;
				}//end of switch
			}
			// Initial load uses the current displayType, which is DISPLAY_TYPE_DIFF unless the
			// radio group has already changed it.
			adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()),
	 			CF.omQBV.getUserNO(),
	 			String.valueOf(CF.omQBV.getPdaID()),
	 			String.valueOf(CF.omQBV.getBuyID()),
	 			String.valueOf(CF.omQBV.getSuplID()),
	 			displayType);
			ListView lv = (ListView) view.findViewById(R.id.Audit_listView1);
		    lv.setAdapter(adapter);
			// With no rows, the finish layout is returned and the list, headers and radio group
			// built above are not displayed.
			if(adapter.getCount()==0){
				return inflater.inflate(R.layout.auditfinish, container, false);
			}else{
				return view;
			}
		}else{
			// The replacement is queued with a fade and committed asynchronously. The plain
			// inflated view, with no listeners attached, is returned for the meantime.
			BuyMainMenuFragment MainMenuItem32 = QueryBuyFragment.newInstance(R.id.mainmenu_item32);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
		    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		    transaction.replace(R.id.main_frameLayout1, MainMenuItem32);
		    transaction.commit();
		    return view;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Adds 10 pixels to the tapped header, for example 80 becomes 88 plus 2, that is 90, and
		// stores the width in the adapter under the column index parsed from the content
		// description.
		TextView textView = (TextView)v;
		Log.d("LikSys", "onClick index=" + textView.getText() + textView.getContentDescription() + ",width=" + textView.getWidth());
		int oldWidth = textView.getWidth();
		int newWidth = oldWidth + 10;
		adapter.setColumnWidth(Integer.parseInt(textView.getContentDescription().toString()), newWidth);
		textView.setLayoutParams(new LinearLayout.LayoutParams(newWidth, textView.getHeight()));
	}
	
	@Override
	public boolean onLongClick(View view) {
		// Attaches the adapter as the tag and starts a drag that carries the header view as local
		// state; returning true consumes the long press.
		TextView textView = (TextView)view;
		Log.d("LikSys", "onLongClick index=" + textView.getText() + textView.getContentDescription() + ",width=" + textView.getWidth());
		textView.setTag(adapter);
        textView.startDrag(null,new View.DragShadowBuilder(view),view,0);
		return true;
	}
}
