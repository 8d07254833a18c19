/*
 * Holds one row of the tablet purchase-entry table (user number, PDA ID, view order, buy and
 * supplier IDs, update time, upload flag) and builds the SQL to create, index and drop that table.
 * Unlike the other tables in this package, the table name has no company suffix. One BuyStock
 * table therefore serves every company, and only the CompanyID column separates their rows. Rows
 * are read through the fixed projection order. toXML and toXML2 turn the fields into one XML
 * element per field; toXML adds a Root wrapper, and toString returns that same text.
 */
package com.torbeno.android.buy.om;

import com.torbeno.core.Constant;
import com.torbeno.core.om.BaseOM;

import java.util.Date;
import java.util.HashMap;

/**
 * <strong>平板進貨檔</strong> 的Base物件。
 * <p>
 * 對應手機資料庫 <code>BuyStock</code> 
 * <p>
 * @see BuyStock
 */
public abstract class BaseBuyStock extends  BaseOM<BuyStock> {

	private static final long serialVersionUID = -248767315610571451L;
	
	/** 資料表名稱。 @see BuyStock */
	public static final String TABLE_NAME = "BuyStock";
	/** 資料表中文名稱。@see BuyStock */ 
	public static final String TABLE_CH_NAME = "平板進貨檔";
	
	/** 欄位名稱： <code>SerialID</code> Primary key(PK) */
	public static final String COLUMN_NAME_SERIALID = "SerialID";
	/** 欄位名稱： <code>CompanyID</code> */
	public static final String COLUMN_NAME_COMPANYID = "CompanyID";
	/** 欄位名稱： <code>UserNO</code> */
	public static final String COLUMN_NAME_USERNO = "UserNO";
	/** 欄位名稱： <code>PdaID</code> */
	public static final String COLUMN_NAME_PDAID = "PdaID";
	/** 欄位名稱： <code>ViewOrder</code> */
	public static final String COLUMN_NAME_VIEWORDER = "ViewOrder";
	/** 欄位名稱： <code>BuyID</code> */
	public static final String COLUMN_NAME_BUYID = "BuyID";
	/** 欄位名稱： <code>SuplID</code> */
	public static final String COLUMN_NAME_SUPLID = "SuplID";
	/** 欄位名稱： <code>UpdateDT</code> */
	public static final String COLUMN_NAME_UPDATEDT = "UpdateDT";
	/** 欄位名稱： <code>UploadFlag</code> */
	public static final String COLUMN_NAME_UPLOADFLAG = "UploadFlag";
	
	/** 欄位(UploadFlag)代碼：是否已上傳(Y:已上傳, N:未上傳) */ 
	public static final String UPLOADFLAG_Y = "Y";
	/**
	 * UploadFlag is a String field in a TEXT column, so it holds these one-letter codes rather
	 * than a boolean.
	 */
	public static final String UPLOADFLAG_N = "N";
	
	/** SQL指令，用來建立資料表的SQL指令。 @see BuyStock */
	public String  getCreateCMD(){
		// UpdateDT is declared TEXT while the Java field is a Date, so a date has to be turned
		// into text to be stored. toXML formats it with Constant.sqliteDF. UserNO is TEXT; the
		// remaining IDs are INTEGER.
		return "CREATE TABLE IF NOT EXISTS "+getTableName()+" (" +
					"SerialID INTEGER PRIMARY KEY AUTOINCREMENT" +
					",CompanyID INTEGER" +
					",UserNO TEXT" +
					",PdaID INTEGER" +
					",ViewOrder INTEGER" +
					",BuyID INTEGER" +
					",SuplID INTEGER" +
					",UpdateDT TEXT" +
					",UploadFlag TEXT" +
					");";
	}
	
	/** SQL指令，用來建立資料表索引的SQL指令。 @see BuyStock */
	public String []  getCreateIndexCMD(){
		// Builds seven single-column indexes named BuyStockP1 through BuyStockP7. Because
		// getTableName() has no company suffix, these names are the same for every company.
		// UpdateDT is not indexed.
		String [] t_CMD = new String[7];
		t_CMD[0] = "CREATE  INDEX IF NOT EXISTS "+getTableName()+"P1 ON "+getTableName()+" (CompanyID);" ;
		t_CMD[1] = "CREATE  INDEX IF NOT EXISTS "+getTableName()+"P2 ON "+getTableName()+" (UserNO);" ;
		t_CMD[2] = "CREATE  INDEX IF NOT EXISTS "+getTableName()+"P3 ON "+getTableName()+" (PdaID);" ;
		t_CMD[3] = "CREATE  INDEX IF NOT EXISTS "+getTableName()+"P4 ON "+getTableName()+" (ViewOrder);" ;
		t_CMD[4] = "CREATE  INDEX IF NOT EXISTS "+getTableName()+"P5 ON "+getTableName()+" (BuyID);" ;
		t_CMD[5] = "CREATE  INDEX IF NOT EXISTS "+getTableName()+"P6 ON "+getTableName()+" (SuplID);" ;
		t_CMD[6] = "CREATE  INDEX IF NOT EXISTS "+getTableName()+"P7 ON "+getTableName()+" (UploadFlag);" ;
		return t_CMD;
	}

	public String getTableName(){
		// Returns the bare name BuyStock whatever getTableCompanyID() would give. getDropCMD
		// therefore drops the single shared table, not a per-company one.
		return TABLE_NAME;
	}
	
	public String getDropCMD(){
		return "DROP TABLE IF EXISTS "+getTableName();
	}
	

	/***欄位(SerialID)*/
	private long serialID;
	/***欄位(CompanyID)*/
	private int companyID;
	/***欄位(UserNO)*/
	private String userNO;
	/***欄位(PdaID)*/
	private int pdaID;
	/***欄位(ViewOrder)*/
	private int viewOrder;
	/***欄位(BuyID)*/
	private int buyID;
	/***欄位(SuplID)*/
	private int suplID;
	/***欄位(UpdateDT)*/
	private Date updateDT;
	/***欄位(UploadFlag)*/
	private String uploadFlag;
	/***欄位(TabletSerialNO) */
	private String tabletSerialNO;
	
	/**閱讀資料時的select訊息。@see BuyStock */
	protected static final String [] READ_BUYSTOCK_PROJECTION = new String[] { "SerialID"  , "CompanyID"  , "UserNO"  , "PdaID"  , "ViewOrder"  , "BuyID"  , "SuplID"  , "UpdateDT"  , "UploadFlag"  
		};
	/**
	 * Each constant is the position of its column in READ_BUYSTOCK_PROJECTION, ending with
	 * UploadFlag at 8. Changing the array order without changing these constants reads values into
	 * the wrong fields.
	 */
	protected static final int      READ_BUYSTOCK_SERIALID_INDEX                  = 0;
	protected static final int      READ_BUYSTOCK_COMPANYID_INDEX                  = 1;
	protected static final int      READ_BUYSTOCK_USERNO_INDEX                  = 2;
	protected static final int      READ_BUYSTOCK_PDAID_INDEX                  = 3;
	protected static final int      READ_BUYSTOCK_VIEWORDER_INDEX                  = 4;
	protected static final int      READ_BUYSTOCK_BUYID_INDEX                  = 5;
	protected static final int      READ_BUYSTOCK_SUPLID_INDEX                  = 6;
	protected static final int      READ_BUYSTOCK_UPDATEDT_INDEX                  = 7;
	protected static final int      READ_BUYSTOCK_UPLOADFLAG_INDEX                  = 8;
		
	/**
	 * Maps each of the nine column names to itself. TabletSerialNO is not included because it has
	 * no column.
	 */
	HashMap<String, String> projectionMap=new HashMap<String, String>();
	public BaseBuyStock(){
		super();
		projectionMap.put("SerialID","SerialID");
		projectionMap.put("CompanyID","CompanyID");
		projectionMap.put("UserNO","UserNO");
		projectionMap.put("PdaID","PdaID");
		projectionMap.put("ViewOrder","ViewOrder");
		projectionMap.put("BuyID","BuyID");
		projectionMap.put("SuplID","SuplID");
		projectionMap.put("UpdateDT","UpdateDT");
		projectionMap.put("UploadFlag","UploadFlag");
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
	public String getUserNO() {
		return userNO;
	}
	public void setUserNO(String userNO) {
		this.userNO = userNO;
	}
	public int getPdaID() {
		return pdaID;
	}
	public void setPdaID(int pdaID) {
		this.pdaID = pdaID;
	}
	public int getViewOrder() {
		return viewOrder;
	}
	public void setViewOrder(int viewOrder) {
		this.viewOrder = viewOrder;
	}
	public int getBuyID() {
		return buyID;
	}
	public void setBuyID(int buyID) {
		this.buyID = buyID;
	}
	public int getSuplID() {
		return suplID;
	}
	public void setSuplID(int suplID) {
		this.suplID = suplID;
	}
	/**
	 * Returns the stored Date reference itself, so a caller that changes that Date changes this
	 * row's value.
	 */
	public Date getUpdateDT() {
		return updateDT;
	}
	public void setUpdateDT(Date updateDT) {
		this.updateDT = updateDT;
	}
	public String getUploadFlag() {
		return uploadFlag;
	}
	public void setUploadFlag(String uploadFlag) {
		this.uploadFlag = uploadFlag;
	}	
	/**
	 * tabletSerialNO has no column in getCreateCMD or the projection, so this class's SQL neither
	 * stores nor reads it. It leaves the object only through toXML and toXML2.
	 */
	public String getTabletSerialNO() {
		return tabletSerialNO;
	}
	public void setTabletSerialNO(String tabletSerialNO) {
		this.tabletSerialNO = tabletSerialNO;
	}
	public String toString() {
		// Delegates to toXML, so printing or logging the object builds the whole XML string,
		// including the formatted UpdateDT.
		return this.toXML();
	}
	
	/**
	 * 動態產生XML資料
	 * @return XML字串
	 */
	public String toXML(){
		// Writes a Root element with TableName='BUYSTOCK' and a DetailSize of 0, then one element
		// per field in a fixed order. SerialID and UploadFlag are not written. StringBuffer
		// appends a null UserNO or TabletSerialNO as the text null. Example: companyID 3 and buyID
		// 15 produce the lines <CompanyID>3</CompanyID> and <BuyID>15</BuyID>.
		StringBuffer t_sb = new StringBuffer();	
		t_sb.append("<Root TableName='BUYSTOCK'>").append("\n");
		t_sb.append("<DetailSize>").append("0").append("</DetailSize>").append("\n");
		t_sb.append("<").append("CompanyID").append(">").append(getCompanyID()).append("</").append("CompanyID").append(">").append("\n");
		t_sb.append("<").append("UserNO").append(">").append(getUserNO()).append("</").append("UserNO").append(">").append("\n");
		t_sb.append("<").append("PdaID").append(">").append(getPdaID()).append("</").append("PdaID").append(">").append("\n");
		t_sb.append("<").append("ViewOrder").append(">").append(getViewOrder()).append("</").append("ViewOrder").append(">").append("\n");
		t_sb.append("<").append("BuyID").append(">").append(getBuyID()).append("</").append("BuyID").append(">").append("\n");
		t_sb.append("<").append("SuplID").append(">").append(getSuplID()).append("</").append("SuplID").append(">").append("\n");
		// The UpdateDT text is whatever Constant.sqliteDF produces for getUpdateDT(), so it
		// changes if that shared formatter changes.
		t_sb.append("<").append("UpdateDT").append(">").append(Constant.sqliteDF.format(getUpdateDT())).append("</").append("UpdateDT").append(">").append("\n");
		t_sb.append("<").append("TabletSerialNO").append(">").append(getTabletSerialNO()).append("</").append("TabletSerialNO").append(">").append("\n");
		t_sb.append("</Root>").append("\n");
		return t_sb.toString();		
	}
	/**
	 * 動態產生XML資料
	 * @return XML字串
	 */
	public String toXML2(){
		// Produces the same elements, in the same order, as the field lines toXML writes between
		// DetailSize and the closing Root. The output is a bare sequence of sibling elements with
		// no single root element and no DetailSize.
		StringBuffer t_sb = new StringBuffer();	
		t_sb.append("<").append("CompanyID").append(">").append(getCompanyID()).append("</").append("CompanyID").append(">").append("\n");
		t_sb.append("<").append("UserNO").append(">").append(getUserNO()).append("</").append("UserNO").append(">").append("\n");
		t_sb.append("<").append("PdaID").append(">").append(getPdaID()).append("</").append("PdaID").append(">").append("\n");
		t_sb.append("<").append("ViewOrder").append(">").append(getViewOrder()).append("</").append("ViewOrder").append(">").append("\n");
		t_sb.append("<").append("BuyID").append(">").append(getBuyID()).append("</").append("BuyID").append(">").append("\n");
		t_sb.append("<").append("SuplID").append(">").append(getSuplID()).append("</").append("SuplID").append(">").append("\n");
		t_sb.append("<").append("UpdateDT").append(">").append(Constant.sqliteDF.format(getUpdateDT())).append("</").append("UpdateDT").append(">").append("\n");
		t_sb.append("<").append("TabletSerialNO").append(">").append(getTabletSerialNO()).append("</").append("TabletSerialNO").append(">").append("\n");
		return t_sb.toString();		
	}
}
