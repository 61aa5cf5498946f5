/*
 * Holds the views of one file row or grid cell, so adapters find each view once and keep it in the
 * cell's tag. Adapters in this package set the fields directly, because right_img and ivDot have
 * no accessors.
 */
package com.bellafen.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 文件夹列表holder
 */
public class HLFileListHolder {

	/**
	 * Package-private, so adapters in this package can fill any field whether or not it has an
	 * accessor.
	 */
	ImageView right_img;
	TextView fileDate;
	TextView fileSize;
	TextView fileName;
	ImageView fileIcon;
	ImageView ivDot;

	public HLFileListHolder() {
		super();
	}

	/**
	 * For grid cells, which have only a name and an icon.
	 */
	public HLFileListHolder(TextView fileName, ImageView fileIcon) {
		super();
		this.fileName = fileName;
		this.fileIcon = fileIcon;
	}

	/**
	 * For rows without the dot view, which stays null.
	 */
	public HLFileListHolder(TextView fileName, ImageView fileIcon,
			TextView fileDate, TextView fileSize, ImageView right_img) {
		super();
		this.fileName = fileName;
		this.fileIcon = fileIcon;
		this.fileDate = fileDate;
		this.fileSize = fileSize;
		this.right_img = right_img;
	}

	/**
	 * Fills all six views, in a different argument order from the five-argument constructor.
	 */
	public HLFileListHolder(ImageView right_img, TextView fileDate,
			TextView fileSize, TextView fileName, ImageView fileIcon,
			ImageView ivDot) {
		super();
		this.right_img = right_img;
		this.fileDate = fileDate;
		this.fileSize = fileSize;
		this.fileName = fileName;
		this.fileIcon = fileIcon;
		this.ivDot = ivDot;
	}

	public TextView getFileDate() {
		return fileDate;
	}

	public void setFileDate(TextView fileDate) {
		this.fileDate = fileDate;
	}

	public TextView getFileSize() {
		return fileSize;
	}

	public void setFileSize(TextView fileSize) {
		this.fileSize = fileSize;
	}

	public TextView getFileName() {
		return fileName;
	}

	public void setFileName(TextView fileName) {
		this.fileName = fileName;
	}

	public ImageView getFileIcon() {
		return fileIcon;
	}

	public void setFileIcon(ImageView fileIcon) {
		this.fileIcon = fileIcon;
	}

}
