/*
 * Maps one row of a company's Phrase table onto this object. The table name uses the company ID
 * that getdb copies from the adapter unless setTableCompanyID was called, so reads and writes
 * target the adapter's current company. query builds a new object per row, ordered by PhraseNO,
 * and load copies the first one into this object and sets rid. processDownload combines these
 * steps: it looks up the row by key, lays the downloaded text over it, then inserts or updates.
 */
package com.torbeno.core.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbeno.core.LikDBAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 片語檔: 每家公司一個資料表(Phrase_公司代碼), 依種類(Kind)存放代碼(PhraseNO)與內容(PhraseNM)。
 */
public class Phrase extends BaseOM<Phrase> implements ProcessDownloadInterface {

	private static final long serialVersionUID = -5326741027893364414L;

	/** 資料表名稱 */
	public static final String TABLE_NAME = "Phrase";

	/**
	 * The column order here fixes the cursor indexes 0 to 4 that query reads.
	 */
	private static final String[] READ_PROJECTION = { "SerialID", "CompanyID", "Kind", "PhraseNO", "PhraseNM" };

	private long serialID;
	private int companyID;
	private int kind;
	private String phraseNO;
	private String phraseNM;

	/**
	 * @return 資料表名稱(含公司代碼), 例如 "Phrase_3"
	 */
	public String getTableName() {
		// insertRow and query both call getdb before this, so those calls see the adapter's
		// company at that moment. Company 3 gives "Phrase_3".
		return TABLE_NAME + "_" + getTableCompanyID();
	}

	public String getCreateCMD() {
		return "CREATE TABLE IF NOT EXISTS " + getTableName() + " (SerialID INTEGER PRIMARY KEY AUTOINCREMENT"
				+ ",CompanyID INTEGER,Kind INTEGER,PhraseNO TEXT,PhraseNM TEXT);";
	}

	public String[] getCreateIndexCMD() {
		// The index name is the table name plus "P1", so each company table gets its own index,
		// for example Phrase_3P1.
		return new String[] { "CREATE  INDEX IF NOT EXISTS " + getTableName() + "P1 ON " + getTableName()
				+ " (CompanyID,Kind);" };
	}

	public String getDropCMD() {
		return "DROP TABLE IF EXISTS " + getTableName();
	}

	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public String getPhraseNO() {
		return phraseNO;
	}

	public String getPhraseNM() {
		return phraseNM;
	}

	private ContentValues values() {
		ContentValues cv = new ContentValues();
		cv.put("CompanyID", companyID);
		cv.put("Kind", kind);
		cv.put("PhraseNO", phraseNO);
		cv.put("PhraseNM", phraseNM);
		return cv;
	}

	@Override
	public Phrase doInsert(LikDBAdapter adapter) {
		long id = insertRow(adapter, values());
		// On a failed insert serialID keeps its earlier value, and insertRow sets rid to 0 only
		// when the insert succeeds.
		if (id != -1)
			serialID = id;
		return this;
	}

	@Override
	public Phrase doUpdate(LikDBAdapter adapter) {
		// Acts on the row whose SerialID is held here, so serialID must come from an earlier
		// insert or read. rid becomes the number of rows changed, or -1 when none matched.
		writeBySerialID(adapter, serialID, values());
		return this;
	}

	@Override
	public Phrase doDelete(LikDBAdapter adapter) {
		writeBySerialID(adapter, serialID, null);
		return this;
	}

	/**
	 * 依 CompanyID, Kind, PhraseNO 讀取。
	 */
	@Override
	public Phrase findByKey(LikDBAdapter adapter) {
		return load(query(adapter, "CompanyID=? and Kind=? and PhraseNO=?",
				new String[] { String.valueOf(companyID), String.valueOf(kind), phraseNO }));
	}

	@Override
	public Phrase queryBySerialID(LikDBAdapter adapter) {
		return load(query(adapter, "SerialID=?", new String[] { String.valueOf(serialID) }));
	}

	private Phrase load(List<Phrase> list) {
		// On a miss the fields keep their current values, and only rid marks the row as not found.
		if (list.isEmpty()) {
			setRid(-1);
		} else {
			Phrase o = list.get(0);
			serialID = o.serialID;
			companyID = o.companyID;
			kind = o.kind;
			phraseNO = o.phraseNO;
			phraseNM = o.phraseNM;
			setRid(0);
		}
		return this;
	}

	/**
	 * @return 此公司、此種類的片語, 依 PhraseNO 排序
	 */
	public List<Phrase> queryByKind(LikDBAdapter adapter) {
		return query(adapter, "CompanyID=? and Kind=?", new String[] { String.valueOf(companyID), String.valueOf(kind) });
	}

	private List<Phrase> query(LikDBAdapter adapter, String where, String[] args) {
		List<Phrase> list = new ArrayList<Phrase>();
		SQLiteDatabase db = getdb(adapter);
		Cursor c = db.query(getTableName(), READ_PROJECTION, where, args, null, null, "PhraseNO");
		// moveToNext starts before the first row, so the loop visits every row, and each object it
		// builds has rid 0.
		while (c.moveToNext()) {
			Phrase o = new Phrase();
			o.serialID = c.getLong(0);
			o.companyID = c.getInt(1);
			o.kind = c.getInt(2);
			o.phraseNO = c.getString(3);
			o.phraseNM = c.getString(4);
			o.setRid(0);
			list.add(o);
		}
		c.close();
		closedb(adapter);
		return list;
	}

	@Override
	public boolean processDownload(LikDBAdapter adapter, Map<String, String> row, boolean freshTable) {
		companyID = Integer.parseInt(row.get("CompanyID"));
		kind = Integer.parseInt(row.get("Kind"));
		phraseNO = row.get("PhraseNO");
		// The lookup fills serialID for doUpdate and sets rid to -1 when no row matches. A freshly
		// created table starts empty, so the lookup is skipped there.
		if (!freshTable)
			findByKey(adapter);
		// This is assigned after findByKey because load overwrites phraseNM with the stored text,
		// and the downloaded text must win.
		phraseNM = row.get("PhraseNM");
		if (freshTable || getRid() < 0)
			doInsert(adapter);
		else
			doUpdate(adapter);
		return getRid() >= 0;
	}
}
