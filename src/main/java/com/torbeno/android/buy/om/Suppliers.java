/*
 * Stores, looks up and lists supplier rows in one SQLite table through the adapter passed to each
 * method. Each object carries one row's columns plus a result code (rid) that every write or
 * lookup sets: 0 or a positive row count means success, and -1 means the row was not found or was
 * not changed. processDownload turns one downloaded field map into either an insert or an update.
 * The class is also its own comparator, so both list queries return rows sorted by SuplNO with
 * duplicates removed.
 */
package com.torbeno.android.buy.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.om.ProcessDownloadInterface;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The comparator compares only SuplNO, so in the TreeSets below SuplNO decides both the sort order
 * and which rows count as duplicates.
 */
public class Suppliers extends BaseSuppliers implements ProcessDownloadInterface,Comparator<Suppliers> {

	private static final long serialVersionUID = -3800861341705372700L;

	/**
	 * Binds columns 2 to 7 by position, so these numbers must follow the table's column order. rid
	 * becomes 0 only when execute returns a row id other than -1; if the insert fails, rid keeps
	 * whatever value it had before.
	 */
	@Override
	public Suppliers doInsert(LikDBAdapter poAdapter) {
		getdb(poAdapter);

		DatabaseUtils.InsertHelper ih = poAdapter.getInsertHelper(getTableName());

		ih.prepareForInsert();

		// Column 1 Serial ID is the INTEGER PRIMARY KEY so it'll get linked to
		// the ROWID
		ih.bind(2, this.getCompanyID());
		ih.bind(3,this.getClassify());
		ih.bind(4,this.getSuplID());
		ih.bind(5,this.getSuplNO());
		ih.bind(6,this.getSuplNM());
		ih.bind(7,this.getPayType());
		// Insert the row into the database.
		if (ih.execute() != -1)
			this.setRid(0);

		return this;
	}

	/**
	 * Rewrites all six data columns of the row whose SerialID matches, so SerialID must already be
	 * loaded, for example by findByKey. rid becomes the number of rows changed (normally 1), or -1
	 * when no row has that SerialID.
	 */
	@Override
	public Suppliers doUpdate(LikDBAdapter poAdapter) {
		SQLiteDatabase db = getdb(poAdapter);

		ContentValues args = new ContentValues();
		args.put("CompanyID", this.getCompanyID());
		args.put("Classify",this.getClassify());
		args.put("SuplID",this.getSuplID());
		args.put("SuplNO",this.getSuplNO());
		args.put("SuplNM",this.getSuplNM());
		args.put("PayType",this.getPayType());

		String[] sWArray = new String[] { String.valueOf((this.getSerialID())) };
		String sW = "SerialID=?";

		long l = db.update(getTableName(), args, sW, sWArray);
		this.setRid(l);
		if (l == 0)
			this.setRid(-1);

		closedb(poAdapter);
		return this;
	}

	@Override
	public Suppliers doDelete(LikDBAdapter poAdapter) {
		// SerialID is numeric, so it goes straight into the WHERE text; rid ends as the number of
		// rows deleted, or -1 when none were deleted.
		SQLiteDatabase db = getdb(poAdapter);

		String sW = "SerialID=" + this.getSerialID();
		if (isDebug)
			Log.d(TAG, sW);

		int ret = db.delete(getTableName(), sW, null);
		this.setRid(ret);

		if (ret == 0)
			this.setRid(-1);

		closedb(poAdapter);
		return this;
	}

	/**
	 * The natural key is CompanyID plus SuplID. On a hit, only the first row is read: its SerialID
	 * and descriptive columns are copied in, and the two key fields stay as the caller set them.
	 */
	@Override
	public Suppliers findByKey(LikDBAdapter poAdapter) {
		SQLiteDatabase db = getdb(poAdapter);

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);

		qb.appendWhere("CompanyID=" + this.getCompanyID());
		qb.appendWhere(" and SuplID=" + this.getSuplID());
		Cursor c = qb.query(db, READ_SUPPLIERS_PROJECTION, null, null, null, null, null);
		if (c == null) {
			this.setRid(-1);
			return this;
		}

		if (c.moveToFirst()) {
			this.setSerialID(c.getInt(READ_SUPPLIERS_SERIALID_INDEX));
			this.setClassify(c.getString(READ_SUPPLIERS_CLASSIFY_INDEX));
			this.setSuplNO(c.getString(READ_SUPPLIERS_SUPLNO_INDEX));
			this.setSuplNM(c.getString(READ_SUPPLIERS_SUPLNM_INDEX));
			this.setPayType(c.getInt(READ_SUPPLIERS_PAYTYPE_INDEX));
			this.setRid(0);
		} else {
			this.setRid(-1);
		}
		// Close cursor
		c.close();

		closedb(poAdapter);
		return this;
	}
	
	@Override
	public Suppliers queryBySerialID(LikDBAdapter poAdapter) {
		SQLiteDatabase db = getdb(poAdapter);

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);

		qb.appendWhere("SerialID=" + this.getSerialID());
		Cursor c = qb.query(db, READ_SUPPLIERS_PROJECTION, null, null, null, null, null);
		if (c == null) {
			this.setRid(-1);
			return this;
		}

		if (c.moveToFirst()) {
			this.setSerialID(c.getInt(READ_SUPPLIERS_SERIALID_INDEX));
			this.setCompanyID(c.getInt(READ_SUPPLIERS_COMPANYID_INDEX));
			this.setClassify(c.getString(READ_SUPPLIERS_CLASSIFY_INDEX));
			this.setSuplID(c.getInt(READ_SUPPLIERS_SUPLID_INDEX));
			this.setSuplNO(c.getString(READ_SUPPLIERS_SUPLNO_INDEX));
			this.setSuplNM(c.getString(READ_SUPPLIERS_SUPLNM_INDEX));
			this.setPayType(c.getInt(READ_SUPPLIERS_PAYTYPE_INDEX));
			this.setRid(0);
		} else {
			this.setRid(-1);
		}
		// Close cursor
		c.close();

		closedb(poAdapter);
		return this;
	}

	@Override
	public boolean processDownload(LikDBAdapter poAdapter,
			Map<String, String> map, boolean isInsert) {
		// Integer.parseInt throws NumberFormatException when a key or PayType is missing or is not
		// a number.
		this.setCompanyID(Integer.parseInt(map.get("CompanyID")));
		this.setSuplID(Integer.parseInt(map.get("SuplID")));
		// The lookup runs before the downloaded fields are copied, so the download's values
		// replace the stored ones, while the stored SerialID is kept for doUpdate.
		if (!isInsert)
			this.findByKey(poAdapter);
		this.setClassify(map.get("Classify"));
		this.setSuplNO(map.get("SuplNO"));
		this.setSuplNM(map.get("SuplNM"));
		this.setPayType(Integer.parseInt(map.get("PayType")));
		// With isInsert false, a missing row (rid -1) becomes an insert and an existing row (rid
		// 0) becomes an update by SerialID.
		if (isInsert)
			this.doInsert(poAdapter);
		else if (this.getRid() < 0)
			this.doInsert(poAdapter);
		else
			this.doUpdate(poAdapter);

		return this.getRid() >= 0;
	}

	/**
	 * A null Classify drops that filter and lists every supplier of the company.
	 * appendWhereEscapeString quotes the value as an SQL string literal.
	 */
	public List<Suppliers> queryByCompanyIDClassify(LikDBAdapter poAdapter) {
		List<Suppliers> list = new ArrayList<Suppliers>();
		// If the cursor yields SuplNO values B2, A1 and B2, the set keeps A1 and the first B2, so
		// the list is [A1, B2].
		TreeSet<Suppliers> treeSet = new TreeSet<Suppliers>(this);
		SQLiteDatabase db = getdb(poAdapter);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);

		qb.appendWhere("CompanyID=" + this.getCompanyID());
		if (this.getClassify() != null) {
			qb.appendWhere(" and Classify=");
			qb.appendWhereEscapeString(this.getClassify());
		}
		
		Cursor c = qb.query(db, READ_SUPPLIERS_PROJECTION, null, null, null, null, null);
		// With no matching rows the loop is skipped and an empty list is returned.
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			do {
				Suppliers ent = new Suppliers();
				ent.setSerialID(c.getInt(READ_SUPPLIERS_SERIALID_INDEX));
				ent.setCompanyID(c.getInt(READ_SUPPLIERS_COMPANYID_INDEX));
				ent.setClassify(c.getString(READ_SUPPLIERS_CLASSIFY_INDEX));
				ent.setSuplID(c.getInt(READ_SUPPLIERS_SUPLID_INDEX));
				ent.setSuplNO(c.getString(READ_SUPPLIERS_SUPLNO_INDEX));
				ent.setSuplNM(c.getString(READ_SUPPLIERS_SUPLNM_INDEX));
				ent.setPayType(c.getInt(READ_SUPPLIERS_PAYTYPE_INDEX));
				ent.setRid(0);
				treeSet.add(ent);
			} while (c.moveToNext());
		}
		for (Suppliers po : treeSet) {
			list.add(po);
		}

		// Close cursor
		c.close();
		closedb(poAdapter);
		return list;
	}

	public List<Suppliers> queryByKeyWord(LikDBAdapter poAdapter) {
		List<Suppliers> list = new ArrayList<Suppliers>();
		TreeSet<Suppliers> treeSet = new TreeSet<Suppliers>(this);
		SQLiteDatabase db = getdb(poAdapter);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);

		qb.appendWhere("CompanyID=" + this.getCompanyID());
		// Only one pattern is applied: SuplNO wins when set, otherwise SuplNM is used, and with
		// both null only the company filter remains. For example, SuplNO "12" becomes SuplNO like
		// '%12%', which matches "A120".
		if (this.getSuplNO() != null) {
			qb.appendWhere(" and SuplNO like ");
			qb.appendWhereEscapeString("%" + this.getSuplNO() + "%");
		} else if (this.getSuplNM() != null) {
			qb.appendWhere(" and SuplNM like ");
			qb.appendWhereEscapeString("%" + this.getSuplNM() + "%");
		}
		Cursor c = qb.query(db, READ_SUPPLIERS_PROJECTION, null, null, null, null, null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			do {
				Suppliers ent = new Suppliers();
				ent.setSerialID(c.getInt(READ_SUPPLIERS_SERIALID_INDEX));
				ent.setCompanyID(c.getInt(READ_SUPPLIERS_COMPANYID_INDEX));
				ent.setClassify(c.getString(READ_SUPPLIERS_CLASSIFY_INDEX));
				ent.setSuplID(c.getInt(READ_SUPPLIERS_SUPLID_INDEX));
				ent.setSuplNO(c.getString(READ_SUPPLIERS_SUPLNO_INDEX));
				ent.setSuplNM(c.getString(READ_SUPPLIERS_SUPLNM_INDEX));
				ent.setPayType(c.getInt(READ_SUPPLIERS_PAYTYPE_INDEX));
				ent.setRid(0);
				treeSet.add(ent);
			} while (c.moveToNext());
		}
		for (Suppliers po : treeSet) {
			list.add(po);
		}

		// Close cursor
		c.close();
		closedb(poAdapter);
		return list;
	}
	@Override
	public int compare(Suppliers arg0, Suppliers arg1) {
		return arg0.getSuplNO().compareTo(arg1.getSuplNO());

	}
}
