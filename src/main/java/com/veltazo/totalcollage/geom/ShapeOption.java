package com.veltazo.totalcollage.geom;

public class ShapeOption {
	public Integer shapeIndex = null;
	public PointC center = null;
	public IndexList dialog = null;
}
