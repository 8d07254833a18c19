/*
 * Value object for one company: its ID, name and date-format code. All three fields are final and
 * set only in the constructor.
 */
package com.torbeno.core.view;

import java.io.Serializable;

/**
 * 帳號可使用的公司: 代碼(0 表示尚未選擇)、名稱與日期格式代碼(見 Constant)。
 */
public class CompanyNameView implements Serializable {
	private static final long serialVersionUID = 4702387126553082163L;

	private final int companyID;
	private final String companyNM;
	private final String dateFormat;

	public CompanyNameView(int companyID, String companyNM, String dateFormat) {
		this.companyID = companyID;
		this.companyNM = companyNM;
		this.dateFormat = dateFormat;
	}

	public int getCompanyID() {
		return companyID;
	}

	public String getCompanyNM() {
		return companyNM;
	}

	public String getDateFormat() {
		return dateFormat;
	}
}
