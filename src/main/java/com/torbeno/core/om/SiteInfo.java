/*
 * Maps a SiteInfo row, a site name and its parent, onto this object. query reads straight into
 * this object's fields and sets rid to 0 on a hit or -1 on a miss, and a miss leaves the fields
 * unchanged. findByKey and getSiteInfoBySiteName look up by siteName, and queryBySerialID looks up
 * by serialID.
 */
package com.torbeno.core.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbeno.core.LikDBAdapter;

/**
 * 站台檔: 每個站台(平板以 android_id 為名)與其上層站台; 上層站台的 IP 在 SiteIPList。
 */
public class SiteInfo extends BaseOM<SiteInfo> {

	private static final long serialVersionUID = 4410235920813526723L;

	/** 資料表名稱 */
	public static final String TABLE_NAME = "SiteInfo";

	private static final String[] READ_PROJECTION = { "SerialID", "SiteName", "Parent" };

	private long serialID;
	private String siteName;
	private String parent;

	public String getTableName() {
		return TABLE_NAME;
	}

	public String getCreateCMD() {
		return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
				+ " (SerialID INTEGER PRIMARY KEY AUTOINCREMENT,SiteName TEXT,Parent TEXT);";
	}

	public String[] getCreateIndexCMD() {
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

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	private ContentValues values() {
		ContentValues cv = new ContentValues();
		cv.put("SiteName", siteName);
		cv.put("Parent", parent);
		return cv;
	}

	@Override
	public SiteInfo doInsert(LikDBAdapter adapter) {
		long id = insertRow(adapter, values());
		if (id != -1)
			serialID = id;
		return this;
	}

	@Override
	public SiteInfo doUpdate(LikDBAdapter adapter) {
		// Acts on the serialID obtained from doInsert or from a lookup.
		writeBySerialID(adapter, serialID, values());
		return this;
	}

	@Override
	public SiteInfo doDelete(LikDBAdapter adapter) {
		writeBySerialID(adapter, serialID, null);
		return this;
	}

	/**
	 * 依 SiteName 讀取站台。
	 */
	@Override
	public SiteInfo findByKey(LikDBAdapter adapter) {
		// siteName must be set first. If several rows match, the first row the cursor returns is
		// kept, because no sort order is given.
		return query(adapter, "SiteName=?", new String[] { siteName });
	}

	/**
	 * 依 SiteName 讀取站台(同 findByKey)。
	 */
	public SiteInfo getSiteInfoBySiteName(LikDBAdapter adapter) {
		return findByKey(adapter);
	}

	@Override
	public SiteInfo queryBySerialID(LikDBAdapter adapter) {
		return query(adapter, "SerialID=?", new String[] { String.valueOf(serialID) });
	}

	private SiteInfo query(LikDBAdapter adapter, String where, String[] args) {
		SQLiteDatabase db = getdb(adapter);
		Cursor c = db.query(TABLE_NAME, READ_PROJECTION, where, args, null, null, null);
		// Only the first cursor row is read, even when more rows match.
		if (c.moveToFirst()) {
			serialID = c.getLong(0);
			siteName = c.getString(1);
			parent = c.getString(2);
			setRid(0);
		} else {
			setRid(-1);
		}
		c.close();
		closedb(adapter);
		return this;
	}
}
