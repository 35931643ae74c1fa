/*
 * A point mask whose canvas outline is clipped to a rectangle slightly larger than the canvas
 * before its arrays are built. buildShape keeps the unclipped copy in originalPoints, so each clip
 * starts from the full outline.
 */
package com.veltazo.totalcollage.collage.thumb;

import android.graphics.PointF;

import com.veltazo.totalcollage.LayoutState;
import com.veltazo.totalcollage.imageloader.Geometry;

import java.util.ArrayList;
import java.util.Collections;

public class ClipMask extends PointMask {
	protected PointF[] clipPoints;
	protected ArrayList originalPoints;

	@Override
	public void addPoint(PointF control, PointF source) {
		this.sourcePoints.add(source);
		this.controlPoints.add(control);
	}

	@Override
	public PointF[] getControlPoints() {
		return (PointF[])this.controlPoints.toArray(new PointF[this.controlPoints.size()]);
	}

	@Override
	public void reset() {
		this.controlPoints = new ArrayList();
		this.sourcePoints = new ArrayList();
		this.closed = false;
		this.path = null;
	}

	public PointF[] getClipPoints() {
		return this.clipPoints;
	}

	@Override
	public void transform(float percent) {
		// percent is not used: the clipped outline is passed with a zero offset, and the mask is
		// marked not hidden.
		setClosed(false);
		this.transformedPoints = Geometry.offsetPolygon(getControlPoints(),
				0.0F);
	}

	// Clips the original outline to the canvas, widened by the layout's spacing factor.
	public void clipToCanvas() {
		float scale;
		if (LayoutState.pageManager.getLayout() != null) {
			scale = LayoutState.pageManager.getLayout().getSpacingFactor();
		} else {
			scale = 1.0F;
		}
		// With spacing 8 the factor is 0.98, so surplusW is 0.01 of baseWidth and a 1000-wide
		// canvas clips x to the range -10 to 1010; with no layout the rectangle is exactly the
		// canvas.
		float surplusW = (1.0F - scale) * LayoutState.baseWidth / 2.0F;
		float surplusH = (1.0F - scale) * LayoutState.baseHeight / 2.0F;
		ArrayList result = Geometry.clipToRect(this.originalPoints, 0.0F
				- surplusW, 0.0F - surplusH, surplusW
				+ LayoutState.baseWidth, surplusH + LayoutState.baseHeight);
		// A null clip result leaves the outline empty.
		this.controlPoints = new ArrayList();
		if (result != null)
			for (int i = 0; i < result.size(); i++)
				this.controlPoints.add(new PointF(((PointF) result.get(i)).x,
						((PointF) result.get(i)).y));
	}

	@Override
	public void buildShape() {
		// This snapshot is taken before clipping replaces controlPoints.
		this.originalPoints = new ArrayList();
		for (int i = 0; i < this.controlPoints.size(); i++)
			this.originalPoints.add(new PointF(((PointF) this.controlPoints.get(i)).x, ((PointF) this.controlPoints.get(i)).y));
		clipToCanvas();
		// Sized from the clipped outline, whose point count can differ from that of sourcePoints.
		this.shapePoints = new PointF[this.controlPoints.size()];
		for (int i = 0; i < this.shapePoints.length; i++)
			this.shapePoints[i] = new PointF();
		this.clipPoints = new PointF[this.controlPoints.size()];
		for (int i = 0; i < this.clipPoints.length; i++)
			this.clipPoints[i] = new PointF();
		this.transformedPoints = new PointF[this.controlPoints.size()];
		for (int i = 0; i < this.transformedPoints.length; i++)
			this.transformedPoints[i] = new PointF();
		// Reverses the thumbnail points once if any consecutive triple has orientation 1; with
		// fewer than three points the check is skipped.
		for (int i = 0; i < this.sourcePoints.size() - 2; i++)
			if (Geometry.orientation(getSourcePoints()[i],
					getSourcePoints()[(i + 1)], getSourcePoints()[(i + 2)]) == 1) {
				Collections.reverse(this.sourcePoints);
				break;
			}
	}
}
