/*
 * Builds closed outlines on an Android Path, either from a loop of points with bezier handles or
 * from a polygon whose corners are rounded with cubic curves. Alongside the drawing commands it
 * grows two boxes: curveBounds covers the segments as drawn, and pathBounds covers them after
 * every segment point is rotated by minus the given angle around the given center. Each box is
 * approximated by sampling every cubic in bezierBounds and merging the result with unionRect.
 * reset puts both boxes back to inverted infinities so the first merge simply takes the first
 * segment's box, and the constructor calls it.
 */
package com.veltazo.totalcollage.template2;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.veltazo.totalcollage.geom.PointBezier;
import com.veltazo.totalcollage.imageloader.Geometry;

import java.util.ArrayList;
import java.util.Collections;

public class BezierPath extends  Path {
    private RectF curveBounds = new RectF();
    private RectF pathBounds = new RectF();

    public BezierPath() {
        super();
        // Winding fill counts overlapping loops as inside instead of alternating holes.
        setFillType(Path.FillType.WINDING);
        reset();
    }


    /**
     * Each point's controlB and the next point's controlA shape the cubic between them, and the
     * last point wraps to the first, so n points give n segments; an empty array adds only close.
     */
    public void addBezierLoop(PointF center,  float angleDegrees, PointBezier[] points) {
        // Negated so that, with the rotation formula below, a point turns by -angleDegrees; for
        // example 90 degrees around (0,0) takes (1,0) to (0,-1).
        double angle = Math.toRadians(-angleDegrees);
        for (int i = 0; i < points.length; i++) {
            PointBezier startPoint = points[i];
            PointBezier endPoint;
            if (i<points.length-1)
                endPoint = points[i + 1];
            else
                endPoint = points[0];

            if (i==0)
                moveTo(startPoint.x, startPoint.y);

            cubicTo(startPoint.controlB.x,startPoint.controlB.y,
                    endPoint.controlA.x,endPoint.controlA.y,
                    endPoint.x, endPoint.y);
            RectF r = bezierBounds(startPoint.x, startPoint.y, startPoint.controlB.x,startPoint.controlB.y,
                    endPoint.controlA.x,endPoint.controlA.y,
                    endPoint.x, endPoint.y);
            unionRect(curveBounds, r);

            // Rotate the outer bounds also.
            float newCoords[] = {
                    (float)(center.x + (startPoint.x-center.x)*Math.cos(angle) - (startPoint.y-center.y)*Math.sin(angle)),
                    (float)(center.y + (startPoint.x-center.x)*Math.sin(angle) + (startPoint.y-center.y)*Math.cos(angle)),
                    (float)(center.x + (startPoint.controlB.x-center.x)*Math.cos(angle) - (startPoint.controlB.y-center.y)*Math.sin(angle)),
                    (float)(center.y + (startPoint.controlB.x-center.x)*Math.sin(angle) + (startPoint.controlB.y-center.y)*Math.cos(angle)),
                    (float)(center.x + (endPoint.controlA.x-center.x)*Math.cos(angle) - (endPoint.controlA.y-center.y)*Math.sin(angle)),
                    (float)(center.y + (endPoint.controlA.x-center.x)*Math.sin(angle) + (endPoint.controlA.y-center.y)*Math.cos(angle)),
                    (float)(center.x + (endPoint.x-center.x)*Math.cos(angle) - (endPoint.y-center.y)*Math.sin(angle)),
                    (float)(center.y + (endPoint.x-center.x)*Math.sin(angle) + (endPoint.y-center.y)*Math.cos(angle))
            };
            RectF r2 = bezierBounds(newCoords[0], newCoords[1], newCoords[2],newCoords[3],
                    newCoords[4],newCoords[5],
                    newCoords[6], newCoords[7]);
            unionRect(pathBounds, r2);
        }
        close();
    }

    /**
     * Needs at least three points. The first consecutive triple for which Geometry.orientation
     * returns 1 reverses the copied list once, and the points are then flattened to x, y pairs for
     * addRoundedPath, leaving the caller's array in its order.
     */
    public void addRoundedPolygon(float cornerRadius, PointF center, float angleDegrees, PointF... points) {
        if (points==null || points.length<3) return;

        ArrayList<PointF> list = new ArrayList();
        for (int i=0; i<points.length; i++)
            list.add(points[i]);

        for (int i=0; i<list.size()-2; i++) {
            if (Geometry.orientation(points[i], points[i+1], points[i+2])==1) {
                Collections.reverse(list);
                break;
            }
        }

        // Interleaved layout: vertex i sits at indices 2i and 2i + 1.
        double[] list2=new double[list.size()*2];
        for (int i=0; i<list.size(); i++) {
            PointF pt = list.get(i);
            list2[i*2]=pt.x;
            list2[i*2+1]=pt.y;
        }

        addRoundedPath(cornerRadius, center, angleDegrees,list2);

    }

    @Override
    public void reset() {
        super.reset();
        curveBounds.set(Float.POSITIVE_INFINITY,Float.POSITIVE_INFINITY,
                Float.NEGATIVE_INFINITY,Float.NEGATIVE_INFINITY);
        pathBounds.set(Float.POSITIVE_INFINITY,Float.POSITIVE_INFINITY,
                Float.NEGATIVE_INFINITY,Float.NEGATIVE_INFINITY);
    }

    /**
     * polygon holds x, y pairs for at least three vertices. For vertex v and the next two, p and
     * p2, each pass draws a straight line to a point near p on edge v-p, then a cubic around p to
     * a point on edge p-p2. The last pass ends where the first moveTo started, so the outline
     * closes without a gap.
     */
    public void addRoundedPath(float cornerRadius, PointF center, float angleDegrees, double... polygon) {
        double angle = Math.toRadians(-angleDegrees);
        if (polygon==null || polygon.length<6) return;

        float controlRadius = cornerRadius/2.25f;

        int polygonLength = polygon.length;


        double[] lastEnd=null;
        for (int n = 0; n < polygonLength-1; n+=2) {
            double x,y;
            double px,py;
            double px2,py2;

            x = polygon[n];
            y = polygon[n + 1];
            // Reads the next vertex, wrapping past the end; with four vertices (length 8), n = 6
            // reads indices 0 and 1.
            if (n<polygonLength-2) {
                px = polygon[n + 2];
                py = polygon[n + 3];
            }
            else {
                px = polygon[n - polygonLength+2];
                py = polygon[n - polygonLength+3];
            }


            // Reads the vertex after next; with length 8, n = 4 reads indices 0 and 1 and n = 6
            // reads indices 2 and 3.
            if (n<polygonLength-4) {
                px2 = polygon[n + 4];
                py2 = polygon[n + 5];
            }
            else {
                px2 = polygon[n - polygonLength+4];
                py2 = polygon[n - polygonLength+5];
            }

            // Runs only on the first pass and starts at the point on the edge to the next vertex
            // where the rounding around the first vertex ends.
            if (lastEnd==null) {
                float currentCornerRadius = Math.min(Geometry.distanceXY(x, y, px, py) / 2, cornerRadius);
                float currentControlRadius = currentCornerRadius/2.25f;

                double[] loc = offsetCorner(x, y, px, py, currentCornerRadius);
                moveTo((float) loc[0], (float) loc[1]);
            }

            // The radius is capped at half the edge so the two corners on one edge cannot overlap;
            // a 60-pixel edge with cornerRadius 45 uses 30.
            float currentCornerRadius = Math.min(Geometry.distanceXY(px,py,x,y)/2,cornerRadius);
            double[] startLocation = offsetCorner(px,py,x,y,currentCornerRadius);

            lineTo((float)startLocation[0], (float)startLocation[1]);

            // Control points lie on the same edges at radius / 2.25 from the corner; with radius
            // 45 the curve runs from 45 pixels before the corner to 45 after it, pulled by handles
            // 20 pixels from it.
            double[] startControl = offsetCorner(px, py, x, y, currentCornerRadius/2.25f);

            float endCornerRadius = Math.min(Geometry.distanceXY(px,py,px2,py2)/2,cornerRadius);

            double[] endControl =  offsetCorner(px, py, px2, py2, endCornerRadius/2.25f);
            double[] endLocation = offsetCorner(px, py, px2, py2, endCornerRadius);
            lastEnd = endLocation;
            RectF r = bezierBounds((float)startLocation[0], (float)startLocation[1], (float)startControl[0],(float)startControl[1],
                                    (float)endControl[0],(float)endControl[1],
                                    (float)endLocation[0], (float)endLocation[1]);
            unionRect(curveBounds, r);

            // Rotate the outer bounds also.
            float newCoords[] = {
                    (float)(center.x + (startLocation[0]-center.x)*Math.cos(angle) - (startLocation[1]-center.y)*Math.sin(angle)),
                    (float)(center.y + (startLocation[0]-center.x)*Math.sin(angle) + (startLocation[1]-center.y)*Math.cos(angle)),
                    (float)(center.x + (startControl[0]-center.x)*Math.cos(angle) - (startControl[1]-center.y)*Math.sin(angle)),
                    (float)(center.y + (startControl[0]-center.x)*Math.sin(angle) + (startControl[1]-center.y)*Math.cos(angle)),
                    (float)(center.x + (endControl[0]-center.x)*Math.cos(angle) - (endControl[1]-center.y)*Math.sin(angle)),
                    (float)(center.y + (endControl[0]-center.x)*Math.sin(angle) + (endControl[1]-center.y)*Math.cos(angle)),
                    (float)(center.x + (endLocation[0]-center.x)*Math.cos(angle) - (endLocation[1]-center.y)*Math.sin(angle)),
                    (float)(center.y + (endLocation[0]-center.x)*Math.sin(angle) + (endLocation[1]-center.y)*Math.cos(angle))
            };
            RectF r2 = bezierBounds(newCoords[0], newCoords[1], newCoords[2],newCoords[3],
                    newCoords[4],newCoords[5],
                    newCoords[6], newCoords[7]);
            unionRect(pathBounds, r2);

            cubicTo((float)(startControl[0]), (float)(startControl[1]),
                    (float)(endControl[0]), (float)(endControl[1]),
                    (float)(endLocation[0]), (float)(endLocation[1]));

        }
        close();
    }

    /**
     * Grows union in place to also cover addition, so with an inverted infinite union the first
     * call just copies addition.
     */
    public static void unionRect(RectF union, RectF addition) {
        if (union.left > addition.left) union.left = addition.left;
        if (union.top > addition.top) union.top = addition.top;
        if (union.right < addition.right) union.right = addition.right;
        if (union.bottom < addition.bottom) union.bottom = addition.bottom;
    }

    /**
     * Returns the box of 11 sampled points from t = 0 to about 1, so extremes lying between
     * samples may fall slightly outside it; the arguments are start, two controls and end.
     */
    public static RectF bezierBounds(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        float ymax = Float.NEGATIVE_INFINITY;
        float dx1 = x2 - x1;
        float dy1 = y2 - y1;
        float dx2 = x3 - x2;
        float dy2 = y3 - y2;
        float dx3 = x4 - x3;
        float dy3 = y4 - y3;
        float ymin = Float.POSITIVE_INFINITY;
        float xmin = Float.POSITIVE_INFINITY;
        float xmax = Float.NEGATIVE_INFINITY;
        // Approximate the bounds by sampling the curve at t = 0, 0.1, ..., 1 (de Casteljau).
        for (float step = 0; step < 11; step += 1) {
            float t = step * 0.1f;
            float ax = t * dx1 + x1;
            float ay = t * dy1 + y1;
            float bx = t * dx2 + x2;
            float by = t * dy2 + y2;
            float abx = ax + (bx - ax) * t;
            float aby = ay + t * (by - ay);
            // The final de Casteljau step interpolates between the two second-level points to give
            // the curve point at t.
            float x = abx + (bx + (t * dx3 + x3 - bx) * t - abx) * t;
            float y = t * (by + t * (t * dy3 + y3 - by) - aby) + aby;
            xmin = Math.min(xmin, x);
            ymin = Math.min(ymin, y);
            xmax = Math.max(xmax, x);
            ymax = Math.max(ymax, y);
        }
        return new RectF(xmin, ymin, xmax, ymax);
    }

    /**
     * Returns the point at distance r from (x, y) toward (px, py); equal points give (x, y)
     * unchanged, and axis-aligned edges are handled without slope math.
     */
    private double[] offsetCorner(double x, double y, double px, double py, double r) {
        double dx, dy;
        if (x == px) {
            dx = 0;
            if (y == py)
                dy = 0;
            else if (y > py)
                dy = -r;
            else {
                dy = r;
            }
        } else if (y == py) {
            dy = 0;
            if (x > px)
                dx = -r;
            else
                dx = r;
        } else {
            // m is the change in x per unit of y, and the division is safe because y differs from
            // py here; offset is the y part of a step of length r along that line. For example,
            // from (0,0) toward (3,4) with r 5: m = 0.75 and offset = 4, giving (3,4).
            double m = (px - x) / (py - y);
            double offset = r / Math.sqrt(m * m + 1);
            double y2;
            if (py < y) y2 = -offset + y;
            else
                y2 = offset + y;

            double deltaX = (m * (y2 - y));

            dy = y2 - y;
            dx = deltaX;
        }
        y += dy;
        x += dx;
        return new double[] {x,y};

    }
    /**
     * Returns the live RectF, so a caller that changes it alters the stored bounds.
     */
    public RectF getCurveBounds() {
        return curveBounds;
    }

    public RectF getPathBounds() {
        return pathBounds;
    }
}
