/*
 * Holds one row of a per-company SQLite table that stores a month count for each supplier and item
 * pair, and builds the SQL to create, index and drop that table. The table name is TABLE_NAME, an
 * underscore, then the result of getTableCompanyID() from the base class, so every DDL string here
 * targets a company-specific table. READ_BUYHISTORY_PROJECTION and its index constants fix the
 * column order used when a row is read into the five fields. The fields themselves have plain
 * getters and setters with no checks.
 */
package com.torbeno.android.buy.om;

import com.torbeno.core.om.BaseOM;

import java.util.HashMap;

/**
 * <strong>廠商產品最後購買距今月數檔</strong> 的Base物件。
 * <p>
 * 對應手機資料庫 <code>BuyHistory</code> 
 * <p>
 * @see BuyHistory
 */
public abstract class BaseBuyHistory extends  BaseOM<BuyHistory> {

	private static final long serialVersionUID = -8117804914204513176L;
	
	/** 資料表名稱。 @see BuyHistory */
	public static final String TABLE_NAME = "BuyHistory";
	/** 資料表中文名稱。@see BuyHistory */ 
	public static final String TABLE_CH_NAME = "廠商產品最後購買距今月數檔";
	
	/** 欄位名稱： <code>SerialID</code> Primary key(PK) */
	public static final String COLUMN_NAME_SERIALID = "SerialID";
	/** 欄位名稱： <code>CompanyID</code> */
	public static final String COLUMN_NAME_COMPANYID = "CompanyID";
	/** 欄位名稱： <code>SuplID</code> */
	public static final String COLUMN_NAME_SUPLID = "SuplID";
	/** 欄位名稱： <code>ItemID</code> */
	public static final String COLUMN_NAME_ITEMID = "ItemID";
	/** 欄位名稱： <code>Months</code> */
	public static final String COLUMN_NAME_MONTHS = "Months";
	
	
	/** SQL指令，用來建立資料表的SQL指令。 @see BuyHistory */
	public String  getCreateCMD(){
		// SerialID is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it on insert when no
		// value is given. The other four columns carry no NOT NULL or UNIQUE rule, so the schema
		// accepts duplicate supplier and item rows.
		return "CREATE TABLE IF NOT EXISTS "+getTableName()+" (" +
					"SerialID INTEGER PRIMARY KEY AUTOINCREMENT" +
					",CompanyID INTEGER" +
					",SuplID INTEGER" +
					",ItemID INTEGER" +
					",Months INTEGER" +
					");";
	}
	
	/** SQL指令，用來建立資料表索引的SQL指令。 @see BuyHistory */
	public String []  getCreateIndexCMD(){
		// Builds one index per lookup column, named after the table plus P1 to P3. For a table
		// named BuyHistory_7 the first index is BuyHistory_7P1 on CompanyID. IF NOT EXISTS lets
		// the array be run again without error.
		String [] t_CMD = new String[3];
		t_CMD[0] = "CREATE  INDEX IF NOT EXISTS "+getTableName()+"P1 ON "+getTableName()+" (CompanyID);" ;
		t_CMD[1] = "CREATE  INDEX IF NOT EXISTS "+getTableName()+"P2 ON "+getTableName()+" (SuplID);" ;
		t_CMD[2] = "CREATE  INDEX IF NOT EXISTS "+getTableName()+"P3 ON "+getTableName()+" (ItemID);" ;
		return t_CMD;
	}

	public String getTableName(){
		// If getTableCompanyID() yields 7, the result is BuyHistory_7. Create, index and drop all
		// go through this method, so they always agree on the name.
		return TABLE_NAME+"_"+getTableCompanyID();
	}
	
	public String getDropCMD(){
		return "DROP TABLE IF EXISTS "+getTableName();
	}
	

	/***欄位(SerialID)*/
	private long serialID;
	/***欄位(CompanyID)*/
	private int companyID;
	/***欄位(SuplID)*/
	private int suplID;
	/***欄位(ItemID)*/
	private int itemID;
	/***欄位(Months)*/
	private int months;
	
	/**閱讀資料時的select訊息。@see BuyHistory */
	protected static final String [] READ_BUYHISTORY_PROJECTION = new String[] { "SerialID"  , "CompanyID"  , "SuplID"  , "ItemID"  , "Months"  
		};
	/**
	 * Each constant is the position of its column in READ_BUYHISTORY_PROJECTION. Reordering that
	 * array without updating these constants would put values into the wrong fields.
	 */
	protected static final int      READ_BUYHISTORY_SERIALID_INDEX                  = 0;
	protected static final int      READ_BUYHISTORY_COMPANYID_INDEX                  = 1;
	protected static final int      READ_BUYHISTORY_SUPLID_INDEX                  = 2;
	protected static final int      READ_BUYHISTORY_ITEMID_INDEX                  = 3;
	protected static final int      READ_BUYHISTORY_MONTHS_INDEX                  = 4;
		
	/**
	 * Maps each column name to itself. The constructor fills it with the same five names as the
	 * projection.
	 */
	HashMap<String, String> projectionMap=new HashMap<String, String>();
	public BaseBuyHistory(){
		super();
		projectionMap.put("SerialID","SerialID");
		projectionMap.put("CompanyID","CompanyID");
		projectionMap.put("SuplID","SuplID");
		projectionMap.put("ItemID","ItemID");
		projectionMap.put("Months","Months");
	}
	public long getSerialID() {
		return serialID;
	}
	public void setSerialID(long serialID) {
		this.serialID = serialID;
	}
	public int getCompanyID() {
		return companyID;
	}
	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}
	public int getSuplID() {
		return suplID;
	}
	public void setSuplID(int suplID) {
		this.suplID = suplID;
	}
	public int getItemID() {
		return itemID;
	}
	public void setItemID(int itemID) {
		this.itemID = itemID;
	}
	public int getMonths() {
		return months;
	}
	public void setMonths(int months) {
		this.months = months;
	}

	
}
