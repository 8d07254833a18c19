package com.torbeno.core.util;

/**
 * 收到 XMPP 訊息時的回呼
 */
public interface XmppCallBack {
	/**
	 * @param body 收到的訊息內容
	 */
	void callBack(String body);
}
