/*
 * Maps one row of the Account table to fields and back, using helpers inherited from BaseOM for
 * the connection, inserts and writes by SerialID. A read fills this same object and reports the
 * outcome through setRid: 0 when a row was found, -1 when none was. On a miss the fields keep
 * their previous values.
 */
package com.torbeno.core.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbeno.core.LikDBAdapter;

/**
 * 帳號檔
 */
public class Account extends BaseOM<Account> {

	private static final long serialVersionUID = -3127944830112457811L;

	/** 資料表名稱 */
	public static final String TABLE_NAME = "Account";

	/**
	 * The order of these columns must match the getLong(0), getString(1) and getString(2) reads in
	 * query; reordering one without the other breaks the read.
	 */
	private static final String[] READ_PROJECTION = { "SerialID", "AccountNo", "AccountNM" };

	private long serialID;
	private String accountNo;
	private String accountNM;

	public String getTableName() {
		return TABLE_NAME;
	}

	public String getCreateCMD() {
		return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
				+ " (SerialID INTEGER PRIMARY KEY AUTOINCREMENT,AccountNo TEXT,AccountNM TEXT);";
	}

	public String[] getCreateIndexCMD() {
		return new String[0];
	}

	public String getDropCMD() {
		return "DROP TABLE IF EXISTS " + TABLE_NAME;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	private ContentValues values() {
		ContentValues cv = new ContentValues();
		cv.put("AccountNo", accountNo);
		cv.put("AccountNM", accountNM);
		return cv;
	}

	@Override
	public Account doInsert(LikDBAdapter adapter) {
		// serialID is replaced only when insertRow does not return -1, so a failed insert keeps
		// the old ID.
		long id = insertRow(adapter, values());
		if (id != -1)
			serialID = id;
		return this;
	}

	@Override
	public Account doUpdate(LikDBAdapter adapter) {
		writeBySerialID(adapter, serialID, values());
		return this;
	}

	@Override
	public Account doDelete(LikDBAdapter adapter) {
		// Delete goes through the same write-by-SerialID path as update, passing null in place of
		// the column values.
		writeBySerialID(adapter, serialID, null);
		return this;
	}

	/**
	 * 依 AccountNo 讀取帳號。
	 */
	@Override
	public Account findByKey(LikDBAdapter adapter) {
		return query(adapter, "AccountNo=?", new String[] { accountNo });
	}

	@Override
	public Account queryBySerialID(LikDBAdapter adapter) {
		return query(adapter, "SerialID=?", new String[] { String.valueOf(serialID) });
	}

	private Account query(LikDBAdapter adapter, String where, String[] args) {
		SQLiteDatabase db = getdb(adapter);
		Cursor c = db.query(TABLE_NAME, READ_PROJECTION, where, args, null, null, null);
		// Only the first matching row is read, so when several rows share an AccountNo, the one
		// the query happens to return first wins.
		if (c.moveToFirst()) {
			serialID = c.getLong(0);
			accountNo = c.getString(1);
			accountNM = c.getString(2);
			setRid(0);
		} else {
			setRid(-1);
		}
		c.close();
		closedb(adapter);
		return this;
	}
}
