/*
 * Stand-in for the base of the outside photo filter library's adjusters: maps each ARGB pixel
 * on its own, alpha kept.
 */
package com.photo.filters.core;

public abstract class PointAdjuster {

    /** The new colour of a pixel, from its red, green and blue in 0..255. */
    protected abstract int filterRGB(int r, int g, int b);

    public int[] apply(int[] pixels, int width, int height) {
        int[] out = new int[width * height];
        for (int i = 0; i < out.length; i++) {
            int p = pixels[i];
            out[i] = (p & 0xff000000) | filterRGB((p >> 16) & 0xff, (p >> 8) & 0xff, p & 0xff);
        }
        return out;
    }

    protected static int rgb(float r, float g, float b) {
        return (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    protected static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : Math.round(v);
    }
}
