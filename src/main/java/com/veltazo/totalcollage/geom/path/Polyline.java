/*
 * Extends PointList with a per-instance constant pointLimit of 20.
 */
package com.veltazo.totalcollage.geom.path;

public class Polyline extends PointList {
	final int pointLimit = 20;
}
