/*
 * Maps one row of the SiteIPList table, which has a single table for all companies. The finders
 * run query, which builds a new object per row ordered by SerialID with rid 0. read then copies
 * the first of those into this object, and rid records whether any row was found. Writes go
 * through the base insert and SerialID helpers, so doUpdate and doDelete act on the serialID set
 * by doInsert or by a finder.
 */
package com.torbeno.core.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbeno.core.LikDBAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 站台IP檔: 站台每種用途(Type "D" 下載, "U" 上傳)的 IP 與埠號。
 */
public class SiteIPList extends BaseOM<SiteIPList> {

	private static final long serialVersionUID = -2302541794283622318L;

	/** 資料表名稱 */
	public static final String TABLE_NAME = "SiteIPList";

	/**
	 * The column order here fixes the cursor indexes 0 to 5 that query reads.
	 */
	private static final String[] READ_PROJECTION = { "SerialID", "SiteName", "Type", "Ip", "WebPort", "QueuePort" };

	private long serialID;
	private String siteName;
	private String type;
	private String ip;
	private int webPort;
	private int queuePort;

	public String getTableName() {
		return TABLE_NAME;
	}

	public String getCreateCMD() {
		return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (SerialID INTEGER PRIMARY KEY AUTOINCREMENT"
				+ ",SiteName TEXT,Type TEXT,Ip TEXT,WebPort INTEGER,QueuePort INTEGER);";
	}

	public String[] getCreateIndexCMD() {
		// Returns an empty array because this table defines no index.
		return new String[0];
	}

	public String getDropCMD() {
		return "DROP TABLE IF EXISTS " + TABLE_NAME;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getWebPort() {
		return webPort;
	}

	public void setWebPort(int webPort) {
		this.webPort = webPort;
	}

	public int getQueuePort() {
		return queuePort;
	}

	public void setQueuePort(int queuePort) {
		this.queuePort = queuePort;
	}

	private ContentValues values() {
		ContentValues cv = new ContentValues();
		cv.put("SiteName", siteName);
		cv.put("Type", type);
		cv.put("Ip", ip);
		cv.put("WebPort", webPort);
		cv.put("QueuePort", queuePort);
		return cv;
	}

	@Override
	public SiteIPList doInsert(LikDBAdapter adapter) {
		long id = insertRow(adapter, values());
		// serialID is replaced only when the insert returns a real row ID.
		if (id != -1)
			serialID = id;
		return this;
	}

	@Override
	public SiteIPList doUpdate(LikDBAdapter adapter) {
		writeBySerialID(adapter, serialID, values());
		return this;
	}

	@Override
	public SiteIPList doDelete(LikDBAdapter adapter) {
		writeBySerialID(adapter, serialID, null);
		return this;
	}

	/**
	 * 依 SiteName 與 Type 讀取第一列。
	 */
	@Override
	public SiteIPList findByKey(LikDBAdapter adapter) {
		// Several rows can share a SiteName and Type. Because query sorts by SerialID, the row
		// loaded is the one with the lowest SerialID.
		List<SiteIPList> list = getSiteIPListBySiteNameAndType(adapter);
		if (list.isEmpty()) {
			// When nothing matches, the fields keep their current values and rid -1 marks the
			// miss.
			setRid(-1);
		} else {
			read(list.get(0));
			setRid(0);
		}
		return this;
	}

	@Override
	public SiteIPList queryBySerialID(LikDBAdapter adapter) {
		List<SiteIPList> list = query(adapter, "SerialID=?", new String[] { String.valueOf(serialID) });
		if (list.isEmpty()) {
			setRid(-1);
		} else {
			read(list.get(0));
			setRid(0);
		}
		return this;
	}

	private void read(SiteIPList o) {
		serialID = o.serialID;
		siteName = o.siteName;
		type = o.type;
		ip = o.ip;
		webPort = o.webPort;
		queuePort = o.queuePort;
	}

	/**
	 * @return 此 SiteName 與 Type 的資料列
	 */
	public List<SiteIPList> getSiteIPListBySiteNameAndType(LikDBAdapter adapter) {
		// siteName and type must be set first, since they are the bound parameters.
		return query(adapter, "SiteName=? and Type=?", new String[] { siteName, type });
	}

	private List<SiteIPList> query(LikDBAdapter adapter, String where, String[] args) {
		List<SiteIPList> list = new ArrayList<SiteIPList>();
		SQLiteDatabase db = getdb(adapter);
		// The table name is fixed, so the company ID that getdb records has no effect on this
		// read.
		Cursor c = db.query(TABLE_NAME, READ_PROJECTION, where, args, null, null, "SerialID");
		while (c.moveToNext()) {
			SiteIPList o = new SiteIPList();
			o.serialID = c.getLong(0);
			o.siteName = c.getString(1);
			o.type = c.getString(2);
			o.ip = c.getString(3);
			o.webPort = c.getInt(4);
			o.queuePort = c.getInt(5);
			o.setRid(0);
			list.add(o);
		}
		c.close();
		closedb(adapter);
		return list;
	}
}
