/*
 * Describes the product table, kept as one SQLite table per company whose name ends in the table
 * company ID. It supplies the DDL the downloader runs when rebuilding a table (drop, create, then
 * each index) and the column list a read uses in order. It also holds one row's values as plain
 * fields with accessors. Only shape and values live here.
 */
package com.torbeno.android.buy.om;

import com.torbeno.core.om.BaseOM;

import java.util.HashMap;

/**
 * <strong>商品檔</strong> 的Base物件。
 * <p>
 * 對應手機資料庫 <code>Products_公司代碼</code> 
 * <p>
 * @see Products
 */
public abstract class BaseProducts extends  BaseOM<Products> {

	/**
	 * Fixes the serialized form version, so serialized instances stay compatible as long as this
	 * value is unchanged.
	 */
	private static final long serialVersionUID = 3182664023157790245L;
	
	/** 資料表名稱。 @see Products */
	public static final String TABLE_NAME = "Products";
	/** 資料表中文名稱。@see Products */ 
	public static final String TABLE_CH_NAME = "商品檔";
	
	/** SQL指令，用來建立資料表的SQL指令。 @see Products */
	public String  getCreateCMD(){
		// The column order is the insert binding order (2..20) and the order select * is read in.
		return "CREATE TABLE IF NOT EXISTS "+getTableName()+" (" +
					"SerialID INTEGER PRIMARY KEY AUTOINCREMENT" +
					",CompanyID INTEGER" +
					",ItemID INTEGER" +
					",ItemNO TEXT" +
					",ItemNM TEXT" +
					",Dimension TEXT" +
					",Unit TEXT" +
					",Unit1 TEXT" +
					",Unit2 TEXT" +
					",Unit3 TEXT" +
					",Piece REAL" +
					",Ratio1 REAL" +
					",Ratio2 REAL" +
					",Ratio3 REAL" +
					",Classify TEXT" +
					",SuplID INTEGER" +
					",NoBuyback TEXT" +
					",NoBuy TEXT" +
					",AvaliableDays INTEGER" +
					",SizeUnit TEXT" +
					");";
	}
	
	/** SQL指令，用來建立資料表索引的SQL指令。 @see Products */
	public String []  getCreateIndexCMD(){
		// Five indexes, each named after the table plus P1 to P5, e.g. Products_3P1; SQLite index
		// names share one namespace per database, so the prefix keeps the companies' tables from
		// colliding, and IF NOT EXISTS lets the list run again without error.
		String [] t_CMD = new String[5];
		t_CMD[0] = "CREATE  INDEX IF NOT EXISTS "+getTableName()+"P1 ON "+getTableName()+" (CompanyID);" ;
		t_CMD[1] = "CREATE  INDEX IF NOT EXISTS "+getTableName()+"P2 ON "+getTableName()+" (ItemID);" ;
		t_CMD[2] = "CREATE  INDEX IF NOT EXISTS "+getTableName()+"P3 ON "+getTableName()+" (ItemNO);" ;
		t_CMD[3] = "CREATE  INDEX IF NOT EXISTS "+getTableName()+"P4 ON "+getTableName()+" (Classify);" ;
		t_CMD[4] = "CREATE  INDEX IF NOT EXISTS "+getTableName()+"P5 ON "+getTableName()+" (SuplID);" ;
		// Returned in order; the downloader runs them after the create statement, so the table
		// already exists.
		return t_CMD;
	}

	/**
	 * Valid only after the table company ID is set; the downloader's newOM sets it before
	 * comparing names, so company 3 yields Products_3.
	 */
	public String getTableName(){
		// One table per company, e.g. Products_3.
		return TABLE_NAME+"_"+getTableCompanyID();
	}
	
	/**
	 * Run before getCreateCMD when a fresh download rebuilds the table; IF EXISTS makes the first
	 * run on a new device harmless.
	 */
	public String getDropCMD(){
		return "DROP TABLE IF EXISTS "+getTableName();
	}
	

	/***欄位(SerialID) 識別碼*/
	private long serialID;
	/***欄位(CompanyID) 公司代碼*/
	private int companyID;
	/***欄位(ItemID) 貨品代碼*/
	private int itemID;
	/***欄位(ItemNO) 貨品編號*/
	private String itemNO;
	/***欄位(ItemNM) 貨品名稱*/
	private String itemNM;
	/***欄位(Dimension) 規格*/
	private String dimension;
	/***欄位(Unit) 基本單位*/
	private String unit;
	/***欄位(Unit1) 單位1*/
	private String unit1;
	/***欄位(Unit2) 單位2*/
	private String unit2;
	/***欄位(Unit3) 單位3*/
	private String unit3;
	/***欄位(Piece) 件數*/
	private double piece;
	/***欄位(Ratio1) 單位1換算量(基本單位)*/
	private double ratio1;
	/***欄位(Ratio2) 單位2換算量(基本單位)*/
	private double ratio2;
	/***欄位(Ratio3) 單位3換算量(基本單位)*/
	private double ratio3;
	/***欄位(Classify) 分類*/
	private String classify;
	/***欄位(SuplID) 廠商代碼*/
	private int suplID;
	/***欄位(NoBuyback) 不可退貨(Y)*/
	private String noBuyback;
	/***欄位(NoBuy) 不可進貨(Y)*/
	private String noBuy;
	/***欄位(AvaliableDays) 有效天數(>0 須輸入有效日期)*/
	private int avaliableDays;
	/***欄位(SizeUnit) 批號單位(非空白須輸入批號)*/
	private String sizeUnit;
	
	/**閱讀資料時的select訊息。@see Products */
	protected static final String [] READ_PRODUCTS_PROJECTION = new String[] { "SerialID"  , "CompanyID"  , "ItemID"  , "ItemNO"  , "ItemNM"  , "Dimension"  , "Unit"  , "Unit1"  , "Unit2"  , "Unit3"  , "Piece"  , "Ratio1"  , "Ratio2"  , "Ratio3"  , "Classify"  , "SuplID"  , "NoBuyback"  , "NoBuy"  , "AvaliableDays"  , "SizeUnit"
		};
		
	/**
	 * Maps each column to itself for a query builder's projection map, so requested columns
	 * resolve to these same names.
	 */
	HashMap<String, String> projectionMap=new HashMap<String, String>();
	/**
	 * Each instance fills its own map; the field initializer has already created it by the time
	 * this loop runs after super().
	 */
	public BaseProducts(){
		super();
		for (String column : READ_PRODUCTS_PROJECTION)
			projectionMap.put(column, column);
	}
	/**
	 * SerialID is assigned by SQLite's AUTOINCREMENT, which never hands out a deleted row's id
	 * again.
	 */
	public long getSerialID() {
		return serialID;
	}
	public void setSerialID(long serialID) {
		this.serialID = serialID;
	}
	/**
	 * CompanyID is stored in every row as well, separate from the table company ID that
	 * getTableName uses.
	 */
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
	public String getItemNO() {
		return itemNO;
	}
	public void setItemNO(String itemNO) {
		this.itemNO = itemNO;
	}
	public String getItemNM() {
		return itemNM;
	}
	public void setItemNM(String itemNM) {
		this.itemNM = itemNM;
	}
	public String getDimension() {
		return dimension;
	}
	public void setDimension(String dimension) {
		this.dimension = dimension;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getUnit1() {
		return unit1;
	}
	public void setUnit1(String unit1) {
		this.unit1 = unit1;
	}
	public String getUnit2() {
		return unit2;
	}
	public void setUnit2(String unit2) {
		this.unit2 = unit2;
	}
	public String getUnit3() {
		return unit3;
	}
	public void setUnit3(String unit3) {
		this.unit3 = unit3;
	}
	public double getPiece() {
		return piece;
	}
	public void setPiece(double piece) {
		this.piece = piece;
	}
	/**
	 * A conversion into the base unit, e.g. Ratio1 of 12 means one Unit1 equals 12 of Unit.
	 */
	public double getRatio1() {
		return ratio1;
	}
	public void setRatio1(double ratio1) {
		this.ratio1 = ratio1;
	}
	public double getRatio2() {
		return ratio2;
	}
	public void setRatio2(double ratio2) {
		this.ratio2 = ratio2;
	}
	public double getRatio3() {
		return ratio3;
	}
	public void setRatio3(double ratio3) {
		this.ratio3 = ratio3;
	}
	public String getClassify() {
		return classify;
	}
	public void setClassify(String classify) {
		this.classify = classify;
	}
	public int getSuplID() {
		return suplID;
	}
	public void setSuplID(int suplID) {
		this.suplID = suplID;
	}
	/**
	 * Stored as text; the field comments give "Y" as the set value, and other values are not
	 * checked here.
	 */
	public String getNoBuyback() {
		return noBuyback;
	}
	public void setNoBuyback(String noBuyback) {
		this.noBuyback = noBuyback;
	}
	public String getNoBuy() {
		return noBuy;
	}
	public void setNoBuy(String noBuy) {
		this.noBuy = noBuy;
	}
	/**
	 * Stored as INTEGER; the setter accepts any int, so no range is enforced here.
	 */
	public int getAvaliableDays() {
		return avaliableDays;
	}
	public void setAvaliableDays(int avaliableDays) {
		this.avaliableDays = avaliableDays;
	}
	public String getSizeUnit() {
		return sizeUnit;
	}
	public void setSizeUnit(String sizeUnit) {
		this.sizeUnit = sizeUnit;
	}
}
