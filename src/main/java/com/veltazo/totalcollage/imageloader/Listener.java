package com.veltazo.totalcollage.imageloader;

import android.graphics.Bitmap;

import com.picker.media.model.ThumbRequest;

public interface Listener {


    void onBitmapLoaded(Bitmap bitmap, ThumbRequest request);
}
