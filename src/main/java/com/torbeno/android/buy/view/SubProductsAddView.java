/*
 * Carries one product row as plain fields copied in by setters, plus the isActivated flag that
 * marks the selected row. The class implements Serializable, so a whole row can be written and
 * read back through Java serialization. The unit and ratio fields, and the two restriction flags,
 * are stored independently; nothing here checks them against each other.
 */
package com.torbeno.android.buy.view;

import java.io.Serializable;

/**
 * One product row of the Add tab (SubProductsAddDataAdapter), copied from Products.
 * isActivated marks the selected row.
 */
public class SubProductsAddView implements Serializable {

	/**
	 * Fixed so that a serialized row can still be read after changes that keep the fields
	 * compatible; changing this number makes every earlier serialized form unreadable.
	 */
	private static final long serialVersionUID = 4719377390155324602L;

	private long serialID;
	private int companyID;
	private int itemID;
	private String itemNO;
	private String itemNM;
	private String dimension;
	private String unit;
	/**
	 * unit1-3 line up by suffix with ratio1-3, but they are set separately and never validated
	 * together, so the caller must keep each unit and its ratio in step.
	 */
	private String unit1;
	private String unit2;
	private String unit3;
	private double piece;
	private double ratio1;
	private double ratio2;
	private double ratio3;
	private String classify;
	private int suplID;
	/** 禁止退貨 ("Y") */
	private String noBuyback;
	/** 禁止採購 ("Y") */
	private String noBuy;
	/** 有效天數 */
	private int avaliableDays;

	/** 有被選到 */
	private boolean isActivated;

	public void setSerialID(long serialID) {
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

	public void setDimension(String dimension) {
		this.dimension = dimension;
	}

	public void setUnit(String unit) {
		this.unit = unit;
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

	public void setPiece(double piece) {
		this.piece = piece;
	}

	public void setRatio1(double ratio1) {
		this.ratio1 = ratio1;
	}

	public void setRatio2(double ratio2) {
		this.ratio2 = ratio2;
	}

	public void setRatio3(double ratio3) {
		this.ratio3 = ratio3;
	}

	public void setClassify(String classify) {
		this.classify = classify;
	}

	public void setSuplID(int suplID) {
		this.suplID = suplID;
	}

	/**
	 * By their field comments, "Y" in noBuyback or noBuy sets the restriction. Any other value,
	 * including null, is stored as given, and nothing in this class interprets it.
	 */
	public String getNoBuyback() {
		return noBuyback;
	}

	public void setNoBuyback(String noBuyback) {
		this.noBuyback = noBuyback;
	}

	public String getNoBuy() {
		return noBuy;
	}

	public void setNoBuy(String noBuy) {
		this.noBuy = noBuy;
	}

	public int getAvaliableDays() {
		return avaliableDays;
	}

	public void setAvaliableDays(int avaliableDays) {
		this.avaliableDays = avaliableDays;
	}

	/**
	 * A getter named isActivated paired with a setter named setActivated follows the bean pattern
	 * for a boolean, so bean-style tools see one property called activated.
	 */
	public boolean isActivated() {
		return isActivated;
	}

	public void setActivated(boolean isActivated) {
		this.isActivated = isActivated;
	}
}
