/*
 * Holds a grid cell's ImageView and the request last loaded into it, for ThumbAdapter's reload
 * check.
 */
package com.veltazo.totalcollage.gallery;

import android.widget.ImageView;

import com.thumbnail.loader.request.ThumbRequest;

class ThumbHolder {
    ImageView thumb;
    ThumbRequest request;
    final GalleryFolderView folder;

    ThumbHolder(GalleryFolderView folder) {
        this.folder = folder;
    }
}
