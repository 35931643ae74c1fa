/*
 * Applies a levels adjustment by setting gain, low offset, mid gamma and high gain on a
 * LevelsAdjuster built for each process call. It returns a new ARGB_8888 bitmap made from the
 * adjusted pixel array.
 */
package com.veltazo.totalcollage.effect;

import android.graphics.Bitmap;

import com.photo.filters.core.LevelsAdjuster;
import com.photo.filters.core.util.PixelUtils;

public class LevelsFilter extends SimpleFilter {

    //Parameters with default values
    public float gain = 1.0f;
    public float lowOffset = 0.0f;
    public float midGamma = 0.0f;
    public float highGain = 0.0f;

    @Override
    protected Bitmap process(Bitmap input) {
        int w = input.getWidth();
        int h = input.getHeight();

        int[] pixels = PixelUtils.getPixels(input);
        pixels = buildLevels().apply(pixels, w, h);
        return Bitmap.createBitmap(pixels, 0, w, w,  h, Bitmap.Config.ARGB_8888);
    }



    /**
     * Recreated every call, so no adjuster state is shared between images.
     */
    private LevelsAdjuster buildLevels(){
        LevelsAdjuster filter = new LevelsAdjuster();
        filter.setGain(gain);
        filter.setLowOffset(lowOffset);
        filter.setMidGamma(midGamma);
        filter.setHighGain(highGain);
        return filter;
    }


}
