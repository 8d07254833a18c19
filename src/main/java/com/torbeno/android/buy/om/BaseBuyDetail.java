/*
 * Describes one row of the tablet purchase-detail table, along with the SQLite statements and XML
 * text built from it. Static constants fix the column names, a read projection in a set order and
 * the matching positional indexes. getCreateCMD, getCreateIndexCMD and getDropCMD all take the
 * table name from getTableName. The constructor fills projectionMap with each column mapped to
 * itself. The fields are plain bean state behind getters and setters, and toXML and toXML2 turn
 * that state into XML element text, leaving out most nullable fields when they are null. The class
 * is abstract and typed on BuyDetail through BaseOM, so it is only instantiated through a
 * subclass.
 */
package com.torbeno.android.buy.om;

import com.torbeno.core.Constant;
import com.torbeno.core.om.BaseOM;

import java.util.Date;
import java.util.HashMap;

/**
 * 平板進貨明細檔
 */
public abstract class BaseBuyDetail extends BaseOM<BuyDetail> {
	
	/**
	 * 進貨明細檔
	 */
	public static final String TABLE_NAME = "BuyDetail";
	/**
	 * 平板進貨明細檔
	 */
	public static final String TABLE_CH_NAME = "平板進貨明細檔";
	
	/**
	 * Each column constant is used verbatim as the SQL column name in getCreateCMD and as both key
	 * and value in projectionMap. Renaming one therefore changes the created schema and the
	 * mapping together, but not the XML tag names, which are written as literals in toXML and
	 * toXML2.
	 */
	public static final String COLUMN_NAME_SERIALID = "SerialID";
	public static final String COLUMN_NAME_COMPANYID = "CompanyID";
	public static final String COLUMN_NAME_USERNO = "UserNO";
	public static final String COLUMN_NAME_PDAID = "PdaID";
	public static final String COLUMN_NAME_BUYID = "BuyID";
	public static final String COLUMN_NAME_BUYSEQ = "BuySEQ";
	public static final String COLUMN_NAME_BUYKIND = "BuyKind";
	public static final String COLUMN_NAME_PAYKIND = "PayKind";
	public static final String COLUMN_NAME_BARCODE = "BarCode";
	public static final String COLUMN_NAME_ITEMID = "ItemID";
	public static final String COLUMN_NAME_UNIT1 = "Unit1";
	public static final String COLUMN_NAME_UNIT2 = "Unit2";
	public static final String COLUMN_NAME_UNIT3 = "Unit3";
	/**
	 * The nine QTY columns are all declared REAL in getCreateCMD and held in double fields, and
	 * both XML methods always write them.
	 */
	public static final String COLUMN_NAME_QTY11 = "QTY11";
	public static final String COLUMN_NAME_QTY12 = "QTY12";
	public static final String COLUMN_NAME_QTY13 = "QTY13";
	public static final String COLUMN_NAME_QTY21 = "QTY21";
	public static final String COLUMN_NAME_QTY22 = "QTY22";
	public static final String COLUMN_NAME_QTY23 = "QTY23";
	public static final String COLUMN_NAME_QTY31 = "QTY31";
	public static final String COLUMN_NAME_QTY32 = "QTY32";
	public static final String COLUMN_NAME_QTY33 = "QTY33";
	/**
	 * UpdateDT and ValidDate are stored as TEXT columns. In the XML output both are formatted with
	 * Constant.sqliteDF.
	 */
	public static final String COLUMN_NAME_UPDATEDT = "UpdateDT";
	public static final String COLUMN_NAME_VALIDDATE = "ValidDate";
	public static final String COLUMN_NAME_PURCHASEID1 = "PurchaseID1";
	public static final String COLUMN_NAME_PURCHASESEQ1 = "PurchaseSEQ1";
	public static final String COLUMN_NAME_PURCHASEID2 = "PurchaseID2";
	public static final String COLUMN_NAME_PURCHASESEQ2 = "PurchaseSEQ2";
	public static final String COLUMN_NAME_PURCHASEID3 = "PurchaseID3";
	public static final String COLUMN_NAME_PURCHASESEQ3 = "PurchaseSEQ3";
	public static final String COLUMN_NAME_LOTNO = "LotNO";
	/**
	 * The spelling AvlidDT is used the same way in the constant, the field, its accessors and the
	 * XML tag, so a rename has to touch all of them to stay consistent.
	 */
	public static final String COLUMN_NAME_AVLIDDT = "AvlidDT";
	public static final String COLUMN_NAME_MANUFACTUREDT = "ManufactureDT";
	
	/**
	 * The position of each name in this array must match the READ_BUYDETAIL_*_INDEX constants
	 * below, from 0 for SerialID to 32 for ManufactureDT. Inserting a column anywhere but the end
	 * shifts every later index. tabletSerialNO has no entry here, so it is never read through this
	 * projection.
	 */
	protected static final String[] READ_BUYDETAIL_PROJECTION = new String[] {
		COLUMN_NAME_SERIALID, COLUMN_NAME_COMPANYID, COLUMN_NAME_USERNO,
		COLUMN_NAME_PDAID, COLUMN_NAME_BUYID, COLUMN_NAME_BUYSEQ,
		COLUMN_NAME_BUYKIND, COLUMN_NAME_PAYKIND, COLUMN_NAME_BARCODE,
		COLUMN_NAME_ITEMID, COLUMN_NAME_UNIT1, COLUMN_NAME_UNIT2,
		COLUMN_NAME_UNIT3, COLUMN_NAME_QTY11, COLUMN_NAME_QTY12,
		COLUMN_NAME_QTY13, COLUMN_NAME_QTY21, COLUMN_NAME_QTY22,
		COLUMN_NAME_QTY23, COLUMN_NAME_QTY31, COLUMN_NAME_QTY32,
		COLUMN_NAME_QTY33, COLUMN_NAME_UPDATEDT, COLUMN_NAME_VALIDDATE,
		COLUMN_NAME_PURCHASEID1, COLUMN_NAME_PURCHASESEQ1, COLUMN_NAME_PURCHASEID2,
		COLUMN_NAME_PURCHASESEQ2, COLUMN_NAME_PURCHASEID3, COLUMN_NAME_PURCHASESEQ3, 
		COLUMN_NAME_LOTNO,COLUMN_NAME_AVLIDDT,COLUMN_NAME_MANUFACTUREDT
	};

	public static final int DEALKIND_1 = 1;
	public static final int DEALKIND_2 = 2;
	public static final int DEALKIND_3 = 3;
	
	/**
	 * Value for the buyKind field, alongside BUYKIND_41 and BUYKIND_42. setBuyKind stores any int
	 * without checking it against these constants.
	 */
	public static final int BUYKIND_1 = 1;
    
    /** 契約(日結) */
    public static final int BUYKIND_41 = 41;
    
    /** 契約(非日結) */
    public static final int BUYKIND_42 = 42;
    
	/**
	 * Positional indexes into READ_BUYDETAIL_PROJECTION, so a cursor queried with that projection
	 * can be read by column position. For example, index 4 selects BuyID because BuyID is the
	 * fifth name in the array.
	 */
	protected static final int READ_BUYDETAIL_SERIALID_INDEX = 0;
	protected static final int READ_BUYDETAIL_COMPANYID_INDEX = 1;
	protected static final int READ_BUYDETAIL_USERNO_INDEX = 2;
	protected static final int READ_BUYDETAIL_PDAID_INDEX = 3;
	protected static final int READ_BUYDETAIL_BUYID_INDEX = 4;
	protected static final int READ_BUYDETAIL_BUYSEQ_INDEX = 5;
	protected static final int READ_BUYDETAIL_BUYKIND_INDEX = 6;
	protected static final int READ_BUYDETAIL_PAYKIND_INDEX = 7;
	protected static final int READ_BUYDETAIL_BARCODE_INDEX = 8;
	protected static final int READ_BUYDETAIL_ITEMID_INDEX = 9;
	protected static final int READ_BUYDETAIL_UNIT1_INDEX = 10;
	protected static final int READ_BUYDETAIL_UNIT2_INDEX = 11;
	protected static final int READ_BUYDETAIL_UNIT3_INDEX = 12;
	protected static final int READ_BUYDETAIL_QTY11_INDEX = 13;
	protected static final int READ_BUYDETAIL_QTY12_INDEX = 14;
	protected static final int READ_BUYDETAIL_QTY13_INDEX = 15;
	protected static final int READ_BUYDETAIL_QTY21_INDEX = 16;
	protected static final int READ_BUYDETAIL_QTY22_INDEX = 17;
	protected static final int READ_BUYDETAIL_QTY23_INDEX = 18;
	protected static final int READ_BUYDETAIL_QTY31_INDEX = 19;
	protected static final int READ_BUYDETAIL_QTY32_INDEX = 20;
	protected static final int READ_BUYDETAIL_QTY33_INDEX = 21;
	protected static final int READ_BUYDETAIL_UPDATEDT_INDEX = 22;
	protected static final int READ_BUYDETAIL_VALIDDATE_INDEX = 23;
	protected static final int READ_BUYDETAIL_PURCHASEID1_INDEX = 24;
	protected static final int READ_BUYDETAIL_PURCHASESEQ1_INDEX = 25;
	protected static final int READ_BUYDETAIL_PURCHASEID2_INDEX = 26;
	protected static final int READ_BUYDETAIL_PURCHASESEQ2_INDEX = 27;
	protected static final int READ_BUYDETAIL_PURCHASEID3_INDEX = 28;
	protected static final int READ_BUYDETAIL_PURCHASESEQ3_INDEX = 29;
	protected static final int READ_BUYDETAIL_LOTNO_INDEX = 30;
	protected static final int READ_BUYDETAIL_AVLIDDT_INDEX = 31;
	/**
	 * The highest index is 32, which means the projection holds 33 columns, the same count the
	 * constructor puts into projectionMap.
	 */
	protected static final int READ_BUYDETAIL_MANUFACTUREDT_INDEX = 32;
	
	/**
	 * Java serialization version identifier. Changing it makes instances serialized under the old
	 * value fail to deserialize.
	 */
	private static final long serialVersionUID = 273161931119416113L;

	/**
	 * Row key held as a long. Its column is declared INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite
	 * assigns a value when an insert supplies none. Neither XML method writes this field.
	 */
	private long serialID;

	private int companyID;

	private String userNO;

	private int pdaID;

	private int buyID;

	private int buySEQ;

	private int buyKind;

	private int payKind;

	private String barCode;

	private int itemID;

	private String unit1;

	private String unit2;

	private String unit3;

	/**
	 * The QTY fields are primitive doubles that default to 0.0, so each QTY element in the XML
	 * carries a number even when its setter was never called.
	 */
	private double QTY11;

	private double QTY12;

	private double QTY13;

	private double QTY21;

	private double QTY22;

	private double QTY23;

	private double QTY31;

	private double QTY32;

	private double QTY33;

	/**
	 * Both XML methods pass this value to Constant.sqliteDF.format without a null check. This
	 * differs from validDate, avlidDT and manufactureDT, which are skipped when null.
	 */
	private Date updateDT;

	private Date validDate;

	/**
	 * The purchase ID and sequence fields are boxed Integers, so a missing value can be
	 * represented as null. Each of the six is written to the XML only when it is non-null, and
	 * each is stored in an INTEGER column.
	 */
	private Integer purchaseID1;
	
	private Integer purchaseSeq1;
	
	private Integer purchaseID2;
	
	private Integer purchaseSeq2;
	
	private Integer purchaseID3;
	
	private Integer purchaseSeq3;

	/**
	 * This is not a table column: it has no column constant, projection entry, schema entry or
	 * projectionMap key. Both XML methods still always write it, and StringBuffer appends the text
	 * null when it is unset.
	 */
	private String tabletSerialNO;
	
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
     * SQL column名稱與JavaBean名稱的對應集合
     */
    HashMap<String, String> projectionMap = new HashMap<String, String>();
    
    
    /**
     * The field initializer creates the map before this body runs. The body then maps all 33
     * column names to identical names, so SQL names and bean property names coincide. The map is
     * held per instance, so every new object builds its own copy.
     */
    public BaseBuyDetail() {
        projectionMap.put(COLUMN_NAME_SERIALID, COLUMN_NAME_SERIALID);
        projectionMap.put(COLUMN_NAME_COMPANYID, COLUMN_NAME_COMPANYID);
        projectionMap.put(COLUMN_NAME_USERNO, COLUMN_NAME_USERNO);
        projectionMap.put(COLUMN_NAME_PDAID, COLUMN_NAME_PDAID);
        projectionMap.put(COLUMN_NAME_BUYID, COLUMN_NAME_BUYID);
        projectionMap.put(COLUMN_NAME_BUYSEQ, COLUMN_NAME_BUYSEQ);
        projectionMap.put(COLUMN_NAME_BUYKIND, COLUMN_NAME_BUYKIND);
        projectionMap.put(COLUMN_NAME_PAYKIND, COLUMN_NAME_PAYKIND);
        projectionMap.put(COLUMN_NAME_BARCODE, COLUMN_NAME_BARCODE);
        projectionMap.put(COLUMN_NAME_ITEMID, COLUMN_NAME_ITEMID);
        projectionMap.put(COLUMN_NAME_UNIT1, COLUMN_NAME_UNIT1);
        projectionMap.put(COLUMN_NAME_UNIT2, COLUMN_NAME_UNIT2);
        projectionMap.put(COLUMN_NAME_UNIT3, COLUMN_NAME_UNIT3);
        projectionMap.put(COLUMN_NAME_QTY11, COLUMN_NAME_QTY11);
        projectionMap.put(COLUMN_NAME_QTY12, COLUMN_NAME_QTY12);
        projectionMap.put(COLUMN_NAME_QTY13, COLUMN_NAME_QTY13);
        projectionMap.put(COLUMN_NAME_QTY21, COLUMN_NAME_QTY21);
        projectionMap.put(COLUMN_NAME_QTY22, COLUMN_NAME_QTY22);
        projectionMap.put(COLUMN_NAME_QTY23, COLUMN_NAME_QTY23);
        projectionMap.put(COLUMN_NAME_QTY31, COLUMN_NAME_QTY31);
        projectionMap.put(COLUMN_NAME_QTY32, COLUMN_NAME_QTY32);
        projectionMap.put(COLUMN_NAME_QTY33, COLUMN_NAME_QTY33);
        projectionMap.put(COLUMN_NAME_UPDATEDT, COLUMN_NAME_UPDATEDT);
        projectionMap.put(COLUMN_NAME_VALIDDATE, COLUMN_NAME_VALIDDATE);
        projectionMap.put(COLUMN_NAME_PURCHASEID1, COLUMN_NAME_PURCHASEID1);
        projectionMap.put(COLUMN_NAME_PURCHASESEQ1, COLUMN_NAME_PURCHASESEQ1);
        projectionMap.put(COLUMN_NAME_PURCHASEID2, COLUMN_NAME_PURCHASEID2);
        projectionMap.put(COLUMN_NAME_PURCHASESEQ2, COLUMN_NAME_PURCHASESEQ2);
        projectionMap.put(COLUMN_NAME_PURCHASEID3, COLUMN_NAME_PURCHASEID3);
        projectionMap.put(COLUMN_NAME_PURCHASESEQ3, COLUMN_NAME_PURCHASESEQ3);
        projectionMap.put(COLUMN_NAME_LOTNO, COLUMN_NAME_LOTNO);
        projectionMap.put(COLUMN_NAME_AVLIDDT, COLUMN_NAME_AVLIDDT);
        projectionMap.put(COLUMN_NAME_MANUFACTUREDT, COLUMN_NAME_MANUFACTUREDT);
    }

	/**
	 * Builds a single CREATE TABLE IF NOT EXISTS statement, so running it against an existing
	 * table leaves that table and its columns as they are; added columns only appear in newly
	 * created tables. The column order follows READ_BUYDETAIL_PROJECTION.
	 */
	@Override
	public String getCreateCMD() {
	    StringBuilder createCmd = new StringBuilder();
	    // Uses getTableName rather than TABLE_NAME directly, so an override of getTableName
	    // changes the created table as well.
	    createCmd.append("CREATE TABLE IF NOT EXISTS ").append(getTableName()).append(" ");
	    createCmd.append("(");
	    // With AUTOINCREMENT, SQLite does not reuse key values that belonged to deleted rows, and
	    // it fills the key when an insert omits it.
	    createCmd.append(COLUMN_NAME_SERIALID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
	    createCmd.append(COLUMN_NAME_COMPANYID).append(" INTEGER,");
	    createCmd.append(COLUMN_NAME_USERNO).append(" TEXT,");
	    createCmd.append(COLUMN_NAME_PDAID).append(" INTEGER,");
	    createCmd.append(COLUMN_NAME_BUYID).append(" INTEGER,");
	    createCmd.append(COLUMN_NAME_BUYSEQ).append(" INTEGER,");
	    createCmd.append(COLUMN_NAME_BUYKIND).append(" INTEGER,");
	    createCmd.append(COLUMN_NAME_PAYKIND).append(" INTEGER,");
	    createCmd.append(COLUMN_NAME_BARCODE).append(" TEXT,");
	    createCmd.append(COLUMN_NAME_ITEMID).append(" INTEGER,");
	    createCmd.append(COLUMN_NAME_UNIT1).append(" TEXT,");
	    createCmd.append(COLUMN_NAME_UNIT2).append(" TEXT,");
	    createCmd.append(COLUMN_NAME_UNIT3).append(" TEXT,");
	    createCmd.append(COLUMN_NAME_QTY11).append(" REAL,");
	    createCmd.append(COLUMN_NAME_QTY12).append(" REAL,");
	    createCmd.append(COLUMN_NAME_QTY13).append(" REAL,");
	    createCmd.append(COLUMN_NAME_QTY21).append(" REAL,");
	    createCmd.append(COLUMN_NAME_QTY22).append(" REAL,");
	    createCmd.append(COLUMN_NAME_QTY23).append(" REAL,");
	    createCmd.append(COLUMN_NAME_QTY31).append(" REAL,");
	    createCmd.append(COLUMN_NAME_QTY32).append(" REAL,");
	    createCmd.append(COLUMN_NAME_QTY33).append(" REAL,");
	    // Date columns are declared TEXT. The XML methods produce their text through formatters
	    // defined in Constant.
	    createCmd.append(COLUMN_NAME_UPDATEDT).append(" TEXT,");
	    createCmd.append(COLUMN_NAME_VALIDDATE).append(" TEXT,");
	    createCmd.append(COLUMN_NAME_PURCHASEID1).append(" INTEGER,");
	    createCmd.append(COLUMN_NAME_PURCHASESEQ1).append(" INTEGER,");
	    createCmd.append(COLUMN_NAME_PURCHASEID2).append(" INTEGER,");
	    createCmd.append(COLUMN_NAME_PURCHASESEQ2).append(" INTEGER,");
	    createCmd.append(COLUMN_NAME_PURCHASEID3).append(" INTEGER,");
	    createCmd.append(COLUMN_NAME_PURCHASESEQ3).append(" INTEGER,");
	    createCmd.append(COLUMN_NAME_LOTNO).append(" TEXT,");
	    createCmd.append(COLUMN_NAME_AVLIDDT).append(" TEXT,");
	    // The last column has no trailing comma. A column appended after it needs a comma added on
	    // this line before its own definition.
	    createCmd.append(COLUMN_NAME_MANUFACTUREDT).append(" TEXT");
        createCmd.append(");"); //$NON-NLS-1$
	    return createCmd.toString();
	}

    /**
     * Returns nine statements, each indexing one column, and each name is the table name plus P1
     * to P9. With TABLE_NAME, the first statement creates BuyDetailP1 on CompanyID. The array
     * length of 9 must grow with any added index, otherwise the extra assignment throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public String[] getCreateIndexCMD() {
        String[] createIndexCmd = new String[9];
        createIndexCmd[0] = "CREATE  INDEX IF NOT EXISTS " + getTableName() + "P1"
                + " ON " + getTableName() + " (" + COLUMN_NAME_COMPANYID + ");";
        createIndexCmd[1] = "CREATE  INDEX IF NOT EXISTS " + getTableName() + "P2"
                + " ON " + getTableName() + " (" + COLUMN_NAME_USERNO + ");";
        createIndexCmd[2] = "CREATE  INDEX IF NOT EXISTS " + getTableName() + "P3"
                + " ON " + getTableName() + " (" + COLUMN_NAME_PDAID + ");";
        createIndexCmd[3] = "CREATE  INDEX IF NOT EXISTS " + getTableName() + "P4"
                + " ON " + getTableName() + " (" + COLUMN_NAME_BUYID + ");";
        createIndexCmd[4] = "CREATE  INDEX IF NOT EXISTS " + getTableName() + "P5"
                + " ON " + getTableName() + " (" + COLUMN_NAME_BUYSEQ + ");";
        createIndexCmd[5] = "CREATE  INDEX IF NOT EXISTS " + getTableName() + "P6"
                + " ON " + getTableName() + " (" + COLUMN_NAME_BUYKIND + ");";
        createIndexCmd[6] = "CREATE  INDEX IF NOT EXISTS " + getTableName() + "P7"
                + " ON " + getTableName() + " (" + COLUMN_NAME_PAYKIND + ");";
        createIndexCmd[7] = "CREATE  INDEX IF NOT EXISTS " + getTableName() + "P8"
                + " ON " + getTableName() + " (" + COLUMN_NAME_BARCODE + ");";
        createIndexCmd[8] = "CREATE  INDEX IF NOT EXISTS " + getTableName() + "P9"
                + " ON " + getTableName() + " (" + COLUMN_NAME_ITEMID + ");";
        return createIndexCmd;
    }

	/**
	 * DROP TABLE IF EXISTS does nothing when the table is absent, so calling this repeatedly is
	 * harmless. The indexes created on the table are dropped along with it by SQLite.
	 */
	@Override
	public String getDropCMD() {
		StringBuilder dropCmd = new StringBuilder();
		dropCmd.append("DROP TABLE IF EXISTS ").append(getTableName()); //$NON-NLS-1$
		return dropCmd.toString();
	}

	/**
	 *
	 * @return 進貨明細檔
	 */
	@Override
	public String getTableName() {
		// getCreateCMD, getCreateIndexCMD and getDropCMD all read the name from here, so an
		// override renames the table, its index names and the drop target together.
		return TABLE_NAME;
	}
	
	/**
	 * @see #serialID
	 * @return 案件主鍵
	 */
	public long getSerialID() {
		return serialID;
	}
	
	/**
	 * @see #serialID
	 * @param serialID 案件主鍵
	 */
	public void setSerialID(long serialID) {
		this.serialID = serialID;
	}
	
	/**
	 * @see #companyID
	 * @return 公司別
	 */
	public int getCompanyID() {
		return companyID;
	}
	
	/**
	 * @see #companyID
	 * @param companyID 公司別
	 */
	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}
	
	/**
	 * @see #userNO
	 * @return 使用者
	 */
	public String getUserNO() {
		return userNO;
	}
	
	/**
	 * @see #userNO
	 * @param userNO 使用者
	 */
	public void setUserNO(String userNO) {
		this.userNO = userNO;
	}
	
	/**
	 * @see #pdaID
	 * @return 平板識別碼
	 */
	public int getPdaID() {
		return pdaID;
	}
	
	/**
	 * @see #pdaID
	 * @param pdaID 平板識別碼
	 */
	public void setPdaID(int pdaID) {
		this.pdaID = pdaID;
	}
	
	/**
	 * @see #buyID
	 * @return 進貨單號
	 */
	public int getBuyID() {
		return buyID;
	}
	
	/**
	 * @see #buyID
	 * @param buyID 進貨單號
	 */
	public void setBuyID(int buyID) {
		this.buyID = buyID;
	}
	
	/**
	 * @see #buySEQ
	 * @return 進貨序號
	 */
	public int getBuySEQ() {
		return buySEQ;
	}
	
	/**
	 * @see #buySEQ
	 * @param buySEQ 進貨序號
	 */
	public void setBuySEQ(int buySEQ) {
		this.buySEQ = buySEQ;
	}
	
	/**
	 * @see #buyKind
	 * @return 進貨種類
	 */
	public int getBuyKind() {
		return buyKind;
	}
	
	/**
	 * @see #buyKind
	 * @param buyKind 進貨種類
	 */
	public void setBuyKind(int buyKind) {
		this.buyKind = buyKind;
	}
	
	/**
	 * @see #payKind
	 * @return 付款方式
	 */
	public int getPayKind() {
		return payKind;
	}
	
	/**
	 * @see #payKind
	 * @param payKind 付款方式
	 */
	public void setPayKind(int payKind) {
		this.payKind = payKind;
	}
	
	/**
	 * @see #barCode
	 * @return 商品條碼
	 */
	public String getBarCode() {
		return barCode;
	}
	
	/**
	 * @see #barCode
	 * @param barCode 商品條碼
	 */
	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}
	
	/**
	 * @see #itemID
	 * @return 商品檔識別碼
	 */
	public int getItemID() {
		return itemID;
	}
	
	/**
	 * @see #itemID
	 * @param itemID 商品檔識別碼
	 */
	public void setItemID(int itemID) {
		this.itemID = itemID;
	}
	
	/**
	 * @see #unit1
	 * @return 單位1
	 */
	public String getUnit1() {
		return unit1;
	}
	
	/**
	 * @see #unit1
	 * @param unit1 單位1
	 */
	public void setUnit1(String unit1) {
		this.unit1 = unit1;
	}
	
	/**
	 * @see #unit2
	 * @return 單位2
	 */
	public String getUnit2() {
		return unit2;
	}
	
	/**
	 * @see #unit2
	 * @param unit2 單位2
	 */
	public void setUnit2(String unit2) {
		this.unit2 = unit2;
	}
	
	/**
	 * @see #unit3
	 * @return 單位3
	 */
	public String getUnit3() {
		return unit3;
	}
	
	/**
	 * @see #unit3
	 * @param unit3 單位3
	 */
	public void setUnit3(String unit3) {
		this.unit3 = unit3;
	}
	
	/**
	 * @see #QTY11
	 * @return QTY11
	 */
	public double getQTY11() {
		return QTY11;
	}
	
	/**
	 * @see #QTY11
	 * @param qTY11 QTY11
	 */
	public void setQTY11(double qTY11) {
		QTY11 = qTY11;
	}
	
	/**
	 * @see #QTY12
	 * @return QTY12
	 */
	public double getQTY12() {
		return QTY12;
	}
	
	/**
	 * @see #QTY12
	 * @param qTY12 QTY12
	 */
	public void setQTY12(double qTY12) {
		QTY12 = qTY12;
	}
	
	/**
	 * @see #QTY13
	 * @return QTY13
	 */
	public double getQTY13() {
		return QTY13;
	}
	
	/**
	 * @see #QTY13
	 * @param qTY13 QTY13
	 */
	public void setQTY13(double qTY13) {
		QTY13 = qTY13;
	}
	
	/**
	 * @see #QTY21
	 * @return QTY21
	 */
	public double getQTY21() {
		return QTY21;
	}
	
	/**
	 * @see #QTY21
	 * @param qTY21 QTY21
	 */
	public void setQTY21(double qTY21) {
		QTY21 = qTY21;
	}
	
	/**
	 * @see #QTY22
	 * @return QTY22
	 */
	public double getQTY22() {
		return QTY22;
	}
	
	/**
	 * @see #QTY22
	 * @param qTY22 QTY22
	 */
	public void setQTY22(double qTY22) {
		QTY22 = qTY22;
	}
	
	/**
	 * @see #QTY23
	 * @return QTY23
	 */
	public double getQTY23() {
		return QTY23;
	}
	
	/**
	 * @see #QTY23
	 * @param qTY23 QTY23
	 */
	public void setQTY23(double qTY23) {
		QTY23 = qTY23;
	}
	
	/**
	 * @see #QTY31
	 * @return QTY31
	 */
	public double getQTY31() {
		return QTY31;
	}
	
	/**
	 * @see #QTY31
	 * @param qTY31 QTY31
	 */
	public void setQTY31(double qTY31) {
		QTY31 = qTY31;
	}
	
	/**
	 * @see #QTY32
	 * @return QTY32
	 */
	public double getQTY32() {
		return QTY32;
	}
	
	/**
	 * @see #QTY32
	 * @param qTY32 QTY32
	 */
	public void setQTY32(double qTY32) {
		QTY32 = qTY32;
	}
	
	/**
	 * @see #QTY33
	 * @return QTY33
	 */
	public double getQTY33() {
		return QTY33;
	}
	
	/**
	 * @see #QTY33
	 * @param qTY33 QTY33
	 */
	public void setQTY33(double qTY33) {
		QTY33 = qTY33;
	}
	
	/**
	 * @see #updateDT
	 * @return 平板異動日期時間
	 */
	public Date getUpdateDT() {
		return updateDT;
	}
	
	/**
	 * @see #updateDT
	 * @param updateDT 平板異動日期時間
	 */
	public void setUpdateDT(Date updateDT) {
		// Both XML methods format this date without a null check, so a value should be set before
		// serializing the object.
		this.updateDT = updateDT;
	}
	
	/**
	 * @see #validDate
	 * @return 商品到期日
	 */
	public Date getValidDate() {
		return validDate;
	}
	
	/**
	 * @see #validDate
	 * @param validDate 商品到期日
	 */
	public void setValidDate(Date validDate) {
		this.validDate = validDate;
	}
	
	/**
	 * @see #purchaseID1
	 * @return 契約編號
	 */
	public Integer getPurchaseID1() {
		return purchaseID1;
	}
	
	/**
	 * @see #purchaseID1
	 * @param pO 契約編號
	 */
	public void setPurchaseID1(Integer pO) {
		// A null value here makes toXML and toXML2 leave out the PurchaseID1 element.
		this.purchaseID1 = pO;
	}
	
	/**
	 * @see #purchaseSeq1
	 * @return 契約項次
	 */
	public Integer getPurchaseSeq1() {
		return purchaseSeq1;
	}
	
	/**
	 * @see #purchaseSeq1
	 * @param pOSeq 契約項次
	 */
	public void setPurchaseSeq1(Integer pOSeq) {
		this.purchaseSeq1 = pOSeq;
	}
	
	/**
	 * @see #purchaseID2
	 * @return purchaseID2
	 */
	public Integer getPurchaseID2() {
		return purchaseID2;
	}
	
	/**
	 * @see #purchaseID2
	 * @param purchaseID2 purchaseID2
	 */
	public void setPurchaseID2(Integer purchaseID2) {
		this.purchaseID2 = purchaseID2;
	}
	
	/**
	 * @see #purchaseSeq2
	 * @return purchaseSeq2
	 */
	public Integer getPurchaseSeq2() {
		return purchaseSeq2;
	}
	
	/**
	 * @see #purchaseSeq2
	 * @param purchaseSeq2 purchaseSeq2
	 */
	public void setPurchaseSeq2(Integer purchaseSeq2) {
		this.purchaseSeq2 = purchaseSeq2;
	}
	
	/**
	 * @see #purchaseID3
	 * @return purchaseID3
	 */
	public Integer getPurchaseID3() {
		return purchaseID3;
	}
	
	/**
	 * @see #purchaseID3
	 * @param purchaseID3 purchaseID3
	 */
	public void setPurchaseID3(Integer purchaseID3) {
		this.purchaseID3 = purchaseID3;
	}
	
	/**
	 * @see #purchaseSeq3
	 * @return purchaseSeq3
	 */
	public Integer getPurchaseSeq3() {
		return purchaseSeq3;
	}
	
	/**
	 * @see #purchaseSeq3
	 * @param purchaseSeq3 purchaseSeq3
	 */
	public void setPurchaseSeq3(Integer purchaseSeq3) {
		this.purchaseSeq3 = purchaseSeq3;
	}

	/**
	 * @return the tabletSerialNO
	 */
	public String getTabletSerialNO() {
		return tabletSerialNO;
	}

	/**
	 * @param tabletSerialNO the tabletSerialNO to set
	 */
	public void setTabletSerialNO(String tabletSerialNO) {
		// Only the XML methods read this value; it has no table column to be stored in.
		this.tabletSerialNO = tabletSerialNO;
	}

    /**
     * @see #lotNO
     * @return 批號
     */
	public String getLotNO() {
		return lotNO;
	}

	 /**
     * @see #lotNO
     * @param lotNO 批號
     */
	public void setLotNO(String lotNO) {
		this.lotNO = lotNO;
	}
	
    /**
     * @see #avlidDT
     * @return 有效日期
     */
	public Date getAvlidDT() {
		return avlidDT;
	}

	 /**
     * @see #avlidDT
     * @param avlidDT 有效日期
     */
	public void setAvlidDT(Date avlidDT) {
		// A null value here makes both XML methods leave out the AvlidDT element.
		this.avlidDT = avlidDT;
	}

	/**
	 * @see #manufactureDT
	 * @return 製造日期
	 */
	public Date getManufactureDT() {
		return manufactureDT;
	}
	
	/**
	 * @see #manufactureDT
	 * @param manufactureDT 製造日期
	 */
	public void setManufactureDT(Date manufactureDT) {
		this.manufactureDT = manufactureDT;
	}

	@Override
	public String toString() {
		// Returns the full toXML output, so logging an instance or concatenating it into a string
		// produces the complete Root document.
		return toXML();
	}

	public String toXML() {
        // Writes one element per line inside a Root element tagged BUYDETAIL. For example, with
        // companyID 5 and no purchase fields set, the output starts with the Root line, then
        // DetailSize 0, then CompanyID 5, and contains no PurchaseID or PurchaseSeq lines.
        StringBuffer sb = new StringBuffer();
        sb.append("<Root TableName='BUYDETAIL'>").append("\n");
        // DetailSize is written as the literal 0 whatever the object's state is.
        sb.append("<DetailSize>").append(0).append("</DetailSize>").append("\n");
        sb.append("<CompanyID>").append(getCompanyID()).append("</CompanyID>").append("\n");
        // userNO, barCode and the three unit strings are appended without a null check; a null
        // value becomes the text null.
        sb.append("<UserNO>").append(getUserNO()).append("</UserNO>").append("\n");
        sb.append("<PdaID>").append(getPdaID()).append("</PdaID>").append("\n");
        sb.append("<BuyID>").append(getBuyID()).append("</BuyID>").append("\n");
        sb.append("<BuySEQ>").append(getBuySEQ()).append("</BuySEQ>").append("\n");
        sb.append("<BuyKind>").append(getBuyKind()).append("</BuyKind>").append("\n");
        sb.append("<PayKind>").append(getPayKind()).append("</PayKind>").append("\n");
        sb.append("<BarCode>").append(getBarCode()).append("</BarCode>").append("\n");
        sb.append("<ItemID>").append(getItemID()).append("</ItemID>").append("\n");
        sb.append("<Unit1>").append(getUnit1()).append("</Unit1>").append("\n");
        sb.append("<Unit2>").append(getUnit2()).append("</Unit2>").append("\n");
        sb.append("<Unit3>").append(getUnit3()).append("</Unit3>").append("\n");
        sb.append("<QTY11>").append(getQTY11()).append("</QTY11>").append("\n");
        sb.append("<QTY12>").append(getQTY12()).append("</QTY12>").append("\n");
        sb.append("<QTY13>").append(getQTY13()).append("</QTY13>").append("\n");
        sb.append("<QTY21>").append(getQTY21()).append("</QTY21>").append("\n");
        sb.append("<QTY22>").append(getQTY22()).append("</QTY22>").append("\n");
        sb.append("<QTY23>").append(getQTY23()).append("</QTY23>").append("\n");
        sb.append("<QTY31>").append(getQTY31()).append("</QTY31>").append("\n");
        sb.append("<QTY32>").append(getQTY32()).append("</QTY32>").append("\n");
        sb.append("<QTY33>").append(getQTY33()).append("</QTY33>").append("\n");
        // UpdateDT and ValidDate use Constant.sqliteDF, while AvlidDT and ManufactureDT further
        // down use Constant.sqliteDFS. The two pairs can therefore be formatted differently.
        sb.append("<UpdateDT>").append(Constant.sqliteDF.format(getUpdateDT())).append("</UpdateDT>").append("\n");
        // From ValidDate onward, every element except TabletSerialNO is written only when its
        // value is non-null, so the number of lines varies from row to row.
        if(getValidDate()!=null) {
        sb.append("<ValidDate>").append(Constant.sqliteDF.format(getValidDate())).append("</ValidDate>").append("\n");}
        if(getPurchaseID1() != null) {
        sb.append("<PurchaseID1>").append(getPurchaseID1()).append("</PurchaseID1>").append("\n");}
        if(getPurchaseSeq1() != null) {
        sb.append("<PurchaseSeq1>").append(getPurchaseSeq1()).append("</PurchaseSeq1>").append("\n");}
        if(getPurchaseID2() != null) {
        sb.append("<PurchaseID2>").append(getPurchaseID2()).append("</PurchaseID2>").append("\n");}
        if(getPurchaseSeq2() != null) {
        sb.append("<PurchaseSeq2>").append(getPurchaseSeq2()).append("</PurchaseSeq2>").append("\n");}
        if(getPurchaseID3() != null) {
        sb.append("<PurchaseID3>").append(getPurchaseID3()).append("</PurchaseID3>").append("\n");}
        if(getPurchaseSeq3() != null) {
        sb.append("<PurchaseSeq3>").append(getPurchaseSeq3()).append("</PurchaseSeq3>").append("\n");}
        // TabletSerialNO is always written, even though it is not a table column.
        sb.append("<TabletSerialNO>").append(getTabletSerialNO()).append("</TabletSerialNO>").append("\n");
        if(getLotNO() != null) {
        sb.append("<LotNO>").append(getLotNO()).append("</LotNO>").append("\n");}
        if(getAvlidDT() != null) {
        sb.append("<AvlidDT>").append(Constant.sqliteDFS.format(getAvlidDT())).append("</AvlidDT>").append("\n");}
        if(getManufactureDT() != null) {
        sb.append("<ManufactureDT>").append(Constant.sqliteDFS.format(getManufactureDT())).append("</ManufactureDT>").append("\n");}
        // Closes the Root element opened at the top of the method. toXML2 omits both the opening
        // and the closing Root lines.
        sb.append("</Root>").append("\n");
        return sb.toString();
	}
	
	/**
     * 轉換为符合後台系統的xml string
     *
     * @return XML String
     */
    public String toXML2() {
        // Writes the same elements in the same order as toXML, with the same null checks, but
        // without the Root wrapper and DetailSize. The result is a fragment a caller can place
        // inside its own enclosing element.
        StringBuffer sb = new StringBuffer();
        sb.append("<CompanyID>").append(this.getCompanyID()).append("</CompanyID>").append("\n");
        sb.append("<UserNO>").append(this.getUserNO()).append("</UserNO>").append("\n");
        sb.append("<PdaID>").append(this.getPdaID()).append("</PdaID>").append("\n");
        sb.append("<BuyID>").append(this.getBuyID()).append("</BuyID>").append("\n");
        sb.append("<BuySEQ>").append(this.getBuySEQ()).append("</BuySEQ>").append("\n");
        sb.append("<BuyKind>").append(this.getBuyKind()).append("</BuyKind>").append("\n");
        sb.append("<PayKind>").append(this.getPayKind()).append("</PayKind>").append("\n");
        sb.append("<BarCode>").append(this.getBarCode()).append("</BarCode>").append("\n");
        sb.append("<ItemID>").append(this.getItemID()).append("</ItemID>").append("\n");
        sb.append("<Unit1>").append(this.getUnit1()).append("</Unit1>").append("\n");
        sb.append("<Unit2>").append(this.getUnit2()).append("</Unit2>").append("\n");
        sb.append("<Unit3>").append(this.getUnit3()).append("</Unit3>").append("\n");
        sb.append("<QTY11>").append(this.getQTY11()).append("</QTY11>").append("\n");
        sb.append("<QTY12>").append(this.getQTY12()).append("</QTY12>").append("\n");
        sb.append("<QTY13>").append(this.getQTY13()).append("</QTY13>").append("\n");
        sb.append("<QTY21>").append(this.getQTY21()).append("</QTY21>").append("\n");
        sb.append("<QTY22>").append(this.getQTY22()).append("</QTY22>").append("\n");
        sb.append("<QTY23>").append(this.getQTY23()).append("</QTY23>").append("\n");
        sb.append("<QTY31>").append(this.getQTY31()).append("</QTY31>").append("\n");
        sb.append("<QTY32>").append(this.getQTY32()).append("</QTY32>").append("\n");
        sb.append("<QTY33>").append(this.getQTY33()).append("</QTY33>").append("\n");
        // As in toXML, UpdateDT is formatted unconditionally with Constant.sqliteDF, while
        // ValidDate below is only formatted when non-null.
        sb.append("<UpdateDT>").append(Constant.sqliteDF.format(this.getUpdateDT())).append("</UpdateDT>").append("\n");
        if(this.getValidDate()!=null) {
        sb.append("<ValidDate>").append(Constant.sqliteDF.format(this.getValidDate())).append("</ValidDate>").append("\n");}
        if(this.getPurchaseID1() != null) {
        sb.append("<PurchaseID1>").append(this.getPurchaseID1()).append("</PurchaseID1>").append("\n");}
        if(this.getPurchaseSeq1() != null) {
        sb.append("<PurchaseSeq1>").append(this.getPurchaseSeq1()).append("</PurchaseSeq1>").append("\n");}
        if(this.getPurchaseID2() != null) {
        sb.append("<PurchaseID2>").append(this.getPurchaseID2()).append("</PurchaseID2>").append("\n");}
        if(this.getPurchaseSeq2() != null) {
        sb.append("<PurchaseSeq2>").append(this.getPurchaseSeq2()).append("</PurchaseSeq2>").append("\n");}
        if(this.getPurchaseID3() != null) {
        sb.append("<PurchaseID3>").append(this.getPurchaseID3()).append("</PurchaseID3>").append("\n");}
        if(this.getPurchaseSeq3() != null) {
        sb.append("<PurchaseSeq3>").append(this.getPurchaseSeq3()).append("</PurchaseSeq3>").append("\n");}
        // TabletSerialNO is written unconditionally here too, producing the text null when the
        // field is unset.
        sb.append("<TabletSerialNO>").append(this.getTabletSerialNO()).append("</TabletSerialNO>").append("\n");
        if(getLotNO() != null) {
        sb.append("<LotNO>").append(getLotNO()).append("</LotNO>").append("\n");}
        if(getAvlidDT() != null) {
        sb.append("<AvlidDT>").append(Constant.sqliteDFS.format(getAvlidDT())).append("</AvlidDT>").append("\n");}
        if(getManufactureDT() != null) {
        sb.append("<ManufactureDT>").append(Constant.sqliteDFS.format(getManufactureDT())).append("</ManufactureDT>").append("\n");}
        // No closing tag is added, because this fragment never opened a wrapper element.
        return sb.toString();
    }
}
