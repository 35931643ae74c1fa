/*
 * Common contract for face, clip and curved masks: point arrays in canvas and thumbnail space, an
 * inset applied by transform, hit-testing, an attached view, and border, shadow and style settings
 * that CollageLayout and the views work through.
 */
package com.veltazo.totalcollage.collage.thumb;

import android.content.Context;
import android.graphics.PointF;

import com.veltazo.totalcollage.collage.MaskedImageView;
import com.veltazo.totalcollage.template2.BezierPath;

public interface Mask
{
	PointF[] getPoints();

	PointF[] getSourcePoints();

	PointF[] getControlPoints();

	PointF[] getShapePoints();

	int getId();

	BezierPath getPath();

	void reset();

	void setPath(BezierPath path);

	void transform(float percent);

	boolean containsPoint(float x, float y, float percent);

	MaskedImageView getMaskView();

	void createView(Context ctx);

	int getBorderColor();

	float getBorderPercent();

	void setBorderPercent(int percent);

	int getShadowColor();

	void setShadowPercent(int percent);

	float getShadowPercent();

	ColorSizeChange getStyle();

	void setStyle(ColorSizeChange style);
}
