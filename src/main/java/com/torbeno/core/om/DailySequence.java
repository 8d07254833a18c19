/*
 * Hands out numbers per key that stay unique across days, keeping one row per key in the
 * DailySequence table. getSequence reads the key's last number and takes the larger of that plus
 * one and today's first number. It writes the result back while holding a lock on the class, so
 * callers in one process cannot be given the same number.
 */
package com.torbeno.core.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbeno.core.LikDBAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 每日唯一編號: 每個 key 一個計數器, 存在 DailySequence 資料表。
 * 編號為 yyMMdd * 1000 + 當日序號, 並且一定大於同一 key 上次給出的編號, 所以跨日也不會重複。
 */
public class DailySequence {

	/** 資料表名稱 */
	public static final String TABLE_NAME = "DailySequence";

	/** 建立資料表的SQL(LikDBAdapter 建立資料庫時執行) */
	public static final String CREATE_CMD = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ " (SerialID INTEGER PRIMARY KEY AUTOINCREMENT,SeqKey TEXT,SeqDate TEXT,SeqNo INTEGER);";

	private final String key;

	public DailySequence(String key) {
		this.key = key;
	}

	/**
	 * 取下一個編號並存回資料表。
	 */
	public int getSequence(LikDBAdapter adapter) {
		String today = new SimpleDateFormat("yyMMdd", Locale.US).format(new Date());
		// With today's yyMMdd as D, the candidate is D*1000+1. A stored SeqNo of D*1000+7 raises
		// it to D*1000+8, while a smaller stored value from an earlier day leaves D*1000+1.
		int seq = Integer.parseInt(today) * 1000 + 1;
		synchronized (DailySequence.class) {
			SQLiteDatabase db = adapter.getdb();
			String[] args = new String[] { key };
			Cursor c = db.rawQuery("select SeqNo from " + TABLE_NAME + " where SeqKey=?", args);
			boolean found = c.moveToFirst();
			if (found)
				seq = Math.max(seq, c.getInt(0) + 1);
			c.close();
			ContentValues cv = new ContentValues();
			cv.put("SeqKey", key);
			cv.put("SeqDate", today);
			cv.put("SeqNo", seq);
			if (found)
				db.update(TABLE_NAME, cv, "SeqKey=?", args);
			else
				db.insert(TABLE_NAME, null, cv);
			adapter.closedb();
		}
		return seq;
	}
}
