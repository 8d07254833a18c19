/*
 * The network check and the download run on a background thread in doInBackground; the result is
 * reported on the UI thread in onPostExecute. The fields newVersion and refused carry what
 * happened from one step to the other. The server address comes from the local SiteInfo and
 * SiteIPList tables. The query sends the app code, the site name and the current version, and a
 * reply with code "0000" carries the newest version as its message. Any IOException ends the task
 * with a null result, and doExtraCheck is the hook a subclass overrides to block the download.
 */
package com.torbeno.core;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.torbeno.android.buy.R;
import com.torbeno.core.om.SiteIPList;
import com.torbeno.core.om.SiteInfo;
import com.torbeno.core.util.HttpMessage;
import com.torbeno.core.util.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 檢查新版本: 向後台(本平板上層站台的 "D" 伺服器)查詢最新版本, 比程式版本新且 doExtraCheck()
 * 允許時下載 APK 並開啟安裝畫面; doExtraCheck() 不允許時在訊息列說明。
 */
public class VerifyApkVersionTask extends AsyncTask<Void, Void, File> {

	private static final String TAG = "VerifyApkVersionTask";

	protected MainMenuActivity myActivity;

	/** 伺服器上較新的版本, 沒有時為 null */
	private String newVersion;
	private boolean refused;

	public VerifyApkVersionTask(MainMenuActivity activity) {
		myActivity = activity;
	}

	/**
	 * @return 是否允許升版(預設允許)
	 */
	public boolean doExtraCheck() {
		return true;
	}

	@Override
	protected File doInBackground(Void... params) {
		Resources res = myActivity.getResources();
		String version = res.getString(R.string.version);
		try {
			SiteInfo siteInfo = new SiteInfo();
			siteInfo.setSiteName(Settings.System.getString(myActivity.getContentResolver(), "android_id"));
			// Without a device ID or a configured parent site, the check ends before any network
			// call.
			if (siteInfo.getSiteName() == null || siteInfo.getSiteInfoBySiteName(MainMenuActivity.DBAdapter).getParent() == null)
				return null; // 尚未設定伺服器
			SiteIPList omSIP = new SiteIPList();
			omSIP.setSiteName(siteInfo.getParent());
			omSIP.setType("D");
			List<SiteIPList> list = omSIP.getSiteIPListBySiteNameAndType(MainMenuActivity.DBAdapter);
			if (list.isEmpty())
				return null;
			String url = "http://" + list.get(0).getIp() + ":" + list.get(0).getWebPort();
			String query = "?systemNo=" + res.getString(R.string.app_code) + "&siteName=" + siteInfo.getSiteName();
			HttpMessage msg = new HttpMessage();
			// The check stops when the reply cannot be parsed, its code is not "0000", or its
			// version is not newer. newVersion stays null in that case, so onPostExecute shows
			// nothing.
			if (!msg.parseMessage(HttpUtil.httpConnect(url + res.getString(R.string.fetchApkInfoAction) + query + "&version=" + version).trim())
					|| !msg.getReturnCode().equals("0000") || compare(msg.getReturnMessage(), version) <= 0)
				return null;
			newVersion = msg.getReturnMessage();
			if (!doExtraCheck()) {
				refused = true;
				return null;
			}
			File dir = myActivity.getExternalFilesDir(null);
			// getExternalFilesDir returns null when external storage is unavailable, and the file
			// then goes to internal app storage instead.
			File apk = new File(dir != null ? dir : myActivity.getFilesDir(), res.getString(R.string.apkFileName));
			HttpURLConnection conn = (HttpURLConnection) new URL(url + res.getString(R.string.downloadApkAction) + query + "&version=" + newVersion).openConnection();
			// Connect and read are each limited to 10 seconds. A timeout is an IOException, so it
			// ends in the catch below.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode());
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			byte[] buf = new byte[8192];
			// Copies 8 KB at a time until read reports end of stream.
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			out.close();
			in.close();
			conn.disconnect();
			return apk;
		} catch (IOException e) {
			Log.w(TAG, "version check failed: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(File apk) {
		// newVersion is also set when the download was refused, so the order of these checks
		// decides which message appears.
		if (refused) {
			myActivity.gtv.setText(myActivity.getString(R.string.Message38c));
		} else if (apk != null) {
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			myActivity.startActivity(it);
		} else if (newVersion != null) {
			myActivity.gtv.setText(myActivity.getString(R.string.Message38d));
		}
	}

	/**
	 * 比較以 '.' 分段的版本號
	 * @return 正數: a 較新; 0: 相同; 負數: b 較新
	 */
	private static int compare(String a, String b) {
		String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// Missing parts count as 0, so "1.2" equals "1.2.0". Parts compare as numbers, so
			// "1.10" against "1.9" gives 10 - 9 = 1, and 1.10 counts as newer.
			int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
			if (d != 0)
				return d;
		}
		return 0;
	}
}
