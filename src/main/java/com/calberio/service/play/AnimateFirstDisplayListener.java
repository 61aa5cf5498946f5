/*
 * Fades in an image view the first time a URI finishes loading into it; a static, synchronized
 * list of URIs already shown means later loads of the same URI skip the animation.
 */
package com.calberio.service.play;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 动态显示bitmap
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	public static List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {
		String tag = (String) view.getTag();
		if (loadedImage != null) {
			// An untagged view is accepted; a view tagged with another URI has been reused for a
			// different image and is skipped.
			if (tag == null || tag.equals(imageUri)) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
