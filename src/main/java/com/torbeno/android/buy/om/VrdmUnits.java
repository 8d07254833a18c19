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

/**
 * Local record of one unit of an item. Rows are keyed by CompanyID, ItemID, Unit and VarydimsID,
 * and addressed by SerialID for update and delete.
 */
public class VrdmUnits extends BaseVrdmUnits implements ProcessDownloadInterface {

	private static final long serialVersionUID = -5750195102318301143L;

	@Override
	public boolean processDownload(LikDBAdapter db, Map<String, String> map,
			boolean updateAll) {
		// The key fields must be set before findByKey. A missing or non-numeric value here throws
		// NumberFormatException.
		setCompanyID(Integer.parseInt(map.get("CompanyID")));
		setItemID(Integer.parseInt(map.get("ItemID")));
		setUnit(map.get("Unit"));
		setVarydimsID(Integer.parseInt(map.get("VarydimsID")));
		// The lookup must run before the fields below are set. It overwrites BarCode, Ratio, LotNO
		// and the dates with stored values, and fills SerialID for doUpdate.
		if (!updateAll) // 有key值
			findByKey(db);
		setBarCode(map.get("BarCode"));
		setRatio(Double.parseDouble(map.get("Ratio")));
		setLotNO(map.get("LotNO"));
		try {
			if (map.get("AvlidDT") != null)
				setAvlidDT(sdf2.parse(map.get("AvlidDT")));
			else
				setAvlidDT(null);
		} catch (ParseException e) {
			// A date that fails to parse keeps its previous value, which may be the one findByKey
			// loaded.
			Log.e(TAG, e.getMessage());
		}
		try {
			if (map.get("ManufactureDT") != null)
				setManufactureDT(sdf2.parse(map.get("ManufactureDT")));
			else
				setManufactureDT(null);
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage());
		}
		// An insert happens when all rows are new, or when the key lookup found no row (rid < 0).
		// Otherwise the row found is updated by SerialID.
		if (updateAll) // 全部新增
			doInsert(db);
		else if (this.getRid() < 0) // 有值但找不到資料或是異常
			doInsert(db);
		else
			doUpdate(db);
		return (this.getRid() >= 0);
	}

	/**
	 * Bind the input parameters of Insert SQL statement with InsertHelper.
	 * 
	 * @param db
	 *            , the target DBAdapter
	 * @return VrdmUnit, the object with the rid set (rid>=0 means successful in
	 *         inserting)
	 */
	@Override
	public VrdmUnits doInsert(LikDBAdapter db) {
		getdb(db);
		DatabaseUtils.InsertHelper insertHelper = db
				.getInsertHelper(getTableName());
		insertHelper.prepareForInsert();
		// Binding starts at column index 2, so the first column is never bound here.
		insertHelper.bind(2, getCompanyID());
		insertHelper.bind(3, getItemID());
		insertHelper.bind(4, getUnit());
		insertHelper.bind(5, getBarCode());
		insertHelper.bind(6, getRatio());
		insertHelper.bind(7, getVarydimsID());
		insertHelper.bind(8, getLotNO());
		// Dates are stored as sdf2-formatted text, and null is stored as SQL NULL.
		insertHelper.bind(9, getAvlidDT() == null ? null : sdf2
				.format(getAvlidDT()));
		insertHelper.bind(10, getManufactureDT() == null ? null : sdf2
				.format(getManufactureDT()));
		// On failure rid is left unchanged, so a caller sees whatever rid was before the insert.
		if (insertHelper.execute() != -1)
			this.setRid(0);
		return this;
	}

	/**
	 * Update the specific record for the given Object, identified by SerialID.
	 * 
	 * @param db
	 *            , the target DBAdapter
	 * @return VrdmUnit, the object with the rid set (rid>=0 means successful in
	 *         updating)
	 */
	@Override
	public VrdmUnits doUpdate(LikDBAdapter db) {
		SQLiteDatabase sqlitedb = getdb(db);
		ContentValues initialValues = new ContentValues();
		initialValues.put("CompanyID", getCompanyID());
		initialValues.put("ItemID", getItemID());
		initialValues.put("Unit", getUnit());
		initialValues.put("BarCode", getBarCode());
		initialValues.put("Ratio", getRatio());
		initialValues.put("VarydimsID", getVarydimsID());
		initialValues.put("LotNO", getLotNO());
		initialValues
				.put("AvlidDT",
						getAvlidDT() == null ? null : sdf2
								.format(getAvlidDT()));
		initialValues.put("ManufactureDT", getManufactureDT() == null ? null
				: sdf2.format(getManufactureDT()));
		String where = "SerialID=?";
		// SerialID must already be set, by findByKey or queryBySerialID. If no row matches, rid
		// becomes -1.
		String[] whereArgs = { String.valueOf(getSerialID()) };
		long rows = sqlitedb.update(getTableName(), initialValues, where,
				whereArgs);
		// rid holds the number of rows changed, so any value >= 1 means success.
		this.setRid(rows);
		if (rows == 0)
			this.setRid(-1);
		closedb(db);
		return this;
	}

	/**
	 * Delete the record based on the given VrdmUnit object. The delete
	 * condition is SerialID.
	 * 
	 * @param db
	 *            , the target DBAdapter.
	 * @return VrdmUnit, the object with the rid set (rid>=0 means successful in
	 *         deletion)
	 */
	@Override
	public VrdmUnits doDelete(LikDBAdapter db) {
		SQLiteDatabase sqlitedb = getdb(db);
		String where = "SerialID=" + getSerialID();
		if (isDebug)
			Log.d(TAG, where);
		int rows = sqlitedb.delete(getTableName(), where, null);
		this.setRid(rows);
		if (rows == 0)
			this.setRid(-1);
		closedb(db);
		return this;
	}

	/**
	 * Find the "unique" VrdmUnit object for the given DBAdapter. The search
	 * condition is CompanyID, ItemID, Unit, and VarydimsID.
	 * 
	 * @param db
	 *            , the target DBAdapter.
	 * @return VrdmUnits, the object with the rid set (rid>=0 means the object
	 *         is idetified successfully)
	 */
	@Override
	public VrdmUnits findByKey(LikDBAdapter db) {
		SQLiteDatabase sqlitedb = getdb(db);
		SQLiteQueryBuilder rs = new SQLiteQueryBuilder();
		rs.setTables(getTableName());
		rs.setProjectionMap(projectionMap);
		// Numeric keys are concatenated directly. Unit is escaped as a string literal.
		rs.appendWhere("CompanyID=" + getCompanyID());
		rs.appendWhere(" and ItemID=" + getItemID());
		rs.appendWhere(" and Unit=");
		// String.valueOf turns a null Unit into the text "null", which never matches SQL NULL.
		rs.appendWhereEscapeString(String.valueOf(getUnit()));
		rs.appendWhere(" and VarydimsID="
				+ getVarydimsID());
		Cursor cs = rs.query(sqlitedb, READ_VRDMUNITS_PROJECTION, null, null,
				null, null, null);
		if (cs == null) {
			setRid(-1);
			return this;
		}
		// Only the first matching row is read. Key fields are kept as set, and cursor indexes
		// follow READ_VRDMUNITS_PROJECTION order.
		if (cs.moveToFirst()) {
			setSerialID(cs.getInt(READ_VRDMUNITS_SERIALID_INDEX));
			setBarCode(cs.getString(READ_VRDMUNITS_BARCODE_INDEX));
			setRatio(cs.getDouble(READ_VRDMUNITS_RATIO_INDEX));
			setLotNO(cs.getString(READ_VRDMUNITS_LOTNO_INDEX));
			try {
				// A NULL date column leaves the date field untouched instead of clearing it.
				if (cs.getString(READ_VRDMUNITS_AVLIDDT_INDEX) != null)
					setAvlidDT(sdf2.parse(cs.getString(READ_VRDMUNITS_AVLIDDT_INDEX)));
			} catch (ParseException e) {
				setAvlidDT(null);
			}
			try {
				if (cs.getString(READ_VRDMUNITS_MANUFACTUREDT_INDEX) != null)
					setManufactureDT(sdf2.parse(cs.getString(READ_VRDMUNITS_MANUFACTUREDT_INDEX)));
			} catch (ParseException e) {
				setManufactureDT(null);
			}
			setRid(0);
		} else
			setRid(-1);
		cs.close();
		closedb(db);
		return this;
	}

	/**
	 * Query VrdmUnits by SerialID
	 * 
	 * @param db
	 *            , the target DBAdapter.
	 * @return VrdmUnits, the object with the rid set (rid>=0 means the object
	 *         is idetified successfully)
	 */
	@Override
	public VrdmUnits queryBySerialID(LikDBAdapter db) {
		SQLiteDatabase sqlitedb = getdb(db);
		SQLiteQueryBuilder rs = new SQLiteQueryBuilder();
		rs.setTables(getTableName());
		rs.setProjectionMap(projectionMap);
		rs.appendWhere("SerialID=" + getSerialID());

		Cursor cs = rs.query(sqlitedb, READ_VRDMUNITS_PROJECTION, null, null,
				null, null, null);
		if (cs == null) {
			setRid(-1);
			return this;
		}
		// Unlike findByKey, this fills every column, including the key fields.
		if (cs.moveToFirst()) {
			setSerialID(cs.getInt(READ_VRDMUNITS_SERIALID_INDEX));
			setCompanyID(cs.getInt(READ_VRDMUNITS_COMPANYID_INDEX));
			setItemID(cs.getInt(READ_VRDMUNITS_ITEMID_INDEX));
			setUnit(cs.getString(READ_VRDMUNITS_UNIT_INDEX));
			setBarCode(cs.getString(READ_VRDMUNITS_BARCODE_INDEX));
			setRatio(cs.getDouble(READ_VRDMUNITS_RATIO_INDEX));
			setVarydimsID(cs.getInt(READ_VRDMUNITS_VARYDIMSID_INDEX));
			setLotNO(cs.getString(READ_VRDMUNITS_LOTNO_INDEX));
			try {
				if (cs.getString(READ_VRDMUNITS_AVLIDDT_INDEX) != null)
					setAvlidDT(sdf2.parse(cs.getString(READ_VRDMUNITS_AVLIDDT_INDEX)));
			} catch (ParseException e) {
				setAvlidDT(null);
			}
			try {
				if (cs.getString(READ_VRDMUNITS_MANUFACTUREDT_INDEX) != null)
					setManufactureDT(sdf2.parse(cs.getString(READ_VRDMUNITS_MANUFACTUREDT_INDEX)));
			} catch (ParseException e) {
				setManufactureDT(null);
			}
			setRid(0);
		} else
			setRid(-1);
		cs.close();
		closedb(db);
		return this;
	}

	/**
	 * Query the VrdmUnits objects by BarCode for the given DBAdapter. The
	 * search condition is specified by CompanyID and BarCode (setting in the
	 * input VrdmUnit object).
	 * 
	 * @param db
	 *            , the target LikDBAdapter
	 * @return List<VrdmUnits> , objects with correpsonding primary keys (if
	 *         exist)
	 */
	public List<VrdmUnits> getProductsByBarCode(LikDBAdapter db) {
		// An empty list is returned when no row matches the barcode.
		List<VrdmUnits> results = new ArrayList<VrdmUnits>();
		SQLiteDatabase sqlitedb = getdb(db);
		SQLiteQueryBuilder rs = new SQLiteQueryBuilder();
		rs.setTables(getTableName());
		rs.setProjectionMap(projectionMap);
		rs.appendWhere("CompanyID=" + getCompanyID());
		rs.appendWhere(" and BarCode=");
		// A null BarCode is searched as the text "null".
		rs.appendWhereEscapeString(String.valueOf(getBarCode()));
		// Results are ordered by SerialID.
		Cursor cs = rs.query(sqlitedb, READ_VRDMUNITS_PROJECTION, null, null,
				null, null, "SerialID");
		if (cs != null && cs.moveToFirst())
			do {
				VrdmUnits vrdm = new VrdmUnits();
				vrdm.setSerialID(cs.getInt(READ_VRDMUNITS_SERIALID_INDEX));
				vrdm.setCompanyID(cs.getInt(READ_VRDMUNITS_COMPANYID_INDEX));
				vrdm.setItemID(cs.getInt(READ_VRDMUNITS_ITEMID_INDEX));
				vrdm.setUnit(cs.getString(READ_VRDMUNITS_UNIT_INDEX));
				vrdm.setBarCode(cs.getString(READ_VRDMUNITS_BARCODE_INDEX));
				vrdm.setRatio(cs.getDouble(READ_VRDMUNITS_RATIO_INDEX));
				vrdm.setVarydimsID(cs.getInt(READ_VRDMUNITS_VARYDIMSID_INDEX));
				vrdm.setLotNO(cs.getString(READ_VRDMUNITS_LOTNO_INDEX));
				try {
					if (cs.getString(READ_VRDMUNITS_AVLIDDT_INDEX) != null)
						vrdm.setAvlidDT(sdf2.parse(cs.getString(READ_VRDMUNITS_AVLIDDT_INDEX)));
				} catch (ParseException e) {
					vrdm.setAvlidDT(null);
				}
				try {
					if (cs.getString(READ_VRDMUNITS_MANUFACTUREDT_INDEX) != null)
						vrdm.setManufactureDT(sdf2.parse(cs.getString(READ_VRDMUNITS_MANUFACTUREDT_INDEX)));
				} catch (ParseException e) {
					vrdm.setManufactureDT(null);
				}
				// Every row read counts as found, so rid is 0.
				vrdm.setRid(0);
				results.add(vrdm);
			} while (cs.moveToNext());
		cs.close();
		closedb(db);
		return results;
	}
}
