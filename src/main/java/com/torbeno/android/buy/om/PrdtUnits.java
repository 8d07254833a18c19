/*
 * Keeps each product unit's barcode and conversion ratio, keyed by company, item and unit, and
 * takes part in the core data download through processDownload. Reads go through one query helper,
 * which maps cursor rows to new objects and closes the database. Key lookups copy the first match
 * into this object and signal success through Rid.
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
import java.util.List;
import java.util.Map;

/**
 * 單位檔: 商品每個單位的條碼與換算量。
 * Rid holds the outcome of the last database call, with -1 when no row was found or changed.
 */
public class PrdtUnits extends BasePrdtUnits implements ProcessDownloadInterface {

	private static final long serialVersionUID = 4836270158826433705L;

	@Override
	public PrdtUnits doInsert(LikDBAdapter poAdapter) {
		getdb(poAdapter);
		// Binding is by position after SerialID.
		DatabaseUtils.InsertHelper ih = poAdapter.getInsertHelper(getTableName());
		ih.prepareForInsert();
		ih.bind(2, getCompanyID());
		ih.bind(3, getItemID());
		ih.bind(4, getUnit());
		ih.bind(5, getBarCode());
		ih.bind(6, getRatio());
		// On success Rid becomes 0, but the new row id is not copied into SerialID; on failure Rid
		// is left as it was.
		if (ih.execute() != -1)
			setRid(0);
		return this;
	}

	@Override
	public PrdtUnits doUpdate(LikDBAdapter poAdapter) {
		SQLiteDatabase db = getdb(poAdapter);
		ContentValues args = new ContentValues();
		args.put("CompanyID", getCompanyID());
		args.put("ItemID", getItemID());
		args.put("Unit", getUnit());
		args.put("BarCode", getBarCode());
		args.put("Ratio", getRatio());
		// The count of changed rows becomes Rid, with 0 mapped to -1.
		long l = db.update(getTableName(), args, "SerialID=?", new String[] { String.valueOf(getSerialID()) });
		setRid(l == 0 ? -1 : l);
		closedb(poAdapter);
		return this;
	}

	@Override
	public PrdtUnits doDelete(LikDBAdapter poAdapter) {
		SQLiteDatabase db = getdb(poAdapter);
		int ret = db.delete(getTableName(), "SerialID=?", new String[] { String.valueOf(getSerialID()) });
		if (isDebug)
			Log.d(TAG, "delete SerialID=" + getSerialID() + " : " + ret);
		setRid(ret == 0 ? -1 : ret);
		closedb(poAdapter);
		return this;
	}

	/**
	 * 依 CompanyID, ItemID, Unit 讀取。
	 */
	@Override
	public PrdtUnits findByKey(LikDBAdapter poAdapter) {
		return load(query(poAdapter, "CompanyID=? and ItemID=? and Unit=?",
				new String[] { String.valueOf(getCompanyID()), String.valueOf(getItemID()), getUnit() }));
	}

	@Override
	public PrdtUnits queryBySerialID(LikDBAdapter poAdapter) {
		return load(query(poAdapter, "SerialID=?", new String[] { String.valueOf(getSerialID()) }));
	}

	/**
	 * 依條碼(完全相同)查詢, 只以條碼過濾。
	 */
	public List<PrdtUnits> getProductsByBarCode(LikDBAdapter poAdapter) {
		return query(poAdapter, "BarCode=?", new String[] { getBarCode() });
	}

	/**
	 * 此公司條碼含有 BarCode 的單位。
	 */
	public List<PrdtUnits> getProductsByBarCodeLike(LikDBAdapter poAdapter) {
		// Substring match, e.g. "123" matches "A1234"; LIKE treats % and _ in the barcode as
		// wildcards and, in SQLite, ignores ASCII case.
		return query(poAdapter, "CompanyID=? and BarCode like ?",
				new String[] { String.valueOf(getCompanyID()), "%" + getBarCode() + "%" });
	}

	@Override
	public boolean processDownload(LikDBAdapter poAdapter, Map<String, String> map, boolean isInsert) {
		// The key is set before findByKey because the lookup queries on it.
		setCompanyID(Integer.parseInt(map.get("CompanyID")));
		setItemID(Integer.parseInt(map.get("ItemID")));
		setUnit(map.get("Unit"));
		// When isInsert is true the table was just rebuilt, so the lookup is skipped; otherwise it
		// loads the SerialID of any stored row, which doUpdate needs.
		if (!isInsert)
			findByKey(poAdapter);
		setBarCode(map.get("BarCode"));
		// e.g. "12" becomes 12.0, while a missing Ratio makes Double.parseDouble throw
		// NullPointerException.
		setRatio(Double.parseDouble(map.get("Ratio")));
		// e.g. continuing a download with CompanyID "3", ItemID "101", Unit "BOX" already stored:
		// findByKey sets Rid 0, so doUpdate rewrites barcode and ratio by that SerialID; with no
		// stored row Rid is -1 and the row is inserted.
		if (isInsert || getRid() < 0)
			doInsert(poAdapter);
		else
			doUpdate(poAdapter);
		// true lets the downloader go on to the next row; false makes it stop and report this row.
		return getRid() >= 0;
	}

	private PrdtUnits load(List<PrdtUnits> list) {
		if (list.isEmpty()) {
			setRid(-1);
			return this;
		}
		PrdtUnits pu = list.get(0);
		setSerialID(pu.getSerialID());
		setCompanyID(pu.getCompanyID());
		setItemID(pu.getItemID());
		setUnit(pu.getUnit());
		setBarCode(pu.getBarCode());
		setRatio(pu.getRatio());
		setRid(0);
		return this;
	}

	/**
	 * Closes the cursor and then the database before returning, even when no row matched.
	 */
	private List<PrdtUnits> query(LikDBAdapter poAdapter, String where, String[] args) {
		List<PrdtUnits> list = new ArrayList<PrdtUnits>();
		SQLiteDatabase db = getdb(poAdapter);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);
		Cursor c = qb.query(db, READ_PRDTUNITS_PROJECTION, where, args, null, null, null);
		while (c.moveToNext()) {
			PrdtUnits pu = new PrdtUnits();
			pu.setSerialID(c.getLong(READ_PRDTUNITS_SERIALID_INDEX));
			pu.setCompanyID(c.getInt(READ_PRDTUNITS_COMPANYID_INDEX));
			pu.setItemID(c.getInt(READ_PRDTUNITS_ITEMID_INDEX));
			pu.setUnit(c.getString(READ_PRDTUNITS_UNIT_INDEX));
			pu.setBarCode(c.getString(READ_PRDTUNITS_BARCODE_INDEX));
			pu.setRatio(c.getDouble(READ_PRDTUNITS_RATIO_INDEX));
			pu.setRid(0);
			list.add(pu);
		}
		c.close();
		closedb(poAdapter);
		return list;
	}
}
