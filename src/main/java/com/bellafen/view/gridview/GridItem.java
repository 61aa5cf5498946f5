package com.bellafen.view.gridview;

import com.calberio.file.FileItem;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A photo of the album grid: the file, the day it was taken (its modification date, as
 * "yyyy-MM-dd", which is also the header text), and the section number of that day.
 */
public class GridItem {

	private final FileItem fileItem;
	private final String time;
	private int section;

	public GridItem(FileItem fileItem) {
		this.fileItem = fileItem;
		this.time = new SimpleDateFormat("yyyy-MM-dd").format(new Date(fileItem.lastModified()));
	}

	public FileItem getFileItem() {
		return fileItem;
	}

	public String getTime() {
		return time;
	}

	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
	}
}
