/*
 * Hosts the main menu: onCreate picks a database adapter and the first screen, and each onStart
 * registers the download and upload result receivers, creates the BuyStock and BuyDetail tables if
 * absent, starts a backup thread, prunes the backup directory and starts the APK version task. The
 * backup thread shares needBackup and this activity's monitor with setNeedBackup and onStop;
 * onStop clears the thread's flag and notifies so it can exit. Menu choices swap fragments into
 * main_frameLayout1. The two receivers turn service messages into progress and status updates on
 * the current fragment and on gtv and gbar.
 */
package com.torbeno.android.buy;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.torbeno.android.buy.om.BuyDetail;
import com.torbeno.android.buy.om.BuyStock;
import com.torbeno.android.buy.view.QueryScanInputView;
import com.torbeno.android.buy.view.UploadBuyStockView;
import com.torbeno.core.Constant;
import com.torbeno.core.MainMenuActivity;
import com.torbeno.core.MainMenuFragment;
import com.torbeno.core.util.FileUtil;
import com.torbeno.core.util.HttpMessage;
import com.torbeno.core.view.CompanyNameView;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Main Menu.
 * 
 */
public class BuyMainMenuActivity extends MainMenuActivity
{
	/**
	 * The android_id setting, read in onCreate; cleanup keeps only the ".id" marker file whose
	 * name contains it.
	 */
	String DEVICEID;
	/**
	 * Longest wait between the backup thread's checks of needBackup: 3,600,000 ms is one hour. A
	 * notify ends the wait sooner.
	 */
	private final int THREAD_WAIT_INTERVAL = 3600000; //ms
	/**
	 * Replaced by a fresh flag in every onStart, so this field always points at the newest
	 * thread's flag, the one onStop clears.
	 */
	private AtomicBoolean isAlive = new AtomicBoolean(true);
	/**
	 * Starts true, so the first pass of the backup thread writes a file at once. The thread clears
	 * it, and setNeedBackup sets it again.
	 */
	private boolean needBackup = true;
	/**
	 * Backup retention in days, parsed from a string resource in onCreate; a non-numeric resource
	 * throws NumberFormatException there.
	 */
	private int iBuyBackupFileDays;
	IntentFilter intentFilter;
	Menu menu;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG,"onCreate called!");
		DEVICEID = Settings.System.getString(this.getContentResolver(), "android_id");		
		if (DBAdapter == null)
		{
			currentCompany =
				(CompanyNameView)this.getIntent().getSerializableExtra("KEY_COMPANYID");
			if (com.torbeno.core.LikSysAdvActivity.DBAdapter != null)
			{
				DBAdapter = com.torbeno.core.LikSysAdvActivity.DBAdapter;
				DBAdapter.setCompanyID(currentCompany.getCompanyID());
				DBAdapter.setCtx(this);
			}
			else
			{
				DBAdapter = new BuyDBAdapter(this,true,
					currentCompany.getCompanyID());
			}
		}

		super.onCreate(savedInstanceState);				
		
		// A company ID of 0 opens the SetCompanyFragment screen (item22) instead of
		// QueryBuyFragment (item32).
		if (currentCompany.getCompanyID() != 0)
		{
			showMainMenuFragment(QueryBuyFragment.newInstance(R.id.mainmenu_item32));
		}
		else
		{
			showMainMenuFragment(SetCompanyFragment.newInstance(R.id.mainmenu_item22));			
		}
        // Parsed here because onStart, which always follows onCreate, passes it to cleanup.
        iBuyBackupFileDays = Integer.parseInt(getResources().getString(R.string.BuyBackupFileDays));
	}

	/**
	 * Everything registered or started here is undone or stopped in onStop, so each start/stop
	 * pair stays balanced.
	 */
	@Override
	protected void onStart()
	{
		Log.d(TAG,"onStart called!");
		super.onStart();
        //register the download and upload broadcast receivers
		intentFilter = new IntentFilter();
		intentFilter.addAction(BuyDataDownloadIntentService.LIKSYS_COREDATA_DOWNLOAD_ACTION);
		// not exported: only this app's own services send these (the flag is taken from Android 8.0 on)
		if (Build.VERSION.SDK_INT >= 26)
			registerReceiver(intentReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(intentReceiver, intentFilter);
		// A separate filter object for the upload action, so each receiver gets only its own
		// service's broadcasts.
		intentFilter = new IntentFilter();
		intentFilter.addAction(BuyUploadService.LIKSYS_COREDATA_UPLOAD_ACTION);
		if (Build.VERSION.SDK_INT >= 26)
			registerReceiver(intentReceiverUpload, intentFilter, RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(intentReceiverUpload, intentFilter);
		
		BuyStock buyStock = new BuyStock();
		// When the table is missing, the drop and create statements run only if non-null, then
		// each index statement runs. getCreateIndexCMD must return an array, never null, because
		// the loop reads its length.
		if (!buyStock.testTableExists(DBAdapter))
		{
			SQLiteDatabase db = DBAdapter.getdb();
			String dropSTR = buyStock.getDropCMD();
			if (dropSTR != null)
				db.execSQL(dropSTR);
			String createSTR = buyStock.getCreateCMD();
			if (createSTR != null)
				db.execSQL(createSTR);
			String createIndexSTR[] = buyStock.getCreateIndexCMD();
			for (int i = 0; i < createIndexSTR.length; i++)
			{
				db.execSQL(createIndexSTR[i]);				
			}
		}
		
		BuyDetail omBuyDetail = new BuyDetail();
		// Same bootstrap for the BuyDetail table, run after BuyStock's.
		if (!omBuyDetail.testTableExists(DBAdapter))
		{
			SQLiteDatabase db = DBAdapter.getdb();
			String dropSTR = omBuyDetail.getDropCMD();
			if (dropSTR != null)
				db.execSQL(dropSTR);
			String createSTR = omBuyDetail.getCreateCMD();
			if (createSTR != null)
				db.execSQL(createSTR);
			String createIndexSTR[] = omBuyDetail.getCreateIndexCMD();
			for (int i = 0; i < createIndexSTR.length; i++)
			{
				db.execSQL(createIndexSTR[i]);
			}
		}
		
		//start backup thread; each has its own flag, so one that onStop let go ends even if onStart comes again at once
		final AtomicBoolean alive = isAlive = new AtomicBoolean(true);
		// The loop sleeps until a backup is requested and then writes one text file of every
		// BuyStock with its BuyDetail rows. It holds the activity's monitor throughout, so
		// onStop's notify waits until a running backup has finished.
		new Thread(new Runnable(){
			@SuppressWarnings("deprecation")
			public void run()
			{
				// Tests the flag captured for this thread, not the isAlive field, so a later
				// onStart's fresh flag cannot keep an older thread alive.
				while (alive.get())
				{
					Log.d(TAG, "needBackup="+needBackup);
					synchronized(BuyMainMenuActivity.this)
					{
						// With nothing to do it waits up to an hour. wait() releases the monitor,
						// so onStop can enter and notify. setNeedBackup does not notify, so a
						// request made during a wait is seen when the wait ends.
						if (!needBackup)
						{
							// the flag is read under the lock that onStop's notify needs, so no stop is missed
							try	{if (alive.get()) BuyMainMenuActivity.this.wait(THREAD_WAIT_INTERVAL);} catch(InterruptedException e){/*do nothing*/}
						}
						else
						{
								// Cleared before writing, so each request gives exactly one
								// backup, even if the write fails.
								needBackup = false;
								Log.i(TAG, "start backup...");
								// A directory saved in preferences wins. Otherwise getBackupDir's
								// default is used but not saved here; cleanup saves it.
								String backupDir=BuyMainMenuActivity.this.getPreferences(MODE_PRIVATE).getString(SetupBackupDirFragment.BACKUP_DIR_KEY, null);
								if (backupDir == null)
									backupDir = getBackupDir();
								Log.d(TAG, "backupDir in run="+backupDir);
								// The name is the system number, "_", the current time formatted
								// by Constant.sqliteDFS, then ".txt". A backup therefore gets a
								// new file rather than overwriting an older one unless two runs
								// format to the same text.
								String fileName = omCurrentSysProfile.getSystemNo()+"_"+Constant.sqliteDFS.format(new java.util.Date())+".txt";
								File f = new File(backupDir+"/"+fileName);
								FileUtil fileUtil = new FileUtil(f);
								// The whole backup is built in memory and written with a single
								// call.
								StringBuffer mStr = new StringBuffer();
								try
								{
									//backup buyStock
									BuyStock buyStock = new BuyStock();
									buyStock.setCompanyID(currentCompany.getCompanyID());
									buyStock.setUserNO(omCurrentAccount.getAccountNo());
									buyStock.setPdaID(omCurrentSysProfile.getPdaId());
									Log.d(TAG, "DBAdapter.getCompanyID()="+DBAdapter.getCompanyID());
									Log.d(TAG, "currentCompany.getCompanyID()="+currentCompany.getCompanyID());
									// Each stock's toString is followed by the separator and a
									// newline, then each detail row the same way, then an atomic
									// separator line closing the group. One stock with two details
									// gives four lines: stock, detail, detail, atomic separator,
									// provided no toString contains a newline.
									for (BuyStock bs : buyStock.getBuyStockList(DBAdapter))
									{
										mStr.append(bs.toString());
										mStr.append("---~~~seperate_line~~~---");
										mStr.append("\n");
										//backup buyDetail
										BuyDetail buyDetail = new BuyDetail();
										buyDetail.setCompanyID(currentCompany.getCompanyID());
										buyDetail.setUserNO(omCurrentAccount.getAccountNo());
										buyDetail.setPdaID(omCurrentSysProfile.getPdaId());
										buyDetail.setBuyID(bs.getBuyID());
										for (BuyDetail bd : buyDetail.queryByBuyStockWithGroup2(DBAdapter))
										{
											mStr.append(bd.toString());
											mStr.append("---~~~seperate_line~~~---");
											mStr.append("\n");
										}
										mStr.append("---~~~seperate_line_atomic~~~---");
										mStr.append("\n");
									}
									// With no stocks the buffer stays empty, and write is still
									// called with an empty string.
									fileUtil.write(mStr.toString());
									
								}
								catch(java.io.IOException ie)
								{
									// Only IOException is caught and only logged. needBackup stays
									// false, so nothing is retried until a new request arrives.
									Log.e(TAG, "write file error");
								}
							
							}
						}
					}
				}
			}).start();
		
		    //do cleanup
		    cleanup();
				    
		    //start verifyApk
		    verifyApkVersionTask = new BuyVerifyApkVersionTask(this);
			verifyApkVersionTask.execute();
		    
	}
	
	/**
	 * Unregisters both receivers, then clears the current thread's flag and notifies under the
	 * same monitor the thread waits on. The thread wakes, finds the flag false and leaves its
	 * loop. Without the notify it could sleep for up to an hour. A backup already in progress
	 * finishes first.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onStop() {
		Log.d(TAG,"onStop called!");
		super.onStop();
		unregisterReceiver(intentReceiver);
		unregisterReceiver(intentReceiverUpload);
		isAlive.set(false);
		synchronized(this){notify();}
	}
	@Override
	public void onDestroy()
	{

		Log.d(TAG,"onDestroy called!");
		super.onDestroy();
		// Forgets the remembered category, supplier, search and list positions of the product and
		// scan screens, so the next instance starts fresh. The backup directory key is kept.
		// commit writes synchronously.
		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(SubProductsAddFragment.LAST_SELECTED_CATEGORY_KEY); 
		editor.remove(SubProductsAddFragment.LAST_SELECTED_SUPPLIER_KEY); 
		editor.remove(SubProductsAddFragment.LAST_SELECTED_SEARCH_KEY);
		editor.remove(SubProductsAddFragment.LAST_SELECTED_SEARCHVALUE_KEY);
		editor.remove(SubProductsAddFragment.LAST_SELECTED_LVPOSITION_KEY); 
		editor.remove(SubScanInputFragment.LAST_SELECTED_LVPOSITION_KEY);
		editor.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.main, menu);
		this.menu = menu;
		// The fragment in main_frameLayout1 is the current screen; the menu, barcode and receiver
		// code all look it up this way.
		MainMenuFragment mmf = (MainMenuFragment)getFragmentManager().findFragmentById(R.id.main_frameLayout1);
		if (mmf != null)
		{
			// On the query screen, item1 is enabled only when a row is selected (not -1) and lies
			// within the adapter. It is disabled when nothing is selected. A selection with no
			// adapter or out of range leaves item1 as inflated.
			if (mmf instanceof QueryBuyFragment)
			{
				MenuItem menuItem= this.menu.findItem(R.id.mainmenu_item1);
				int tmpPosition = ((QueryBuyFragment)mmf).lastSelectedPosition;
				if (tmpPosition != -1)
				{
					
					if (((QueryBuyFragment)mmf).adapter != null && tmpPosition < ((QueryBuyFragment)mmf).adapter.getCount())
						menuItem.setEnabled(true);
				}
				else
					menuItem.setEnabled(false);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Log.d(TAG,item.getTitle().toString() + " selected!");
		//test the current MainMenuFragment
		MainMenuFragment mmf = (MainMenuFragment)getFragmentManager().findFragmentById(R.id.main_frameLayout1);
		// Choosing the screen already shown consumes the event and does nothing, so the fragment
		// keeps its state.
		if (mmf != null && mmf.getIndex()==item.getItemId()) 
			return true;
		
		// Each case builds the fragment for its menu ID. IDs not listed here, item32 among them,
		// go to the base class.
		switch (item.getItemId()) {
		case R.id.mainmenu_item1:
			showMainMenuFragment(
					mmf != null && mmf.getIndex()==R.id.mainmenu_item1?mmf
					:CollectFragment.newInstance(R.id.mainmenu_item1));
			return true;
		case R.id.mainmenu_item21:
			showMainMenuFragment(
					mmf != null && mmf.getIndex()==R.id.mainmenu_item21?mmf
					:SetupIpPortFragment.newInstance(R.id.mainmenu_item21));
			return true;
		case R.id.mainmenu_item22:
			showMainMenuFragment(
					mmf != null && mmf.getIndex()==R.id.mainmenu_item22?mmf
					:SetCompanyFragment.newInstance(R.id.mainmenu_item22));
			return true;
		case R.id.mainmenu_item23:
			showMainMenuFragment(
					mmf != null && mmf.getIndex()==R.id.mainmenu_item23?mmf
					:BuyDownloadFragment.newInstance(R.id.mainmenu_item23));
			return true;
		case R.id.mainmenu_item24:
			showMainMenuFragment(
					mmf != null && mmf.getIndex()==R.id.mainmenu_item24?mmf
					:BuyUploadFragment.newInstance(R.id.mainmenu_item24));
			return true;
		case R.id.mainmenu_item25:
			showMainMenuFragment(
					mmf != null && mmf.getIndex()==R.id.mainmenu_item25?mmf
					:SetupBackupDirFragment.newInstance(R.id.mainmenu_item25));
			return true;
		case R.id.mainmenu_item31:
			showMainMenuFragment(
					mmf != null && mmf.getIndex()==R.id.mainmenu_item31?mmf
					:ShowTabletSerialNoFragment.newInstance(R.id.mainmenu_item31));
			return true;
		case R.id.mainmenu_item33:
			showMainMenuFragment(
					mmf != null && mmf.getIndex()==R.id.mainmenu_item33?mmf
					:ShowDevelopInfoFragment.newInstance(R.id.mainmenu_item33));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void doAddByBarCode(String barCode)
	{
		// A scanned barcode is forwarded only to CollectFragment; any other screen, or no fragment
		// manager, shows a toast instead.
		if (getFragmentManager() != null)
		{
			MainMenuFragment mmf = 
					(MainMenuFragment)getFragmentManager().findFragmentById(R.id.main_frameLayout1);
			if (mmf instanceof CollectFragment)
				((CollectFragment)mmf).doAddByBarCode(barCode);
			else
				Toast.makeText(this, "not CollectFragment", Toast.LENGTH_LONG).show();
		}
		else
			Toast.makeText(this, "FragmentManager is null", Toast.LENGTH_LONG).show();
	}

	@Override
	protected AlertDialog getAlertDialogForDisconnectBluetooth(String title,String message)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setPositiveButton(getResources().getString(R.string.Button1), 
		new DialogInterface.OnClickListener()
		{
		    // Acts only when the current screen is a CollectFragment whose tv2 shows text, and
		    // clears the product info at the top. On the ScanInput tab it also returns to scan
		    // mode and un-highlights the last chosen row.
		    public void onClick(DialogInterface dialog,int id) {
		    	Fragment fragment = getFragmentManager().findFragmentById(R.id.main_frameLayout1);
				CollectFragment collectFragment=null;
				if ( (fragment instanceof CollectFragment) )
				{
					 collectFragment = (CollectFragment)fragment;
					 if (collectFragment.tv2 == null || collectFragment.tv2.getText().toString().equals("")) return;
					collectFragment.clearTopProductsInfo();
					//set to scan_mode
		            if (collectFragment.mCurrentTab.equals("ScanInput"))
		            {
		            	collectFragment.resetToScanMode();
		            	// Assumes the ScanInput tab's current sub-fragment is a
		            	// SubScanInputFragment; any other type throws ClassCastException.
		            	SubScanInputFragment ssif = (SubScanInputFragment)collectFragment.currentSubFragment;
		    	        // -1 means no row is chosen. The bound check guards against a list that
		    	        // has shrunk since the row was chosen.
		    	        if (ssif.adapter != null && ssif.lastSelectedLVposition != -1 
		    	        	&& ssif.lastSelectedLVposition < ssif.adapter.getCount())
		    	        {
		    	        	QueryScanInputView lastQueryScanInputView = (QueryScanInputView)ssif.adapter.getItem(ssif.lastSelectedLVposition);
		    	        	lastQueryScanInputView.setActivated(false);
		    	        	ssif.adapter.notifyDataSetChanged();
		    	        }
		            	
		            }
				}
		    }
		});
		// Cancel only closes the dialog.
		alertDialogBuilder.setNegativeButton(getResources().getString(R.string.Button2), new DialogInterface.OnClickListener()
		{
		    public void onClick(DialogInterface dialog, int id) {
		    	//nothing
		    }
		});
		return alertDialogBuilder.create();
	}

	public boolean isNeedBackup()
	{
		return this.needBackup;
	}
	
	/**
	 * Setting true makes the backup thread write a new file on its next loop pass.
	 */
	public void setNeedBackup(boolean b)
	{
		this.needBackup = b;	
	}
	
	protected String getBackupDir()
	{
		// Joined as plain strings onto the external storage root, so both resource paths need a
		// leading slash. The Ext path is used only if it already exists; the fallback is returned
		// without any check.
		String dir = Environment.getExternalStorageDirectory()+ getResources().getString(R.string.BuyBackupExtDir);
		File tmpFile =  new File(dir);
		FileUtil fu = new FileUtil(tmpFile);
		if (!tmpFile.exists())
		{
			return Environment.getExternalStorageDirectory()+ getResources().getString(R.string.BuyBackupDir);
		}
		else
			return dir;
	}

	private void cleanup()
	{
		//delete files older than the configured number of days
		java.util.Calendar now = java.util.Calendar.getInstance();
		// Cutoff is now minus the retention days. With 7 days and now at noon on the 10th, the
		// cutoff is noon on the 3rd, and any file modified before it is deleted, whatever its
		// extension, .id markers included.
		now.add(java.util.Calendar.DATE, 0 - iBuyBackupFileDays);
		SharedPreferences prefs =  this.getPreferences(MODE_PRIVATE);
		// On first use the default directory is saved, so the backup thread and later runs find it
		// in preferences.
		String backupDir=prefs.getString(SetupBackupDirFragment.BACKUP_DIR_KEY, null);
		if (backupDir == null)
		{
			backupDir = getBackupDir();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(SetupBackupDirFragment.BACKUP_DIR_KEY, backupDir);
			editor.commit();
		}
		Log.d(TAG, "backupDir="+backupDir);
		File backupDirFile = new File(backupDir);
		File[] files = backupDirFile.listFiles();
		// listFiles gives null when the directory is missing or unreadable. Returning here also
		// skips the device-marker step.
		if (files == null) return;
		for (int i=0;i<files.length;i++)
		{
			java.util.Date fileLastModifiedTime = new java.util.Date(files[i].lastModified());
			Log.d(TAG,  files[i].getName()+",lastModified="+fileLastModifiedTime);
			if (fileLastModifiedTime.before(now.getTime()))
			{
				boolean bDelete = files[i].delete();
				if (bDelete)
				{
					Log.i(TAG, files[i].getName()+" deleted!");
				}	
			}
		}
		// Listed again after the deletions, so only surviving ".id" files are counted.
		files = backupDirFile.listFiles(new FilenameFilter()
		{
			public boolean accept(File dir, String name)
			{
				if (name.endsWith(".id"))
					return true;
				else
					return false;
			}
			
		});
		boolean b = false;
		if (files != null)
		{
			Log.d(TAG,"deviceidFile size="+files.length);
			for (int i=0;i<files.length;i++)
			{
				// Removes any marker not containing this device's id. If no matching marker
				// survives, a new DEVICEID.id is created. A failure to create it is only printed.
				if (files[i].getName().indexOf(DEVICEID)<0)
				{
					files[i].delete();
				}
				else
					b = true;
			}
			if (!b)
			{
				File deviceidFile = new File(backupDir+"/"+DEVICEID+".id");
				try
				{
					deviceidFile.createNewFile();
				}
				catch(IOException ie)
				{
					ie.printStackTrace();
				}
			}
		}
		
	}

	@Override
	public void showMainMenuFragment(MainMenuFragment fragment) {
		super.showMainMenuFragment(fragment);

	}

	/**
	 * Handles download-service broadcasts by prefix. "Toast:" shows the text after its 6
	 * characters; "Progress:" sets the download bar; "UpdateTableList:" removes a table from the
	 * to-do list. Anything else is a final result.
	 */
	private BroadcastReceiver intentReceiver = new BroadcastReceiver()
	{
		// Refreshed on every broadcast, so updates go to whichever screen is current at that
		// moment.
		private MainMenuFragment mmf = null;
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	    	 Log.d(TAG, "intentReceiver..."+intent.getAction());
	      	//recognize MainMenuFragment
	      	mmf = (MainMenuFragment)getFragmentManager().findFragmentById(R.id.main_frameLayout1);
	    	String message = intent.getStringExtra(BuyDataDownloadIntentService.RESULT);
	    	if (message == null) return;
	    	Log.i(TAG, message);
	    	if (message.startsWith("Toast:"))
	    	{
	    		Toast toast = Toast.makeText(context,message.substring(6),  Toast.LENGTH_SHORT);
                toast.show();
	    	}
	    	else if (message.startsWith("Progress:"))
            {
        		HttpMessage httpMessage = new HttpMessage();
        		if (httpMessage.parseMessage(message))
        		{
        			if (mmf instanceof BuyDownloadFragment)
        			{
        				BuyDownloadFragment mmf2 = (BuyDownloadFragment)mmf;
                			// The return message must be a number: "42" sets the bar to 42 and the
                			// label to "42%". Non-numeric text throws NumberFormatException.
                			mmf2.bar.setProgress(Integer.parseInt(httpMessage.getReturnMessage()));
                			Log.d(TAG, "bar setProgress="+mmf2.bar.getProgress());
                			mmf2.tvProgress.setText(httpMessage.getReturnMessage()+"%");
        			}
        		}
            }
	    	else if (message.startsWith("UpdateTableList:"))
	    	{
	    		HttpMessage httpMessage = new HttpMessage();
        		if (httpMessage.parseMessage(message))
        		{
        			if (mmf instanceof BuyDownloadFragment)
        			{
        				BuyDownloadFragment mmf2 = (BuyDownloadFragment)mmf;
        				mmf2.removeFromToDoTableList(httpMessage.getReturnMessage());
        			}
        		}
	    	}
            else
            {
                HttpMessage httpMessage = new HttpMessage();
                if (httpMessage.parseMessage(message))
                {
                	gtv.setText(httpMessage.getReturnMessage());
    			    if (mmf instanceof BuyDownloadFragment)
    			    {
    			    	BuyDownloadFragment mmf2 = (BuyDownloadFragment)mmf;
    			    	// Code "0000" means success and also fills both bars to 100 before hiding
    			    	// them. Both branches re-enable the list and its buttons, clear isDownload
    			    	// and reload the file list.
    			    	if (httpMessage.getReturnCode().equals("0000"))
    			    	{
    			    		mmf2.bar.setProgress(100);
		        			mmf2.bar.setVisibility(View.INVISIBLE);
		        			mmf2.tvProgress.setText("100%");
		        			mmf2.tvProgress.setVisibility(View.INVISIBLE);
    			    		BuyMainMenuActivity.this.gbar.setProgress(100);
    			    		BuyMainMenuActivity.this.gbar.setVisibility(View.GONE);
		        			//reactivate downloadable file names list
		        			mmf2.lv.setEnabled(true);
		        			mmf2.btnSelectAll.setEnabled(true);
		        			mmf2.btnDeselectAll.setEnabled(true);
		        			mmf2.isDownload = false;
    						mmf2.startDownloadFileListTask(true);
    			    	}
    			    	else
                        {
                            Log.i(TAG, "MessageCode=" + httpMessage.getReturnCode() + ",Message=" + httpMessage.getReturnMessage());
                            gtv.setText(httpMessage.getReturnMessage());
                            gbar.setVisibility(View.GONE);
                            mmf2.bar.setVisibility(View.INVISIBLE);
                            mmf2.tvProgress.setVisibility(View.INVISIBLE);
                            mmf2.lv.setEnabled(true);
                            mmf2.btnSelectAll.setEnabled(true);
                            mmf2.btnDeselectAll.setEnabled(true);
                            mmf2.isDownload = false;
                            gbar.setVisibility(View.GONE);
                            mmf2.startDownloadFileListTask(true);
                        }
    			    }
    			    else
                    {
                        Log.i(TAG, "MessageCode=" + httpMessage.getReturnCode() + ",Message=" + httpMessage.getReturnMessage());
                        gtv.setText(httpMessage.getReturnMessage());
                        gbar.setVisibility(View.GONE);
                    }
                }
                else
                {
                	// A message HttpMessage cannot parse is shown raw, and the global bar is
                	// hidden.
                	gtv.setText(message);
           			gbar.setVisibility(View.GONE);
                }
            }
	     }
	 };
	 
	/**
	 * Same message protocol for the upload service, with no "UpdateTableList:" case. It updates
	 * BuyUploadFragment instead.
	 */
	private BroadcastReceiver intentReceiverUpload = new BroadcastReceiver()
	{
		private MainMenuFragment mmf = null;
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	    	 Log.d(TAG, "intentReceiverUpload..."+intent.getAction());
	      	//recognize MainMenuFragment
	      	mmf = (MainMenuFragment)getFragmentManager().findFragmentById(R.id.main_frameLayout1);
	    	String message = intent.getStringExtra(BuyUploadService.RESULT);
	    	
	    	if (message == null) return;
	    	Log.i(TAG, message);
	    	if (message.startsWith("Toast:"))
	    	{
	    		Toast toast = Toast.makeText(context,message.substring(6),  Toast.LENGTH_SHORT);
                toast.show();
	    	}
	    	else if (message.startsWith("Progress:"))
            {
        		HttpMessage httpMessage = new HttpMessage();
        		if (httpMessage.parseMessage(message))
        		{
        			if (mmf instanceof BuyUploadFragment)
        			{
        				BuyUploadFragment mmf2 = (BuyUploadFragment)mmf;
                			mmf2.bar.setProgress(Integer.parseInt(httpMessage.getReturnMessage()));
                			Log.d(TAG, "bar setProgress="+mmf2.bar.getProgress());
                			mmf2.tvProgress.setText(httpMessage.getReturnMessage()+"%");
        			}
        		}
            }
            else
            {
                HttpMessage httpMessage = new HttpMessage();
                if (httpMessage.parseMessage(message))
                {
                	gtv.setText(httpMessage.getReturnMessage());
    			    if (mmf instanceof BuyUploadFragment)
    			    {
    			    	BuyUploadFragment mmf2 = (BuyUploadFragment)mmf;
    			    	if (httpMessage.getReturnCode().equals("0000"))
    			    	{
    			    		mmf2.bar.setProgress(100);
		        			mmf2.bar.setVisibility(View.INVISIBLE);
		        			mmf2.tvProgress.setText("100%");
		        			mmf2.tvProgress.setVisibility(View.INVISIBLE);
    			    		BuyMainMenuActivity.this.gbar.setProgress(100);
    			    		BuyMainMenuActivity.this.gbar.setVisibility(View.GONE);
		        			//reactivate upload file names list
		        			mmf2.listView.setEnabled(true);
		        			mmf2.isUpload = false;
		        			// The list is rebuilt from getUploadList and given a new multi-choice
		        			// adapter. When it comes back empty, the upload button is disabled.
		        			UploadBuyStockView[] tmpUploadList = mmf2.getUploadList();
		        			mmf2.uploadList = tmpUploadList;
		        			mmf2.adapter = new ArrayAdapter<UploadBuyStockView>(BuyMainMenuActivity.this,android.R.layout.select_dialog_multichoice,tmpUploadList);
		        			mmf2.listView.setAdapter(mmf2.adapter);
		        			if (tmpUploadList.length == 0)
		        			{
		        				mmf2.uploadButton.setEnabled(false);
		        			}
    			    	}
    			    	else
                        {
                            Log.i(TAG, "MessageCode=" + httpMessage.getReturnCode() + ",Message=" + httpMessage.getReturnMessage());
                            gtv.setText(httpMessage.getReturnMessage());
                            gbar.setVisibility(View.GONE);
                            mmf2.bar.setVisibility(View.INVISIBLE);
                            mmf2.tvProgress.setVisibility(View.INVISIBLE);
                            mmf2.listView.setEnabled(true);
                            mmf2.selectAllButton.setEnabled(true);
                            mmf2.deselectAllButton.setEnabled(true);
                            mmf2.isUpload = false;
                            UploadBuyStockView[] tmpUploadList = mmf2.getUploadList();
                            mmf2.uploadList = tmpUploadList;
                            mmf2.adapter = new ArrayAdapter<UploadBuyStockView>(BuyMainMenuActivity.this,android.R.layout.select_dialog_multichoice,tmpUploadList);
                            mmf2.listView.setAdapter(mmf2.adapter);
                            if (tmpUploadList.length == 0)
                            {
                                mmf2.uploadButton.setEnabled(false);
                            }
                        }
    			    }
    			    else
                    {
                        Log.i(TAG, "MessageCode=" + httpMessage.getReturnCode() + ",Message=" + httpMessage.getReturnMessage());
                        gtv.setText(httpMessage.getReturnMessage());
                        gbar.setVisibility(View.GONE);
                    }
                }
                else
                	gtv.setText(message);
            }
	     }
	 };
}
