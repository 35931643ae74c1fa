/*
 * Turns a template into an ordered list of masks. Each face becomes a PointMask built from polygon
 * vertex indices, and each shape then becomes a BezierMask when shapeType is 1 or a ClipMask
 * otherwise. Every point is mapped twice, into canvas coordinates and into a padded thumbnail
 * square. computeMinGap then finds how far the outlines can be inset, and setScale turns the scale
 * percent into an inset distance that it applies to every mask through transform. Setting changes
 * go out through ValueListener, and attachContext creates the mask views.
 */
package com.veltazo.totalcollage.collage.thumb;

import android.content.Context;
import android.graphics.PointF;

import com.veltazo.totalcollage.LayoutState;
import com.veltazo.totalcollage.collage.MaskedImageView;
import com.veltazo.totalcollage.database.DBCollage;
import com.veltazo.totalcollage.geom.PointBezier;
import com.veltazo.totalcollage.geom.PointC;
import com.veltazo.totalcollage.geom.Polygon;
import com.veltazo.totalcollage.geom.ShapeModel;
import com.veltazo.totalcollage.imageloader.Geometry;
import com.veltazo.totalcollage.template.edit.TemplateVO;

import java.util.ArrayList;
import java.util.List;

public class CollageLayout {

	private List<Mask> masks = new ArrayList<Mask>();
	private float cornerPercent = 0.0F;
	private ValueListener valueListener = null;
	private float spacing = 8.0F;
	private float scale = 16.0F;
	/**
	 * Stays 0 until computeMaxGap runs; getCornerSize returns it.
	 */
	private float maxGap;
	private IndexListener indexListener;
	private float minGap = Float.MAX_VALUE;
	private TemplateVO template;

	public CollageLayout(TemplateVO template) {
		load(template);
	}

	private void load(TemplateVO template) {
		this.template = template;
		rebuild(true);
		computeMinGap();
		setScale(this.scale, false);
	}

	/**
	 * Refills the existing masks in place, so the template must still have the same faces and
	 * shapes, in the same order and of the same types, as when the layout was built.
	 */
	public void refresh() {
		rebuild(false);
		computeMinGap();
		setScale(this.scale, false);
	}

	// Finds the largest inset every mask outline can take before it folds over itself.
	private void computeMinGap() {
		this.minGap = LayoutState.minSpacing;
		float scale;
		// Each mask tries insets of 1, 2, 3 and so on until the inset turns an edge around,
		// crosses itself or reaches the current minGap, and minGap becomes the step where it
		// stopped, so each mask caps the search for the next. With minSpacing 10 and masks failing
		// at 4 and 6, the first sets 4, the second stops at the cap of 4, and the final step gives
		// 3, the last inset that passed.
		for (int i = 0; i < this.masks.size(); i++) {
			Mask mask = this.masks.get(i);
			PointF[] des = new PointF[mask.getControlPoints().length];
			for (int j = 0; j < des.length; j++)
				des[j] = new PointF();
			scale = 0.0F;
			boolean stop;
			do {
				scale += 1.0F;
				PointF[] inset = Geometry.offsetPolygon(mask.getControlPoints(), -scale);
				stop = Geometry.hasReversedEdge(mask.getControlPoints(), inset);
				if (!stop)
					stop = Geometry.isSelfIntersecting(inset);
			} while (!stop && (scale < this.minGap));
			this.minGap = scale;
		}
		// With no masks this leaves minSpacing minus 1.
		this.minGap -= 1.0F;
	}

	public void computeMaxGap() {
		this.maxGap = 0.0F;

		// For each shape point, takes the shorter of the distances to its two neighbours, wrapping
		// at the ends, and keeps the largest such value; a point 30 from one neighbour and 50 from
		// the other contributes 30.
		for (int i = 0; i < this.masks.size(); i++) {
			Mask mask = this.masks.get(i);
			for (int j = 0; j < mask.getShapePoints().length; j++) {
				PointF p0 = null;
				if (j > 0)
					p0 = mask.getShapePoints()[(j - 1)];
				else
					p0 = mask.getShapePoints()[(mask.getShapePoints().length - 1)];
				PointF p2 = mask.getShapePoints()[j];
				PointF p1 = null;
				if (j < mask.getShapePoints().length - 1)
					p1 = mask.getShapePoints()[(j + 1)];
				else
					p1 = mask.getShapePoints()[0];
				this.maxGap = Math.max(
						Math.min(Geometry.distance(p0, p2),
								Geometry.distance(p1, p2)), this.maxGap);
			}
		}
	}

	private void rebuild(boolean reset) {
		// When refilling, each mask's lists are emptied first so the addPoint calls start from
		// nothing.
		if (!reset) {
			for (int i = 0; i < this.masks.size(); i++)
				this.masks.get(i).reset();
		}
		int maskId;

		for (int i = 0; i < this.template.faces.size(); i++) {
			Polygon polygon = this.template.faces.get(i);
			PointMask pmask = null;
			if (reset)
				pmask = new PointMask();
			else
				pmask = (PointMask) this.masks.get(i);
			pmask.setId(0);
			addPolygonPoints(pmask, polygon);
			pmask.buildShape();
			if (reset)
				this.masks.add(pmask);
		}

		int bCount = 0;
		// Shape masks are numbered from 1 in template order whatever their type, while all face
		// masks share id 0.
		maskId = 1;

		// Shape j sits at index faces.size() + j, which is how refilling finds it; a shape whose
		// type changed would fail the cast.
		for (int j = 0; j < this.template.shapes.size(); j++) {
			ShapeModel shape = this.template.shapes.get(j);
			if (shape.shapeType == 1) {
				BezierMask bmask = null;
				if (reset)
					bmask = new BezierMask();
				else
					bmask = (BezierMask)this.masks.get(this.template.faces.size() + j);
				bmask.setId(maskId++);
				bmask.setOffset(toCanvasPoint(shape.getPosition()));
				addPoints(bmask, shape);
				bmask.buildShape();
				if (reset)
					this.masks.add(bmask);
				bCount++;
				continue;
			}
			ClipMask mask = null;
			if (reset)
				mask = new ClipMask();
			else
				mask = (ClipMask) this.masks.get(this.template.faces.size() + j);
			mask.setId(maskId++);
			addPoints(mask, shape);
			mask.buildShape();
			if (reset)
				this.masks.add(mask);
		}
	}

	/**
	 * The first argument is the canvas-space point and the second the thumbnail point.
	 */
	private void addPoints(ClipMask mask, ShapeModel shape) {
		for (int j = 0; j < shape.points.size(); j++) {
			PointBezier b = shape.points.get(j);
			mask.addPoint(toCanvasBezier(b, shape.getPosition()),
					toPaddedBezier(b));
		}
	}

	private void addPoints(BezierMask mask, ShapeModel shape) {
		for (int j = 0; j < shape.points.size(); j++) {
			PointBezier b = shape.points.get(j);
			mask.addBezier(toCanvasBezier(b, shape.getPosition()),
					toPaddedBezier(b));
		}
	}

	/**
	 * Drops any vertex that is almost collinear with its neighbours, within a tolerance of 0.01,
	 * so points lying on a straight edge do not become mask corners. Neighbours wrap around and
	 * are read from the template, not from the points already kept.
	 */
	private void addPolygonPoints(PointMask mask, Polygon polygon) {
		for (int j = 0; j < polygon.indices.size(); j++) {
			PointC currPoint = this.template.points.get(polygon.indices.get(j)
					.intValue());
			PointC prevPoint = null;
			if (j > 0)
				prevPoint = this.template.points.get(polygon.indices.get(j - 1)
						.intValue());
			else
				prevPoint = this.template.points.get(polygon.indices
						.get(polygon.indices.size() - 1).intValue());
			PointC nextPoint = null;
			if (j < polygon.indices.size() - 1)
				nextPoint = this.template.points.get(polygon.indices.get(j + 1)
						.intValue());
			else {
				nextPoint = this.template.points.get(polygon.indices.get(0)
						.intValue());
			}
			if (!Geometry.areAlmostCollinear(prevPoint, currPoint, nextPoint,
					0.01F))
				mask.addPoint(toViewPoint(currPoint), toPaddedPoint(currPoint));
		}
	}

	public MaskedImageView getMaskView(int i) {
		return this.masks.get(i).getMaskView();
	}

	public void setIndexListener(IndexListener indexListener) {
		this.indexListener = indexListener;
	}

	/**
	 * The inset distance is scale percent of minGap: scale 16 with minGap 9 gives 1.44 for every
	 * mask. Listeners hear setting 1 only when force is true.
	 */
	public void setScale(float newValue, boolean force) {
		this.scale = newValue;
		for (int i = 0; i < this.masks.size(); i++)
			this.masks.get(i).transform(this.scale * this.minGap
					/ 100.0F);
		if ((this.valueListener != null) && (force))
			this.valueListener.onValueChanged(1, this.scale * this.minGap
					/ 100.0F);
	}

	/**
	 * Scales each axis separately from template units to canvas size: with stepBase 100 and a
	 * 1000x500 canvas, (50, 50) becomes (500, 250).
	 */
	public static PointF toCanvasPoint(PointF a) {
		return new PointF(a.x / LayoutState.stepBase * LayoutState.baseWidth,
				a.y / LayoutState.stepBase * LayoutState.baseHeight);
	}

	/**
	 * The shape position is mapped per axis like toCanvasPoint, but each point's offset from it is
	 * scaled by the smaller canvas side, so curves keep their proportions on a non-square canvas.
	 * With stepBase 100, a 1000x500 canvas and position (50, 50), a point at (60, 50) lands at
	 * (550, 250), because the 10-unit offset becomes 50 px rather than 100.
	 */
	public static PointBezier toCanvasBezier(PointBezier a, PointF tr) {
		int smaller = Math.min(LayoutState.baseWidth, LayoutState.baseHeight);
		float offX = tr.x / LayoutState.stepBase * LayoutState.baseWidth;
		float offY = tr.y / LayoutState.stepBase * LayoutState.baseHeight;
		if (LayoutState.baseWidth < LayoutState.baseHeight) {
			return new PointBezier(offX + (a.x - tr.x)
					/ LayoutState.stepBase * smaller, offY + (a.y - tr.y)
					/ LayoutState.stepBase * smaller).setControlA(offX
					+ (a.controlA.x - tr.x) / LayoutState.stepBase * smaller,
					offY + (a.controlA.y - tr.y) / LayoutState.stepBase
							* smaller).setControlB(
					offX + (a.controlB.x - tr.x) / LayoutState.stepBase
							* smaller, offY
							+ (a.controlB.y - tr.y)
							/ LayoutState.stepBase * smaller);
		}
		return new PointBezier(offX + (a.x - tr.x) / LayoutState.stepBase
				* smaller, offY + (a.y - tr.y) / LayoutState.stepBase * smaller)
				.setControlA(offX + (a.controlA.x - tr.x)
						/ LayoutState.stepBase * smaller, offY
						+ (a.controlA.y - tr.y) / LayoutState.stepBase
						* smaller).setControlB(
						offX + (a.controlB.x - tr.x) / LayoutState.stepBase
								* smaller, offY
								+ (a.controlB.y - tr.y)
								/ LayoutState.stepBase * smaller);
	}

	/**
	 * Maps template units into a thumbSize square with a 2% margin on each side: 0 goes to
	 * 0.02*thumbSize and stepBase to 0.98*thumbSize, so with thumbSize 100 the range is 2 to 98.
	 */
	public static PointBezier toPaddedBezier(PointBezier a) {
		return new PointBezier(a.x / LayoutState.stepBase
				* LayoutState.thumbSize * 0.96F + LayoutState.thumbSize * 0.02F,
				a.y / LayoutState.stepBase * LayoutState.thumbSize * 0.96F
						+ LayoutState.thumbSize * 0.02F)
				.setControlA(
						a.controlA.x / LayoutState.stepBase
								* LayoutState.thumbSize * 0.96F
								+ LayoutState.thumbSize * 0.02F,
						a.controlA.y / LayoutState.stepBase
								* LayoutState.thumbSize * 0.96F
								+ LayoutState.thumbSize * 0.02F)
				.setControlB(
						a.controlB.x / LayoutState.stepBase
								* LayoutState.thumbSize * 0.96F
								+ LayoutState.thumbSize * 0.02F,
						a.controlB.y / LayoutState.stepBase
								* LayoutState.thumbSize * 0.96F
								+ LayoutState.thumbSize * 0.02F);
	}

	public static PointF toViewPoint(PointF a) {
		return new PointF(a.x / LayoutState.stepBase * LayoutState.baseWidth,
				a.y / LayoutState.stepBase * LayoutState.baseHeight);
	}

	public static PointF toPaddedPoint(PointF a) {
		return new PointF(
				a.x / LayoutState.stepBase * LayoutState.thumbSize * 0.96F
						+ LayoutState.thumbSize * 0.02F, a.y
						/ LayoutState.stepBase * LayoutState.thumbSize * 0.96F
						+ LayoutState.thumbSize * 0.02F);
	}

	public List<Mask> getMasks() {
		return this.masks;
	}

	public float getCornerPercent() {
		return this.cornerPercent;
	}

	public void setCornerPercent(float cornerPercent) {
		this.cornerPercent = cornerPercent;
		if (this.valueListener != null)
			this.valueListener.onValueChanged(0, cornerPercent);
	}

	public float getCornerSize() {
		return this.maxGap;
	}

	public void setSpacing(float spacing) {
		this.spacing = spacing;
		if (this.valueListener != null)
			this.valueListener.onValueChanged(2, this.spacing);
	}

	public float getSpacing() {
		return this.spacing;
	}

	/**
	 * Spacing 0 gives 1.0, 8 gives 0.98 and 100 gives 0.75.
	 */
	public float getSpacingFactor() {
		return (100.0F - this.spacing) / 400.0F + 0.75F;
	}

	public void setValueListener(ValueListener valueListener) {
		this.valueListener = valueListener;
	}

	public float getScale() {
		return this.scale;
	}

	/**
	 * spacing is filled from cornerRadius, cornerPercent from borderWidth and scale from
	 * shadowRadius; no listener is called, because setScale is not forced.
	 */
	public void loadFromDb(DBCollage dbCollage) {
		this.spacing = dbCollage.cornerRadius;
		this.cornerPercent = dbCollage.borderWidth;
		setScale(dbCollage.shadowRadius, false);
	}

	/**
	 * Each index is reported after that mask's view exists, so a listener can fetch the view with
	 * getMaskView(i).
	 */
	public void attachContext(Context ctx) {
		for (int i = 0; i < this.masks.size(); i++) {
			this.masks.get(i).createView(ctx);
			if (this.indexListener != null)
				this.indexListener.onIndexChanged(i);
		}
	}
}
