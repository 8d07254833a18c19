/*
 * Downloads a list of tables from the back office over HTTP, writes each one into the local
 * per-company tables, and reports progress through broadcasts. For each table name, the reply is
 * parsed into row maps. An object from the adapter's up/down table list supplies the DDL, and a
 * fresh object per row stores that row through processDownload. A fresh download drops and
 * recreates each table and only inserts; a continued one keeps the table and lets each row choose
 * between insert and update. The server is told after each finished table and again at the end.
 */
package com.torbeno.android.buy;

import android.app.IntentService;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.om.BaseOM;
import com.torbeno.core.om.ProcessDownloadInterface;
import com.torbeno.core.util.HttpMessage;
import com.torbeno.core.util.HttpUtil;
import com.torbeno.core.util.OmUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * IntentService 基本資料下載: 依 tableNameList 逐一向後台取得本公司的資料表內容寫入本機,
 * 以 "LIKSYS_COREDATA_DOWNLOAD_ACTION" 廣播進度(Progress:n)、完成的表格(UpdateTableList:表格)
 * 及結果("0000:..." / "1000:...")。非續傳時先重建該公司的表格。
 */
public class BuyDataDownloadIntentService extends IntentService {

	private static final String TAG = "LikSysCoreDataDownloadIntentService";
	public static final String RESULT = "DATA";
	public static final String LIKSYS_COREDATA_DOWNLOAD_ACTION = "LIKSYS_COREDATA_DOWNLOAD_ACTION";
	/**
	 * Written by onDestroy and read by the worker thread between tables and between rows, so
	 * volatile is what makes the stop visible to the loop.
	 */
	private volatile boolean isAlive = true;
	private LikDBAdapter DBAdapter;

	public BuyDataDownloadIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		DBAdapter = BuyMainMenuActivity.DBAdapter;
		String companyID = intent.getStringExtra("companyID");
		boolean isContinue = intent.getBooleanExtra("isContinue", false);
		String url = "http://" + intent.getStringExtra("ip") + ":" + intent.getStringExtra("http_port");
		// split drops only trailing empty entries, so an inner empty name such as "A,,B" still
		// counts toward the progress divisor but is skipped below.
		String[] tables = intent.getStringExtra("tableNameList").split(",");
		String table = "";
		try {
			String site = "?siteName=" + enc(intent.getStringExtra("siteName")) + "&companyID=" + enc(companyID);
			String lineDate = "&lineDate=" + enc(intent.getStringExtra("lineDate"));
			sendBroadcast("Progress:0");
			for (int i = 0; i < tables.length && isAlive; i++) {
				table = tables[i];
				if (table.length() == 0)
					continue;
				// Every query value except the integer pdaID is URL-encoded, and a missing extra
				// is sent as an empty value.
				String reply = HttpUtil.httpConnect(url + intent.getStringExtra("DownloadURI") + site
						+ "&accountNo=" + enc(intent.getStringExtra("accountNo"))
						+ "&pdaID=" + intent.getIntExtra("pdaID", 0) + "&tableName=" + enc(table) + lineDate);
				HttpMessage httpMessage = new HttpMessage();
				// A reply that fails to parse or carries a code other than "0000" ends the run
				// with a "1000:" broadcast naming the table; tables already finished stay written.
				if (!httpMessage.parseMessage(reply.trim()) || !httpMessage.getReturnCode().equals("0000")) {
					sendBroadcast("1000:" + table + " " + reply);
					return;
				}
				Map<String, Map<String, String>> rows = new LinkedHashMap<String, Map<String, String>>();
				OmUtil.getInstance().toMap(rows, httpMessage.getReturnMessage());

				// A non-numeric companyID throws here and ends in the catch block's "1000:"
				// broadcast.
				int companyId = Integer.parseInt(companyID);
				BaseOM<?> om = newOM(table, companyId);
				if (!(om instanceof ProcessDownloadInterface)) {
					sendBroadcast("1000:" + table);
					return;
				}
				// 非續傳: 先重建本公司的表格, 之後只需新增
				if (!isContinue) {
					SQLiteDatabase db = DBAdapter.getdb();
					db.execSQL(om.getDropCMD());
					db.execSQL(om.getCreateCMD());
					for (String sql : om.getCreateIndexCMD())
						db.execSQL(sql);
				}
				for (Map<String, String> row : rows.values()) {
					if (!isAlive)
						return;
					// A new object for each row keeps one row's loaded state out of the next;
					// isInsert is true exactly when the table was just rebuilt and so starts
					// empty.
					if (!((ProcessDownloadInterface) newOM(table, companyId)).processDownload(DBAdapter, row, !isContinue)) {
						sendBroadcast("1000:" + table + " " + row);
						return;
					}
				}
				// Sent only after every row of the table is stored; its reply is not checked.
				HttpUtil.httpConnect(url + intent.getStringExtra("LastReceivedDataURI") + site
						+ "&tableName=" + enc(table) + lineDate);
				Log.d(TAG, table + " rows=" + rows.size());
				sendBroadcast("UpdateTableList:" + table);
				// Integer percent of list entries handled, e.g. three tables give 33, then 66,
				// then 100.
				sendBroadcast("Progress:" + (i + 1) * 100 / tables.length);
			}
			if (!isAlive)
				return;
			HttpUtil.httpConnect(url + intent.getStringExtra("DownloadFinishURI") + site + lineDate);
			sendBroadcast("0000:" + getResources().getString(R.string.Message16));
		} catch (Exception e) {
			Log.e(TAG, "download " + table + " failed", e);
			sendBroadcast("1000:" + table + " " + e);
		} finally {
			DBAdapter.closedb();
		}
	}

	@Override
	public void onDestroy() {
		// Stop 或關機時結束下載迴圈
		isAlive = false;
		super.onDestroy();
	}

	/**
	 * @return getUpDownTables() 中表格名稱為 table 的新物件, 設為 companyID 的表格; 找不到時為 null
	 */
	private BaseOM<?> newOM(String table, int companyID) {
		// Each entry is stamped with companyID before the compare because the table name includes
		// it, e.g. table "Products" with company 3 matches "Products_3"; entries passed before the
		// match stay stamped too.
		for (BaseOM<?> om : DBAdapter.getUpDownTables()) {
			om.setTableCompanyID(companyID);
			if (om.getTableName().equals(table + "_" + companyID))
				return om;
		}
		return null;
	}

	private static String enc(String s) throws IOException {
		return s == null ? "" : URLEncoder.encode(s, "UTF-8");
	}

	private void sendBroadcast(String result) {
		Intent localIntent = new Intent();
		localIntent.putExtra(RESULT, result);
		localIntent.setAction(LIKSYS_COREDATA_DOWNLOAD_ACTION);
		getBaseContext().sendBroadcast(localIntent);
	}
}
