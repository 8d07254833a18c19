package com.torbeno.core.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbeno.core.LikDBAdapter;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 所有資料表物件(OM)的基底。
 * <p>
 * rid 是此物件最後一次資料庫動作的結果: 小於 0 表示沒有找到或沒有異動任何資料列, 大於等於 0 表示成功。
 * 新物件的 rid 為 -1, 所以新增失敗時仍為負值。
 * <p>
 * 依公司分表的資料表名稱為 TABLE_NAME + "_" + getTableCompanyID(); 沒有明確 setTableCompanyID 時,
 * 每次 getdb 都取用 adapter 目前的公司代碼。
 */
public abstract class BaseOM<T> implements Serializable {

	private static final long serialVersionUID = -6415839260155420877L;

	/** Log 標籤 */
	protected final String TAG = getClass().getSimpleName();

	/** 是否輸出除錯訊息 */
	protected static boolean isDebug = false;

	/** 日期時間文字格式(各物件自有, 可在不同執行緒使用) */
	protected final DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	/** 日期文字格式 */
	protected final DateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	private long rid = -1;

	private int tableCompanyID;

	private boolean tableCompanyIDSet;

	public long getRid() {
		return rid;
	}

	public void setRid(long rid) {
		this.rid = rid;
	}

	public int getTableCompanyID() {
		return tableCompanyID;
	}

	/**
	 * 明確指定資料表的公司代碼, 之後 getdb 不再以 adapter 的公司代碼覆蓋。
	 */
	public void setTableCompanyID(int tableCompanyID) {
		this.tableCompanyID = tableCompanyID;
		this.tableCompanyIDSet = true;
	}

	/**
	 * 開啟資料庫; 未明確指定時, 資料表的公司代碼取 adapter 目前的公司代碼。
	 */
	public SQLiteDatabase getdb(LikDBAdapter adapter) {
		if (!tableCompanyIDSet)
			tableCompanyID = adapter.getCompanyID();
		return adapter.getdb();
	}

	public void closedb(LikDBAdapter adapter) {
		adapter.closedb();
	}

	/**
	 * 新增一筆; 成功時 rid 為 0。
	 * @return 新資料列的 SerialID, 失敗為 -1
	 */
	protected long insertRow(LikDBAdapter adapter, ContentValues values) {
		long id = getdb(adapter).insert(getTableName(), null, values);
		if (id != -1)
			setRid(0);
		return id;
	}

	/**
	 * 依 SerialID 更新(values 不為 null)或刪除(values 為 null)一筆; rid 為異動筆數, 沒有異動為 -1。
	 */
	protected void writeBySerialID(LikDBAdapter adapter, long serialID, ContentValues values) {
		SQLiteDatabase db = getdb(adapter);
		String[] id = { String.valueOf(serialID) };
		int n = values == null ? db.delete(getTableName(), "SerialID=?", id)
				: db.update(getTableName(), values, "SerialID=?", id);
		setRid(n == 0 ? -1 : n);
		closedb(adapter);
	}

	/**
	 * @return 資料表 getTableName() 是否存在
	 */
	public boolean testTableExists(LikDBAdapter adapter) {
		SQLiteDatabase db = getdb(adapter);
		Cursor c = db.rawQuery("select count(*) from sqlite_master where type='table' and name=?",
				new String[] { getTableName() });
		boolean exists = c.moveToFirst() && c.getInt(0) > 0;
		c.close();
		closedb(adapter);
		return exists;
	}

	/** @return 資料表名稱(依公司分表者含公司代碼) */
	public abstract String getTableName();

	/** @return 建立資料表的SQL */
	public abstract String getCreateCMD();

	/** @return 建立索引的SQL(不可為 null) */
	public abstract String[] getCreateIndexCMD();

	/** @return 刪除資料表的SQL */
	public abstract String getDropCMD();

	public abstract T doInsert(LikDBAdapter adapter);

	public abstract T doUpdate(LikDBAdapter adapter);

	public abstract T doDelete(LikDBAdapter adapter);

	public abstract T findByKey(LikDBAdapter adapter);

	public abstract T queryBySerialID(LikDBAdapter adapter);
}
