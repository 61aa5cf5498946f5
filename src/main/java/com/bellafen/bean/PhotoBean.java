/*
 * Groups FileItems under a title and builds grid adapters over that list. Both adapter methods
 * return photoGridViewAdapter when it is set. Nothing in this class assigns that field, so while
 * it is null each call builds a new HLPhotoGridViewAdapter.
 */
package com.bellafen.bean;

import android.content.Context;
import android.widget.CheckBox;

import com.calberio.file.FileItem;
import com.bellafen.adapter.HLPhotoGridViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PhotoBean {

    String title;

    /**
     * It starts as an empty list, so addFileItem works before any setPhotoList call.
     */
    List<FileItem> photoList = new ArrayList<FileItem>();

    HLPhotoGridViewAdapter photoGridViewAdapter = null;

    public PhotoBean(String title) {
        super();
        this.title = title;
    }

    /**
     * This passes the list, context and checked set in that order to the three-argument
     * HLPhotoGridViewAdapter constructor.
     */
    public HLPhotoGridViewAdapter getPhotoGridViewAdapter(Context context, Set subCheckedSet) {
        if (photoGridViewAdapter == null) {
            return new HLPhotoGridViewAdapter(photoList, context, subCheckedSet);
        }
        return photoGridViewAdapter;
    }

    /**
     * This passes the list, the checked set, the context and the title checkbox to the
     * four-argument adapter constructor.
     */
    public HLPhotoGridViewAdapter createPhotoGridViewAdapter(Context context, Set subCheckedSet, CheckBox titleCheckBox) {
        if (photoGridViewAdapter == null) {
            return new HLPhotoGridViewAdapter(photoList, subCheckedSet, context, titleCheckBox);
        }
        return photoGridViewAdapter;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<FileItem> getPhotoList() {
        return photoList;
    }

    /**
     * Passing null here makes a later addFileItem throw NullPointerException.
     */
    public void setPhotoList(List<FileItem> photoList) {
        this.photoList = photoList;
    }

    public void addFileItem(FileItem fileItem) {
        photoList.add(fileItem);
    }
}
