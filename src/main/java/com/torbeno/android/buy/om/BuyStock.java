/*
 * Stores the tablet's purchase headers and reads them back, one row per company, user, PDA and
 * purchase number. Each read runs through SQLiteQueryBuilder and turns every cursor row into a new
 * object. It then closes the cursor and the database. Single-row lookups copy the first result
 * into this object. List queries share a where clause and argument array built from the current
 * fields, and the upload flag filter is added only when that flag is set.
 */
package com.torbeno.android.buy.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.torbeno.core.LikDBAdapter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 平板進貨檔。一個共用資料表(沒有公司代碼後綴), 每個查詢都以 CompanyID 過濾。
 * Rid holds the outcome of the last database call, with -1 when no row was found or changed.
 */
public class BuyStock extends BaseBuyStock {

	private static final long serialVersionUID = 6170244213857369528L;

	@Override
	public BuyStock doInsert(LikDBAdapter poAdapter) {
		getdb(poAdapter);
		// Binding is by position after SerialID; UpdateDT is stored as sdf text.
		DatabaseUtils.InsertHelper ih = poAdapter.getInsertHelper(getTableName());
		ih.prepareForInsert();
		ih.bind(2, getCompanyID());
		ih.bind(3, getUserNO());
		ih.bind(4, getPdaID());
		ih.bind(5, getViewOrder());
		ih.bind(6, getBuyID());
		ih.bind(7, getSuplID());
		// UpdateDT is written as text with sdf and parsed back with the same sdf when reading, so
		// the two must agree; a null date is stored as NULL.
		ih.bind(8, getUpdateDT() == null ? null : sdf.format(getUpdateDT()));
		ih.bind(9, getUploadFlag());
		// execute returns the new row id or -1; on failure SerialID and Rid keep their previous
		// values.
		long id = ih.execute();
		if (id != -1) {
			setSerialID(id);
			setRid(0);
		}
		return this;
	}

	@Override
	public BuyStock doUpdate(LikDBAdapter poAdapter) {
		SQLiteDatabase db = getdb(poAdapter);
		ContentValues args = new ContentValues();
		args.put("CompanyID", getCompanyID());
		args.put("UserNO", getUserNO());
		args.put("PdaID", getPdaID());
		args.put("ViewOrder", getViewOrder());
		args.put("BuyID", getBuyID());
		args.put("SuplID", getSuplID());
		args.put("UpdateDT", getUpdateDT() == null ? null : sdf.format(getUpdateDT()));
		args.put("UploadFlag", getUploadFlag());
		// Updates by SerialID, so it must be loaded or set first; the count of changed rows
		// becomes Rid, e.g. 1 stays 1 and 0 becomes -1.
		long l = db.update(getTableName(), args, "SerialID=?", new String[] { String.valueOf(getSerialID()) });
		setRid(l == 0 ? -1 : l);
		closedb(poAdapter);
		return this;
	}

	@Override
	public BuyStock doDelete(LikDBAdapter poAdapter) {
		SQLiteDatabase db = getdb(poAdapter);
		int ret = db.delete(getTableName(), "SerialID=?", new String[] { String.valueOf(getSerialID()) });
		if (isDebug)
			Log.d(TAG, "delete SerialID=" + getSerialID() + " : " + ret);
		setRid(ret == 0 ? -1 : ret);
		closedb(poAdapter);
		return this;
	}

	/**
	 * 依 CompanyID, UserNO, PdaID, BuyID 讀取。
	 */
	@Override
	public BuyStock findByKey(LikDBAdapter poAdapter) {
		// Four-column key; if several rows match, the first one returned is taken, with no order
		// given.
		return load(query(poAdapter, "CompanyID=? and UserNO=? and PdaID=? and BuyID=?",
				new String[] { String.valueOf(getCompanyID()), getUserNO(), String.valueOf(getPdaID()),
						String.valueOf(getBuyID()) }, null));
	}

	@Override
	public BuyStock queryBySerialID(LikDBAdapter poAdapter) {
		return load(query(poAdapter, "SerialID=?", new String[] { String.valueOf(getSerialID()) }, null));
	}

	/**
	 * 此公司、使用者、PDA 的進貨單, 依 ViewOrder 排序; UploadFlag 為 null 時不過濾上傳註記。
	 */
	public ArrayList<BuyStock> getBuyStockList(LikDBAdapter poAdapter) {
		// An empty suffix adds nothing, e.g. with UploadFlag "N" this reads CompanyID, UserNO,
		// PdaID and UploadFlag='N', ordered by ViewOrder.
		return query(poAdapter, where(""), whereArgs(), "ViewOrder");
	}

	/**
	 * 同 getBuyStockList, 但只取有明細的進貨單。
	 */
	public List<BuyStock> getBuyStockListForUpload(LikDBAdapter poAdapter) {
		BuyDetail bd = new BuyDetail();
		// The correlated subquery qualifies the outer columns with this table's name, so a header
		// with no BuyDetail row on the same four keys is left out; it adds no placeholders, so
		// whereArgs still matches.
		return query(poAdapter, where(" and exists (select 1 from " + bd.getTableName() + " d where d.CompanyID="
				+ getTableName() + ".CompanyID and d.UserNO=" + getTableName() + ".UserNO and d.PdaID="
				+ getTableName() + ".PdaID and d.BuyID=" + getTableName() + ".BuyID)"), whereArgs(), "ViewOrder");
	}

	/**
	 * @return 此公司、使用者、PDA 進貨單的最大 ViewOrder, 沒有時為 0
	 */
	public int getMaxViewOrder(LikDBAdapter poAdapter) {
		SQLiteDatabase db = getdb(poAdapter);
		Cursor c = db.rawQuery("select max(ViewOrder) from " + getTableName()
				+ " where CompanyID=? and UserNO=? and PdaID=?",
				new String[] { String.valueOf(getCompanyID()), getUserNO(), String.valueOf(getPdaID()) });
		// max() over no matching rows still returns one row holding NULL, so moveToFirst succeeds
		// and the result is whatever getInt reads from NULL.
		int max = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		closedb(poAdapter);
		return max;
	}

	private String where(String more) {
		return "CompanyID=? and UserNO=? and PdaID=?" + (getUploadFlag() == null ? "" : " and UploadFlag=?") + more;
	}

	private String[] whereArgs() {
		String[] args = { String.valueOf(getCompanyID()), getUserNO(), String.valueOf(getPdaID()), getUploadFlag() };
		// Both clause and arguments test UploadFlag the same way; a null flag cuts e.g. [3, "u1",
		// 5, null] to [3, "u1", 5] for the three-placeholder clause.
		return getUploadFlag() == null ? Arrays.copyOf(args, 3) : args;
	}

	private BuyStock load(List<BuyStock> list) {
		// No match sets Rid to -1 and leaves the other fields as they were, so callers test getRid
		// before using them.
		if (list.isEmpty()) {
			setRid(-1);
			return this;
		}
		BuyStock bs = list.get(0);
		setSerialID(bs.getSerialID());
		setCompanyID(bs.getCompanyID());
		setUserNO(bs.getUserNO());
		setPdaID(bs.getPdaID());
		setViewOrder(bs.getViewOrder());
		setBuyID(bs.getBuyID());
		setSuplID(bs.getSuplID());
		setUpdateDT(bs.getUpdateDT());
		setUploadFlag(bs.getUploadFlag());
		setRid(0);
		return this;
	}

	private ArrayList<BuyStock> query(LikDBAdapter poAdapter, String where, String[] args, String orderBy) {
		ArrayList<BuyStock> list = new ArrayList<BuyStock>();
		SQLiteDatabase db = getdb(poAdapter);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);
		// Columns are read through the base class's index constants, which must follow the order
		// of READ_BUYSTOCK_PROJECTION.
		Cursor c = qb.query(db, READ_BUYSTOCK_PROJECTION, where, args, null, null, orderBy);
		while (c.moveToNext()) {
			BuyStock bs = new BuyStock();
			bs.setSerialID(c.getLong(READ_BUYSTOCK_SERIALID_INDEX));
			bs.setCompanyID(c.getInt(READ_BUYSTOCK_COMPANYID_INDEX));
			bs.setUserNO(c.getString(READ_BUYSTOCK_USERNO_INDEX));
			bs.setPdaID(c.getInt(READ_BUYSTOCK_PDAID_INDEX));
			bs.setViewOrder(c.getInt(READ_BUYSTOCK_VIEWORDER_INDEX));
			bs.setBuyID(c.getInt(READ_BUYSTOCK_BUYID_INDEX));
			bs.setSuplID(c.getInt(READ_BUYSTOCK_SUPLID_INDEX));
			try {
				String dt = c.getString(READ_BUYSTOCK_UPDATEDT_INDEX);
				bs.setUpdateDT(dt == null ? null : sdf.parse(dt));
			} catch (ParseException e) {
				Log.e(TAG, e.getMessage());
			}
			bs.setUploadFlag(c.getString(READ_BUYSTOCK_UPLOADFLAG_INDEX));
			bs.setRid(0);
			list.add(bs);
		}
		c.close();
		closedb(poAdapter);
		return list;
	}
}
