/*
 * Lets the user pick the working company for the current account from a spinner. Picking a company
 * sets it on the activity and on the database adapter. It then creates each upload/download table
 * and its indexes for that company, and shows the company name in the global title view. The
 * button then opens the purchase list.
 */
package com.torbeno.android.buy;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torbeno.core.om.BaseOM;
import com.torbeno.core.view.BaseDataAdapter;
import com.torbeno.core.view.CompanyNameDataAdapter;
import com.torbeno.core.view.CompanyNameView;

/**
 * show set company
 * 
 */
public class SetCompanyFragment extends BuyMainMenuFragment {

	/**
	 * Create a new instance of SetCompanyFragment, initialized to show the text at
	 * 'index'.
	 */
	public static BuyMainMenuFragment newInstance(int index) {

		Log.v(TAG, "in SetCompanyFragment newInstance(" + index + ")");

		SetCompanyFragment f = new SetCompanyFragment();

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

		return setup_mainmenu_item12(inflater, container, savedInstanceState);
	}

	private View setup_mainmenu_item12(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_set_company, container, false);

		final BaseDataAdapter adapter = new CompanyNameDataAdapter(myActivity, DBAdapter);

		((CompanyNameDataAdapter) adapter).gatherData(myActivity.omCurrentAccount
				.getAccountNo());
		Log.d(TAG,
				"company size=" + adapter.getCount());
		
		// Spinner for selecting company
		Spinner spinner = (Spinner) view.findViewById(R.id.set_company_spinner1);
		spinner.setAdapter(adapter);

        // company selection is locked when version info is "1"
        if (myActivity.omCurrentSysProfile.getVersionInfo().equals("1")) {
	        spinner.setEnabled(false);
        } else {
	        spinner.setEnabled(true);
        }
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int index, long id) {
				Log.d("LikSys",
						"onItemClick index=" + index);
				if(adapter != null){

					CompanyNameView item = (CompanyNameView) adapter
							.getItem(index);
					Toast.makeText(myActivity,
							"You have selected item : "
									+ item.getCompanyNM(),
							Toast.LENGTH_SHORT).show();

					// The activity's company and the adapter's company id both change here. Later
					// queries in other fragments read them.
					myActivity.currentCompany = item;
					DBAdapter.setCompanyID(item.getCompanyID());

					//先將Table建起來
					SQLiteDatabase sqldb = DBAdapter.getdb();
					// For each table, the company id is set before the create and index commands
					// are built. A SQLException is logged and the loop moves on to the next table,
					// though any remaining index commands for the failed table are skipped.
					for( int j = 0 ;j < ((BuyDBAdapter)DBAdapter).getUpDownTables().length ; j ++ ){
						BaseOM tmpOM = ((BuyDBAdapter)DBAdapter).getUpDownTables()[j];
						tmpOM.setTableCompanyID(item.getCompanyID());
						//將CreateCMD執行
						try{
							String sql = tmpOM.getCreateCMD();
							if ( sql != null ){
								sqldb.execSQL(sql);
							}
							//將TableIndex也建好
							String[] sqlAry = tmpOM.getCreateIndexCMD();
							for ( int k = 0 ; k < sqlAry.length ; k ++ ){
								DBAdapter.getdb().execSQL(sqlAry[k]);							
							}						
						}catch(SQLException e){
							Log.w(TAG,"exception while creating table..." + tmpOM.getTableName());
							e.printStackTrace();
						}
					}
					// The database is closed once after all tables are processed.
					DBAdapter.closedb();
					
					// show current company name
					TextView textView = (TextView) myActivity
							.findViewById(R.id.global_textView1);
					textView.setText(item.getCompanyNM());

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});

		// Setup Buttons Here!!
		
		Button button = (Button) view.findViewById(R.id.set_company_button1);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Opens the purchase list with the mainmenu_item32 menu id.
				BuyMainMenuFragment _item = QueryBuyFragment
						.newInstance(R.id.mainmenu_item32);

				myActivity.showMainMenuFragment(_item);

			}
		});

		return view;
		
	}

}
