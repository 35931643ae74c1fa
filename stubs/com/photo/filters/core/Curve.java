/*
 * Stand-in for a tone curve of the outside photo filter library: knots (x[i], y[i]) in 0..1,
 * x ascending.
 */
package com.photo.filters.core;

public class Curve {
    public float[] x = {0, 1};
    public float[] y = {0, 1};
}
