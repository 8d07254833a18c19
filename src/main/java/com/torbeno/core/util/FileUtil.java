/*
 * Writes a whole string to one file as UTF-8, replacing any earlier contents and creating missing
 * parent directories first.
 */
package com.torbeno.core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 文字檔寫入工具
 */
public class FileUtil {

	private final File file;

	public FileUtil(File file) {
		this.file = file;
	}

	/**
	 * 以 UTF-8 覆寫檔案內容; 上層目錄不存在時先建立。
	 */
	public void write(String text) throws IOException {
		File dir = file.getParentFile();
		// isDirectory is checked first because mkdirs also returns false for a directory that
		// already exists.
		if (dir != null && !dir.isDirectory() && !dir.mkdirs())
			throw new IOException("cannot create " + dir);
		Writer w = new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8");
		try {
			w.write(text);
		} finally {
			w.close();
		}
	}
}
