/*
 * Pairs a display name with a directory; both are fixed in the constructor and only read
 * afterwards.
 */
package com.torbeno.android.buy.view;

import java.io.File;

/**
 * <p>備份目錄選擇的View: 顯示名稱與它指向的目錄</p>
 */
public class SetupBackupDirDataView {
	/** 顯示名稱 */
	private String name;
	
	/** 目錄 */
	private File file;
	
	public SetupBackupDirDataView(String name, File file) {
		this.name = name;
		this.file = file;
	}
	
	public String getName() {
		return name;
	}
	
	public File getFile() {
		return file;
	}
}
