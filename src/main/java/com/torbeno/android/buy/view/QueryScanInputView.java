/*
 * Holds one scanned receiving line for display: its identifiers, buy and pay kinds, barcode, three
 * unit names with three quantity triples, dates, up to three purchase-order links, a lot number
 * and a selection flag. Each member is a plain field with a getter and setter, with no checks. In
 * the adapter, gatherData copies most fields from a BuyDetail. Item number, name and shelf-life
 * days are written only when getView binds the row, and isActivated drives the row's activated
 * look.
 */
package com.torbeno.android.buy.view;

import java.util.Date;

/**
 * Instances are mutable and shared with the adapter, which writes into them while binding rows, so
 * the same object gains product fields after it is first displayed.
 */
public class QueryScanInputView {
// 訂/進量／暫收量／入庫量／有效期限／國際條碼／批號／有效日期／製造日期
	
	//serialid
	private long serialID;
	//公司別
	private int companyID;
	//使用者編號
	private String userNO;
	//pdaID
	private int pdaID;
	//進貨Billno
	private int buyID;
	//進貨BillSEQ
	private int buySEQ;
	//進貨類別
	private int buyKind;
	//收付類別
	private int payKind;
	//國際條碼
	private String barCode;
	//品號
	private int itemID;
	//小單位
	private String unit1;
	//中單位
	private String unit2;
	//大單位
	private String unit3;
	//訂/進小
	private double QTY11;
	//訂/進中
	private double QTY12;
	//訂/進大
	private double QTY13;
	//暫收小
	private double QTY21;
	//暫收中
	private double QTY22;
	//暫收大
	private double QTY23;
	//入庫小
	private double QTY31;
	//入庫中
	private double QTY32;
	//入庫大
	private double QTY33;
	//更新時間
	private Date updateDT;
	//有效日期
	private Date validDate;
	//品號
	private String itemNO;
	//品名
	private String itemNM;
	//有效壽命
	private int avaliableDays;
	//Item1採購單號
	private Integer purchaseID1;
	//Item1採購單序號
	private Integer purchaseSeq1;
	//Item2採購單號
	private Integer purchaseID2;
	//Item2採購單序號
	private Integer purchaseSeq2;
	//Item3採購單號
	private Integer purchaseID3;
	//Item3採購單序號
	private Integer purchaseSeq3;
	
	//批號
	private String lotNO;
	/**
	 * Shown with the fixed format "2", while validDate uses the company's date format.
	 */
	private Date avlidDT; // 到期日	
	private Date manufactureDT; // 生產日
	/**
	 * Never set from the database; it stays false until setActivated is called, and when true all
	 * eleven columns of the row are marked activated.
	 */
	private boolean isActivated;
	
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
	public int getBuyID() {
		return buyID;
	}
	public void setBuyID(int buyID) {
		this.buyID = buyID;
	}
	public int getBuySEQ() {
		return buySEQ;
	}
	public void setBuySEQ(int buySEQ) {
		this.buySEQ = buySEQ;
	}
	public int getBuyKind() {
		return buyKind;
	}
	public void setBuyKind(int buyKind) {
		this.buyKind = buyKind;
	}
	public int getPayKind() {
		return payKind;
	}
	public void setPayKind(int payKind) {
		this.payKind = payKind;
	}
	public String getBarCode() {
		return barCode;
	}
	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}
	public int getItemID() {
		return itemID;
	}
	public void setItemID(int itemID) {
		this.itemID = itemID;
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
	/**
	 * Each QTY getter is passed to getSummary next to unit1, unit2 and unit3 in that order, so the
	 * last digit picks the unit size.
	 */
	public double getQTY11() {
		return QTY11;
	}
	public void setQTY11(double QTY11) {
		this.QTY11 = QTY11;
	}
	public double getQTY12() {
		return QTY12;
	}
	public void setQTY12(double QTY12) {
		this.QTY12 = QTY12;
	}
	public double getQTY13() {
		return QTY13;
	}
	public void setQTY13(double QTY13) {
		this.QTY13 = QTY13;
	}
	public double getQTY21() {
		return QTY21;
	}
	public void setQTY21(double QTY21) {
		this.QTY21 = QTY21;
	}
	public double getQTY22() {
		return QTY22;
	}
	public void setQTY22(double QTY22) {
		this.QTY22 = QTY22;
	}
	public double getQTY23() {
		return QTY23;
	}
	public void setQTY23(double QTY23) {
		this.QTY23 = QTY23;
	}
	public double getQTY31() {
		return QTY31;
	}
	public void setQTY31(double QTY31) {
		this.QTY31 = QTY31;
	}
	public double getQTY32() {
		return QTY32;
	}
	public void setQTY32(double QTY32) {
		this.QTY32 = QTY32;
	}
	public double getQTY33() {
		return QTY33;
	}
	public void setQTY33(double QTY33) {
		this.QTY33 = QTY33;
	}
	public Date getUpdateDT() {
		return updateDT;
	}
	public void setUpdateDT(Date updateDT) {
		this.updateDT = updateDT;
	}
	public Date getValidDate() {
		return validDate;
	}
	public void setValidDate(Date validDate) {
		this.validDate = validDate;
	}
	/**
	 * Null until the row is bound and the product lookup succeeds; the same holds for getItemNM.
	 */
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
	/**
	 * Stays 0 until a successful product lookup copies the product's value in.
	 */
	public int getAvaliableDays() {
		return avaliableDays;
	}
	public void setAvaliableDays(int avaliableDays) {
		this.avaliableDays = avaliableDays;
	}
	public boolean isActivated() {
		return isActivated;
	}
	public void setActivated(boolean isActivated) {
		this.isActivated = isActivated;
	}
	/**
	 * The purchase fields are Integer, not int, so null can mean no linked order; a row with all
	 * three IDs null is shown orange when purchase mapping is required for buy kind 1.
	 */
	public Integer getPurchaseID1() {
		return purchaseID1;
	}
	public void setPurchaseID1(Integer purchaseID1) {
		this.purchaseID1 = purchaseID1;
	}
	public Integer getPurchaseSeq1() {
		return purchaseSeq1;
	}
	public void setPurchaseSeq1(Integer purchaseSeq1) {
		this.purchaseSeq1 = purchaseSeq1;
	}
	public Integer getPurchaseID2() {
		return purchaseID2;
	}
	public void setPurchaseID2(Integer purchaseID2) {
		this.purchaseID2 = purchaseID2;
	}
	public Integer getPurchaseSeq2() {
		return purchaseSeq2;
	}
	public void setPurchaseSeq2(Integer purchaseSeq2) {
		this.purchaseSeq2 = purchaseSeq2;
	}
	public Integer getPurchaseID3() {
		return purchaseID3;
	}
	public void setPurchaseID3(Integer purchaseID3) {
		this.purchaseID3 = purchaseID3;
	}
	public Integer getPurchaseSeq3() {
		return purchaseSeq3;
	}
	public void setPurchaseSeq3(Integer purchaseSeq3) {
		this.purchaseSeq3 = purchaseSeq3;
	}
	public String getLotNO() {
		return lotNO;
	}
	public void setLotNO(String lotNO) {
		this.lotNO = lotNO;
	}
	public Date getAvlidDT() {
		return avlidDT;
	}
	public void setAvlidDT(Date avlidDT) {
		this.avlidDT = avlidDT;
	}
	public Date getManufactureDT() {
		return manufactureDT;
	}
	public void setManufactureDT(Date manufactureDT) {
		this.manufactureDT = manufactureDT;
	}	
}
