/*
 * Owns one SQLiteOpenHelper and the connection it opens. getdb reopens the connection lazily, and
 * getInsertHelper caches one InsertHelper per table name on that connection. Both methods are
 * synchronized on the adapter. Reopening clears the cache because each InsertHelper is tied to the
 * connection it was built with. The inner DatabaseHelper creates the core tables on first creation
 * and then seeds SysProfile, Account and AccountCompany rows from the settings asset. companyID is
 * only stored here for callers to read and change.
 */
package com.torbeno.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.torbeno.core.om.Account;
import com.torbeno.core.om.BaseOM;
import com.torbeno.core.om.DailySequence;
import com.torbeno.core.om.Phrase;
import com.torbeno.core.om.SiteIPList;
import com.torbeno.core.om.SiteInfo;
import com.torbeno.core.om.SysProfile;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Properties;

/**
 * 資料庫存取: 一個 adapter 由畫面、備份執行緒與背景服務共用, 所以 closedb 不關閉連線,
 * 連線在程式結束時才關閉。核心資料表在第一次建立資料庫時建立, 並由 assets/settings.properties 載入
 * 平板設定、帳號與帳號的公司。
 */
public class LikDBAdapter {

	/** 資料庫檔名 */
	private static final String DATABASE_NAME = "liksys.db";

	private static final int DATABASE_VERSION = 1;

	/** 初始資料檔(assets) */
	private static final String SETTINGS_FILE = "settings.properties";

	private static final String TAG = "LikDBAdapter";

	private Context ctx;

	/**
	 * Decides once, for the adapter's whole life, whether getdb opens the database writable or
	 * read-only.
	 */
	private final boolean withFullPermission;

	private int companyID;

	private final DatabaseHelper helper;

	private SQLiteDatabase db;

	private final HashMap<String, DatabaseUtils.InsertHelper> insertHelpers = new HashMap<String, DatabaseUtils.InsertHelper>();

	public LikDBAdapter(Context ctx) {
		this(ctx, true, 0);
	}

	/**
	 * @param withFullPermission true: 可寫入的資料庫
	 */
	public LikDBAdapter(Context ctx, boolean withFullPermission) {
		this(ctx, withFullPermission, 0);
	}

	/**
	 * @param withFullPermission true: 可寫入的資料庫
	 * @param companyID 起始的公司代碼
	 */
	public LikDBAdapter(Context ctx, boolean withFullPermission, int companyID) {
		this.ctx = ctx;
		this.withFullPermission = withFullPermission;
		this.companyID = companyID;
		// The helper is built on the application context, so it does not hold the passed screen;
		// ctx itself is still kept for reading assets in onCreate.
		this.helper = new DatabaseHelper(ctx.getApplicationContext());
	}

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}

	public int getCompanyID() {
		return companyID;
	}

	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}

	/**
	 * @return 開啟中的資料庫(必要時開啟)
	 */
	public synchronized SQLiteDatabase getdb() {
		// Covers both the first call and a connection that was closed elsewhere. Cached
		// InsertHelpers would still point at the old connection, so the cache is emptied and
		// refilled on demand.
		if (db == null || !db.isOpen()) {
			db = withFullPermission ? helper.getWritableDatabase() : helper.getReadableDatabase();
			insertHelpers.clear();
		}
		return db;
	}

	/**
	 * 連線由所有使用者共用, 這裡不關閉; 下一次 getdb 沿用同一個連線。
	 */
	public void closedb() {
	}

	/**
	 * @param tableName 完整的資料表名稱, 例如 "Products_3"
	 * @return 此資料表的 InsertHelper(每個名稱一個)
	 */
	public synchronized DatabaseUtils.InsertHelper getInsertHelper(String tableName) {
		SQLiteDatabase sdb = getdb();
		DatabaseUtils.InsertHelper ih = insertHelpers.get(tableName);
		if (ih == null) {
			// Helpers are created once per exact table name, so "Products_3" and "Products_4" each
			// get their own.
			ih = new DatabaseUtils.InsertHelper(sdb, tableName);
			insertHelpers.put(tableName, ih);
		}
		return ih;
	}

	/**
	 * 每次呼叫都建立新的物件; 陣列順序即資料表的處理順序(建立、下載、上傳)。
	 * @return 依公司分表的資料表
	 */
	public BaseOM<?>[] getUpDownTables() {
		return new BaseOM<?>[] { new Phrase() };
	}

	private class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase sdb) {
			// onCreate creates only these four tables plus DailySequence and AccountCompany; the
			// per-company tables from getUpDownTables are not built here.
			BaseOM<?>[] tables = { new SysProfile(), new Account(), new SiteInfo(), new SiteIPList() };
			for (BaseOM<?> om : tables) {
				sdb.execSQL(om.getCreateCMD());
			}
			sdb.execSQL(DailySequence.CREATE_CMD);
			sdb.execSQL("CREATE TABLE IF NOT EXISTS AccountCompany (SerialID INTEGER PRIMARY KEY AUTOINCREMENT"
					+ ",AccountNo TEXT,CompanyID INTEGER,CompanyNM TEXT,DateFormat TEXT);");
			Properties p = new Properties();
			// When the asset cannot be opened, every table already exists but stays empty, because
			// the return comes after all the CREATE statements have run.
			try {
				p.load(new InputStreamReader(ctx.getAssets().open(SETTINGS_FILE), "UTF-8"));
			} catch (IOException e) {
				Log.w(TAG, "no " + SETTINGS_FILE + ": " + e.getMessage());
				return;
			}
			// Each property is a comma-separated list matched by position to the column list given
			// to insert. SysProfile needs at least four values, or values[i] runs past the end of
			// the array.
			String[] v = p.getProperty("SysProfile").split(",");
			insert(sdb, "SysProfile", "PdaID,SystemNo,VersionInfo,AccountNo", v);
			v = p.getProperty("Account").split(",");
			insert(sdb, "Account", "AccountNo,AccountNM", v);
			// The first Account value is the account number. It is put in front of each Company.i
			// entry, so "3,Name,1" is stored as AccountNo, 3, Name, 1.
			String accountNo = v[0];
			// Companies are read as Company.1, Company.2 and so on, and the loop stops at the
			// first missing index, so a gap in the numbering ends the list.
			for (int i = 1; p.getProperty("Company." + i) != null; i++) {
				v = (accountNo + "," + p.getProperty("Company." + i)).split(",");
				insert(sdb, "AccountCompany", "AccountNo,CompanyID,CompanyNM,DateFormat", v);
			}
		}

		private void insert(SQLiteDatabase sdb, String table, String columns, String[] values) {
			ContentValues cv = new ContentValues();
			String[] names = columns.split(",");
			for (int i = 0; i < names.length; i++) {
				// Values are trimmed so that spaces after commas in the properties file do not
				// reach the table; values beyond the column count are ignored.
				cv.put(names[i], values[i].trim());
			}
			sdb.insert(table, null, cv);
		}

		@Override
		public void onUpgrade(SQLiteDatabase sdb, int oldVersion, int newVersion) {
		}
	}
}
