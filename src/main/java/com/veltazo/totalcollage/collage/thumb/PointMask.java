/*
 * A straight-edged mask built from two index-aligned point lists, filled by addPoint: canvas-space
 * control points and thumbnail-space source points. buildShape runs after all points are added; it
 * allocates the shape and transformed arrays and may reverse the order of the source list.
 * transform then insets the control outline by the given distance into transformedPoints, which
 * getPoints returns for drawing. containsPoint hit-tests against shapePoints. Border and shadow
 * percents become alpha-only colours.
 */
package com.veltazo.totalcollage.collage.thumb;

import android.content.Context;
import android.graphics.PointF;

import com.veltazo.totalcollage.collage.MaskedImageView;
import com.veltazo.totalcollage.template2.BezierPath;
import com.veltazo.totalcollage.imageloader.Geometry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PointMask implements Mask {
	protected PointF[] shapePoints;
	protected ArrayList controlPoints;
	protected PointF[] transformedPoints;
	/**
	 * isHidden reads this flag, and transform and reset clear it.
	 */
	protected boolean closed = false;
	protected List sourcePoints = new ArrayList();
	protected BezierPath path;
	protected MaskedImageView maskView = null;
	protected int maskId;
	protected ColorSizeChange style;
	protected float borderPercent = 0;
	protected float shadowPercent = 0;

	public PointMask() {
		this.controlPoints = new ArrayList();
		this.path = null;
	}

	@Override
	public void createView(Context ctx) {
		this.maskView = new MaskedImageView(ctx);
		this.maskView.setMask(this);
	}

	@Override
	public MaskedImageView getMaskView() {
		return this.maskView;
	}

	/**
	 * Both lists grow together, so index i matches across them; buildShape must be called
	 * afterwards.
	 */
	public void addPoint(PointF control, PointF source) {
		this.sourcePoints.add(source);
		this.controlPoints.add(control);
	}

	@Override
	public PointF[] getPoints() {
		return this.transformedPoints;
	}

	@Override
	public PointF[] getShapePoints() {
		return this.shapePoints;
	}

	public void buildShape() {
		this.shapePoints = new PointF[this.controlPoints.size()];
		for (int i = 0; i < this.shapePoints.length; i++)
			this.shapePoints[i] = new PointF();
		this.transformedPoints = new PointF[this.controlPoints.size()];
		for (int i = 0; i < this.transformedPoints.length; i++)
			this.transformedPoints[i] = new PointF();
		// If any consecutive triple of source points has orientation 1, the list is reversed once
		// and the scan stops; with fewer than three points the check is skipped.
		for (int i = 0; i < sourcePoints.size() - 2; i++)
			if (Geometry.orientation(getSourcePoints()[i], getSourcePoints()[(i + 1)], getSourcePoints()[(i + 2)]) == 1) {
				Collections.reverse(sourcePoints);
				break;
			}
	}

	public boolean isHidden() {
		return this.closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	@Override
	public PointF[] getControlPoints() {
		// Returns a new array on each call, and its PointF elements are shared with the list.
		return (PointF[])this.controlPoints.toArray(new PointF[this.controlPoints.size()]);
	}

	@Override
	public PointF[] getSourcePoints() {
		return (PointF[])this.sourcePoints.toArray(new PointF[this.sourcePoints.size()]);
	}

	@Override
	public int getId() {
		return this.maskId;
	}

	public void setId(int id) {
		this.maskId = id;
	}

	@Override
	public BezierPath getPath() {
		return this.path;
	}

	@Override
	public void setPath(BezierPath path) {
		this.path = path;
	}

	@Override
	public void reset() {
		this.controlPoints = new ArrayList();
		this.sourcePoints = new ArrayList();
		this.closed = false;
		this.path = null;
	}

	@Override
	public int getBorderColor() {
		// Alpha-only black: borderPercent 100 gives alpha 15, which is 0x0F000000, and 20 gives 3.
		return (int)((borderPercent * 15) / 100) << 24;
	}

	@Override
	public float getBorderPercent() {
		return borderPercent;
	}

	@Override
	public void setBorderPercent(int percent) {
		this.borderPercent = (float)percent;
	}

	@Override
	public int getShadowColor() {
		return (int)((shadowPercent * 15) / 100) << 24;
	}

	@Override
	public float getShadowPercent() {
		return shadowPercent;
	}

	@Override
	public void setShadowPercent(int percent) {
		this.shadowPercent = (float)percent;
	}

	@Override
	public void transform(float percent) {
		setClosed(false);
		// The negative distance asks offsetPolygon for an inset; percent is already a distance
		// here, since CollageLayout.setScale passes scale*minGap/100.
		this.transformedPoints = Geometry.offsetPolygon(getControlPoints(), -percent);
	}

	@Override
	public boolean containsPoint(float x, float y, float percent) {
		// percent is not used; the test runs on shapePoints as they stand.
		float polyX[] = new float[shapePoints.length];
		float polyY[] = new float[shapePoints.length];
		for (int i = 0; i < shapePoints.length; i++)
		{
			polyX[i] = shapePoints[i].x;
			polyY[i] = shapePoints[i].y;
		}

		return Geometry.isPointInPolygon(polyX, polyY, shapePoints.length, x, y);

	}

	@Override
	public ColorSizeChange getStyle() {
		return this.style;
	}

	@Override
	public void setStyle(ColorSizeChange style) {
		this.style = style;
	}
}
