/*
 * Holds one row of ItemID, VarydimsID, LotNO and two dates, and builds the SQLite statements for a
 * table that exists once per company. getTableName derives the physical table name, and the
 * create, index and drop commands all build on it. The column-name constants are used three times
 * in parallel: in the CREATE statement, in READ_VARYDIMS_PROJECTION with its matching
 * READ_VARYDIMS_*_INDEX positions, and in projectionMap, which the constructor fills. Getters and
 * setters carry the row's values for a subclass that reads and writes the table.
 */
package com.torbeno.android.buy.om;

import com.torbeno.core.om.BaseOM;

import java.util.Date;
import java.util.HashMap;

/**
 * 保費料號的批號資料
 *
 */
public abstract class BaseVarydims extends BaseOM<Varydims> {

	private static final long serialVersionUID = -3458155215045294399L;

	/**
	 * 資料表名稱(保費料號的批號資料)
	 */
	public static final String TABLE_NAME = "Varydims";
	
	/**
	 * @return 資料表名稱(保費料號的批號資料)(含公司代碼)
	 */
	public String getTableName() {
		// Appends an underscore and the company value to the base name. If getTableCompanyID
		// yields 5, the name is Varydims_5, and every statement in this class targets that table.
		return TABLE_NAME+"_"+getTableCompanyID();
	}
	
	/**
	 * 資料表中文名稱(保費料號的批號資料)
	 */
	public static final String TABLE_CH_NAME = "批號資料";

	/**
	 * 資料行名稱(識別碼)
	 */
	public static final String COLUMN_NAME_SERIALID = "SerialID";

	/**
	 * 資料行名稱(公司代碼)
	 */
	public static final String COLUMN_NAME_COMPANYID = "CompanyID";

	/**
	 * 資料行名稱(料品序號)
	 */
	public static final String COLUMN_NAME_ITEMID = "ItemID";

	/**
	 * 資料行名稱(保費料號)
	 */
	public static final String COLUMN_NAME_VARYDIMSID = "VarydimsID";

	/**
	 * 資料行名稱(批號)
	 */
	public static final String COLUMN_NAME_LOTNO = "LotNO";

	/**
	 * 資料行名稱(有效日期)
	 */
	public static final String COLUMN_NAME_AVLIDDT = "AvlidDT";

	/**
	 * 資料行名稱(製造日期)
	 */
	public static final String COLUMN_NAME_MANUFACTUREDT = "ManufactureDT";


	/**
	 * @return 建立資料表的SQL
	 */
	public String getCreateCMD() {
		// AvlidDT and ManufactureDT are TEXT columns, but the fields are java.util.Date. This
		// class does no conversion between them, so code that writes or reads rows has to turn the
		// dates into text and back.
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(getTableName())
				.append(" (")
				.append(COLUMN_NAME_SERIALID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append(COLUMN_NAME_COMPANYID).append(" INTEGER,")
				.append(COLUMN_NAME_ITEMID).append(" INTEGER,")
				.append(COLUMN_NAME_VARYDIMSID).append(" INTEGER,")
				.append(COLUMN_NAME_LOTNO).append(" TEXT,")
				.append(COLUMN_NAME_AVLIDDT).append(" TEXT,")
				.append(COLUMN_NAME_MANUFACTUREDT).append(" TEXT")
				.append(");");

		return sql.toString();
	}
	
	/**
	 * @return 建立索引的SQL
	 */
	public String[] getCreateIndexCMD() {
		// Creates one composite index on CompanyID, ItemID and VarydimsID, in that order.
		// Following SQLite's leftmost-prefix use of indexes, filters on CompanyID, on CompanyID
		// and ItemID, or on all three can use it. A filter on ItemID alone skips the leading
		// column and cannot use it that way. For Varydims_5 the index is named Varydims_5P1.
		return new String[] {
				"CREATE  INDEX IF NOT EXISTS "+getTableName()+"P1 ON "+getTableName()+" ("+COLUMN_NAME_COMPANYID+","+COLUMN_NAME_ITEMID+","+COLUMN_NAME_VARYDIMSID+");"
		};
	}

	/**
	 * @return  刪除資料表的SQL
	 */
	public String getDropCMD(){
		// Drops only the table belonging to the current company value, because the name comes from
		// getTableName.
		return "DROP TABLE IF EXISTS "+this.getTableName();
	}

	/**
	 *  資料行索引(識別碼)
	 */
	protected static final int READ_VARYDIMS_SERIALID_INDEX = 0;

	/**
	 *  資料行索引(公司代碼)
	 */
	protected static final int READ_VARYDIMS_COMPANYID_INDEX = 1;

	/**
	 *  資料行索引(料品序號)
	 */
	protected static final int READ_VARYDIMS_ITEMID_INDEX = 2;

	/**
	 *  資料行索引(保費料號)
	 */
	protected static final int READ_VARYDIMS_VARYDIMSID_INDEX = 3;

	/**
	 *  資料行索引(批號)
	 */
	protected static final int READ_VARYDIMS_LOTNO_INDEX = 4;

	/**
	 *  資料行索引(有效日期)
	 */
	protected static final int READ_VARYDIMS_AVLIDDT_INDEX = 5;

	/**
	 *  資料行索引(製造日期)
	 */
	protected static final int READ_VARYDIMS_MANUFACTUREDT_INDEX = 6;


	/**
	 * 查詢使用的資料列
	 */
	protected static final String[] READ_VARYDIMS_PROJECTION 
	= new String[] {COLUMN_NAME_SERIALID
			,COLUMN_NAME_COMPANYID
			,COLUMN_NAME_ITEMID
			,COLUMN_NAME_VARYDIMSID
			,COLUMN_NAME_LOTNO
			,COLUMN_NAME_AVLIDDT
			,COLUMN_NAME_MANUFACTUREDT
	};

//Table Columns declarations
	/**
	 * 識別碼
	 */
	private long serialID;
	/**
	 * 公司代碼
	 */
	private int companyID;
	/**
	 * 料品序號
	 */
	private int itemID;
	/**
	 * 保費料號
	 */
	private int varydimsID;
	/**
	 * 批號
	 */
	private String lotNO;
	/**
	 * 有效日期
	 */
	private Date avlidDT;
	/**
	 * 製造日期
	 */
	private Date manufactureDT;

	/**
	 * 查詢用的資料行對應
	 */
	HashMap<String, String> projectionMap;

	/**
	 * Maps each of the seven columns to its own name, so queries through a builder using this map
	 * get the columns unchanged. The READ_VARYDIMS_*_INDEX values 0 to 6 must keep the order of
	 * READ_VARYDIMS_PROJECTION, because cursor values are read by those positions.
	 */
	public BaseVarydims(){
		super();
		projectionMap = new HashMap<String, String>();
		projectionMap.put(COLUMN_NAME_SERIALID, COLUMN_NAME_SERIALID);
		projectionMap.put(COLUMN_NAME_COMPANYID, COLUMN_NAME_COMPANYID);
		projectionMap.put(COLUMN_NAME_ITEMID, COLUMN_NAME_ITEMID);
		projectionMap.put(COLUMN_NAME_VARYDIMSID, COLUMN_NAME_VARYDIMSID);
		projectionMap.put(COLUMN_NAME_LOTNO, COLUMN_NAME_LOTNO);
		projectionMap.put(COLUMN_NAME_AVLIDDT, COLUMN_NAME_AVLIDDT);
		projectionMap.put(COLUMN_NAME_MANUFACTUREDT, COLUMN_NAME_MANUFACTUREDT);
	}

	
	/**
	 * @return 識別碼
	 */
	public long getSerialID() {
		return this.serialID;
	}

	/**
	 * @param serialID 
	 * 識別碼
	 */
	public void setSerialID(long serialID) {
		this.serialID=serialID;
	}

	/**
	 * @return 公司代碼
	 */
	public int getCompanyID() {
		return this.companyID;
	}

	/**
	 * @param companyID 
	 * 公司代碼
	 */
	public void setCompanyID(int companyID) {
		this.companyID=companyID;
	}

	/**
	 * @return 料品序號
	 */
	public int getItemID() {
		return this.itemID;
	}

	/**
	 * @param itemID 
	 * 料品序號
	 */
	public void setItemID(int itemID) {
		this.itemID=itemID;
	}

	/**
	 * @return 保費料號
	 */
	public int getVarydimsID() {
		return this.varydimsID;
	}

	/**
	 * @param varydimsID 
	 * 保費料號
	 */
	public void setVarydimsID(int varydimsID) {
		this.varydimsID=varydimsID;
	}

	/**
	 * @return 批號
	 */
	public String getLotNO() {
		return this.lotNO;
	}

	/**
	 * @param lotNO 
	 * 批號
	 */
	public void setLotNO(String lotNO) {
		this.lotNO=lotNO;
	}

	/**
	 * @return 有效日期
	 */
	public Date getAvlidDT() {
		return this.avlidDT;
	}

	/**
	 * @param avlidDT 
	 * 有效日期
	 */
	public void setAvlidDT(Date avlidDT) {
		this.avlidDT=avlidDT;
	}

	/**
	 * @return 製造日期
	 */
	public Date getManufactureDT() {
		return this.manufactureDT;
	}

	/**
	 * @param manufactureDT 
	 * 製造日期
	 */
	public void setManufactureDT(Date manufactureDT) {
		this.manufactureDT=manufactureDT;
	}



}
