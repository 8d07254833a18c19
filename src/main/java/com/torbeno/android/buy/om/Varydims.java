/*
 * Stores and reads lot rows in one SQLite table; each row belongs to an item and holds a lot
 * number and two optional dates. Dates are kept as text written and read with sdf2, and a NULL
 * column stands for no date. Rows are found either by the triple of CompanyID, ItemID and
 * VarydimsID, by SerialID, or by lot number within an item. Each call sets rid to 0 or a row count
 * on success and to -1 on a miss or an unchanged row. processDownload runs the key lookup first,
 * copies in the downloaded fields, and then inserts or updates.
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

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Varydims extends BaseVarydims implements ProcessDownloadInterface {

	private static final long serialVersionUID = -1617513054875022471L;

	/**
	 * Returns true when the chosen write set rid to 0 or more.
	 */
	@Override
	public boolean processDownload(LikDBAdapter poAdapter,
			Map<String, String> map, boolean isInsert) {
		this.setCompanyID(Integer.parseInt(map.get("CompanyID")));
		this.setItemID(Integer.parseInt(map.get("ItemID")));
		this.setVarydimsID(Integer.parseInt(map.get("VarydimsID")));
		// The lookup must come before the field copies, or the stored values it loads would
		// overwrite the downloaded ones; it also supplies the SerialID that doUpdate needs.
		if (!isInsert)
			findByKey(poAdapter);

		this.setLotNO(map.get("LotNO"));
		// A missing date key clears the field to null. Text that cannot be parsed is only logged,
		// so the field keeps its earlier value, such as the one findByKey loaded.
		try {
			if ((map.get("AvlidDT")) != null)
				this.setAvlidDT(sdf2.parse(map.get("AvlidDT")));
			else
				this.setAvlidDT(null);
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage());
		}
		try {
			if ((map.get("ManufactureDT")) != null)
				this.setManufactureDT(sdf2.parse(map.get("ManufactureDT")));
			else
				this.setManufactureDT(null);
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage());
		}

		// Update happens only when isInsert is false and findByKey found a row; every other case
		// inserts.
		if (isInsert)
			doInsert(poAdapter);
		else if (this.getRid() < 0)
			doInsert(poAdapter);
		else
			doUpdate(poAdapter);
		return this.getRid() >= 0;
	}

	/**
	 * Binds columns 2 to 7 by position. Dates are formatted with sdf2, and a null date is bound as
	 * null so the column stays NULL. rid is set to 0 only when execute does not return -1.
	 */
	@Override
	public Varydims doInsert(LikDBAdapter poAdapter) {
		getdb(poAdapter);

		DatabaseUtils.InsertHelper ih = poAdapter
				.getInsertHelper(getTableName());

		ih.prepareForInsert();

		// Column 1 Serial ID is the INTEGER PRIMARY KEY so it'll get linked to
		// the ROWID
		ih.bind(2, this.getCompanyID());
		ih.bind(3, this.getItemID());
		ih.bind(4, this.getVarydimsID());
		ih.bind(5, this.getLotNO());
		ih.bind(6, this.getAvlidDT() == null ? null : sdf2.format(this
				.getAvlidDT()));
		ih.bind(7, this.getManufactureDT() != null ? sdf2.format(this
				.getManufactureDT()) : null);

		// Insert the row into the database.
		if (ih.execute() != -1)
			this.setRid(0);

		return this;
	}

	/**
	 * Changes only LotNO and the two dates of the row with this SerialID. CompanyID, ItemID and
	 * VarydimsID are never rewritten; rid becomes the number of rows changed, or -1.
	 */
	@Override
	public Varydims doUpdate(LikDBAdapter poAdapter) {
		SQLiteDatabase db = getdb(poAdapter);

		ContentValues args = new ContentValues();
		args.put("LotNO", this.getLotNO());
		args.put("AvlidDT", this.getAvlidDT() == null ? null : sdf2
				.format(this.getAvlidDT()));
		args.put("ManufactureDT", this.getManufactureDT() != null ? sdf2
				.format(this.getManufactureDT()) : null);

		String[] sWArray = new String[] { String.valueOf(this.getSerialID()) };
		String sW = "SerialID=?";

		long l = db.update(getTableName(), args, sW, sWArray);
		this.setRid(l);
		if (l == 0)
			this.setRid(-1);

		closedb(poAdapter);
		return this;
	}

	@Override
	public Varydims doDelete(LikDBAdapter poAdapter) {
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
	 * Matches all three key columns; only the first row is read, and the three key fields stay as
	 * the caller set them.
	 */
	@Override
	public Varydims findByKey(LikDBAdapter poAdapter) {
		SQLiteDatabase db = getdb(poAdapter);

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);

		qb.appendWhere("CompanyID=" + this.getCompanyID());
		qb.appendWhere(" and ItemID=" + this.getItemID());
		qb.appendWhere(" and VarydimsID=" + this.getVarydimsID());

		Cursor c = qb.query(db, READ_VARYDIMS_PROJECTION,
				null, null, null, null, null);
		if (c == null) {
			this.setRid(-1);
			return this;
		}

		if (c.moveToFirst()) {
			this.setSerialID(c.getInt(READ_VARYDIMS_SERIALID_INDEX));
			this.setLotNO(c.getString(READ_VARYDIMS_LOTNO_INDEX));
			try {
				// A NULL date column leaves the field as it was, while text that fails to parse
				// clears it to null.
				if (c.getString(READ_VARYDIMS_AVLIDDT_INDEX) != null)
					this.setAvlidDT(sdf2.parse(c.getString(READ_VARYDIMS_AVLIDDT_INDEX)));
			} catch (ParseException e) {
				this.setAvlidDT(null);
			}
			try {
				if (c.getString(READ_VARYDIMS_MANUFACTUREDT_INDEX) != null)
					this.setManufactureDT(sdf2.parse(c.getString(READ_VARYDIMS_MANUFACTUREDT_INDEX)));
			} catch (ParseException e) {
				this.setManufactureDT(null);
			}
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
	public Varydims queryBySerialID(LikDBAdapter poAdapter) {
		SQLiteDatabase db = getdb(poAdapter);

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);

		qb.appendWhere("SerialID=" + this.getSerialID());

		Cursor c = qb.query(db, READ_VARYDIMS_PROJECTION,
				null, null, null, null, null);
		if (c == null) {
			this.setRid(-1);
			return this;
		}

		if (c.moveToFirst()) {
			this.setSerialID(c.getInt(READ_VARYDIMS_SERIALID_INDEX));
			this.setCompanyID(c.getInt(READ_VARYDIMS_COMPANYID_INDEX));
			this.setItemID(c.getInt(READ_VARYDIMS_ITEMID_INDEX));
			this.setVarydimsID(c.getInt(READ_VARYDIMS_VARYDIMSID_INDEX));
			this.setLotNO(c.getString(READ_VARYDIMS_LOTNO_INDEX));
			try {
				if (c.getString(READ_VARYDIMS_AVLIDDT_INDEX) != null)
					this.setAvlidDT(sdf2.parse(c.getString(READ_VARYDIMS_AVLIDDT_INDEX)));
			} catch (ParseException e) {
				this.setAvlidDT(null);
			}
			try {
				if (c.getString(READ_VARYDIMS_MANUFACTUREDT_INDEX) != null)
					this.setManufactureDT(sdf2.parse(c.getString(READ_VARYDIMS_MANUFACTUREDT_INDEX)));
			} catch (ParseException e) {
				this.setManufactureDT(null);
			}
			this.setRid(0);
		} else {
			this.setRid(-1);
		}
		// Close cursor
		c.close();

		closedb(poAdapter);
		return this;
	}

	/**
	 * String.valueOf turns a null lot number into the text "null", so the query then looks for
	 * that literal text. When several rows share a lot number, only the first row the cursor
	 * returns is loaded.
	 */
	public Varydims queryByLotNO(LikDBAdapter poAdapter){
		SQLiteDatabase db = getdb(poAdapter);

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);
		qb.appendWhere("CompanyID=" + this.getCompanyID());
		qb.appendWhere(" and ItemID=" + this.getItemID());
		qb.appendWhere(" and LotNO=");
		qb.appendWhereEscapeString(String.valueOf(this.getLotNO()));

		Cursor c = qb.query(db, READ_VARYDIMS_PROJECTION,
				null, null, null, null, null);
		if (c == null) {
			this.setRid(-1);
			return this;
		}

		if (c.moveToFirst()) {
			this.setSerialID(c.getInt(READ_VARYDIMS_SERIALID_INDEX));
			this.setCompanyID(c.getInt(READ_VARYDIMS_COMPANYID_INDEX));
			this.setItemID(c.getInt(READ_VARYDIMS_ITEMID_INDEX));
			this.setVarydimsID(c.getInt(READ_VARYDIMS_VARYDIMSID_INDEX));
			this.setLotNO(c.getString(READ_VARYDIMS_LOTNO_INDEX));
			try {
				if (c.getString(READ_VARYDIMS_AVLIDDT_INDEX) != null)
					this.setAvlidDT(sdf2.parse(c.getString(READ_VARYDIMS_AVLIDDT_INDEX)));
			} catch (ParseException e) {
				this.setAvlidDT(null);
			}
			try {
				if (c.getString(READ_VARYDIMS_MANUFACTUREDT_INDEX) != null)
					this.setManufactureDT(sdf2.parse(c.getString(READ_VARYDIMS_MANUFACTUREDT_INDEX)));
			} catch (ParseException e) {
				this.setManufactureDT(null);
			}
			this.setRid(0);
		} else {
			this.setRid(-1);
		}
		// Close cursor
		c.close();

		closedb(poAdapter);
		return this;
	}

	/**
	 * Returns every lot of the item in a new object each, ordered by SerialID, without removing
	 * duplicates; with no rows the list is empty.
	 */
	public List<Varydims> queryVarydimsByItemID(LikDBAdapter poAdapter) {
		List<Varydims> list = new ArrayList<Varydims>();
		SQLiteDatabase db = getdb(poAdapter);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);

		qb.appendWhere("CompanyID=" + this.getCompanyID());
		qb.appendWhere(" and ItemID=" + this.getItemID());
		Cursor c = qb.query(db, READ_VARYDIMS_PROJECTION,
				null, null, null, null, "SerialID");
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			do {
				Varydims ent = new Varydims();
				ent.setSerialID(c.getInt(READ_VARYDIMS_SERIALID_INDEX));
				ent.setCompanyID(c.getInt(READ_VARYDIMS_COMPANYID_INDEX));
				ent.setItemID(c.getInt(READ_VARYDIMS_ITEMID_INDEX));
				ent.setVarydimsID(c.getInt(READ_VARYDIMS_VARYDIMSID_INDEX));
				ent.setLotNO(c.getString(READ_VARYDIMS_LOTNO_INDEX));
				try {
					// Each entry starts as a new object, so a NULL date column leaves its field
					// unset, and a parse failure sets it to null.
					if (c.getString(READ_VARYDIMS_AVLIDDT_INDEX) != null)
						ent.setAvlidDT(sdf2.parse(c.getString(READ_VARYDIMS_AVLIDDT_INDEX)));
				} catch (ParseException e) {
					ent.setAvlidDT(null);
				}
				try {
					if (c.getString(READ_VARYDIMS_MANUFACTUREDT_INDEX) != null)
						ent.setManufactureDT(sdf2.parse(c.getString(READ_VARYDIMS_MANUFACTUREDT_INDEX)));
				} catch (ParseException e) {
					ent.setManufactureDT(null);
				}
				ent.setRid(0);
				list.add(ent);
			} while (c.moveToNext());
		}
		// Close cursor
		c.close();
		closedb(poAdapter);
		return list;
	}
}
