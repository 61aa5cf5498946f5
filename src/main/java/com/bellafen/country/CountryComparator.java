/*
 * Orders CountrySortModel objects by calling compareTo on their sortLetters; a null sortLetters in
 * o1 throws.
 */
package com.bellafen.country;

import java.util.Comparator;

public class CountryComparator implements Comparator<CountrySortModel>
{

    @Override
    public int compare(CountrySortModel o1, CountrySortModel o2)
    {
        return o1.sortLetters.compareTo(o2.sortLetters);
    }

}
