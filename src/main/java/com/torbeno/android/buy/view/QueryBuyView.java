/*
 * Serializable row model for the buy query list. It holds the keys of a buy record copied from
 * BuyStock, the supplier ID and the update time. It also holds the supplier name and number,
 * filled in later for display, and an activated flag that getView mirrors onto every column.
 */
package com.torbeno.android.buy.view;

import java.io.Serializable;
import java.util.Date;

public class QueryBuyView implements Serializable {
	
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
	 * fields.
	 */
	private static final long serialVersionUID = -2298495170171113621L;
	
	private long serialID;
	private int companyID;
	private String userNO;
	private int pdaID;
	
	private int viewOrder;

	private int buyID;
	private int suplID; 
	
	/**
	 * Not filled by gatherData; getView sets it and suplNO once the supplier is found.
	 */
	private String suplNM; //表示用.
	private String suplNO;
	    
    private Date updateDT;
    
    /**
     * Starts false; gatherData does not set it, and getView only reads it.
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

	public int getViewOrder() {
		return viewOrder;
	}

	public void setViewOrder(int viewOrder) {
		this.viewOrder = viewOrder;
	}

	public int getBuyID() {
		return buyID;
	}

	public void setBuyID(int buyID) {
		this.buyID = buyID;
	}

	public int getSuplID() {
		return suplID;
	}

	public void setSuplID(int suplID) {
		this.suplID = suplID;
	}

	public String getSuplNM() {
		return suplNM;
	}

	public void setSuplNM(String suplNM) {
		this.suplNM = suplNM;
	}

	public String getSuplNO() {
		return suplNO;
	}

	public void setSuplNO(String suplNO) {
		this.suplNO = suplNO;
	}

	public Date getUpdateDT() {
		return updateDT;
	}

	public void setUpdateDT(Date updateDT) {
		this.updateDT = updateDT;
	}

	public boolean isActivated() {
		return isActivated;
	}

	public void setActivated(boolean isActivated) {
		this.isActivated = isActivated;
	}
}
