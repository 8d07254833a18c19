/*
 * Holds one row of a per-company unit table that links an item to a unit name, a barcode and a
 * numeric ratio, and builds the SQL to create, index and drop it. As in BaseBuyHistory, the table
 * name is PrdtUnits, an underscore and getTableCompanyID(), so each company's units live in their
 * own table. The projection array and its index constants fix the column order used when a row is
 * read into the fields.
 */
package com.torbeno.android.buy.om;

import com.torbeno.core.om.BaseOM;

import java.util.HashMap;

/**
 * <strong>單位檔</strong> 的Base物件。
 * <p>
 * 對應手機資料庫 <code>PrdtUnits</code> 
 * <p>
 * @see PrdtUnits
 */
public abstract class BasePrdtUnits extends  BaseOM<PrdtUnits> {

	private static final long serialVersionUID = -4245037689707062062L;
	
	/** 資料表名稱。 @see PrdtUnits */
	public static final String TABLE_NAME = "PrdtUnits";
	/** 資料表中文名稱。@see PrdtUnits */ 
	public static final String TABLE_CH_NAME = "單位檔";
	
	/** 欄位名稱： <code>SerialID</code> Primary key(PK) */
	public static final String COLUMN_NAME_SERIALID = "SerialID";
	/** 欄位名稱： <code>CompanyID</code> */
	public static final String COLUMN_NAME_COMPANYID = "CompanyID";
	/** 欄位名稱： <code>ItemID</code> */
	public static final String COLUMN_NAME_ITEMID = "ItemID";
	/** 欄位名稱： <code>Unit</code> */
	public static final String COLUMN_NAME_UNIT = "Unit";
	/** 欄位名稱： <code>BarCode</code> */
	public static final String COLUMN_NAME_BARCODE = "BarCode";
	/** 欄位名稱： <code>Ratio</code> */
	public static final String COLUMN_NAME_RATIO = "Ratio";
	
	
	/** SQL指令，用來建立資料表的SQL指令。 @see PrdtUnits */
	public String  getCreateCMD(){
		// Ratio is REAL and held in a double, so fractional values such as 0.5 are kept. Unit and
		// BarCode are TEXT with no UNIQUE rule, so the schema accepts the same barcode on several
		// rows.
		return "CREATE TABLE IF NOT EXISTS "+getTableName()+" (" +
					"SerialID INTEGER PRIMARY KEY AUTOINCREMENT" +
					",CompanyID INTEGER" +
					",ItemID INTEGER" +
					",Unit TEXT" +
					",BarCode TEXT" +
					",Ratio REAL" +
					");";
	}
	
	/** SQL指令，用來建立資料表索引的SQL指令。 @see PrdtUnits */
	public String []  getCreateIndexCMD(){
		// Builds four indexes, P1 to P4, on CompanyID, ItemID, Unit and BarCode. Ratio is not
		// indexed.
		String [] t_CMD = new String[4];
		t_CMD[0] = "CREATE  INDEX IF NOT EXISTS "+getTableName()+"P1 ON "+getTableName()+" (CompanyID);" ;
		t_CMD[1] = "CREATE  INDEX IF NOT EXISTS "+getTableName()+"P2 ON "+getTableName()+" (ItemID);" ;
		t_CMD[2] = "CREATE  INDEX IF NOT EXISTS "+getTableName()+"P3 ON "+getTableName()+" (Unit);" ;
		t_CMD[3] = "CREATE  INDEX IF NOT EXISTS "+getTableName()+"P4 ON "+getTableName()+" (BarCode);" ;
		return t_CMD;
	}

	public String getTableName(){
		// If getTableCompanyID() gives 2, the table is PrdtUnits_2 and its first index
		// PrdtUnits_2P1. Create, index and drop share this name.
		return TABLE_NAME+"_"+getTableCompanyID();
	}
	
	public String getDropCMD(){
		return "DROP TABLE IF EXISTS "+getTableName();
	}
	

	/***欄位(SerialID)*/
	private long serialID;
	/***欄位(CompanyID)*/
	private int companyID;
	/***欄位(ItemID)*/
	private int itemID;
	/***欄位(Unit)*/
	private String unit;
	/***欄位(BarCode)*/
	private String barCode;
	/***欄位(Ratio)*/
	private double ratio;
	
	/**閱讀資料時的select訊息。@see PrdtUnits */
	protected static final String [] READ_PRDTUNITS_PROJECTION = new String[] { "SerialID"  , "CompanyID"  , "ItemID"  , "Unit"  , "BarCode"  , "Ratio"  
		};
	/**
	 * Each constant is a position in READ_PRDTUNITS_PROJECTION; RATIO_INDEX 5 is the last of the
	 * six entries. These must change together with the array.
	 */
	protected static final int      READ_PRDTUNITS_SERIALID_INDEX                  = 0;
	protected static final int      READ_PRDTUNITS_COMPANYID_INDEX                  = 1;
	protected static final int      READ_PRDTUNITS_ITEMID_INDEX                  = 2;
	protected static final int      READ_PRDTUNITS_UNIT_INDEX                  = 3;
	protected static final int      READ_PRDTUNITS_BARCODE_INDEX                  = 4;
	protected static final int      READ_PRDTUNITS_RATIO_INDEX                  = 5;
		
	/**
	 * Maps each of the six column names to itself, matching the projection.
	 */
	HashMap<String, String> projectionMap=new HashMap<String, String>();
	public BasePrdtUnits(){
		super();
		projectionMap.put("SerialID","SerialID");
		projectionMap.put("CompanyID","CompanyID");
		projectionMap.put("ItemID","ItemID");
		projectionMap.put("Unit","Unit");
		projectionMap.put("BarCode","BarCode");
		projectionMap.put("Ratio","Ratio");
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
	public int getItemID() {
		return itemID;
	}
	public void setItemID(int itemID) {
		this.itemID = itemID;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getBarCode() {
		return barCode;
	}
	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}
	public double getRatio() {
		return ratio;
	}
	public void setRatio(double ratio) {
		this.ratio = ratio;
	}

	
}
