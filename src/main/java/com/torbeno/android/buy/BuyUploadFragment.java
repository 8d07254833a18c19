/*
 * Lists the purchase records on this device that are not yet uploaded, for the current company,
 * account and device, as a multi-choice list with every row checked at first, and sends the
 * checked ones to a background upload service. When upload is tapped, each checked record's detail
 * lines are validated first, and the first failure shows a dialog and cancels the whole upload.
 * Serial IDs and supplier names go to the service as two parallel comma-separated strings. While
 * an upload runs, the host activity's navigation controls are disabled, and the back button
 * enables them again. A dim-screen wake lock is held from onStart until onStop.
 */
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torbeno.android.buy.om.BuyDetail;
import com.torbeno.android.buy.om.BuyStock;
import com.torbeno.android.buy.om.Products;
import com.torbeno.android.buy.om.Suppliers;
import com.torbeno.android.buy.view.UploadBuyStockView;
import com.torbeno.core.MainMenuFragment;
import com.torbeno.core.om.SiteIPList;

import java.util.List;
import java.util.TreeMap;

public class BuyUploadFragment extends BuyMainMenuFragment {

	/**
	 * Site entry found with key "U" in init; its IP, web port and queue port go into the upload
	 * intent.
	 */
	SiteIPList omSIP;
	PowerManager.WakeLock wakeLock;
	ListView listView;
	ProgressBar bar;
	TextView tvProgress;
	Button uploadButton;
	Button backButton;
	Button selectAllButton;
	Button deselectAllButton;
	ListAdapter adapter;
	/**
	 * The same array backs the adapter, so a checked list position i refers directly to
	 * uploadList[i].
	 */
	UploadBuyStockView[] uploadList;
	/**
	 * Set to true once a service has been started and never cleared in this class, so each
	 * fragment instance starts at most one upload.
	 */
	boolean isUpload = false;
	TreeMap<String, String> kindMap = new TreeMap<String, String>();
	/**
	 * True when kind map 5 has key "9" set to "Y"; the service uses it to choose which detail
	 * grouping query it runs.
	 */
	boolean needPurchaseMapping = false;

	public static MainMenuFragment newInstance(int index) {
		Log.v(TAG, "in BuyUploadFragment newInstance(" + index + ")");
		BuyUploadFragment f = new BuyUploadFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// init must run first because the upload click handler reads omSIP.
		init();
		return upload(inflater, container, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		PowerManager pm = (PowerManager) myActivity
				.getSystemService(Context.POWER_SERVICE);
		// Keeps the screen on, dimmed, while the fragment is started, so the device stays awake
		// during an upload; onStop releases it, so each acquire here is paired with that release.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		wakeLock.acquire();
	}

	@Override
	public void onStop() {
		super.onStop();
		SharedPreferences p = myActivity.getPreferences(Context.MODE_PRIVATE);
		p.edit().commit();

		// Clears the global status text, which the upload handler may have set to the "nothing
		// selected" message.
		myActivity.gtv.setText("");
		wakeLock.release();
	}

	private void init() {
		omSIP = getSiteIP("U");
	}

	private View upload(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_buyupload, container, false);
		kindMap = getKindMap(5);
		// The null check comes first because TreeMap.get returns null for a missing key.
		if (kindMap.get("9") != null && kindMap.get("9").equals("Y")) {
			needPurchaseMapping = true;
		}
		listView = (ListView) view.findViewById(R.id.main_upload_listView1);
		bar = (ProgressBar) view.findViewById(R.id.main_upload_progressBar1);
		tvProgress = (TextView) view.findViewById(R.id.main_upload_textView2);

		uploadList = getUploadList();

		// The multichoice row layout gives each row a checkbox; ArrayAdapter labels each row with
		// the item's toString.
		adapter = new ArrayAdapter<UploadBuyStockView>(myActivity,
				android.R.layout.select_dialog_multichoice, uploadList);
		Log.d(TAG, "list count=" + adapter.getCount());
		// A row click only shows a toast with the supplier name; reading the checked rows is left
		// to the upload button.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int index, long id) {
				Log.d(TAG, "onItemClick index=" + index);
				UploadBuyStockView view0 = (UploadBuyStockView) adapter
						.getItem(index);
				Toast.makeText(
						getActivity().getBaseContext(),
						"You have selected item : " + view0.getSuplNM(),
						Toast.LENGTH_SHORT).show();
			}
		});
		listView.setAdapter(adapter);
		for (int i = 0; i < listView.getCount(); i++) {
			listView.setItemChecked(i, true);
		}

		uploadButton = (Button) view.findViewById(R.id.main_upload_button1);
		uploadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isUpload) {
					Toast.makeText(
							getActivity(),
							getResources().getString(R.string.Message19),
							Toast.LENGTH_SHORT).show();
					return;
				}
				StringBuffer serialIDs = new StringBuffer();
				StringBuffer names = new StringBuffer();
				// Rows that were never toggled read as false through get(i).
				SparseBooleanArray checked = listView.getCheckedItemPositions();
				for (int i = 0; i < listView.getCount(); i++) {
					if (checked.get(i)) {
						Log.d(TAG,
								"selected customer:"
										+ listView.getItemAtPosition(i));
						String systemKindValue = null;
						// The kind map is queried again for each checked row, and only its first
						// value in key order is used; for example, values {"1"} turn on the
						// lot-number check below.
						TreeMap<String, String> systemKindMap = getKindMap(20);
						if (!systemKindMap.values().isEmpty()) {
							systemKindValue = systemKindMap.values().iterator().next();
						}

						BuyStock omBuyStock = new BuyStock();
						omBuyStock.setSerialID(uploadList[i].getSerialID());

						// Reloads the header from the database, so validation sees the stored data
						// rather than the list snapshot.
						omBuyStock.queryBySerialID(DBAdapter);
						// If the header is no longer found (rid below zero), validation is skipped
						// but its ID is still added at the end of the loop.
						if (omBuyStock.getRid() >= 0) {
							BuyDetail omDetail = new BuyDetail();
							omDetail.setCompanyID(omBuyStock.getCompanyID());
							omDetail.setUserNO(omBuyStock.getUserNO());
							omDetail.setPdaID(omBuyStock.getPdaID());
							omDetail.setBuyID(omBuyStock.getBuyID());
							List<BuyDetail> ltBuyDetail = omDetail.queryByBuyStock(DBAdapter);
							for (BuyDetail omBuyDetail : ltBuyDetail) {
								//檢查廠商名稱
								Suppliers omSuppliers = new Suppliers();
								omSuppliers.setCompanyID(omBuyStock.getCompanyID());
								omSuppliers.setSuplID(omBuyStock.getSuplID());
								// Supplier and product are loaded only so their numbers can appear
								// in the error message.
								omSuppliers.findByKey(DBAdapter);

								Products omProducts = new Products();
			            	    omProducts.setCompanyID(omBuyDetail.getCompanyID());
			            	    omProducts.setItemID(omBuyDetail.getItemID());
			            	    omProducts.findByKey(DBAdapter);

			            	    boolean fIsQtyEmpty = true;
								// Adds all nine quantity fields; a line counts as empty only when
								// the sum is exactly 0, for example 0+0+5+0+... is not empty.
								if ((omBuyDetail.getQTY11()+omBuyDetail.getQTY12()+omBuyDetail.getQTY13())+
										(omBuyDetail.getQTY21()+omBuyDetail.getQTY22()+omBuyDetail.getQTY23())+
										(omBuyDetail.getQTY31()+omBuyDetail.getQTY32()+omBuyDetail.getQTY33()) != 0) {
		            	    		fIsQtyEmpty = false;
		            	    	}
            	    	    	if (fIsQtyEmpty) {
            						Log.d(TAG, "quantity not set!");
									getAlertDialogForMessage(
											getResources().getString(R.string.Collect_message4), 
											"廠商("+omSuppliers.getSuplNO()+")產品("+omProducts.getItemNO()+")"+getResources().getString(R.string.Collect_message6a)
											).show();
                        	    	// Returns from the whole click, so no service starts and
                        	    	// isUpload stays false; the user can fix the data and tap
                        	    	// upload again.
                        	    	return;
            	    	    	}

								//檢查批號
								if (myActivity.isYCH) {
								    // The lot number is required only on isYCH devices, when the
								    // first kind-20 value is "1" and the product has a non-empty
								    // size unit.
								    if (systemKindValue != null && systemKindValue.equals("1")
	        	    	    		    	&& omProducts.getSizeUnit() != null && !omProducts.getSizeUnit().equals("")) {
										if (omBuyDetail.getLotNO().equals("")) {
											getAlertDialogForMessage(
													getResources().getString(R.string.Collect_message4), 
													"廠商("+omSuppliers.getSuplNO()+")產品("+omProducts.getItemNO()+")"+getResources().getString(R.string.Collect_message16e)
													).show();
			                        	    return;
									    }
								    }
								}
							}
						}

						// This leaves a trailing comma, for example "12,15,"; String.split in the
						// service drops the trailing empty string, giving ["12","15"].
						serialIDs.append(uploadList[i].getSerialID());
						serialIDs.append(",");
						names.append(uploadList[i].getSuplNM());
						names.append(",");
					}
				}
				// The buffer is empty when no rows are checked, because validation failures have
				// already returned.
				if (serialIDs.length() == 0) {
					Toast.makeText(getActivity(),
							getResources().getString(R.string.Message27),
							Toast.LENGTH_LONG).show();

					myActivity.gtv.setText(getResources().getString(R.string.Message27));
					return;
				}
				myActivity.gtv.setText("");

				// Locks the list and the selection buttons so the checked set cannot change while
				// the service runs.
				listView.setEnabled(false);
				bar.setProgress(0);
				bar.setVisibility(View.VISIBLE);
				tvProgress.setText("0%");
				tvProgress.setVisibility(View.VISIBLE);
				selectAllButton.setEnabled(false);
				deselectAllButton.setEnabled(false);

				myActivity.giv.setEnabled(false);
				myActivity.iv3.setEnabled(false);
				myActivity.ivBT4.setEnabled(false);
				myActivity.ivBT5.setEnabled(false);
				myActivity.menu.findItem(R.id.mainmenu_item1).setEnabled(false);
				myActivity.menu.findItem(R.id.mainmenu_item2).setEnabled(false);
				myActivity.menu.findItem(R.id.mainmenu_item3).setEnabled(false);

				// This local bar hides the field: it is the activity's global progress bar, not
				// the fragment's own bar.
				ProgressBar bar = (ProgressBar) myActivity
						.findViewById(R.id.global_progressBar1);
				bar.setProgress(0);
				bar.setVisibility(View.VISIBLE);

				Intent intent = new Intent(myActivity.getBaseContext(),
						BuyUploadService.class);
				// BuyUploadService is the default; the upload_method string resource set to "xmpp"
				// selects BuyDataUploadIntentService instead.
				if (getText(R.string.upload_method).equals("xmpp")) {
					intent = new Intent(myActivity.getBaseContext(),
							BuyDataUploadIntentService.class);
				}
				intent.putExtra("ip", omSIP.getIp());
				// The device ID is sent as siteName; the service writes it into each record as the
				// tablet serial number.
				intent.putExtra("siteName", DEVICEID);
				intent.putExtra("http_Port", String.valueOf(omSIP.getWebPort()));
				intent.putExtra("xmpp_port",
						String.valueOf(omSIP.getQueuePort()));
				intent.putExtra("ProcessVerifyValidTabletURI",
						getResources().getText(R.string.verifyValidTabletURI));
				intent.putExtra("accountNo", myActivity.omCurrentAccount
						.getAccountNo());
				intent.putExtra("serialIDs", serialIDs.toString());
				intent.putExtra("names", names.toString());
				intent.putExtra("needPurchaseMapping", needPurchaseMapping);
				myActivity.startService(intent);
				isUpload = true;

				SharedPreferences p = myActivity
						.getPreferences(Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = p.edit();
				// Resets the query screen's saved selection to -1, since the uploaded rows may no
				// longer be at the same positions.
				editor.putInt(QueryBuyFragment.LAST_SELECTED_POSITION_KEY, -1);
				editor.commit();
			}
		});
		backButton = (Button) view.findViewById(R.id.main_upload_button2);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myActivity.gtv.setText("");
				myActivity.giv.setEnabled(true);
				myActivity.iv3.setEnabled(true);
				myActivity.ivBT4.setEnabled(true);
				myActivity.ivBT5.setEnabled(true);
				myActivity.menu.findItem(R.id.mainmenu_item1).setEnabled(true);
				myActivity.menu.findItem(R.id.mainmenu_item2).setEnabled(true);
				myActivity.menu.findItem(R.id.mainmenu_item3).setEnabled(true);
				// notify must be called while holding the activity's monitor; it wakes one thread
				// waiting on the activity, if any.
				synchronized (myActivity) {
					myActivity.notify();
				}
				BuyMainMenuFragment f = QueryBuyFragment
						.newInstance(R.id.mainmenu_item32);
				myActivity.showMainMenuFragment(f);
				// Runs the version check task only when the upload button is disabled.
				if (!uploadButton.isEnabled()) {
					myActivity.verifyApkVersionTask = new BuyVerifyApkVersionTask(
							myActivity);
					myActivity.verifyApkVersionTask
							.execute();
				}
			}
		});

		selectAllButton = (Button) view.findViewById(R.id.main_upload_button3);
		selectAllButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				for (int i = 0; i < listView.getCount(); i++) {
					listView.setItemChecked(i, true);
				}
			}
		});

		deselectAllButton = (Button) view
				.findViewById(R.id.main_upload_button4);
		deselectAllButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				for (int i = 0; i < listView.getCount(); i++) {
					listView.setItemChecked(i, false);
				}
			}
		});
		return view;
	}

	/**
	 * Selects headers with upload flag "N" for the current company, account and device ID, and
	 * copies their keys into view objects. If a supplier is not found, its name and number stay
	 * unset.
	 */
	public UploadBuyStockView[] getUploadList() {
		BuyStock omBuyStock = new BuyStock();
		omBuyStock.setCompanyID(myActivity.currentCompany.getCompanyID());
		omBuyStock.setUserNO(myActivity.omCurrentAccount.getAccountNo());
		omBuyStock.setPdaID(myActivity.omCurrentSysProfile.getPdaId());
		omBuyStock.setUploadFlag("N");

		List<BuyStock> ltBS = omBuyStock.getBuyStockListForUpload(DBAdapter);
		Log.d(TAG, "ltBS=" + ltBS.size());
		UploadBuyStockView[] uploadList = new UploadBuyStockView[ltBS.size()];
		for (int i = 0; i < ltBS.size(); i++) {
			BuyStock omBS = ltBS.get(i);
			UploadBuyStockView view = new UploadBuyStockView();
			uploadList[i] = view;
			view.setSerialID(omBS.getSerialID());
			view.setCompanyID(omBS.getCompanyID());
			view.setUserNO(omBS.getUserNO());
			view.setPdaID(omBS.getPdaID());
			view.setViewOrder(omBS.getViewOrder());
			view.setBuyID(omBS.getBuyID());
			view.setSuplID(omBS.getSuplID());

			Suppliers omSuppl = new Suppliers();
			omSuppl.setCompanyID(omBS.getCompanyID());
			omSuppl.setSuplID(omBS.getSuplID());
			omSuppl.findByKey(DBAdapter);
			if (omSuppl.getRid() >= 0) {
				view.setSuplNM(omSuppl.getSuplNM());
				view.setSuplNO(omSuppl.getSuplNO());
			}
		}
		return uploadList;
	}

}
