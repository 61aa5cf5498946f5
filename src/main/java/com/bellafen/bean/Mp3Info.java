package com.bellafen.bean;

/**
 * A song on the phone. MusicUploadFragment only declares a list of these and calls none of their
 * members, so the type holds nothing yet.
 */
public class Mp3Info {
}
