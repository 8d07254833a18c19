package com.torbeno.android.buy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torbeno.android.buy.om.BuyStock;
import com.torbeno.core.MainMenuFragment;
import com.torbeno.core.om.SiteIPList;
import com.torbeno.core.om.SiteInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;

public class BuyDownloadFragment extends BuyMainMenuFragment {
	
	protected static final String TAG = BuyDownloadFragment.class.getName();
	
	/**
	 * Preference keys onStop writes: the last checked group list, the progress bar value and the
	 * progress text.
	 */
	public static final String DOWNLOAD_PROGRESS_KEY = "CoreDownloadFragment.ProgressKey";
	public static final String DOWNLOAD_PROGRESS_STRING_KEY = "CoreDownloadFragment.ProgressStringKey";
	public static final String DOWNLOAD_TABLE_LIST_KEY = "CoreDownloadFragment.DownloadTableListKey";
	
	/**
	 * Set once the service is started so a second click shows Message12 instead of starting
	 * another download.
	 */
	boolean isDownload = false;
	boolean isContinue = false;
	
	ListView lv;
	ProgressBar bar;
	TextView tvProgress;
	Button btnDownload, btnStop, btnSelectAll, btnDeselectAll;
	
	View root;
	PowerManager.WakeLock wl;
	SiteIPList omSIP;
	String uri;
	StringBuffer sb;
	/**
	 * Filled by init(); tm maps each table name to its group label, and revtm maps a group label
	 * to its tables joined with a trailing comma.
	 */
	TreeMap<String, String> tm = new TreeMap<String, String>();
	TreeMap<String, String> revtm = new TreeMap<String, String>();
	
	StringBuffer sbAllTables = new StringBuffer();
	StringBuffer sbTableList = new StringBuffer();
	/**
	 * Table names still to download; the first run appends the expanded names and
	 * removeFromToDoTableList takes them out one at a time.
	 */
	ArrayList<String> toDoTableList = new ArrayList<String>();
	
	public static MainMenuFragment newInstance(int index)
	{
		Log.v(TAG, "in BuyDownloadFragment newInstance(" + index + ")");
		
		BuyDownloadFragment bdf = new BuyDownloadFragment();
		
		Bundle args = new Bundle();
		args.putInt("index", index);
		bdf.setArguments(args);
		return bdf;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		init();
		return setup_main_download21(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onStop() {
		super.onStop();

		// Preferences from getPreferences are private to this activity.
		SharedPreferences pref = myActivity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		
		Log.d(TAG,"saved data=" + sb);
		
		// An empty or missing selection keeps any earlier saved list rather than overwriting it
		// with nothing.
		if ( sb != null && sb.length() > 0 )
			editor.putString(DOWNLOAD_TABLE_LIST_KEY, sb.toString());
		editor.putInt(DOWNLOAD_PROGRESS_KEY, bar.getProgress());
		editor.putString(DOWNLOAD_PROGRESS_STRING_KEY, tvProgress.getText().toString());
		editor.commit();
		
		myActivity.gtv.setText("");
		
		// 離開此畫面時釋放 wake lock
		try
		{
			// isHeld guards the release, and the catch swallows any error so leaving the screen
			// never fails here.
			if (wl.isHeld())
				wl.release();
		}
		catch (Throwable th)
		{
			//Do nothing.
		}
	}
	
	
	private void init()
	{
		PowerManager pm = (PowerManager) myActivity
				.getSystemService(Context.POWER_SERVICE);
		// A dim-screen wake lock taken every time the view is built, keeping the screen on while a
		// download may run; onStop releases it.
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		wl.acquire();
		
		SiteInfo siteInfo = new SiteInfo();
		siteInfo.setSiteName(DEVICEID);
		siteInfo.getSiteInfoBySiteName(DBAdapter);
		Log.d(TAG, siteInfo.getSiteName());
		
		// The address lookup uses the parent of this device's site, not the device's own site.
		siteInfo.setSiteName(siteInfo.getParent());
		siteInfo.getSiteInfoBySiteName(DBAdapter);
		Log.d(TAG, "parent:" + siteInfo.getSiteName());
		omSIP = new SiteIPList();
		omSIP.setSiteName(siteInfo.getSiteName());
		omSIP.setType("D");
		// Only the first matching type "D" entry is used, and its IP and ports go into the service
		// intent.
		omSIP = omSIP.getSiteIPListBySiteNameAndType(DBAdapter).get(0);

		ArrayList<String> tableList = new ArrayList<String>();
		// a view made again by the same instance starts from empty maps and list
		tm.clear(); revtm.clear(); sbAllTables.setLength(0);
		String[] strs = this.getResources().getString(R.string.downloadTableNameMapping).trim().split(",");
		for ( int i = 0; i < strs.length; i++ ) {
			// Entries that do not split into exactly two parts are skipped. A key that repeats
			// with two groups, as in "A=B,A=E", leaves tm with A=E but adds A to both B and E in
			// revtm.
			String[] s = strs[i].split("=");
			if ( s.length == 2 ) {
				// tableList keeps each group once, in the order it first appears, so the on-screen
				// order follows the resource.
				if ( !tableList.contains(s[1]) )
					tableList.add(s[1]);

				tm.put(s[0], s[1]);

				//for revtm ex. tm={A=B,C=B}則revtm={B="A,C,"}
				if ( revtm.get(s[1]) == null ) {
					StringBuffer sbtemp = new StringBuffer();
					sbtemp.append(s[0]).append(",");
					revtm.put(s[1], sbtemp.toString());
				}
				else {
					StringBuffer sbtemp = new StringBuffer();
					sbtemp.append(revtm.get(s[1])).append(s[0]).append(",");
					revtm.put(s[1], sbtemp.toString());
				}
			}
		}
		
		for (String tableName : tableList)
		{
			// Leaves a trailing comma, as in "B,E,". String.split drops the trailing empty piece,
			// so the adapter gets exactly the groups.
			sbAllTables.append(tableName).append(",");
		}
	}
	
	private View setup_main_download21(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
			
		View v = inflater.inflate(R.layout.main_buydownload, container, false);

		lv = (ListView) v.findViewById(R.id.main_buydownload_listView1);
		bar = (ProgressBar) v.findViewById(R.id.main_buydownload_progressBar1);
		tvProgress = (TextView) v.findViewById(R.id.main_buydownload_textView2);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(myActivity,
				android.R.layout.select_dialog_multichoice, sbAllTables.toString().split(","));
		lv.setAdapter(adapter);
		// Every group starts checked.
		for ( int i = 0; i < lv.getCount(); i++ )
			lv.setItemChecked(i, true);

		btnDownload = (Button) v.findViewById(R.id.main_buydownload_button1);
		btnDownload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String errorMsg1 = "";
				if (isDownload) {
					errorMsg1 = getResources().getString(R.string.Message12);
					Toast.makeText(getActivity(), errorMsg1, Toast.LENGTH_SHORT).show();
					getAlertDialogForMessage(getResources().getString(R.string.downloadMessage1), errorMsg1).show();
					return;
				}

				if (myActivity.currentCompany == null || myActivity.currentCompany.getCompanyID() == 0) {
					errorMsg1 = getResources().getString(R.string.Message21);
					Toast.makeText(getActivity(), errorMsg1, Toast.LENGTH_LONG).show();
					getAlertDialogForMessage(getResources().getString(R.string.downloadMessage1), errorMsg1).show();
					return;
				}

				sb = new StringBuffer();
				// Positions missing from the array read as false, so only rows the list has marked
				// checked are collected.
				SparseBooleanArray sba = lv.getCheckedItemPositions();
				for (int i = 0; i < lv.getCount(); i++)
				{
					if ( sba.get(i) )
					{
						Log.d(TAG,"selected table:" + lv.getItemAtPosition(i));
						sb.append(lv.getItemAtPosition(i)).append(",");
					}
				}

				if (sb.length() == 0 ) {
					errorMsg1 = getResources().getString(R.string.Message26);
					Toast.makeText(getActivity(), errorMsg1, Toast.LENGTH_LONG).show();
					getAlertDialogForMessage(getResources().getString(R.string.downloadMessage1), errorMsg1).show();
					return;
				}

				BuyStock omBuyStock = new BuyStock();
				omBuyStock.setCompanyID(myActivity.currentCompany.getCompanyID());
				omBuyStock.setUserNO(myActivity.omCurrentAccount.getAccountNo());
				omBuyStock.setPdaID(myActivity.omCurrentSysProfile.getPdaId());
				omBuyStock.setUploadFlag("N");
				// Looks up buy rows for the current company, account and PDA whose upload flag is
				// "N". Any match blocks the download until those rows are uploaded.
				ArrayList<BuyStock> aBuyStock = omBuyStock.getBuyStockList(DBAdapter);
				if ( aBuyStock.size() > 0 ) {
					getAlertDialogForMessage(getResources().getString(R.string.downloadMessage1), getResources().getString(R.string.downloadMessage2)).show();
					return;
				}

				myActivity.gtv.setText("");
				// From here on the list, the selection buttons and the stop button are disabled;
				// startDownloadFileListTask turns stop back on.
				lv.setEnabled(false);
				bar.setProgress(0);
				bar.setVisibility(View.VISIBLE);
				tvProgress.setText("0%");
				tvProgress.setVisibility(View.VISIBLE);
				btnSelectAll.setEnabled(false);
				btnDeselectAll.setEnabled(false);
				btnStop.setEnabled(false);

				//置頂頁按鈕及menu全改為灰色,以防止在下載的時候本人使用或其他情況。
				ProgressBar gbar = (ProgressBar)myActivity.findViewById(R.id.global_progressBar1);
				gbar.setProgress(0);
				gbar.setVisibility(View.VISIBLE);
				myActivity.giv.setEnabled(false);
				myActivity.giv2.setEnabled(false);
				myActivity.iv3.setEnabled(false);
				myActivity.ivBT4.setEnabled(false);
				myActivity.ivBT5.setEnabled(false);

				myActivity.menu.findItem(R.id.mainmenu_item1).setEnabled(false);
				myActivity.menu.findItem(R.id.mainmenu_item2).setEnabled(false);
				myActivity.menu.findItem(R.id.mainmenu_item3).setEnabled(false);

				Log.d(TAG,omSIP.getIp());
				Log.d(TAG,String.valueOf(omSIP.getWebPort()));
				Log.d(TAG,String.valueOf(omSIP.getQueuePort()));

				Intent it = new Intent(myActivity.getBaseContext(),
						BuyDataDownloadIntentService.class);
				it.putExtra("ip", omSIP.getIp());
				it.putExtra("siteName", DEVICEID);
				it.putExtra("http_port", String.valueOf(omSIP.getWebPort()));
				it.putExtra("xmpp_port", String.valueOf(omSIP.getQueuePort()));
				it.putExtra("DownloadURI", getResources().getString(R.string.DownloadURI));
				it.putExtra("DownloadFinishURI", getResources().getString(R.string.DownloadFinishURI));
				it.putExtra("LastReceivedDataURI", getResources().getString(R.string.LastReceivedDataURI));

				it.putExtra("accountNo", myActivity.omCurrentAccount.getAccountNo());
				it.putExtra("companyID", String.valueOf(myActivity.currentCompany.getCompanyID()));
				it.putExtra("pdaID", myActivity.omCurrentSysProfile.getPdaId());

				// Tells the service whether this run resumes an earlier, unfinished one.
				it.putExtra("isContinue", isContinue);
				Calendar caltemp = Calendar.getInstance();
				it.putExtra("lineDate", sdf.format(caltemp.getTime()));

				//將所選的表格轉成ir table.
				String[] tempStrings = sb.toString().split(",");
				if ( isContinue ) {
					// On a resumed run the checked rows are ignored and the remaining table names
					// are sent as they are.
					sbTableList = new StringBuffer();
					for (String tableName: toDoTableList)
					{
						sbTableList.append(tableName).append(",");
					}
					Log.d(TAG,"continueTableNameList=" + sbTableList);
					it.putExtra("tableNameList", sbTableList.toString());
				}
				else {
					StringBuffer sbTable = new StringBuffer();
					for (int i=0 ; i<tempStrings.length ; i++) {
						// Groups with no revtm entry add nothing.
						if ( revtm.get(tempStrings[i]) != null )
							sbTable.append(revtm.get(tempStrings[i]));
					}
					String[] newStrings = sbTable.toString().split(",");
					for ( String newtable : newStrings)
						toDoTableList.add(newtable);

					Log.d(TAG,"realTableNameList=" + sbTable);
					it.putExtra("tableNameList", sbTable.toString());
				}

				myActivity.startService(it);
				isDownload = true;
			}
		});

		btnStop = (Button) v.findViewById(R.id.main_buydownload_button2);
		btnStop.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//按了取消後,程式回到銷售採購功能。
				myActivity.gtv.setText("");
				myActivity.giv.setEnabled(true);
				myActivity.iv3.setEnabled(true);
				myActivity.ivBT4.setEnabled(true);
				myActivity.ivBT5.setEnabled(true);

				myActivity.menu.findItem(R.id.mainmenu_item2).setEnabled(true);
				myActivity.menu.findItem(R.id.mainmenu_item3).setEnabled(true);

				BuyMainMenuFragment newFragment = QueryBuyFragment.newInstance(R.id.mainmenu_item32);
				myActivity.showMainMenuFragment(newFragment);


				Intent it = new Intent(myActivity.getBaseContext(),
						BuyDataDownloadIntentService.class);
				myActivity.stopService(it);
			}
		});

		btnSelectAll = (Button) v.findViewById(R.id.main_buydownload_button3);
		btnSelectAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				for ( int i = 0; i < lv.getCount(); i++ )
					lv.setItemChecked(i, true);
			}
		});
		
		btnDeselectAll = (Button) v.findViewById(R.id.main_buydownload_button4);
		btnDeselectAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				for ( int i = 0; i < lv.getCount(); i++ )
					lv.setItemChecked(i, false);
			}
		});
		
		root = v;
		return v;
	}
	
	/**
	 * 由傳入的表格名稱從TableNameList中移除
	 * @param tableName
	 */
	protected void removeFromToDoTableList(String tableName) {
		// Removes only the first equal entry, and does nothing if the name is absent.
		toDoTableList.remove(tableName);
		Log.d(TAG,"table list after update=" + toDoTableList);
	}
	
	/**
	 * 根據續傳的表格組合下次可下載的內容
	 * @param isContinue
	 */
	protected void startDownloadFileListTask(boolean isContinue) {
		// Example: after A finishes from the list [A, C], only C remains. tm maps C to B, so the
		// list is rebuilt with just B, checked and locked, and isContinue makes the next click
		// send "C,".
		if ( toDoTableList.size() > 0 ) {
			myActivity.gbar.setVisibility(View.GONE);
			//標題列進度列隱藏

			TreeSet<String> ts = new TreeSet<String>();
			for (String tableName:toDoTableList)
			{
				if ( tm.get(tableName) != null )
					ts.add(tm.get(tableName));
			}
			String[] tempStrings = new String[ts.size()];
			Iterator<String> iterator = ts.iterator();
			int j=0;
			while ( iterator.hasNext() )
				tempStrings[j++] = iterator.next();

			this.isContinue = true;
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(myActivity,
					android.R.layout.select_dialog_multichoice, tempStrings);
			lv.setAdapter(adapter);
			for ( int i = 0; i < lv.getCount(); i++ )
				lv.setItemChecked(i, true);
			lv.setEnabled(false);

			btnSelectAll.setEnabled(false);
			btnDeselectAll.setEnabled(false);
			btnStop.setEnabled(true);
			myActivity.giv2.setEnabled(true);
		}
		else {
			myActivity.gbar.setVisibility(View.GONE);
			//標題列進度列隱藏
			this.isContinue = false;
			// A fresh empty list, so a later download starts with no leftover names.
			toDoTableList = new ArrayList<String>();

			TextView tvMessage = (TextView)myActivity.findViewById(R.id.global_textView2);
			tvMessage.setText(getResources().getString(R.string.Message16));
			// With nothing left, the list is cleared and download is disabled, so only stop and
			// the power button remain usable.
			lv.setAdapter(null);
			btnDownload.setEnabled(false);
			btnStop.setEnabled(true);
			btnSelectAll.setEnabled(false);
			btnDeselectAll.setEnabled(false);
			myActivity.giv2.setEnabled(true);
		}
	}
}
