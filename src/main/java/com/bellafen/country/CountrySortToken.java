package com.bellafen.country;

/**
 * 存储分析结果
 */
public class CountrySortToken {
    /**
     * 简拼
     */
    public String simpleSpell = "";

    /**
     * 全拼
     */
    public String wholeSpell = "";

    /**
     * 国家名字
     */
    public String chName = "";
}
