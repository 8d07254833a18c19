package com.torbeno.android.buy.view;

/**
 * Holds one supplier row for SubProductsAddQuerySuppliersDataAdapter. Its fields are copied from
 * Suppliers there, and the adapter displays suplNM.
 */
public class SubProductsAddSuppliersView {
	
	/** 客戶識別碼 */
	private int companyID;
	
	/** 供貨廠商分類 */
	private String classify;
	
	/** 廠商識別碼 */
	private int suplID;
	
	/** 廠商代號 */
	private String suplNO;
	
	/** 廠商名稱 */
	private String suplNM;

	/**
	 * Copied unchanged from Suppliers.getPayType by the query adapter.
	 */
	private int payType;
	
	/**
	 * @return the companyID
	 * 取得客戶識別碼
	 */
	public int getCompanyID() {
		return companyID;
	}

	/**
	 * @param companyID the companyID to set
	 * 設定客戶識別碼
	 */
	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}

	/**
	 * @return the classify
	 * 取得供貨廠商分類
	 */
	public String getClassify() {
		return classify;
	}

	/**
	 * @param classify the classify to set
	 * 設定供貨廠商分類
	 */
	public void setClassify(String classify) {
		this.classify = classify;
	}

	/**
	 * @return the suplID
	 * 取得廠商識別碼
	 */
	public int getSuplID() {
		return suplID;
	}

	/**
	 * @param suplID the suplID to set
	 * 設定廠商識別碼
	 */
	public void setSuplID(int suplID) {
		this.suplID = suplID;
	}

	/**
	 * @return the suplNO
	 * 取得廠商代號
	 */
	public String getSuplNO() {
		return suplNO;
	}

	/**
	 * @param suplNO the suplNO to set
	 * 設定廠商代號
	 */
	public void setSuplNO(String suplNO) {
		this.suplNO = suplNO;
	}

	/**
	 * @return the suplNM
	 * 取得廠商名稱
	 */
	public String getSuplNM() {
		return suplNM;
	}

	/**
	 * @param suplNM the suplNM to set
	 * 設定廠商名稱
	 */
	public void setSuplNM(String suplNM) {
		this.suplNM = suplNM;
	}

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}
	
}
