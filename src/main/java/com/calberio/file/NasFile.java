package com.calberio.file;

import com.calberio.utils.FileType;

/**
 * One entry of a folder listing from FileSystemService.getFile: name, full path and type.
 */
public class NasFile {

	private String name;
	private String path;
	private FileType fileType;

	/**
	 * Each field stays null until its setter is called.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setFileType(FileType fileType) {
		this.fileType = fileType;
	}
}
