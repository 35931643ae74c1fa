/*
 * Passes the input through Bitmap.createBitmap(input), a node that leaves the image as it is.
 */
package com.veltazo.totalcollage.effect;

import android.graphics.Bitmap;

public class CopyFilter extends SimpleFilter {

    @Override
    protected Bitmap process(Bitmap input) {
        return Bitmap.createBitmap(input);
    }
}
