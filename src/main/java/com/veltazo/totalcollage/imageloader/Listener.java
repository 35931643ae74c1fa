/*
 * Receives each loaded bitmap with its request; null means skipped or failed.
 */
package com.veltazo.totalcollage.imageloader;

import android.graphics.Bitmap;

import com.thumbnail.loader.request.ThumbRequest;

public interface Listener {


    void onBitmapLoaded(Bitmap bitmap, ThumbRequest request);
}
