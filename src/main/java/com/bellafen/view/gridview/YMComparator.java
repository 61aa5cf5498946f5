package com.bellafen.view.gridview;

import java.util.Comparator;

/**
 * Orders grid items by day, newest day first, so each day's photos are next to each other under
 * one header.
 */
public class YMComparator implements Comparator<GridItem> {

	@Override
	public int compare(GridItem o1, GridItem o2) {
		return o2.getTime().compareTo(o1.getTime());
	}
}
