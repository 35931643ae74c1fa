/*
 * Models a closed shape made of cubic Bezier points. originalPoints holds the untransformed
 * geometry, and points holds the result shown on screen. Every transform setter stores its value
 * and calls applyTransform. That method rebuilds points from originalPoints by scaling about the
 * origin, then rotating about it, then adding the offset, and finally refreshes the bounds and the
 * path. loadShape, or some other filling of originalPoints, has to come before any transform,
 * because each entry of points reads the originalPoints entry at the same position.
 */
package com.veltazo.totalcollage.geom;

import android.graphics.PointF;

import com.veltazo.totalcollage.template2.BezierPath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShapeModel {

    public int shapeType = 0;
    public int shapeId = -1;
    public List originalPoints = new ArrayList();
    public List<PointBezier> points = new ArrayList();
    public BezierPath path = new BezierPath();
    /**
     * Position tracks origin plus offset; it is recomputed at the end of every applyTransform.
     */
    private PointF position = new PointF(90, 90);
    private PointF origin = new PointF(90, 90);
    /**
     * Held as whole degrees; setRotation truncates, so 45.7 is stored as 45.
     */
    private int rotation = 0;
    private float scaleX = 1, scaleY = 1;
    private float offsetX, offsetY;

    private int[] indices;

    public ShapeModel() {
        shapeType = 0;
    }

    public ShapeModel(int shapeType, int shapeId) {
        this.shapeType = shapeType;
        this.shapeId = shapeId;
    }

    /**
     * Set the origin of rotations and scaling operations
     */
    public void setOrigin(float x, float y) {
        // Also moves position onto the origin. The offset is kept, so the next applyTransform
        // places position at the new origin plus that offset.
        origin = new PointF(x, y);
        position = new PointF(x, y);
    }

    /**
     * Makes a deep copy of points, originalPoints and indices. The path is not carried over: the
     * copy keeps the BezierPath made by its own field initializer until applyTransform or
     * updatePath runs on it.
     */
    public ShapeModel copy() {
        ShapeModel shapeModel = new ShapeModel();
        shapeModel.origin = new PointF(this.origin.x, this.origin.y);
        shapeModel.position = new PointF(this.position.x, this.position.y);
        shapeModel.rotation = this.rotation;
        shapeModel.scaleX = this.scaleX;
        shapeModel.scaleY = this.scaleY;
        shapeModel.offsetX = this.offsetX;
        shapeModel.offsetY = this.offsetY;
        shapeModel.shapeType = this.shapeType;
        shapeModel.shapeId = this.shapeId;
        if(indices != null) {
            shapeModel.indices = new int[indices.length];
            shapeModel.indices = Arrays.copyOf(this.indices, indices.length);
        }

        for(PointBezier pointBezier: this.points) {
            PointBezier pBezier = pointBezier.copy();
            shapeModel.points.add(pBezier);
        }
        for(PointBezier pointBezier: (List<PointBezier>)this.originalPoints) {
            PointBezier pBezier = pointBezier.copy();
            shapeModel.originalPoints.add(pBezier);
        }

        return shapeModel;
    }

    /**
     * Add points to the shape
     *
     * @param pointBezier A BezierPoint object contains the point and control points for this point
     */
    public void addPoint(PointBezier pointBezier) {
        this.points.add(pointBezier);
    }

    /**
     * Add points into shapeModel by the id of shape
     */
    public void loadShape() {
        // Reads the factory shape's points and origin and then discards the shape. The copies go
        // into originalPoints, which is appended to, not cleared.
        ShapeModel shape = ShapeFactory.createShape(shapeId);
        for(int i=0;i<shape.points.size();i++) {
            this.originalPoints.add(shape.points.get(i).copy());
        }
        origin = new PointF(shape.origin.x, shape.origin.y);
        // Keeps the shape's current position while switching to the factory origin. For example,
        // position (90, 90) with a factory origin of (50, 50) gives an offset of (40, 40).
        offsetX = position.x - origin.x;
        offsetY = position.y - origin.y;
        ShapeFactory.applyOrder(this, shapeId);
    }

    /**
     * scaling by factor,the specific implement is modified the points and controlPoints by the
     * factor
     *
     * @param v scale factor
     */
    public void setScaleX(float v) {
        scaleX = v;
        applyTransform();
    }

    /**
     * rotation
     *
     * @param rotation angle
     */
    public void setRotation(float rotation) {
        this.rotation = (int) rotation;
        applyTransform();
    }

    public int getRotation() {
        return rotation;
    }

    public void setScaleY(float v) {
        scaleY = v;
        applyTransform();
    }

    public float getScaleX(){
        return scaleX;
    }

    public float getScaleY(){
        return scaleY;
    }


    /**
     * translate,the specific implement is modified the points and controlPoints by the
     * factor(origin)
     *
     * @param dx the value for translating on x coordinate
     * @param dy the value for translating on y coordinate
     */
    public void translate(float dx, float dy) {
        offsetX += dx;
        offsetY += dy;
        applyTransform();
    }

    /**
     * The scale step maps v to v*s + o*(1 - s), which is o + (v - o)*s. With origin x 90 and
     * scaleX 2, an original x of 100 becomes 110: its distance of 10 from the origin doubles to
     * 20.
     */
    public void applyTransform() {
        float tx, ty;
        List tPoints = new ArrayList();
        double radian = Math.toRadians(rotation);

        // Each entry of points is overwritten with its scaled values and then rotated into a new
        // PointBezier. The list is replaced afterwards, so rotation always starts from freshly
        // scaled values and never builds up over calls.
        for(int i=0;i<points.size();i++) {
            PointBezier pbx = new PointBezier();
            tx = (float)(((PointBezier)originalPoints.get(i)).x * scaleX + origin.x * (1 - scaleX));
            ty = (float)(((PointBezier)originalPoints.get(i)).y * scaleY + origin.y * (1 - scaleY));
            points.get(i).x = tx;
            points.get(i).y = ty;
            tx = (float)(((PointBezier)originalPoints.get(i)).controlA.x * scaleX + origin.x * (1 - scaleX));
            ty = (float)(((PointBezier)originalPoints.get(i)).controlA.y * scaleY + origin.y * (1 - scaleY));
            points.get(i).controlA.x = tx;
            points.get(i).controlA.y = ty;
            tx = (float)(((PointBezier)originalPoints.get(i)).controlB.x * scaleX + origin.x * (1 - scaleX));
            ty = (float)(((PointBezier)originalPoints.get(i)).controlB.y * scaleY + origin.y * (1 - scaleY));
            points.get(i).controlB.x = tx;
            points.get(i).controlB.y = ty;

            // Standard rotation about the origin. At 90 degrees with origin (90, 90), the scaled
            // point (110, 90) becomes (90, 110).
            pbx.x = (float)(origin.x + (points.get(i).x - origin.x) * Math.cos(radian) - (points.get(i).y - origin.y) * Math.sin(radian));
            pbx.y = (float)(origin.y + (points.get(i).x - origin.x) * Math.sin(radian) + (points.get(i).y - origin.y) * Math.cos(radian));
            pbx.controlA.x = (float)(origin.x + (points.get(i).controlA.x - origin.x) * Math.cos(radian) - (points.get(i).controlA.y - origin.y) * Math.sin(radian));
            pbx.controlA.y = (float)(origin.y + (points.get(i).controlA.x - origin.x) * Math.sin(radian) + (points.get(i).controlA.y - origin.y) * Math.cos(radian));
            pbx.controlB.x = (float)(origin.x + (points.get(i).controlB.x - origin.x) * Math.cos(radian) - (points.get(i).controlB.y - origin.y) * Math.sin(radian));
            pbx.controlB.y = (float)(origin.y + (points.get(i).controlB.x - origin.x) * Math.sin(radian) + (points.get(i).controlB.y - origin.y) * Math.cos(radian));
            tPoints.add(pbx);
        }
        // From here on, points holds the new rotated objects; the old ones are no longer in the
        // list.
        points = tPoints;

        // Translation comes last, so the offset is never scaled or rotated.
        for(int i=0;i<points.size();i++) {
            tx = points.get(i).x;
            ty = points.get(i).y;
            tx += offsetX;
            ty += offsetY;
            points.get(i).x = tx;
            points.get(i).y = ty;
            tx = points.get(i).controlA.x;
            ty = points.get(i).controlA.y;
            tx += offsetX;
            ty += offsetY;
            points.get(i).controlA.x = tx;
            points.get(i).controlA.y = ty;
            tx = points.get(i).controlB.x;
            ty = points.get(i).controlB.y;
            tx += offsetX;
            ty += offsetY;
            points.get(i).controlB.x = tx;
            points.get(i).controlB.y = ty;
        }

        position.x = origin.x + offsetX;
        position.y = origin.y + offsetY;

        updateBounds();
        updatePath();
    }


    /**
     * Starts from an inverted rectangle so that the first union takes the first segment's bounds.
     * Each segment runs from the current point, through its controlB and the next point's
     * controlA, to the next point. The last point wraps to the first, which closes the outline.
     * With no points the rectangle stays inverted.
     */
    public void updateBounds() {
        path.getCurveBounds().set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
        for(int i=0;i<points.size();i++) {
            PointBezier current = points.get(i);
            PointBezier next;
            if(i<points.size()-1) {
                next = points.get(i+1);
            }
            else {
                next = points.get(0);
            }
            BezierPath.unionRect(path.getCurveBounds(), BezierPath.bezierBounds(current.x, current.y, current.controlB.x, current.controlB.y,next.controlA.x,next.controlA.y,next.x,next.y));
        }
    }

    public void setIndices(int[] values) {
        indices = values;
    }

    /**
     * Throws NullPointerException if setIndices has not been called, since indices starts as null.
     */
    public boolean containsIndex(int index) {
        boolean found = false;

        for (int i = 0; i < indices.length; i++) {
            if (indices[i] == index) {
                found = true;
                break;
            }
        }

        return found;
    }

    public PointF getPosition() {
        return position;
    }

    /**
     * Draws the same segments that updateBounds measures, with the same wrap to the first point. A
     * single moveTo comes before the first cubic, and close ends the contour.
     */
    public void updatePath() {
        path.reset();
        for(int i=0;i<points.size();i++) {
            PointBezier current = points.get(i);
            PointBezier next;
            if(i<points.size()-1) {
                next = points.get(i+1);
            }
            else {
                next = points.get(0);
            }

            if(i==0) {
                path.moveTo(current.x, current.y);
            }

            path.cubicTo(current.controlB.x, current.controlB.y,next.controlA.x,next.controlA.y,next.x,next.y);
        }
        path.close();
    }
}
