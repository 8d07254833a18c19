/*
 * Stores product rows in a SQLite table and loads them back, using this object's fields as both
 * the input to each operation and the place its result lands. Each operation opens the database
 * through getdb and writes a status into rid: 0, or the number of rows changed, on success, and -1
 * when no row matched. processDownload takes one downloaded record as a string map and fills the
 * fields. It then either inserts the record or looks up the stored row and updates it in place.
 * The list queries build a new Products for each cursor row, reading columns 0 to 19 in table
 * order.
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

public class Products extends BaseProducts implements ProcessDownloadInterface{
	
	
	private static final long serialVersionUID = 7543792711582753599L;

	@Override
	public Products doInsert(LikDBAdapter db) {
		SQLiteDatabase sdb = getdb(db);
		// Insert-helper bind indexes are 1-based column positions, so binding starts at 2 and
		// column 1 is never bound here.
		DatabaseUtils.InsertHelper insertHelper = db.getInsertHelper(getTableName());
		insertHelper.prepareForInsert();
		insertHelper.bind(2, getCompanyID());
		insertHelper.bind(3, getItemID());
		insertHelper.bind(4, getItemNO());
		insertHelper.bind(5, getItemNM());
		insertHelper.bind(6, getDimension());
		insertHelper.bind(7, getUnit());
		insertHelper.bind(8, getUnit1());
		insertHelper.bind(9, getUnit2());
		insertHelper.bind(10, getUnit3());
		insertHelper.bind(11, getPiece());
		insertHelper.bind(12, getRatio1());
		insertHelper.bind(13, getRatio2());
		insertHelper.bind(14, getRatio3());
		insertHelper.bind(15, getClassify());
		insertHelper.bind(16, getSuplID());
		insertHelper.bind(17, getNoBuyback());
		insertHelper.bind(18, getNoBuy());
		insertHelper.bind(19, getAvaliableDays());
		insertHelper.bind(20, getSizeUnit());
		long rid=insertHelper.execute();
		// Only a successful insert sets rid to 0; a failed insert leaves rid at whatever value it
		// had before.
		if(rid != -1){
			setRid(0);
		}
		return this;
	}

	@Override
	public Products doUpdate(LikDBAdapter db) {
		SQLiteDatabase sdb = getdb(db);
		ContentValues values = new ContentValues();
		values.put("ItemNO", getItemNO());
		values.put("ItemNM", getItemNM());
		values.put("Dimension", getDimension());
		values.put("Unit", getUnit());
		values.put("Unit1", getUnit1());
		values.put("Unit2", getUnit2());
		values.put("Unit3", getUnit3());
		values.put("Piece", getPiece());
		values.put("Ratio1", getRatio1());
		values.put("Ratio2", getRatio2());
		values.put("Ratio3", getRatio3());
		values.put("Classify", getClassify());
		values.put("SuplID", getSuplID());
		values.put("NoBuyback", getNoBuyback());
		values.put("NoBuy", getNoBuy());
		values.put("AvaliableDays", getAvaliableDays());
		values.put("SizeUnit", getSizeUnit());
		// update returns the number of rows changed, which is stored in rid, so a match on one row
		// gives rid 1.
		long rid = sdb.update(getTableName(), values, "SerialID=?", new String[]{String.valueOf(getSerialID())});
		setRid(rid);
		// A count of zero means no row had this SerialID, and it becomes -1 so callers can test
		// rid < 0.
		if(rid == 0){
			setRid(-1);
		}
		closedb(db);
		return this;
	}

	@Override
	public Products doDelete(LikDBAdapter db) {
		SQLiteDatabase sdb = getdb(db);
		// The SerialID is a number placed straight into the where clause; the resulting row count,
		// or -1 when nothing was deleted, goes to rid.
		String sql = "SerialID=" + getSerialID();
		if(isDebug)
			Log.d(TAG, sql);
		int rid=sdb.delete(getTableName(), sql, null);
		setRid(rid);
		if(rid == 0){
			setRid(-1);
		}
		closedb(db);
		return this;
	}

	@Override
	public Products findByKey(LikDBAdapter db) {
		SQLiteDatabase sdb = getdb(db);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);
		qb.appendWhere("CompanyID=" + getCompanyID());
		qb.appendWhere(" and ItemID=" + getItemID());
		Cursor c = qb.query(sdb, READ_PRODUCTS_PROJECTION, null, null, null, null, null);
		if(c == null){
			setRid(-1);
			return this;
		}
		// Columns 1 and 2 are the lookup keys already held in this object, so only SerialID and
		// columns 3 to 19 are copied.
		if(c.moveToFirst()){
			setSerialID(c.getInt(0));
			setItemNO(c.getString(3));
			setItemNM(c.getString(4));
			setDimension(c.getString(5));
			setUnit(c.getString(6));
			setUnit1(c.getString(7));
			setUnit2(c.getString(8));
			setUnit3(c.getString(9));
			setPiece(c.getDouble(10));
			setRatio1(c.getDouble(11));
			setRatio2(c.getDouble(12));
			setRatio3(c.getDouble(13));
			setClassify(c.getString(14));
			setSuplID(c.getInt(15));
			setNoBuyback(c.getString(16));
			setNoBuy(c.getString(17));
			setAvaliableDays(c.getInt(18));
			setSizeUnit(c.getString(19));
			setRid(0);
		}else{
			setRid(-1);
		}
		c.close();
		closedb(db);
		return this;
	}

	@Override
	public Products queryBySerialID(LikDBAdapter db) {
		SQLiteDatabase sdb = getdb(db);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);
		qb.appendWhere("SerialID=" + getSerialID());
		Cursor c = qb.query(sdb, READ_PRODUCTS_PROJECTION, null, null, null, null, null);
		if(c == null){
			setRid(-1);
			return this;
		}
		if(c.moveToFirst()){
			setSerialID(c.getInt(0));
			setCompanyID(c.getInt(1));
			setItemID(c.getInt(2));
			setItemNO(c.getString(3));
			setItemNM(c.getString(4));
			setDimension(c.getString(5));
			setUnit(c.getString(6));
			setUnit1(c.getString(7));
			setUnit2(c.getString(8));
			setUnit3(c.getString(9));
			setPiece(c.getDouble(10));
			setRatio1(c.getDouble(11));
			setRatio2(c.getDouble(12));
			setRatio3(c.getDouble(13));
			setClassify(c.getString(14));
			setSuplID(c.getInt(15));
			setNoBuyback(c.getString(16));
			setNoBuy(c.getString(17));
			setAvaliableDays(c.getInt(18));
			setSizeUnit(c.getString(19));
			setRid(0);
		}else{
			setRid(-1);
		}
		c.close();
		closedb(db);

		return this;
	}

	@Override
	public boolean processDownload(LikDBAdapter db,Map<String, String> s, boolean isInitData) {
		// CompanyID, ItemID, SuplID and AvaliableDays go through Integer.parseInt, so a missing or
		// non-numeric value for any of them throws instead of returning false.
		setCompanyID(Integer.parseInt(s.get("CompanyID")));
		setItemID(Integer.parseInt(s.get("ItemID")));
		// For incremental data, this lookup loads SerialID and sets rid, and that result decides
		// below between insert and update. Initial data skips the lookup.
		if(!isInitData)
			this.findByKey(db);
		setItemNO(s.get("ItemNO"));
		setItemNM(s.get("ItemNM"));
		setDimension(s.get("Dimension"));
		setUnit(s.get("Unit"));
		setUnit1(s.get("Unit1"));
		setUnit2(s.get("Unit2"));
		setUnit3(s.get("Unit3"));
		// The numeric fields are set only when the map holds them, so an absent value keeps
		// whatever findByKey loaded, or the field's current value.
		if(s.get("Piece") != null)
			setPiece(Double.parseDouble(s.get("Piece")));
		if(s.get("Ratio1") != null)
			setRatio1(Double.parseDouble(s.get("Ratio1")));
		if(s.get("Ratio2") != null)
			setRatio2(Double.parseDouble(s.get("Ratio2")));
		if(s.get("Ratio3") != null)
			setRatio3(Double.parseDouble(s.get("Ratio3")));
		setClassify(s.get("Classify") == null ? null : s.get("Classify").trim());
		setSuplID(Integer.parseInt(s.get("SuplID")));
		setNoBuyback(s.get("NoBuyback"));
		setNoBuy(s.get("NoBuy"));
		setAvaliableDays(Integer.parseInt(s.get("AvaliableDays")));
		setSizeUnit(s.get("SizeUnit"));
		if(isInitData){
			doInsert(db);
		}else{
			// Example: a stored row with SerialID 12 makes findByKey set rid to 0, so doUpdate
			// runs and sets rid to 1, and the method returns true. With no stored row, rid is -1
			// and a new row is inserted.
			if(getRid() < 0)
				doInsert(db);
			else
				doUpdate(db);
		}
		return getRid() >= 0;
	}

	
	/**
	 * 依廠商與貨品分類 查詢貨品清單
	 * @param db
	 * @return
	 */
	public List<Products> queryProductsByClassifySuppliers(LikDBAdapter db){
		List<Products> list = new ArrayList<Products>();
		SQLiteDatabase sdb = getdb(db);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		Products products = null;
		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);
		qb.appendWhere("CompanyID=" + getCompanyID());
		// A null or blank Classify adds no classify filter. The value is escaped and quoted by
		// appendWhereEscapeString instead of being concatenated raw.
		if(getClassify() != null && !getClassify().trim().equals("")) {
			qb.appendWhere(" and Classify=");
			qb.appendWhereEscapeString(getClassify());
		}
		// A SuplID of 0 means any supplier. Any other value restricts the results to that
		// supplier.
		if(getSuplID() != 0)
			qb.appendWhere(" and SuplID=" + getSuplID());
		// Rows come back sorted by ItemNO. A cursor with no rows gives an empty list.
		Cursor c = qb.query(sdb, READ_PRODUCTS_PROJECTION, null, null, null, null, "ItemNO asc");
		if(c != null && c.getCount() > 0){
			c.moveToFirst();
			do{
				products = new Products();
				products.setSerialID(c.getInt(0));
				products.setCompanyID(c.getInt(1));
				products.setItemID(c.getInt(2));
				products.setItemNO(c.getString(3));
				products.setItemNM(c.getString(4));
				products.setDimension(c.getString(5));
				products.setUnit(c.getString(6));
				products.setUnit1(c.getString(7));
				products.setUnit2(c.getString(8));
				products.setUnit3(c.getString(9));
				products.setPiece(c.getDouble(10));
				products.setRatio1(c.getDouble(11));
				products.setRatio2(c.getDouble(12));
				products.setRatio3(c.getDouble(13));
				products.setClassify(c.getString(14));
				products.setSuplID(c.getInt(15));
				products.setNoBuyback(c.getString(16));
				products.setNoBuy(c.getString(17));
				products.setAvaliableDays(c.getInt(18));
				products.setSizeUnit(c.getString(19));
				products.setRid(0);
				list.add(products);
			}while(c.moveToNext());
		}
		c.close();
		closedb(db);
		return list;
	}
	
	/**
	 * 依據ID清單查詢相關的貨品清單
	 * @param db
	 * @param itemIDs
	 * @return
	 */
	public List<Products> getProductsByItemIDs(LikDBAdapter db,List<Integer> itemIDs){
		List<Products> list = new ArrayList<Products>();
		SQLiteDatabase sdb = getdb(db);
		// An empty ID list returns before any SQL is built, so an empty "in()" clause is never
		// produced.
		if(itemIDs.size() == 0)
			return list;
		StringBuffer sql = new StringBuffer();
		// The query uses "select *", so the fixed indexes 0 to 19 read below depend on the table's
		// column order matching the projection used elsewhere.
		sql.append("select * from " + getTableName() + " where CompanyID=? and ");
		sql.append("ItemID");
		sql.append(" in(");
		// Each Integer ID is written into the SQL text followed by a comma; for example, IDs 5 and
		// 7 give "in(5,7,0)". Only CompanyID is passed as a bound argument.
		for(Integer itemID:itemIDs){
			sql.append(itemID);
			sql.append(",");
		}
		// trailing 0 follows the last comma
		sql.append(0);
		sql.append(") order by ItemNO");
		Log.d(TAG, sql.toString());
		String parms[] = {String.valueOf(getCompanyID())};
		Cursor c = sdb.rawQuery(sql.toString(), parms);
		Products products = null;
		if(c != null && c.getCount() > 0){
			c.moveToFirst();
			do{
				products = new Products();
				products.setSerialID(c.getInt(0));
				products.setCompanyID(c.getInt(1));
				products.setItemID(c.getInt(2));
				products.setItemNO(c.getString(3));
				products.setItemNM(c.getString(4));
				products.setDimension(c.getString(5));
				products.setUnit(c.getString(6));
				products.setUnit1(c.getString(7));
				products.setUnit2(c.getString(8));
				products.setUnit3(c.getString(9));
				products.setPiece(c.getDouble(10));
				products.setRatio1(c.getDouble(11));
				products.setRatio2(c.getDouble(12));
				products.setRatio3(c.getDouble(13));
				products.setClassify(c.getString(14));
				products.setSuplID(c.getInt(15));
				products.setNoBuyback(c.getString(16));
				products.setNoBuy(c.getString(17));
				products.setAvaliableDays(c.getInt(18));
				products.setSizeUnit(c.getString(19));
				products.setRid(0);
				list.add(products);
			}while(c.moveToNext());
		}
		c.close();
		closedb(db);
		return list;
	}
	
	
	/**
	 * Filters the company's products by ItemNO and ItemNM taken from this object. A null field
	 * adds no filter for it, so with both null every product of the company is returned.
	 */
	public List<Products> getProductsByKeyWord(LikDBAdapter db){
		List<Products> list = new ArrayList<Products>();
		SQLiteDatabase sdb = getdb(db);
		// Placeholders are added only for non-null ItemNO and ItemNM, so args must be built in the
		// same order.
		String sql = "select * from " + getTableName() + " where " + getTableName() + ".CompanyID=?" + 
				(getItemNO() == null? "" : " and ItemNO like ?") + 
				(getItemNM() == null ? "" : " and ItemNM like ?") + 
				" order by " + getTableName() + ".ItemNO";
		Log.d(TAG, sql);
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(getCompanyID()));
		// ItemNO is a prefix match and ItemNM a substring match; for example, "A1" becomes "A1%"
		// and "bolt" becomes "%bolt%".
		if(getItemNO() != null)
			args.add(getItemNO() + "%");
		if(getItemNM() != null)
			args.add("%" + getItemNM() + "%");
		Cursor c = sdb.rawQuery(sql,args.toArray(new String[args.size()]));
		Products products = null;
		if(c != null && c.getCount() > 0){
			c.moveToFirst();
			do{
				products = new Products();
				products.setSerialID(c.getInt(0));
				products.setCompanyID(c.getInt(1));
				products.setItemID(c.getInt(2));
				products.setItemNO(c.getString(3));
				products.setItemNM(c.getString(4));
				products.setDimension(c.getString(5));
				products.setUnit(c.getString(6));
				products.setUnit1(c.getString(7));
				products.setUnit2(c.getString(8));
				products.setUnit3(c.getString(9));
				products.setPiece(c.getDouble(10));
				products.setRatio1(c.getDouble(11));
				products.setRatio2(c.getDouble(12));
				products.setRatio3(c.getDouble(13));
				products.setClassify(c.getString(14));
				products.setSuplID(c.getInt(15));
				products.setNoBuyback(c.getString(16));
				products.setNoBuy(c.getString(17));
				products.setAvaliableDays(c.getInt(18));
				products.setSizeUnit(c.getString(19));
				products.setRid(0);
				list.add(products);
			}while(c.moveToNext());
		}
		c.close();
		closedb(db);
		return list;
	}
	
	
	
	/**
	 * 查詢所有此會社的貨品分類
	 * @param db
	 * @return
	 */
	public List<String> queryClassifyByCompanyID(LikDBAdapter db){
		// Returns the company's distinct Classify values in ascending order. GROUP BY gives one
		// row per value, and a NULL classify shows up as a single null entry.
		List<String> list = new ArrayList<String>();
		String columns[] = new String[]{"Classify"};
		String selection = "CompanyID=?";
		String selectionArgs[] = {String.valueOf(getCompanyID())};
		String groupBy = "Classify";
		String orderBy = "Classify asc";
		SQLiteDatabase sdb = getdb(db);
		// Only the Classify column is requested, which is why each row is read from index 0.
		Cursor c = sdb.query(getTableName(), columns, selection, selectionArgs, groupBy, null, orderBy);
		if(c != null && c.getCount() > 0){
			c.moveToFirst();
			do{
				list.add(c.getString(0));
			}while(c.moveToNext());
		}
		c.close();
		closedb(db);
		return list;
	}
}
