/*
 * Writes and reads purchase-history rows, keyed by company, supplier and item, in the per-company
 * table named by getTableName. Each operation obtains the database through getdb and reports its
 * outcome through setRid: 0 or a row count means success, and -1 means no row matched or was
 * affected. processDownload ties them together. It parses a downloaded row into the key fields,
 * uses findByKey to choose between doInsert and doUpdate, and returns whether rid ended
 * non-negative. getItemIDWithinMonths reads the company, supplier and month values already set on
 * this object to list matching item IDs.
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
 * 進貨歷史資料物件
 *
 */
public class BuyHistory extends BaseBuyHistory implements ProcessDownloadInterface{

	private static final long serialVersionUID = -604420964473913410L;

	/**
	 * 儲存資料
	 * 
	 * @param dbAdapter 資料庫物件
	 * @return 執行後物件
	 */
	public BuyHistory doInsert(LikDBAdapter dbAdapter){
		getdb(dbAdapter);
		
		// InsertHelper positions are 1-based column positions in the table. Positions 2 to 5 are
		// bound and position 1 is left unbound, so these numbers depend on the column order in the
		// table's CREATE statement.
		DatabaseUtils.InsertHelper ih = dbAdapter.getInsertHelper(this.getTableName());
		ih.prepareForInsert();

		ih.bind(2, getCompanyID());
		ih.bind(3, getSuplID());
		ih.bind(4, getItemID());
		ih.bind(5, getMonths());
		
		// execute returns the new row ID, or -1 on error. rid is set to 0 only when the insert
		// succeeds.
		long insertId = ih.execute();
		if (insertId != -1) {
			setRid(0); 
		}
		
		return this;
	}

	/**
	 * 更新資料
	 * 
	 * @param dbAdapter 資料庫物件
	 * @return 執行後物件
	 */
	public BuyHistory doUpdate(LikDBAdapter dbAdapter){
		SQLiteDatabase db = getdb(dbAdapter);
		
		ContentValues updatevalues = new ContentValues();

		updatevalues.put(COLUMN_NAME_COMPANYID, getCompanyID());
		updatevalues.put(COLUMN_NAME_SUPLID, getSuplID());
		updatevalues.put(COLUMN_NAME_ITEMID, getItemID());
		updatevalues.put(COLUMN_NAME_MONTHS, getMonths());

		// The row is matched by SerialID, so that field has to hold the stored row's ID, as
		// findByKey or queryBySerialID sets it. rid then becomes the number of rows changed, or -1
		// when nothing matched.
		String whereClause = COLUMN_NAME_SERIALID + "=?";
		String[] whereArgs = new String[] {String.valueOf(getSerialID())};

		long update = db.update(getTableName(), updatevalues, whereClause, whereArgs);
		setRid(update);
		if (update == 0) setRid(-1);
		
		closedb(dbAdapter);
		return this;
	}

	/**
	 * 刪除資料
	 * 
	 * @param dbAdapter 資料庫物件
	 * @return 執行後物件
	 */
	public BuyHistory doDelete(LikDBAdapter dbAdapter){
		SQLiteDatabase db = getdb(dbAdapter);

		// Deletes by SerialID. rid becomes the number of rows deleted, or -1 when none matched.
		String whereClause = COLUMN_NAME_SERIALID + "=" + getSerialID();
		if(isDebug) Log.d(TAG, whereClause);
		
		int del = db.delete(getTableName(), whereClause, null);
		setRid(del);
		if (del == 0) setRid(-1);
		
		closedb(dbAdapter);
		return this;
	}

	/**
	 * @param dbAdapter 資料庫物件
	 * @return 取得資料值物件
	 */
	public BuyHistory findByKey(LikDBAdapter dbAdapter){

		SQLiteDatabase db=getdb(dbAdapter);
		
		SQLiteQueryBuilder qb=new SQLiteQueryBuilder();
		qb.setTables(this.getTableName());
		qb.setProjectionMap(this.projectionMap);  
		
		// The three appendWhere calls join into one clause, for example CompanyID=1 and SuplID=2
		// and ItemID=3. Only SerialID and Months are copied from the first matching row, because
		// the key fields are already set on this object.
		qb.appendWhere(COLUMN_NAME_COMPANYID+"="+getCompanyID());
		qb.appendWhere(" and "+COLUMN_NAME_SUPLID+"="+getSuplID());
		qb.appendWhere(" and "+COLUMN_NAME_ITEMID+"="+getItemID());

		Cursor cursor=qb.query(db, READ_BUYHISTORY_PROJECTION, null, null, null, null, null);
		if (cursor == null) {
			setRid(-1);
			return this;
		}

		if (cursor.moveToFirst()) {
			this.setSerialID(cursor.getInt(READ_BUYHISTORY_SERIALID_INDEX));
			this.setMonths(cursor.getInt(READ_BUYHISTORY_MONTHS_INDEX));
			this.setRid(0);
		} else {
			this.setRid(-1);
		}
		cursor.close();
		
		this.closedb(dbAdapter);			
		
		return this;
	}

	/**
	 * @param dbAdapter 資料庫物件
	 * @return 取得資料值物件
	 */
	public BuyHistory queryBySerialID(LikDBAdapter dbAdapter){

		SQLiteDatabase db=getdb(dbAdapter);
		
		SQLiteQueryBuilder qb=new SQLiteQueryBuilder();
		qb.setTables(this.getTableName());
		qb.setProjectionMap(this.projectionMap);  
		
		// Unlike findByKey, this lookup matches on SerialID alone and copies all five columns into
		// the object. rid is 0 when a row is found and -1 otherwise.
		qb.appendWhere(COLUMN_NAME_SERIALID+"="+getSerialID());

		Cursor cursor=qb.query(db, READ_BUYHISTORY_PROJECTION, null, null, null, null, null);
		if (cursor == null) {
			setRid(-1);
			return this;
		}

		if (cursor.moveToFirst()) {
		    this.setSerialID(cursor.getInt(READ_BUYHISTORY_SERIALID_INDEX));
		    this.setCompanyID(cursor.getInt(READ_BUYHISTORY_COMPANYID_INDEX));
		    this.setSuplID(cursor.getInt(READ_BUYHISTORY_SUPLID_INDEX));
		    this.setItemID(cursor.getInt(READ_BUYHISTORY_ITEMID_INDEX));
		    this.setMonths(cursor.getInt(READ_BUYHISTORY_MONTHS_INDEX));
		    this.setRid(0);
		} else {
			this.setRid(-1);
		}
		cursor.close();
		
		this.closedb(dbAdapter);			
		
		return this;
	}

	@Override
	public boolean processDownload(LikDBAdapter dbAdapter, Map<String, String> values,boolean onlyInsert) {
		// Integer.parseInt throws NumberFormatException if a key is missing or not numeric, and
		// that happens before any database work.
		this.setCompanyID(Integer.parseInt(values.get(COLUMN_NAME_COMPANYID)));
		this.setSuplID(Integer.parseInt(values.get(COLUMN_NAME_SUPLID)));
		this.setItemID(Integer.parseInt(values.get(COLUMN_NAME_ITEMID)));

		// findByKey has to run before setMonths, because it overwrites Months with the stored
		// value and fills the SerialID that doUpdate matches on. Setting Months afterwards keeps
		// the downloaded value.
		if (!onlyInsert) {
			this.findByKey(dbAdapter);
		}
		
		this.setMonths(Integer.parseInt(values.get(COLUMN_NAME_MONTHS)));
		
		if (onlyInsert) {
			this.doInsert(dbAdapter);
		} else {
			// If no stored row exists, findByKey leaves rid at -1 and a new row is inserted. If a
			// row is found, rid is 0 and that row is updated by its SerialID.
			if (this.getRid() < 0) {
				this.doInsert(dbAdapter);
			} else {
				this.doUpdate(dbAdapter);
			}
		}
		
		return (this.getRid() >= 0);
		
	}

	/**
	 * 取得本物件指定的公司代碼與廠商代碼，月數不超過指定月數的貨品序號清單
	 * @param dbAdapter 資料庫物件
	 * @return 本物件指定的公司代碼與廠商代碼 貨品序號清單
	 */
	public List<Integer>  getItemIDWithinMonths(LikDBAdapter dbAdapter){
		List<Integer> itemIDs=new ArrayList<Integer>();
		
		SQLiteDatabase db=getdb(dbAdapter);
		
		SQLiteQueryBuilder qb=new SQLiteQueryBuilder();
		qb.setTables(this.getTableName());
		qb.setProjectionMap(this.projectionMap);  
		
		qb.appendWhere(COLUMN_NAME_COMPANYID+"="+getCompanyID());
		qb.appendWhere(" and "+COLUMN_NAME_SUPLID+"="+getSuplID());
		// The month filter is inclusive: with months set to 3, rows with Months 1, 2 or 3 are
		// included and 4 is not. The IDs come back in cursor order, and the list is empty when
		// nothing matches or the cursor is null.
		qb.appendWhere(" and "+COLUMN_NAME_MONTHS+"<="+getMonths());
		
		Log.d(TAG, "sql getCompanyID="+this.getCompanyID());
		Log.d(TAG, "sql getSuplID="+this.getSuplID());
		Log.d(TAG, "sql months="+this.getMonths());
		
		Cursor cursor=qb.query(db, READ_BUYHISTORY_PROJECTION, null, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
			 do {
			    itemIDs.add(cursor.getInt(READ_BUYHISTORY_ITEMID_INDEX));
			 } while (cursor.moveToNext());
			}
			cursor.close();
		} 
		
		this.closedb(dbAdapter);			
		
		return itemIDs;
	}

	
	
}
