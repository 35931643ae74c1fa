/*
 * Three public fields, each null until set: point index, point and edge.
 */
package com.veltazo.totalcollage.geom;

public class ShapeOption {
	public Integer pointIndex = null;
	public PointC point = null;
	public IndexList edge = null;
}
