/*
 * Shared helpers that turn dates into text and back, and that cut a date down to a chosen calendar
 * field. The two public formats are single static instances. getDateFromFormat and getDateFormat
 * instead build a new non-lenient formatter from a short code on every call.
 */
package com.torbeno.core;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 共用常數與日期工具
 */
public class Constant {

	/** SQLite 日期時間文字格式 */
	public static final DateFormat sqliteDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	/** SQLite 日期文字格式(也用於備份檔名) */
	public static final DateFormat sqliteDFS = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	/**
	 * @return null 或空白字串時為 true
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * @param code 日期格式代碼: "1" = yyyy/MM/dd, "2" = yyyy-MM-dd, "3" = MM/dd/yyyy, 其他同 "2"
	 */
	private static DateFormat getFormat(String code) {
		// Any code other than "1" or "3" falls through to yyyy-MM-dd, including null, because the
		// literal is the receiver of equals and so a null code does not throw.
		String pattern = "1".equals(code) ? "yyyy/MM/dd" : "3".equals(code) ? "MM/dd/yyyy" : "yyyy-MM-dd";
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		// Strict parsing makes an out-of-range day fail, so getDateFromFormat returns null instead
		// of rolling the date into the next month.
		f.setLenient(false);
		return f;
	}

	/**
	 * @return 依代碼解析的日期, 無法解析時為 null
	 */
	public static Date getDateFromFormat(String text, String code) {
		if (isEmpty(text))
			return null;
		try {
			return getFormat(code).parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * @return 依代碼格式化的日期文字
	 */
	public static String getDateFormat(Date date, String code) {
		return getFormat(code).format(date);
	}

	/**
	 * 截斷日期: field 之後的欄位歸零, 例如 Calendar.DATE(5) 只保留年月日。
	 */
	public static Date truncate(Date date, int field) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int[] fields = { Calendar.YEAR, Calendar.MONTH, Calendar.DATE, Calendar.HOUR_OF_DAY,
				Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND };
		boolean clear = false;
		// Fields after the given one are reset. With Calendar.DATE, clear turns on after DATE, so
		// hour, minute, second and millisecond become 0. With Calendar.MONTH the day is reset too,
		// to 1, because day-of-month starts at 1. A field that is not in the list clears nothing.
		for (int f : fields) {
			if (clear)
				c.set(f, f == Calendar.DATE ? 1 : 0);
			clear |= f == field;
		}
		return c.getTime();
	}
}
