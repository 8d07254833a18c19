package com.torbeno.android.buy.view;

/**
 * One entry of the Add tab's classify spinner: a product classification, or one of the
 * AddProducts_DefaultClassify history periods.
 */
public class SubProductsAddCalssifyView {

	/** 分類 */
	private String classify;

	public String getClassify() {
		return classify;
	}

	public void setClassify(String classify) {
		this.classify = classify;
	}
}
