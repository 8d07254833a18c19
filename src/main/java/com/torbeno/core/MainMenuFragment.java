/*
 * Gives each function screen the activity's shared database adapter, the device ID and the
 * vibrator, all set in onAttach, plus lookups that run through that adapter. getKindMap and
 * getSiteIP depend on onAttach having run. getKindMap also needs the host to be a MainMenuActivity
 * whose currentCompany is set.
 */
package com.torbeno.core;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Vibrator;
import android.provider.Settings;

import com.torbeno.core.om.Phrase;
import com.torbeno.core.om.SiteIPList;
import com.torbeno.core.om.SiteInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TreeMap;

/**
 * 主選單的功能畫面基底: 共用資料庫、平板代碼、公司設定(片語)與伺服器位址。
 */
public abstract class MainMenuFragment extends Fragment {
	protected static final String TAG = MainMenuFragment.class.getName();

	protected LikDBAdapter DBAdapter;
	/** 平板代碼, 也是伺服器上的站台名稱 */
	protected String DEVICEID;
	protected DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	protected Vibrator myVibrator;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		DBAdapter = MainMenuActivity.DBAdapter;
		// The id is read by key name through Settings.System. getSiteIP uses this value as the
		// site name to look up in SiteInfo.
		DEVICEID = Settings.System.getString(activity.getContentResolver(), "android_id");
		myVibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/** @return 選單項目代碼(newInstance 放入的 "index") */
	public int getIndex() {
		return getArguments().getInt("index");
	}

	/**
	 * @return 目前公司某一種類的設定: 片語代碼 -> 內容(沒有資料時為空的 map)
	 */
	public TreeMap<String, String> getKindMap(int kind) {
		int companyID = ((MainMenuActivity) getActivity()).currentCompany.getCompanyID();
		Phrase phrase = new Phrase();
		phrase.setTableCompanyID(companyID);
		phrase.setCompanyID(companyID);
		phrase.setKind(kind);
		TreeMap<String, String> map = new TreeMap<String, String>();
		// A TreeMap keeps the codes in string order, so "10" sorts before "2". If a code appears
		// twice, the last name read wins.
		for (Phrase p : phrase.queryByKind(DBAdapter))
			map.put(p.getPhraseNO(), p.getPhraseNM());
		return map;
	}

	/**
	 * @param type "D" 下載, "U" 上傳
	 * @return 本平板上層站台的該類伺服器位址
	 */
	protected SiteIPList getSiteIP(String type) {
		SiteInfo siteInfo = new SiteInfo();
		siteInfo.setSiteName(DEVICEID);
		siteInfo.getSiteInfoBySiteName(DBAdapter);
		SiteIPList omSIP = new SiteIPList();
		omSIP.setSiteName(siteInfo.getParent());
		omSIP.setType(type);
		// Only the first listed address is used, and get(0) throws when the parent site has no
		// address of the requested type.
		return omSIP.getSiteIPListBySiteNameAndType(DBAdapter).get(0);
	}
}
