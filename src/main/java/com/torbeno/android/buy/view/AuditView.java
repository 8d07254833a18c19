/*
 * Holds the values of one audit row as plain fields that are set and read through accessors. No
 * method computes anything, so diff and unitDiff hold whatever the caller stored and are not
 * derived here from qty1-3 and qty. Each quantity pairs with the unit field that shares its
 * suffix: qty1 with unit1, qty with unit, and diff with unitDiff. Changing one side of a pair
 * without the other leaves the row showing a number in the wrong unit.
 */
package com.torbeno.android.buy.view;

import java.util.Date;

/**
 * One row of the Audit tab: per item and deal kind, the quantity received on this buy (qty1-3 in
 * unit1-3), the quantity ordered (qty in unit) and the difference (diff in unitDiff).
 */
public class AuditView {

	private int companyID;
	private String userNO;
	private int pdaID;
	private int buyID;
	private int buySEQ;
	private int itemID;
	private String itemNO;
	private String itemNM;
	/** 交易種類 1-3 */
	private int dealKind;
	/** 進貨單位 */
	private String unit1;
	private String unit2;
	private String unit3;
	/** 進貨數量 */
	private double qty1;
	/**
	 * Unset received slots stay at the double default 0.0, so a deal that used only unit1 reads as
	 * zero for the other two, not as missing.
	 */
	private double qty2;
	private double qty3;
	/** 訂貨數量及其單位 */
	private double qty;
	private String unit;
	/** 差異數量及其單位 */
	private double diff;
	private String unitDiff;
	private Date validDate;

	public int getCompanyID() {
		return companyID;
	}

	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}

	public void setUserNO(String userNO) {
		this.userNO = userNO;
	}

	public void setPdaID(int pdaID) {
		this.pdaID = pdaID;
	}

	public void setBuyID(int buyID) {
		this.buyID = buyID;
	}

	public void setBuySEQ(int buySEQ) {
		this.buySEQ = buySEQ;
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

	public int getDealKind() {
		return dealKind;
	}

	public void setDealKind(int dealKind) {
		this.dealKind = dealKind;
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

	public double getQty1() {
		return qty1;
	}

	public void setQty1(double qty1) {
		this.qty1 = qty1;
	}

	public double getQty2() {
		return qty2;
	}

	public void setQty2(double qty2) {
		this.qty2 = qty2;
	}

	public double getQty3() {
		return qty3;
	}

	public void setQty3(double qty3) {
		this.qty3 = qty3;
	}

	public double getQty() {
		return qty;
	}

	public void setQty(double qty) {
		this.qty = qty;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public double getDiff() {
		return diff;
	}

	/**
	 * The difference is stored exactly as given. No sign convention is enforced here, so whether
	 * it means received minus ordered or the reverse is decided by the code that fills the row.
	 */
	public void setDiff(double diff) {
		this.diff = diff;
	}

	public String getUnitDiff() {
		return unitDiff;
	}

	public void setUnitDiff(String unitDiff) {
		this.unitDiff = unitDiff;
	}

	public void setValidDate(Date validDate) {
		this.validDate = validDate;
	}
}
