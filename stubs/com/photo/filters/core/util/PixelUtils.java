/*
 * Stand-in for the pixel helpers of the outside photo filter library: a bitmap's pixels as
 * non-premultiplied ARGB ints, row by row.
 */
package com.photo.filters.core.util;

import android.graphics.Bitmap;

public class PixelUtils {
    public static int[] getPixels(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }
}
