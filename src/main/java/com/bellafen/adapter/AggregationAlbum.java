/*
 * Pairs an album title and its photo list with the grid adapter that displays them; the adapter
 * can come with the constructor or be attached later.
 */
package com.bellafen.adapter;

import java.util.List;

public class AggregationAlbum {

	String title;
	
	List photos;
	
	/**
	 * Null until set; AggregationAlbumAdapter creates and caches it the first time the album's row
	 * is drawn.
	 */
	AggregationAlbumGridAdapter photosAdapter;
	
	public AggregationAlbum(String title, List photos) {
		super();
		this.title = title;
		this.photos = photos;
	}
	
	public AggregationAlbum(String title, List photos, AggregationAlbumGridAdapter photosAdapter) {
		this(title, photos);
		this.photosAdapter = photosAdapter;
	}
	
	public List getPhotos() {
		return photos;
	}


	public AggregationAlbumGridAdapter getPhotosAdapter() {
		return photosAdapter;
	}

	public void setPhotosAdapter(AggregationAlbumGridAdapter photosAdapter) {
		this.photosAdapter = photosAdapter;
	}

	public String getTitle() {
		return title;
	}
	
	
}
