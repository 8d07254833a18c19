/*
 * Holds one row of a per-company purchase table and builds the SQL to create, index and drop it. A
 * row carries supplier, deal kind, item, unit and quantity, the purchase's ID, number and
 * sequence, a CanOver code and an IsBuy value. The table name is Purchases, an underscore and
 * getTableCompanyID(), so all three SQL builders address that company's own table. Rows are read
 * through READ_PURCHASES_PROJECTION, whose twelve positions are mirrored by the index constants.
 * Every other member is a plain getter or setter.
 */
package com.torbeno.android.buy.om;

import com.torbeno.core.om.BaseOM;

import java.util.HashMap;

/**
 * <strong>採購檔</strong> 的Base物件。
 * <p>
 * 對應手機資料庫 <code>Purchases</code> 
 * <p>
 * @see Purchases
 */
public abstract class BasePurchases extends  BaseOM<Purchases> {

	private static final long serialVersionUID = -3933867241416077902L;
	
	/** 資料表名稱。 @see Purchases */
	public static final String TABLE_NAME = "Purchases";
	/** 資料表中文名稱。@see Purchases */ 
	public static final String TABLE_CH_NAME = "採購檔";
	
	/** 欄位名稱： <code>SerialID</code> Primary key(PK) */
	public static final String COLUMN_NAME_SERIALID = "SerialID";
	/** 欄位名稱： <code>CompanyID</code> */
	public static final String COLUMN_NAME_COMPANYID = "CompanyID";
	/** 欄位名稱： <code>SuplID</code> */
	public static final String COLUMN_NAME_SUPLID = "SuplID";
	/** 欄位名稱： <code>DealKind</code> */
	public static final String COLUMN_NAME_DEALKIND = "DealKind";
	/** 欄位名稱： <code>ItemID</code> */
	public static final String COLUMN_NAME_ITEMID = "ItemID";
	/** 欄位名稱： <code>Unit</code> */
	public static final String COLUMN_NAME_UNIT = "Unit";
	/** 欄位名稱： <code>Qty</code> */
	public static final String COLUMN_NAME_QTY = "Qty";
	/** 欄位名稱： <code>PurchaseID</code> */
	public static final String COLUMN_NAME_PURCHASEID = "PurchaseID";
	/** 欄位名稱： <code>PurchaseNO</code> */
	public static final String COLUMN_NAME_PURCHASENO = "PurchaseNO";
	/** 欄位名稱： <code>PurchaseSEQ</code> */
	public static final String COLUMN_NAME_PURCHASESEQ = "PurchaseSEQ";
	/** 欄位名稱： <code>CanOver</code> */
	public static final String COLUMN_NAME_CANOVER = "CanOver";
	/** 欄位名稱： <code>IsBuy</code> */
	public static final String COLUMN_NAME_ISBUY = "IsBuy";
	
	/** 欄位(CanOver)代碼：Y */ 
	public static final String CANOVER_Y = "Y";
	
	/** SQL指令，用來建立資料表的SQL指令。 @see Purchases */
	public String  getCreateCMD(){
		// Column types follow the fields: Qty is REAL for a double, IsBuy is INTEGER for an int,
		// and Unit, PurchaseNO and CanOver are TEXT. CanOver stores string codes such as
		// CANOVER_Y, the only code defined here.
		return "CREATE TABLE IF NOT EXISTS "+getTableName()+" (" +
					"SerialID INTEGER PRIMARY KEY AUTOINCREMENT" +
					",CompanyID INTEGER" +
					",SuplID INTEGER" +
					",DealKind INTEGER" +
					",ItemID INTEGER" +
					",Unit TEXT" +
					",Qty REAL" +
					",PurchaseID INTEGER" +
					",PurchaseNO TEXT" +
					",PurchaseSEQ INTEGER" +
					",CanOver TEXT" +
					",IsBuy INTEGER" +
					");";
	}
	
	/** SQL指令，用來建立資料表索引的SQL指令。 @see Purchases */
	public String []  getCreateIndexCMD(){
		// Builds eight indexes, P1 to P8; Unit, Qty and CanOver are not indexed. Example: for a
		// table named Purchases_4, the last index is Purchases_4P8 on IsBuy.
		String [] t_CMD = new String[8];
		t_CMD[0] = "CREATE  INDEX IF NOT EXISTS "+getTableName()+"P1 ON "+getTableName()+" (CompanyID);" ;
		t_CMD[1] = "CREATE  INDEX IF NOT EXISTS "+getTableName()+"P2 ON "+getTableName()+" (SuplID);" ;
		t_CMD[2] = "CREATE  INDEX IF NOT EXISTS "+getTableName()+"P3 ON "+getTableName()+" (DealKind);" ;
		t_CMD[3] = "CREATE  INDEX IF NOT EXISTS "+getTableName()+"P4 ON "+getTableName()+" (ItemID);" ;
		t_CMD[4] = "CREATE  INDEX IF NOT EXISTS "+getTableName()+"P5 ON "+getTableName()+" (PurchaseID);" ;
		t_CMD[5] = "CREATE  INDEX IF NOT EXISTS "+getTableName()+"P6 ON "+getTableName()+" (PurchaseNO);" ;
		t_CMD[6] = "CREATE  INDEX IF NOT EXISTS "+getTableName()+"P7 ON "+getTableName()+" (PurchaseSEQ);" ;
		t_CMD[7] = "CREATE  INDEX IF NOT EXISTS "+getTableName()+"P8 ON "+getTableName()+" (IsBuy);" ;
		return t_CMD;
	}

	public String getTableName(){
		// With getTableCompanyID() giving 4, this returns Purchases_4, the name used by create,
		// index and drop alike.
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
	/***欄位(DealKind)*/
	private int dealKind;
	/***欄位(ItemID)*/
	private int itemID;
	/***欄位(Unit)*/
	private String unit;
	/***欄位(Qty)*/
	private double qty;
	/***欄位(PurchaseID)*/
	private int purchaseID;
	/***欄位(PurchaseNO)*/
	private String purchaseNO;
	/***欄位(PurchaseSEQ)*/
	private int purchaseSEQ;
	/***欄位(CanOver)*/
	private String canOver;
	/***欄位(IsBuy)*/
	private int isBuy;
	
	/**閱讀資料時的select訊息。@see Purchases */
	protected static final String [] READ_PURCHASES_PROJECTION = new String[] { "SerialID"  , "CompanyID"  , "SuplID"  , "DealKind"  , "ItemID"  , "Unit"  , "Qty"  , "PurchaseID"  , "PurchaseNO"  , "PurchaseSEQ"  , "CanOver"  , "IsBuy"  
		};
	/**
	 * Positions 0 to 11 match READ_PURCHASES_PROJECTION element by element, for example PurchaseNO
	 * at 8 and PurchaseSEQ at 9. Changing the array without these constants would read values into
	 * the wrong fields.
	 */
	protected static final int      READ_PURCHASES_SERIALID_INDEX                  = 0;
	protected static final int      READ_PURCHASES_COMPANYID_INDEX                  = 1;
	protected static final int      READ_PURCHASES_SUPLID_INDEX                  = 2;
	protected static final int      READ_PURCHASES_DEALKIND_INDEX                  = 3;
	protected static final int      READ_PURCHASES_ITEMID_INDEX                  = 4;
	protected static final int      READ_PURCHASES_UNIT_INDEX                  = 5;
	protected static final int      READ_PURCHASES_QTY_INDEX                  = 6;
	protected static final int      READ_PURCHASES_PURCHASEID_INDEX                  = 7;
	protected static final int      READ_PURCHASES_PURCHASENO_INDEX                  = 8;
	protected static final int      READ_PURCHASES_PURCHASESEQ_INDEX                  = 9;
	protected static final int      READ_PURCHASES_CANOVER_INDEX                  = 10;
	protected static final int      READ_PURCHASES_ISBUY_INDEX                  = 11;

	/**
	 * Maps each of the twelve column names to itself, in the same order as the projection.
	 */
	HashMap<String, String> projectionMap=new HashMap<String, String>();
	public BasePurchases(){
		super();
		projectionMap.put("SerialID","SerialID");
		projectionMap.put("CompanyID","CompanyID");
		projectionMap.put("SuplID","SuplID");
		projectionMap.put("DealKind","DealKind");
		projectionMap.put("ItemID","ItemID");
		projectionMap.put("Unit","Unit");
		projectionMap.put("Qty","Qty");
		projectionMap.put("PurchaseID","PurchaseID");
		projectionMap.put("PurchaseNO","PurchaseNO");
		projectionMap.put("PurchaseSEQ","PurchaseSEQ");
		projectionMap.put("CanOver","CanOver");
		projectionMap.put("IsBuy","IsBuy");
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
	public int getDealKind() {
		return dealKind;
	}
	public void setDealKind(int dealKind) {
		this.dealKind = dealKind;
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
	/**
	 * Quantity is a double to match the REAL column, so fractional quantities such as 2.5 are
	 * kept.
	 */
	public double getQty() {
		return qty;
	}
	public void setQty(double qty) {
		this.qty = qty;
	}
	public int getPurchaseID() {
		return purchaseID;
	}
	public void setPurchaseID(int purchaseID) {
		this.purchaseID = purchaseID;
	}
	public String getPurchaseNO() {
		return purchaseNO;
	}
	public void setPurchaseNO(String purchaseNO) {
		this.purchaseNO = purchaseNO;
	}
	public int getPurchaseSEQ() {
		return purchaseSEQ;
	}
	public void setPurchaseSEQ(int purchaseSEQ) {
		this.purchaseSEQ = purchaseSEQ;
	}
	public String getCanOver() {
		return canOver;
	}
	public void setCanOver(String canOver) {
		this.canOver = canOver;
	}
	/**
	 * The setter accepts any int; nothing in this class limits IsBuy to particular values.
	 */
	public int getIsBuy() {
		return isBuy;
	}
	public void setIsBuy(int isBuy) {
		this.isBuy = isBuy;
	}	
}
