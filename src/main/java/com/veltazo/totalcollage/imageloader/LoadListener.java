package com.veltazo.totalcollage.imageloader;

import android.graphics.drawable.Drawable;

import com.veltazo.totalcollage.stikers.item.StickerItem;

/**
 * A LoadListener receives drawables loaded by a StickerLoader
 * when no image view was given. 
 */
public interface LoadListener {
	/**
	 * Called only when no image view was given and the sticker is locked.
	 */
	public void onImageLoaded(Drawable drawable, StickerItem sticker, double tag);
}
