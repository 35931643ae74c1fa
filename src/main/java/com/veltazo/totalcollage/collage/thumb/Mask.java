package com.veltazo.totalcollage.collage.thumb;

import android.content.Context;
import android.graphics.PointF;

import com.veltazo.totalcollage.collage.MaskedImageView;
import com.veltazo.totalcollage.template2.BezierPath;

public abstract interface Mask
{
	public abstract PointF[] getPoints();

	public abstract PointF[] getSourcePoints();

	public abstract PointF[] getControlPoints();

	public abstract PointF[] getShapePoints();

	public abstract int getId();

	public abstract BezierPath getImage();

	public abstract void reset();

	public abstract void setImage(BezierPath imagePath);

	public abstract void transform(float percent);

	public abstract boolean containsPoint(float x, float y, float percent);

	public abstract MaskedImageView getMaskView();

	public abstract void createView(Context ctx);

	public abstract int getBorderColor();

	public abstract float getBorderPercent();

	public abstract void setBorderPercent(int percent);

	public abstract int getShadowColor();

	public abstract void setShadowPercent(int percent);

	public abstract float getShadowPercent();

	public abstract ColorSizeChange getStyle();

	public abstract void setStyle(ColorSizeChange style);
}
