/*
 * Stand-in for the curves adjuster of the outside photo filter library: maps red, green and blue
 * through curves 0, 1 and 2, each a smooth monotone curve through its knots (flat past the ends).
 */
package com.photo.filters.core;

public class CurvesAdjuster extends PointAdjuster {
    private int[][] tables = {table(new Curve()), table(new Curve()), table(new Curve())};

    public void setCurves(Curve[] curves) {
        for (int i = 0; i < 3; i++) {
            tables[i] = table(curves[i]);
        }
    }

    @Override
    protected int filterRGB(int r, int g, int b) {
        return (tables[0][r] << 16) | (tables[1][g] << 8) | tables[2][b];
    }

    // Monotone cubic (Fritsch-Carlson) interpolation of the knots, sampled at 256 levels.
    private static int[] table(Curve curve) {
        float[] x = curve.x;
        float[] y = curve.y;
        int n = x.length;
        float[] m = new float[n];
        for (int k = 1; k < n - 1; k++) {
            float d0 = (y[k] - y[k - 1]) / (x[k] - x[k - 1]);
            float d1 = (y[k + 1] - y[k]) / (x[k + 1] - x[k]);
            m[k] = d0 * d1 <= 0 ? 0 : (d0 + d1) / 2;
        }
        if (n > 1) {
            m[0] = (y[1] - y[0]) / (x[1] - x[0]);
            m[n - 1] = (y[n - 1] - y[n - 2]) / (x[n - 1] - x[n - 2]);
        }
        for (int k = 0; k < n - 1; k++) {
            float d = (y[k + 1] - y[k]) / (x[k + 1] - x[k]);
            if (d == 0) {
                m[k] = m[k + 1] = 0;
            } else if (m[k] * m[k] + m[k + 1] * m[k + 1] > 9 * d * d) {
                float tau = 3 * Math.abs(d) / (float) Math.sqrt(m[k] * m[k] + m[k + 1] * m[k + 1]);
                m[k] *= tau;
                m[k + 1] *= tau;
            }
        }
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            float v = i / 255f;
            float out = v;
            if (n > 0 && v <= x[0]) {
                out = y[0];
            } else if (n > 0 && v >= x[n - 1]) {
                out = y[n - 1];
            } else if (n > 0) {
                int k = 0;
                while (v > x[k + 1]) {
                    k++;
                }
                float h = x[k + 1] - x[k];
                float t = (v - x[k]) / h;
                out = (2 * t * t * t - 3 * t * t + 1) * y[k] + (t * t * t - 2 * t * t + t) * h * m[k]
                        + (-2 * t * t * t + 3 * t * t) * y[k + 1] + (t * t * t - t * t) * h * m[k + 1];
            }
            table[i] = clamp(255 * out);
        }
        return table;
    }
}
