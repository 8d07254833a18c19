/*
 * Holds one purchase line of an item and deal kind (purchase number, sequence, unit, quantity and
 * flags) and renders it as text. toString gives the purchase number, a colon, and the quantity
 * formatted by the CollectFragment passed in. When that fragment is null, it gives the raw
 * quantity with the unit in parentheses, e.g. "P01:3.0(box)".
 */
package com.torbeno.android.buy.view;

import com.torbeno.android.buy.CollectFragment;

public class PurchaseIDView {
	
	private int serialID;
	
	private int companyID;
	
	private int itemID;
	
	private int dealKind;
	
	/**
	 * Integer rather than int, so it and purchaseSEQ can hold null.
	 */
	private Integer purchaseID;
	
	private String purchaseNO;
	
	private Integer purchaseSEQ;
	
	private String canOver;
	
	private String unit;
	
	private double qty;
	
	private int isBuy;
	
	/**
	 * May be null; it decides which format toString uses.
	 */
	private CollectFragment cf;
	
	public PurchaseIDView(CollectFragment cf) {
		this.cf = cf; 
	}
	
	public int getSerialID() {
		return serialID;
	}

	public void setSerialID(int serialID) {
		this.serialID = serialID;
	}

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

	public int getDealKind() {
		return dealKind;
	}

	public void setDealKind(int dealKind) {
		this.dealKind = dealKind;
	}

	public Integer getPurchaseID() {
		return purchaseID;
	}

	public void setPurchaseID(Integer purchaseID) {
		this.purchaseID = purchaseID;
	}

	public String getPurchaseNO() {
		return purchaseNO;
	}

	public void setPurchaseNO(String purchaseNO) {
		this.purchaseNO = purchaseNO;
	}

	public Integer getPurchaseSEQ() {
		return purchaseSEQ;
	}

	public void setPurchaseSEQ(Integer purchaseSEQ) {
		this.purchaseSEQ = purchaseSEQ;
	}

	public String getCanOver() {
		return canOver;
	}

	public void setCanOver(String canOver) {
		this.canOver = canOver;
	}
	
	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public double getQty() {
		return qty;
	}

	public void setQty(double qty) {
		this.qty = qty;
	}

	public int getIsBuy() {
		return isBuy;
	}

	public void setIsBuy(int isBuy) {
		this.isBuy = isBuy;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.purchaseNO);
		sb.append(":");
		if (cf != null) {
			sb.append(cf.getPackUnit(companyID, itemID, unit, qty));
		} else {
			sb.append(this.qty);
			sb.append("(");
			sb.append(this.unit);
			sb.append(")");
		}
		return sb.toString();
	}
}
