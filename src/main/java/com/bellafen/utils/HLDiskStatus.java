/*
 * Holds one disk's path, name, local flag and byte counts, and derives human-readable sizes and
 * integer percentages from them.
 */
package com.bellafen.utils;

public class HLDiskStatus {
	String path,name;
	boolean isLocalDisk;
	long totalSize,freeSize;
	public boolean isLocalDisk() {
		return isLocalDisk;
	}
	public void setLocalDisk(boolean isLocalDisk) {
		this.isLocalDisk = isLocalDisk;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public long getTotalSize() {
		return totalSize;
	}
	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}
	public String getTotalHumanSize(){
		return convertFileSize(totalSize);
	}
	public long getFreeSize() {
		return freeSize;
	}
	public String getFreeHumanSize(){
		return convertFileSize(freeSize);
	}
	public void setFreeSize(long freeSize) {
		// A free size of zero is stored as 1, so after this setter getFreeSize never returns zero.
		this.freeSize = freeSize==0?1:freeSize;
	}
	
	public static String getHumanSize(long size){
		return convertFileSize(size);
	}
	
	public String getUsedHumanSize(){
		return convertFileSize(getTotalSize()-getFreeSize());
	}
	
	
	/**
	 * Integer percent, truncated, and 0 when the total is not positive; a total of 200 and free of
	 * 50 give (200-50)*100/200 = 75.
	 */
	public int getUsedProgress(){
		return totalSize>0?(int)((getTotalSize()-getFreeSize())*100/totalSize):0;
	}
	public int getFreeProgress(){
		return totalSize>0?(int)(freeSize*100/totalSize):0;
	}
	/**
     * 转换文件大小到GB, MB, KB
     */
    public static String convertFileSize(long size) {
        // Decimal units (1000, not 1024) with two decimals in the default locale, picked by the
        // largest threshold the size reaches: 1,500,000 gives 1.50 MB and 999 gives 999.00 B.
        long factor = 1000;
        long kb = factor;
        long mb = kb * factor;
        long gb = mb * factor;
        if (size >= gb) {
            return String.format("%.2f GB", (float) size / gb);
        } else if (size >= mb) {
            float f = (float) size / mb;
            return String.format(f > 1000 ? "%.2f MB" : "%.2f MB", f);
        } else if (size >= kb) {
            float f = (float) size / kb;
            return String.format(f > 1000 ? "%.2f KB" : "%.2f KB", f);
        } else
            return String.format("%.2f B", (float) size);
    }

}
