/*
 * Carries the result of a version check: version, url, md5, level, vInfo and enDesc. They are set
 * only by the constructor and read through getters, because the class has no setters.
 */
package com.bellafen.bean;

public class CheckversionInfo {

	private String version;
	private String url;
	private String md5;
	private int level;
	private String vInfo;
	private String enDesc;
	
	
	/**
	 * Arguments are stored unchecked, so any null passes straight through to its getter.
	 */
	public CheckversionInfo(String version, String url, String md5, int level,
			String vInfo, String enDesc) {
		super();
		this.version = version;
		this.url = url;
		this.md5 = md5;
		this.level = level;
		this.vInfo = vInfo;
		this.enDesc = enDesc;
	}


	public String getEnDesc() {
		return enDesc;
	}


	public String getVersion() {
		return version;
	}


	public String getUrl() {
		return url;
	}


	public String getvInfo() {
		return vInfo;
	}


	public String getMd5() {
		return md5;
	}


	public int getLevel() {
		return level;
	}
	
	
}
