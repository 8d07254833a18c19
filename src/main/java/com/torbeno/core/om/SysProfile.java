/*
 * Holds the device profile row: PdaID, system number, version text and account. query asks for at
 * most one row ordered by SerialID, so findByKey, which applies no filter, reads the row with the
 * lowest SerialID. rid shows whether the table had any row at all. The fields have only public
 * getters; they are filled by a read and written back by doUpdate or doInsert.
 */
package com.torbeno.core.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbeno.core.LikDBAdapter;

/**
 * 平板設定檔: 只有一列, 即這台平板(PdaID, 系統編號, 版本資訊, 登入的帳號)。
 */
public class SysProfile extends BaseOM<SysProfile> {

	private static final long serialVersionUID = 2871190853742105384L;

	/** 資料表名稱 */
	public static final String TABLE_NAME = "SysProfile";

	private static final String[] READ_PROJECTION = { "SerialID", "PdaID", "SystemNo", "VersionInfo", "AccountNo" };

	private long serialID;
	private int pdaID;
	private String systemNo;
	private String versionInfo;
	private String accountNo;

	public String getTableName() {
		return TABLE_NAME;
	}

	public String getCreateCMD() {
		return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (SerialID INTEGER PRIMARY KEY AUTOINCREMENT"
				+ ",PdaID INTEGER,SystemNo TEXT,VersionInfo TEXT,AccountNo TEXT);";
	}

	public String[] getCreateIndexCMD() {
		return new String[0];
	}

	public String getDropCMD() {
		return "DROP TABLE IF EXISTS " + TABLE_NAME;
	}

	public int getPdaId() {
		return pdaID;
	}

	public String getSystemNo() {
		return systemNo;
	}

	public String getVersionInfo() {
		return versionInfo;
	}

	public String getAccountNo() {
		return accountNo;
	}

	private ContentValues values() {
		ContentValues cv = new ContentValues();
		cv.put("PdaID", pdaID);
		cv.put("SystemNo", systemNo);
		cv.put("VersionInfo", versionInfo);
		cv.put("AccountNo", accountNo);
		return cv;
	}

	@Override
	public SysProfile doInsert(LikDBAdapter adapter) {
		long id = insertRow(adapter, values());
		if (id != -1)
			serialID = id;
		return this;
	}

	@Override
	public SysProfile doUpdate(LikDBAdapter adapter) {
		writeBySerialID(adapter, serialID, values());
		return this;
	}

	@Override
	public SysProfile doDelete(LikDBAdapter adapter) {
		writeBySerialID(adapter, serialID, null);
		return this;
	}

	/**
	 * 讀取平板設定(第一列)。
	 */
	@Override
	public SysProfile findByKey(LikDBAdapter adapter) {
		// Passing a null where clause and null arguments applies no filter, so this reads from the
		// whole table.
		return query(adapter, null, null);
	}

	@Override
	public SysProfile queryBySerialID(LikDBAdapter adapter) {
		return query(adapter, "SerialID=?", new String[] { String.valueOf(serialID) });
	}

	private SysProfile query(LikDBAdapter adapter, String where, String[] args) {
		SQLiteDatabase db = getdb(adapter);
		// The limit of "1" together with SerialID ordering returns only the oldest matching row.
		Cursor c = db.query(TABLE_NAME, READ_PROJECTION, where, args, null, null, "SerialID", "1");
		if (c.moveToFirst()) {
			serialID = c.getLong(0);
			pdaID = c.getInt(1);
			systemNo = c.getString(2);
			versionInfo = c.getString(3);
			accountNo = c.getString(4);
			setRid(0);
		} else {
			// An empty table or a missing SerialID sets rid to -1 and leaves the previous field
			// values in place.
			setRid(-1);
		}
		c.close();
		closedb(adapter);
		return this;
	}
}
