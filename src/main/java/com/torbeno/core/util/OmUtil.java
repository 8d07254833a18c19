package com.torbeno.core.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 伺服器回覆的解析工具
 */
public class OmUtil {

	private static final OmUtil instance = new OmUtil();

	public static OmUtil getInstance() {
		return instance;
	}

	/**
	 * 解析回覆, 例如 "0000:{"1":{"ItemID":"5"},"MSG":"ok"}": 自第一個 '{' 起的 JSON 物件,
	 * 每個最上層的 key 對應其成員(值皆為文字); 非物件的值 v 放成 {key:v}; JSON null 略過。
	 * 沒有 '{' 時 out 不變。
	 * @throws IOException JSON 無法解析
	 */
	public void toMap(Map<String, Map<String, String>> out, String text) throws IOException {
		int i = text == null ? -1 : text.indexOf('{');
		if (i < 0)
			return;
		try {
			JSONObject root = new JSONObject(text.substring(i));
			for (Iterator<String> keys = root.keys(); keys.hasNext();) {
				String key = keys.next();
				if (root.isNull(key))
					continue;
				Object value = root.get(key);
				Map<String, String> row = new HashMap<String, String>();
				if (value instanceof JSONObject) {
					JSONObject o = (JSONObject) value;
					for (Iterator<String> names = o.keys(); names.hasNext();) {
						String name = names.next();
						if (!o.isNull(name))
							row.put(name, o.get(name).toString());
					}
				} else {
					row.put(key, value.toString());
				}
				out.put(key, row);
			}
		} catch (JSONException e) {
			throw new IOException(e.getMessage());
		}
	}
}
