package com.bellafen.bean;

import com.calberio.utils.FileType;

/**
 * A file-type category entry: its icon, its label and the file type it browses (null for all
 * files).
 */
public class TextViewInfo {

	private int iconId;
	private String name;
	/**
	 * Fields stay 0 or null until set; a null filetype is the all-files entry.
	 */
	private FileType filetype;

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFiletype(FileType filetype) {
		this.filetype = filetype;
	}
}
