package com.bellafen.country;

/**
 * A country entry of the country code list, with the letter the list is sorted and grouped by.
 */
public class CountrySortModel extends CountryModel
{
    /**
     * 排序用的首字母
     */
    public String sortLetters;

    /**
     * sortLetters is not set here and stays null until it is assigned.
     */
    public CountrySortModel(String countryName, String countryNumber, String countrySortKey)
    {
        super(countryName, countryNumber, countrySortKey);
    }

}
