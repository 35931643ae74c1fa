/*
 * Stand-in for the exposure adjuster of the outside photo filter library: exposure multiplies
 * the light, warmth (-1..1) shifts blue to red, tint (0..1) shifts green to magenta; 1, 0 and
 * 0.5 change nothing.
 */
package com.photo.filters.core;

public class ExposureAdjuster extends PointAdjuster {
    private float exposure = 1;
    private float warmth = 0;
    private float tint = 0.5f;

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }

    public void setWarmth(float warmth) {
        this.warmth = warmth;
    }

    public void setTint(float tint) {
        this.tint = tint;
    }

    @Override
    protected int filterRGB(int r, int g, int b) {
        return rgb(r * exposure * (1 + warmth / 2),
                g * exposure * (1.5f - tint),
                b * exposure * (1 - warmth / 2));
    }
}
