/*
 * Fetches a URL with GET and returns the body as UTF-8 text. Connecting and reading each have a
 * 10-second limit, and any status of 300 or above throws IOException.
 */
package com.torbeno.core.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 與後台伺服器的 HTTP 連線
 */
public class HttpUtil {

	private static final int TIMEOUT = 10000; //ms

	/**
	 * GET 指定網址, 回傳內容(UTF-8)
	 * @param url 完整網址
	 * @return 回應內容
	 * @throws IOException 連線失敗或伺服器回應錯誤碼
	 */
	public static String httpConnect(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			if (code >= 300)
				throw new IOException("HTTP " + code + " " + url);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			in.close();
			return out.toString("UTF-8");
		} finally {
			// Runs on both the success and the error path, releasing the connection.
			conn.disconnect();
		}
	}
}
