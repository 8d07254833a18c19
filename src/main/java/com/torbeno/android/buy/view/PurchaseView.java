/*
 * Carries one supplier and product purchase summary as plain fields; the class only stores what
 * its setters receive and checks no relation between them. dealKind1-3 pair by suffix with qty1-3.
 * The total qty is kept separately, and nothing here keeps it equal to qty1 + qty2 + qty3, so a
 * caller that changes one part should also set the total.
 */
package com.torbeno.android.buy.view;

/**
 * Purchase-order summary of one product of a supplier (Purchases.getPurchasesBySuplIDItemID):
 * the ordered quantity per deal kind 1-3, in the product's unit. A deal kind of 0 means no order
 * of that kind.
 */
public class PurchaseView {

	private int companyID;
	private int suplID;
	private int itemID;
	private String unit;
	private int purchaseID;
	/**
	 * Each deal-kind slot starts at the int default 0, which by the class comment means no order
	 * of that kind, so an object that was never filled reads as having no orders.
	 */
	private int dealKind1;
	private int dealKind2;
	private int dealKind3;
	/** 總數量 */
	private double qty;
	/**
	 * The per-kind quantities start at 0.0, which matches a slot whose deal kind stays 0.
	 */
	private double qty1;
	private double qty2;
	private double qty3;

	public int getCompanyID() {
		return companyID;
	}

	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}

	public void setSuplID(int suplID) {
		this.suplID = suplID;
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

	public void setPurchaseID(int purchaseID) {
		this.purchaseID = purchaseID;
	}

	public int getDealKind1() {
		return dealKind1;
	}

	public void setDealKind1(int dealKind1) {
		this.dealKind1 = dealKind1;
	}

	public int getDealKind2() {
		return dealKind2;
	}

	public void setDealKind2(int dealKind2) {
		this.dealKind2 = dealKind2;
	}

	public int getDealKind3() {
		return dealKind3;
	}

	public void setDealKind3(int dealKind3) {
		this.dealKind3 = dealKind3;
	}

	public void setQty(double qty) {
		this.qty = qty;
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
}
