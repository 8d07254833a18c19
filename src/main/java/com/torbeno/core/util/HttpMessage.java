package com.torbeno.core.util;

/**
 * 伺服器/服務回傳訊息 "代碼:訊息" 的解析
 */
public class HttpMessage {

	private String returnCode;
	private String returnMessage;

	/**
	 * 以第一個 ':' 拆成代碼與訊息
	 * @param message 例 "0000:完成"
	 * @return 沒有 ':' 時為 false
	 */
	public boolean parseMessage(String message) {
		int i = message == null ? -1 : message.indexOf(':');
		if (i < 0)
			return false;
		returnCode = message.substring(0, i);
		returnMessage = message.substring(i + 1);
		return true;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public String getReturnMessage() {
		return returnMessage;
	}
}
