/*
 * Adds nothing to Polyline and inherits its point list and limit.
 */
package com.veltazo.totalcollage.geom.path;

public class Spline extends Polyline {
}
