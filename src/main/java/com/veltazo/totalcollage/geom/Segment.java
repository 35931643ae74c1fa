/*
 * Wraps two PointF references as a line segment, and exposes their coordinates as x1/y1 and x2/y2.
 */
package com.veltazo.totalcollage.geom;

import android.graphics.PointF;

public class Segment {
    /**
     * The fields point at the caller's objects, not copies, so the setters below move the caller's
     * points as well.
     */
    private PointF start = null;
    private PointF end = null;

    public Segment setPoints(PointF start, PointF end) {
        this.start = start;
        this.end = end;
        return this;
    }

    /**
     * Any getter or setter called before setPoints throws NullPointerException, because both ends
     * start as null.
     */
    public float getX1() {
        return start.x;
    }

    public float getX2() {
        return end.x;
    }

    public float getY1() {
        return start.y;
    }

    public float getY2() {
        return end.y;
    }

    public void setX1(float f) {
        start.x = f;
    }

    public void setX2(float f) {
        end.x = f;
    }

    public void setY1(float f) {
        start.y = f;
    }

    public void setY2(float f) {
        end.y = f;
    }

    @Override
    public String toString() {
        return "x1: " + start.x + ", y1: " + start.y + ", x2: " + end.x + ", y2: " + end.y;
    }

    public PointF getStart() {
        return start;
    }

    public PointF getEnd() {
        return end;
    }

}
