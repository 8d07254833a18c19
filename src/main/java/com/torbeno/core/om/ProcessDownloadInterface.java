package com.torbeno.core.om;

import com.torbeno.core.LikDBAdapter;

import java.util.Map;

/**
 * 下載資料的處理介面: 每個可下載的資料表以一筆下載資料(欄位名稱 -> 文字值)新增或更新一列。
 */
public interface ProcessDownloadInterface {

	/**
	 * @param adapter 資料庫
	 * @param row 一筆下載資料, key 為欄位名稱
	 * @param freshTable true: 資料表是新建的, 直接新增不先查詢; false: 依主鍵查詢, 有則更新, 無則新增
	 * @return 處理成功(rid >= 0)
	 */
	boolean processDownload(LikDBAdapter adapter, Map<String, String> row, boolean freshTable);
}
