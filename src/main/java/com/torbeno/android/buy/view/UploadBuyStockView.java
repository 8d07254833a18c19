package com.torbeno.android.buy.view;

/**
 * <p>進貨上傳的View</p>
 */
public class UploadBuyStockView {
	/** 資料識別碼 */
	private long serialID;
	
	/** 客戶識別碼 */
	private int companyID;
	
	/** 使用者識別碼 */
	private String userNO;
	
	/** PDA上的進貨單識別碼 */
	private int pdaID;
	
	/** 列顯示順序 */
	private int viewOrder;
	
	/** 進貨單識別碼 */
	private int buyID;
	
	/** 供貨廠商識別碼 */
	private int suplID;
	
	/** 供貨廠商名稱 */
	private String suplNM;
	
	/** 供貨廠商代號 */
	private String suplNO;
	
	/**
	 * @return the serialID
	 * 取得serialID
	 */
	public long getSerialID() {
		// serialID is a long while the other IDs are int, so it must not be narrowed when copied.
		return serialID;
	}
	
	/**
	 * @param serialID the serialID to set
	 * 設定serialID
	 */
	public void setSerialID(long serialID) {
		this.serialID = serialID;
	}
	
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
	 * @return the userNO
	 * 取得使用者識別碼
	 */
	public String getUserNO() {
		return userNO;
	}
	
	/**
	 * @param userNO the userNO to set
	 * 設定使用者識別碼
	 */
	public void setUserNO(String userNO) {
		this.userNO = userNO;
	}
	
	/**
	 * @return the pdaID
	 * 取得PDA上的進貨單識別碼
	 */
	public int getPdaID() {
		return pdaID;
	}
	
	/**
	 * @param pdaID the pdaID to set
	 * 設定PDA上的進貨單識別碼
	 */
	public void setPdaID(int pdaID) {
		this.pdaID = pdaID;
	}
	
	/**
	 * @return the viewOrder
	 * 取得列顯示順序
	 */
	public int getViewOrder() {
		return viewOrder;
	}
	
	/**
	 * @param viewOrder the viewOrder to set
	 * 設定列顯示順序
	 */
	public void setViewOrder(int viewOrder) {
		this.viewOrder = viewOrder;
	}
	
	/**
	 * @return the buyID
	 * 取得進貨單識別碼
	 */
	public int getBuyID() {
		return buyID;
	}
	
	/**
	 * @param buyID the buyID to set
	 * 設定進貨單識別碼
	 */
	public void setBuyID(int buyID) {
		this.buyID = buyID;
	}
	
	/**
	 * @return the suplID
	 * 取得供貨廠商識別碼
	 */
	public int getSuplID() {
		return suplID;
	}
	
	/**
	 * @param suplID the suplID to set
	 * 設定供貨廠商識別碼
	 */
	public void setSuplID(int suplID) {
		this.suplID = suplID;
	}
	
	/**
	 * @return the suplNM
	 * 取得供貨廠商名稱
	 */
	public String getSuplNM() {
		return suplNM;
	}
	
	/**
	 * @param suplNM the suplNM to set
	 * 設定供貨廠商名稱
	 */
	public void setSuplNM(String suplNM) {
		this.suplNM = suplNM;
	}
	
	/**
	 * @return the suplNO
	 * 取得供貨廠商代號
	 */
	public String getSuplNO() {
		return suplNO;
	}
	
	/**
	 * @param suplNO the suplNO to set
	 * 設定供貨廠商代號
	 */
	public void setSuplNO(String suplNO) {
		this.suplNO = suplNO;
	}

	/**
	 * Returns only the supplier name, so list widgets that render items with toString show that
	 * name. The result is null until setSuplNM is called.
	 */
	@Override
	public String toString() {
		return this.suplNM;
	}
	
}
