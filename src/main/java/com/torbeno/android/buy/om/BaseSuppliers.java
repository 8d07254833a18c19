/*
 * Describes one supplier row in memory and builds the SQLite statements for a table that exists
 * once per company. getTableName derives the physical table name, and getCreateCMD,
 * getCreateIndexCMD and getDropCMD all build their SQL from that name. The column-name constants
 * feed three parallel structures: the CREATE statement, READ_SUPPLIERS_PROJECTION with its
 * matching READ_SUPPLIERS_*_INDEX positions, and projectionMap, which the constructor fills. The
 * private fields hold one row's values through plain getters and setters, so a subclass can copy
 * them to and from the table.
 */
package com.torbeno.android.buy.om;

import com.torbeno.core.om.BaseOM;

import java.util.HashMap;

/**
 * 廠商檔
 *
 */
public abstract class BaseSuppliers extends BaseOM<Suppliers> {

	private static final long serialVersionUID = 5965875289385946121L;

	/**
	 * 資料表名稱(廠商檔)
	 */
	public static final String TABLE_NAME = "Suppliers";
	
	/**
	 * @return 資料表名稱(廠商檔)(含公司代碼)
	 */
	public String getTableName() {
		// The base name and the company value are joined by an underscore: if getTableCompanyID
		// yields 5, the name is Suppliers_5. Every statement built in this class uses this result,
		// so objects for different companies never touch the same table.
		return TABLE_NAME+"_"+getTableCompanyID();
	}
	
	/**
	 * 資料表中文名稱(廠商檔)
	 */
	public static final String TABLE_CH_NAME = "廠商檔";

	/**
	 * 資料行名稱(識別碼)
	 */
	public static final String COLUMN_NAME_SERIALID = "SerialID";

	/**
	 * 資料行名稱(公司代碼)
	 */
	public static final String COLUMN_NAME_COMPANYID = "CompanyID";

	/**
	 * 資料行名稱(分類)
	 */
	public static final String COLUMN_NAME_CLASSIFY = "Classify";

	/**
	 * 資料行名稱(廠商代碼)
	 */
	public static final String COLUMN_NAME_SUPLID = "SuplID";

	/**
	 * 資料行名稱(廠商編號)
	 */
	public static final String COLUMN_NAME_SUPLNO = "SuplNO";

	/**
	 * 資料行名稱(廠商簡稱)
	 */
	public static final String COLUMN_NAME_SUPLNM = "SuplNM";

	/**
	 * 資料行名稱(付款條件)
	 */
	public static final String COLUMN_NAME_PAYTYPE = "PayType";


	/**
	 * @return 建立資料表的SQL
	 */
	public String getCreateCMD() {
		// The column order here fixes each column's position in the table. SerialID is declared
		// INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it when an insert leaves it null.
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(getTableName())
				.append(" (")
				.append(COLUMN_NAME_SERIALID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append(COLUMN_NAME_COMPANYID).append(" INTEGER,")
				.append(COLUMN_NAME_CLASSIFY).append(" TEXT,")
				.append(COLUMN_NAME_SUPLID).append(" INTEGER,")
				.append(COLUMN_NAME_SUPLNO).append(" TEXT,")
				.append(COLUMN_NAME_SUPLNM).append(" TEXT,")
				.append(COLUMN_NAME_PAYTYPE).append(" INTEGER")
				.append(");");

		return sql.toString();
	}
	
	/**
	 * @return 建立索引的SQL
	 */
	public String[] getCreateIndexCMD() {
		// Returns three single-column indexes, one statement per array element, named after the
		// table with the suffixes P1 to P3. For Suppliers_5 the names are Suppliers_5P1,
		// Suppliers_5P2 and Suppliers_5P3. Because of IF NOT EXISTS, the statements can be run
		// again without error.
		return new String[] {
				"CREATE  INDEX IF NOT EXISTS "+getTableName()+"P1 ON "+getTableName()+" ("+COLUMN_NAME_COMPANYID+");",
				"CREATE  INDEX IF NOT EXISTS "+getTableName()+"P2 ON "+getTableName()+" ("+COLUMN_NAME_CLASSIFY+");",
				"CREATE  INDEX IF NOT EXISTS "+getTableName()+"P3 ON "+getTableName()+" ("+COLUMN_NAME_SUPLID+");"
		};
	}

	/**
	 * @return  刪除資料表的SQL
	 */
	public String getDropCMD(){
		// Only the current company's table is dropped, because the name comes from getTableName.
		return "DROP TABLE IF EXISTS "+this.getTableName();
	}

	/**
	 *  資料行索引(識別碼)
	 */
	protected static final int READ_SUPPLIERS_SERIALID_INDEX = 0;

	/**
	 *  資料行索引(公司代碼)
	 */
	protected static final int READ_SUPPLIERS_COMPANYID_INDEX = 1;

	/**
	 *  資料行索引(分類)
	 */
	protected static final int READ_SUPPLIERS_CLASSIFY_INDEX = 2;

	/**
	 *  資料行索引(廠商代碼)
	 */
	protected static final int READ_SUPPLIERS_SUPLID_INDEX = 3;

	/**
	 *  資料行索引(廠商編號)
	 */
	protected static final int READ_SUPPLIERS_SUPLNO_INDEX = 4;

	/**
	 *  資料行索引(廠商簡稱)
	 */
	protected static final int READ_SUPPLIERS_SUPLNM_INDEX = 5;

	/**
	 *  資料行索引(付款條件)
	 */
	protected static final int READ_SUPPLIERS_PAYTYPE_INDEX = 6;


	/**
	 * 查詢使用的資料列
	 */
	protected static final String[] READ_SUPPLIERS_PROJECTION 
	= new String[] {COLUMN_NAME_SERIALID
			,COLUMN_NAME_COMPANYID
			,COLUMN_NAME_CLASSIFY
			,COLUMN_NAME_SUPLID
			,COLUMN_NAME_SUPLNO
			,COLUMN_NAME_SUPLNM
			,COLUMN_NAME_PAYTYPE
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
	 * 分類
	 */
	private String classify;
	/**
	 * 廠商代碼
	 */
	private int suplID;
	/**
	 * 廠商編號
	 */
	private String suplNO;
	/**
	 * 廠商簡稱
	 */
	private String suplNM;
	/**
	 * 付款條件
	 */
	private int payType;

	/**
	 * 查詢用的資料行對應
	 */
	HashMap<String, String> projectionMap;

	/**
	 * Fills projectionMap with each of the seven columns mapped to its own name, so a query
	 * builder using this map passes those columns through unchanged. Reads by position depend on
	 * the READ_SUPPLIERS_*_INDEX values 0 to 6 staying in the same order as
	 * READ_SUPPLIERS_PROJECTION. Adding a column means updating the CREATE statement, the
	 * projection, the index constants and this map together.
	 */
	public BaseSuppliers(){
		super();
		projectionMap = new HashMap<String, String>();
		projectionMap.put(COLUMN_NAME_SERIALID, COLUMN_NAME_SERIALID);
		projectionMap.put(COLUMN_NAME_COMPANYID, COLUMN_NAME_COMPANYID);
		projectionMap.put(COLUMN_NAME_CLASSIFY, COLUMN_NAME_CLASSIFY);
		projectionMap.put(COLUMN_NAME_SUPLID, COLUMN_NAME_SUPLID);
		projectionMap.put(COLUMN_NAME_SUPLNO, COLUMN_NAME_SUPLNO);
		projectionMap.put(COLUMN_NAME_SUPLNM, COLUMN_NAME_SUPLNM);
		projectionMap.put(COLUMN_NAME_PAYTYPE, COLUMN_NAME_PAYTYPE);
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
	 * @return 分類
	 */
	public String getClassify() {
		return this.classify;
	}

	/**
	 * @param classify 
	 * 分類
	 */
	public void setClassify(String classify) {
		this.classify=classify;
	}

	/**
	 * @return 廠商代碼
	 */
	public int getSuplID() {
		return this.suplID;
	}

	/**
	 * @param suplID 
	 * 廠商代碼
	 */
	public void setSuplID(int suplID) {
		this.suplID=suplID;
	}

	/**
	 * @return 廠商編號
	 */
	public String getSuplNO() {
		return this.suplNO;
	}

	/**
	 * @param suplNO 
	 * 廠商編號
	 */
	public void setSuplNO(String suplNO) {
		this.suplNO=suplNO;
	}

	/**
	 * @return 廠商簡稱
	 */
	public String getSuplNM() {
		return this.suplNM;
	}

	/**
	 * @param suplNM 
	 * 廠商簡稱
	 */
	public void setSuplNM(String suplNM) {
		this.suplNM=suplNM;
	}

	/**
	 * @return 付款條件
	 */
	public int getPayType() {
		return this.payType;
	}

	/**
	 * @param payType 
	 * 付款條件
	 */
	public void setPayType(int payType) {
		this.payType=payType;
	}



}
