package com.bellafen.view;

/**
 * Finds the music on the phone. MusicUploadFragment only declares one and calls none of its
 * members, so the type holds nothing yet.
 */
public class FindSongs {
}
