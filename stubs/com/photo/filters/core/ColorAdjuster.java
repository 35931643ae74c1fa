/*
 * Stand-in for the colour adjuster of the outside photo filter library: saturation scales each
 * pixel's distance from its grey (luma), brightness multiplies; 1 and 1 change nothing.
 */
package com.photo.filters.core;

public class ColorAdjuster extends PointAdjuster {
    private float saturation = 1;
    private float brightness = 1;

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    @Override
    protected int filterRGB(int r, int g, int b) {
        float luma = 0.299f * r + 0.587f * g + 0.114f * b;
        return rgb((luma + (r - luma) * saturation) * brightness,
                (luma + (g - luma) * saturation) * brightness,
                (luma + (b - luma) * saturation) * brightness);
    }
}
