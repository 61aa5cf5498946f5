/*
 * Holds a music row's title, duration, artist views and checkbox.
 */
package com.bellafen.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

class ViewContainer {
    public TextView music_title;
    public TextView music_duration;
    public TextView music_artist;
    public CheckBox mCheckBox;
}
