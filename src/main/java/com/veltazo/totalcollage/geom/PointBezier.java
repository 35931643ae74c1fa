/*
 * Stores an anchor point with two control points for cubic Bezier curves. Its dirty flag is raised
 * whenever either control point is assigned through a setter.
 */
package com.veltazo.totalcollage.geom;

import android.graphics.PointF;

public class PointBezier extends PointF {

    public PointF controlA = new PointF(-1, -1);
    public PointF controlB = new PointF(-1, -1);

    public boolean dirty = false;

    public PointBezier() {
        super();
    }

    /**
     * Both control points start on the anchor itself, unlike the no-argument constructor, which
     * leaves them at (-1, -1).
     */
    public PointBezier(float x, float y) {
        super();
        this.x = x;
        this.y = y;
        controlA = new PointF(x, y);
        controlB = new PointF(x, y);
    }

    /**
     * Because the copy is built through the setters, its dirty flag is always true, even when the
     * source's flag is false.
     */
    public PointBezier copy() {
        return new PointBezier(this.x, this.y).setControlA(controlA.x, controlA.y).setControlB(controlB.x, controlB.y);
    }

    public final PointBezier setControlA(float x, float y) {
        dirty = true;
        controlA = new PointF(x, y);
        return this;
    }

    public final PointBezier setControlB(float x, float y) {
        dirty = true;
        controlB = new PointF(x, y);
        return this;
    }
}
