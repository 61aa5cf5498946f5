/*
 * Keeps a contact row's views for reuse; the name-only constructor leaves phone and photo null.
 */
package com.bellafen.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class HLContactHolder
{
	ImageView photo;
	
	TextView name;
	
	TextView phone;
	
	public HLContactHolder(TextView name, TextView phone)
	{
		this.name = name;
		this.phone = phone;
	}
	
	public HLContactHolder(TextView name)
	{
		this.name = name;
	}
}
