/*
 * Applies exposure, warmth and tint by running the pixels through an ExposureAdjuster built from
 * the three fields on every process call. It returns a new ARGB_8888 bitmap made from the adjusted
 * pixels.
 */
package com.veltazo.totalcollage.effect;

import android.graphics.Bitmap;

import com.photo.filters.core.ExposureAdjuster;
import com.photo.filters.core.util.PixelUtils;

public class ExposureFilter extends SimpleFilter {


    public float exposure = 1.0f; // default 1

    public float warmth = 0.0f;      // default 0
    public float tint = 0.5f;      // default 0.5

    @Override
    protected Bitmap process(Bitmap input) {
        int w = input.getWidth();
        int h = input.getHeight();

        int[] pixels = PixelUtils.getPixels(input);
        pixels = buildFilter().apply(pixels, w, h);
        return Bitmap.createBitmap(pixels, 0, w, w,  h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Built anew on each call, so field edits apply from the next image on.
     */
    private ExposureAdjuster buildFilter(){
        ExposureAdjuster filter = new ExposureAdjuster();
        filter.setWarmth(warmth);
        filter.setExposure(exposure);
        filter.setTint(tint);
        return filter;
    }
}
