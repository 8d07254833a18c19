/*
 * Holds one row of the supplier selection list: the fields gatherData copies from a Suppliers
 * record, plus a selection flag that getView reads to highlight the row. It has only getters and
 * setters, with no validation.
 */
package com.torbeno.android.buy.view;

public class AddSupplierView {

	/** 主鍵 */
	private long serialID;
	/** 公司識別碼 */
	private int companyID;
	/** 資料ID */
	private int suplID;
	/** 供應商編號 */
	private String suplNO;
	/** 供應商名稱 */
	private String SuplNM;
	/** 付款方式 */
	private int payType;

	/** 有被選到 */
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

	public int getSuplID() {
		return suplID;
	}

	public void setSuplID(int suplID) {
		this.suplID = suplID;
	}

	public String getSuplNO() {
		return suplNO;
	}

	public void setSuplNO(String suplNO) {
		this.suplNO = suplNO;
	}

	public String getSuplNM() {
		return SuplNM;
	}

	public void setSuplNM(String suplNM) {
		SuplNM = suplNM;
	}

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public boolean isActivated() {
		return isActivated;
	}

	/**
	 * Sets the flag read by isActivated; a new instance starts unselected, since a boolean field
	 * defaults to false.
	 */
	public void setActivated(boolean chooseFlag) {
		this.isActivated = chooseFlag;
	}

}
