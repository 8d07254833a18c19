/*
 * Holds one row combining an item, a Unit with its BarCode and Ratio, and the VarydimsID, LotNO
 * and date columns, and builds the SQLite statements for a table that exists once per company.
 * getTableName derives the table name, and getCreateCMD, getCreateIndexCMD and getDropCMD all
 * build on it. The ten column-name constants appear in parallel in the CREATE statement, in
 * READ_VRDMUNITS_PROJECTION with its READ_VRDMUNITS_*_INDEX positions 0 to 9, and in
 * projectionMap. The private fields carry one row's values through getters and setters for a
 * subclass that moves them to and from the table.
 */
package com.torbeno.android.buy.om;

import com.torbeno.core.om.BaseOM;

import java.util.Date;
import java.util.HashMap;

/**
 * 保費料號的單位+批號資料
 *
 */
public abstract class BaseVrdmUnits extends BaseOM<VrdmUnits> {

	private static final long serialVersionUID = 4284005760965239436L;

	/**
	 * 資料表名稱(保費料號的單位+批號資料)
	 */
	public static final String TABLE_NAME = "VrdmUnits";
	
	/**
	 * @return 資料表名稱(保費料號的單位+批號資料)(含公司代碼)
	 */
	public String getTableName() {
		// The base name and the company value are joined by an underscore: if getTableCompanyID
		// yields 5, the result is VrdmUnits_5. Each create, index and drop statement here uses
		// that name.
		return TABLE_NAME+"_"+getTableCompanyID();
	}
	
	/**
	 * 資料表中文名稱(保費料號的單位+批號資料)
	 */
	public static final String TABLE_CH_NAME = "批號單位檔";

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
	 * 資料行名稱(單位)
	 */
	public static final String COLUMN_NAME_UNIT = "Unit";

	/**
	 * 資料行名稱(條碼)
	 */
	public static final String COLUMN_NAME_BARCODE = "BarCode";

	/**
	 * 資料行名稱(轉換比例)
	 */
	public static final String COLUMN_NAME_RATIO = "Ratio";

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
		// Each SQLite type here lines up with its field: INTEGER for the int and long IDs, TEXT
		// for the strings, and REAL for the double Ratio. The date columns are the exception, TEXT
		// holding Date fields, and this class performs no conversion between them. The append
		// order fixes the table's column positions, and SerialID is assigned by SQLite when an
		// insert leaves it null.
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(getTableName())
				.append(" (")
				.append(COLUMN_NAME_SERIALID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append(COLUMN_NAME_COMPANYID).append(" INTEGER,")
				.append(COLUMN_NAME_ITEMID).append(" INTEGER,")
				.append(COLUMN_NAME_UNIT).append(" TEXT,")
				.append(COLUMN_NAME_BARCODE).append(" TEXT,")
				.append(COLUMN_NAME_RATIO).append(" REAL,")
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
		// Creates a single four-column index on CompanyID, ItemID, Unit and VarydimsID, in that
		// order. A lookup by company, item and unit can use its first three columns, while a
		// search on BarCode alone has no index here. The name is the table name plus P1, for
		// example VrdmUnits_5P1, and IF NOT EXISTS makes a repeat run harmless.
		return new String[] {
				"CREATE  INDEX IF NOT EXISTS "+getTableName()+"P1 ON "+getTableName()+" ("+COLUMN_NAME_COMPANYID+","+COLUMN_NAME_ITEMID+","+COLUMN_NAME_UNIT+","+COLUMN_NAME_VARYDIMSID+");"
		};
	}

	/**
	 * @return  刪除資料表的SQL
	 */
	public String getDropCMD(){
		// Drops only the current company's table, because the name comes from getTableName.
		return "DROP TABLE IF EXISTS "+this.getTableName();
	}

	/**
	 *  資料行索引(識別碼)
	 */
	protected static final int READ_VRDMUNITS_SERIALID_INDEX = 0;

	/**
	 *  資料行索引(公司代碼)
	 */
	protected static final int READ_VRDMUNITS_COMPANYID_INDEX = 1;

	/**
	 *  資料行索引(料品序號)
	 */
	protected static final int READ_VRDMUNITS_ITEMID_INDEX = 2;

	/**
	 *  資料行索引(單位)
	 */
	protected static final int READ_VRDMUNITS_UNIT_INDEX = 3;

	/**
	 *  資料行索引(條碼)
	 */
	protected static final int READ_VRDMUNITS_BARCODE_INDEX = 4;

	/**
	 *  資料行索引(轉換比例)
	 */
	protected static final int READ_VRDMUNITS_RATIO_INDEX = 5;

	/**
	 *  資料行索引(保費料號)
	 */
	protected static final int READ_VRDMUNITS_VARYDIMSID_INDEX = 6;

	/**
	 *  資料行索引(批號)
	 */
	protected static final int READ_VRDMUNITS_LOTNO_INDEX = 7;

	/**
	 *  資料行索引(有效日期)
	 */
	protected static final int READ_VRDMUNITS_AVLIDDT_INDEX = 8;

	/**
	 *  資料行索引(製造日期)
	 */
	protected static final int READ_VRDMUNITS_MANUFACTUREDT_INDEX = 9;


	/**
	 * 查詢使用的資料列
	 */
	protected static final String[] READ_VRDMUNITS_PROJECTION 
	= new String[] {COLUMN_NAME_SERIALID
			,COLUMN_NAME_COMPANYID
			,COLUMN_NAME_ITEMID
			,COLUMN_NAME_UNIT
			,COLUMN_NAME_BARCODE
			,COLUMN_NAME_RATIO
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
	 * 單位
	 */
	private String unit;
	/**
	 * 條碼
	 */
	private String barCode;
	/**
	 * 轉換比例
	 */
	private double ratio;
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
	 * Fills projectionMap with all ten columns, each mapped to its own name, so a query builder
	 * using the map returns them as-is. Reading by position relies on READ_VRDMUNITS_*_INDEX 0 to
	 * 9 matching the order of READ_VRDMUNITS_PROJECTION. Inserting a column in the middle of the
	 * projection would shift every later index constant.
	 */
	public BaseVrdmUnits(){
		super();
		projectionMap = new HashMap<String, String>();
		projectionMap.put(COLUMN_NAME_SERIALID, COLUMN_NAME_SERIALID);
		projectionMap.put(COLUMN_NAME_COMPANYID, COLUMN_NAME_COMPANYID);
		projectionMap.put(COLUMN_NAME_ITEMID, COLUMN_NAME_ITEMID);
		projectionMap.put(COLUMN_NAME_UNIT, COLUMN_NAME_UNIT);
		projectionMap.put(COLUMN_NAME_BARCODE, COLUMN_NAME_BARCODE);
		projectionMap.put(COLUMN_NAME_RATIO, COLUMN_NAME_RATIO);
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
	 * @return 單位
	 */
	public String getUnit() {
		return this.unit;
	}

	/**
	 * @param unit 
	 * 單位
	 */
	public void setUnit(String unit) {
		this.unit=unit;
	}

	/**
	 * @return 條碼
	 */
	public String getBarCode() {
		return this.barCode;
	}

	/**
	 * @param barCode 
	 * 條碼
	 */
	public void setBarCode(String barCode) {
		this.barCode=barCode;
	}

	/**
	 * @return 轉換比例
	 */
	public double getRatio() {
		// A new object reports 0.0 until setRatio is called, because that is Java's default for a
		// double field.
		return this.ratio;
	}

	/**
	 * @param ratio 
	 * 轉換比例
	 */
	public void setRatio(double ratio) {
		this.ratio=ratio;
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
		// Returns null until setAvlidDT is called, since object fields default to null; the same
		// holds for manufactureDT.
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
