package com.bellafen.adapter;

/**
 * Which kinds of entries a chooser accepts.
 */
public enum ChioeType {
	/** 仅文件夹 */
	onlyDir,
	/** 仅文件 */
	onlyFile,
	/** 文件夹和文件 */
	bothDirAndFile;
}
