/*
 * Holds one country's name, phone number, sort key and an optional Drawable.
 */
package com.bellafen.country;

import android.graphics.drawable.Drawable;

/**
 * 存储国家名字、国家电话、国家简拼、首字母排序KEY、用户头像
 * 
 */
public class CountryModel
{
    public String countryName;
    public String countryNumber;
    public String countrySortKey;
    /**
     * 去掉减号和空格的国家电话号码，以便后期的匹配
     */
    public String simpleCountryNumber;
    public Drawable contactPhoto;

    public CountryModel(String countryName, String countryNumber, String countrySortKey)
    {
        super();
        this.countryName = countryName;
        this.countryNumber = countryNumber;
        this.countrySortKey = countrySortKey;

        // A null number leaves simpleCountryNumber null. Otherwise hyphens and all whitespace are
        // removed, for example "12-34 5" becomes "12345".
        if (null != countryNumber)
        {
            this.simpleCountryNumber = countryNumber.replaceAll("\\-|\\s", "");
        }
    }

}
