/*
 * Edits the back office address this tablet connects to. The tablet's SiteInfo row, keyed by
 * DEVICEID, names its parent site, and the parent's "D" row in SiteIPList prefills the fields.
 * Saving writes the tablet's SiteInfo with that parent and makes sure the parent has a SiteInfo
 * row. It then writes the same IP and ports into the parent's "D" and "U" rows, inserting any row
 * that is missing.
 */
package com.torbeno.android.buy;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torbeno.core.Constant;
import com.torbeno.core.om.SiteIPList;
import com.torbeno.core.om.SiteInfo;

/**
 * setup the back office's IP and ports: SiteInfo of this tablet (DEVICEID) with its parent site,
 * and the parent's SiteIPList rows for download ("D") and upload ("U")
 * 
 */
public class SetupIpPortFragment extends BuyMainMenuFragment {

	/**
	 * Parent site name used when the tablet has no SiteInfo row or its stored parent is empty.
	 */
	private static final String DEFAULT_PARENT = "BACKOFFICE";
	/**
	 * Both connection types are saved together with identical values.
	 */
	private static final String[] TYPES = { "D", "U" };

	/**
	 * Create a new instance of SetupIpPortFragment, initialized to show the text at
	 * 'index'.
	 */
	public static BuyMainMenuFragment newInstance(int index) {

		Log.v(TAG, "in SetupIpPortFragment newInstance(" + index + ")");

		SetupIpPortFragment f = new SetupIpPortFragment();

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

		return setupIpPort(inflater, container, savedInstanceState);
	}

	private View setupIpPort(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.uir003, container, false);
		final EditText etIp = (EditText) view.findViewById(R.id.uir003_editText1);
		final EditText etWebPort = (EditText) view.findViewById(R.id.uir003_editText2);
		final EditText etQueuePort = (EditText) view.findViewById(R.id.uir003_editText3);

		// 本機站台的上層站台, 沒有時用預設名稱
		SiteInfo siteInfo = new SiteInfo();
		siteInfo.setSiteName(DEVICEID);
		siteInfo.findByKey(DBAdapter);
		// A row counts as found when its rid is zero or more; parent is fixed here and reused by
		// the save button even if the stored parent changes later.
		final String parent = siteInfo.getRid() >= 0 && !Constant.isEmpty(siteInfo.getParent())
				? siteInfo.getParent() : DEFAULT_PARENT;

		SiteIPList omSIP = new SiteIPList();
		omSIP.setSiteName(parent);
		omSIP.setType("D");
		omSIP.findByKey(DBAdapter);
		if (omSIP.getRid() >= 0) {
			etIp.setText(omSIP.getIp());
			etWebPort.setText(String.valueOf(omSIP.getWebPort()));
			etQueuePort.setText(String.valueOf(omSIP.getQueuePort()));
		} else {
			// Without a stored "D" row the IP stays blank and the ports show the defaults from
			// string resources.
			etWebPort.setText(R.string.http_port);
			etQueuePort.setText(R.string.queue_port);
		}

		// Setup Buttons Here!!

		Button button1 = (Button) view.findViewById(R.id.uir003_button1);
		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int webPort, queuePort;
				// Both ports are parsed before anything is written, so a bad port leaves the
				// database untouched; e.g. " 8080 " trims to 8080, while "80a" shows the toast.
				try {
					webPort = Integer.parseInt(etWebPort.getText().toString().trim());
					queuePort = Integer.parseInt(etQueuePort.getText().toString().trim());
				} catch (NumberFormatException e) {
					Toast.makeText(myActivity, "Port error!", Toast.LENGTH_SHORT).show();
					return;
				}
				String ip = etIp.getText().toString().trim();

				// The device row is looked up first, so an existing one is updated rather than
				// inserted again.
				SiteInfo omSI = new SiteInfo();
				omSI.setSiteName(DEVICEID);
				omSI.findByKey(DBAdapter);
				boolean found = omSI.getRid() >= 0;
				omSI.setParent(parent);
				if (found)
					omSI.doUpdate(DBAdapter);
				else
					omSI.doInsert(DBAdapter);

				omSI = new SiteInfo();
				omSI.setSiteName(parent);
				omSI.findByKey(DBAdapter);
				// The parent's SiteInfo is inserted with only its site name set, and only when
				// absent.
				if (omSI.getRid() < 0)
					omSI.doInsert(DBAdapter);

				for (String type : TYPES) {
					SiteIPList sip = new SiteIPList();
					sip.setSiteName(parent);
					sip.setType(type);
					sip.findByKey(DBAdapter);
					found = sip.getRid() >= 0;
					sip.setIp(ip);
					sip.setWebPort(webPort);
					sip.setQueuePort(queuePort);
					if (found)
						sip.doUpdate(DBAdapter);
					else
						sip.doInsert(DBAdapter);
				}
				// Closes the adapter's database once all writes are done.
				DBAdapter.closedb();
				Log.d(TAG, "site " + parent + " ip=" + ip + ",webPort=" + webPort + ",queuePort=" + queuePort);
				Toast.makeText(myActivity, "SiteIPList saved!", Toast.LENGTH_SHORT).show();
			}
		});

		Button button2 = (Button) view.findViewById(R.id.uir003_button2);
		// Returns to the buy list.
		button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns to the buy list, passing the menu item id as the index.
				BuyMainMenuFragment _item = QueryBuyFragment
						.newInstance(R.id.mainmenu_item32);

				myActivity.showMainMenuFragment(_item);
			}
		});

		return view;
	}

}
