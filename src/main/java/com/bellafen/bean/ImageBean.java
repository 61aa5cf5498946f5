package com.bellafen.bean;

/**
 * An album (image folder) entry of the photo upload screen. PhotoUploadFragment only keeps a list
 * of these and reads no field of it yet.
 */
public class ImageBean {
}
