/*
 * Stand-in for the levels adjuster of the outside photo filter library, on each channel in 0..1:
 * lowOffset lifts black to that level, midGamma brightens (>0) or darkens (<0) the mid-tones, gain
 * multiplies and highGain adds gain towards the highlights; 1, 0, 0, 0 change nothing.
 */
package com.photo.filters.core;

public class LevelsAdjuster extends PointAdjuster {
    private float gain = 1;
    private float lowOffset = 0;
    private float midGamma = 0;
    private float highGain = 0;
    private int[] table;

    public void setGain(float gain) {
        this.gain = gain;
        table = null;
    }

    public void setLowOffset(float lowOffset) {
        this.lowOffset = lowOffset;
        table = null;
    }

    public void setMidGamma(float midGamma) {
        this.midGamma = midGamma;
        table = null;
    }

    public void setHighGain(float highGain) {
        this.highGain = highGain;
        table = null;
    }

    @Override
    protected int filterRGB(int r, int g, int b) {
        if (table == null) {
            table = new int[256];
            for (int i = 0; i < 256; i++) {
                float v = lowOffset + (1 - lowOffset) * i / 255f;
                v = (float) Math.pow(v, Math.exp(-midGamma)) * gain;
                table[i] = clamp(255 * v * (1 + highGain * v));
            }
        }
        return (table[r] << 16) | (table[g] << 8) | table[b];
    }
}
