/*
 * Holds PointF points and an index starting at -1. toString gives " 1.0 2.0 3.0 4.0" for
 * (1,2),(3,4).
 */
package com.veltazo.totalcollage.geom.path;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class PointList {
	protected int index = -1;
	protected List<PointF> points = new ArrayList<PointF>();
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		for (int i=0; i<points.size(); i++) {
			buf.append(" " + points.get(i).x + " " + points.get(i).y);
		}
		return buf.toString();
	}


}
