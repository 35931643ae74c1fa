/*
 * Adjusts saturation and brightness by running the pixels through a ColorAdjuster rebuilt from the
 * two public fields on each process call, then returns a new ARGB_8888 bitmap.
 */
package com.veltazo.totalcollage.effect;

import android.graphics.Bitmap;

import com.photo.filters.core.ColorAdjuster;
import com.photo.filters.core.util.PixelUtils;

public class ColorAdjustFilter extends SimpleFilter { /// default 1

    public float saturation = 1.0f;
    public float brightness = 1.0f;

    @Override
    protected Bitmap process(Bitmap input) {
        int w = input.getWidth();
        int h = input.getHeight();

        int[] pixels = PixelUtils.getPixels(input);
        pixels = buildFilter().apply(pixels, w, h);
        return Bitmap.createBitmap(pixels, 0, w, w,  h, Bitmap.Config.ARGB_8888);
    }

    /**
     * A fresh adjuster per call, so no state carries over between images.
     */
    private ColorAdjuster buildFilter(){
        ColorAdjuster filter = new ColorAdjuster();
        filter.setSaturation(saturation);
        filter.setBrightness(brightness);
        return filter;
    }
}
