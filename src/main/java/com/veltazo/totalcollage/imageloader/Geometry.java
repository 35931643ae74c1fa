package com.veltazo.totalcollage.imageloader;

import android.graphics.PointF;

import com.veltazo.totalcollage.geom.Segment;

import java.util.ArrayList;
import java.util.List;

/**
 * Static 2D helpers on PointF and parallel float arrays for hit testing, polygon offsetting and
 * clipping.
 */
public class Geometry {


    /**
     * Returns -1 instead of a distance when v and w coincide, so callers must check for a negative
     * result.
     */
    public static float distanceToSegment(PointF v, PointF w, PointF p) {
        // Return minimum distance between line segment vw and point p
        float a = w.x - v.x;
        float b = w.y - v.y;

        if (a == 0 && b == 0) return -1;   // v == w case
        // Consider the line extending the segment, parameterized as v + t (w - v).
        // We find projection of point p onto the line.
        // It falls where t = [(p-v) . (w-v)] / |w-v|^2
        float t = ((p.x - v.x) * a + (p.y - v.y) * b) / (a * a + b * b);
        // This clamps t to [0,1]: past either end, the nearest point is that endpoint.
        if (t < 0) return distance(p, v);       // Beyond the 'v' end of the segment
        else if (t > 1) return distance(p, w);  // Beyond the 'w' end of the segment
        PointF projection = new PointF(v.x + t * (w.x - v.x), v.y + t * (w.y - v.y));


        return distance(p, projection);
    }

    /**
     * Shoelace formula over parallel arrays, closing from the last vertex back to the first. The
     * sign is dropped, so winding does not matter. Example: the unit square gives 1.
     */
    public static float polygonArea(float[] x, float[] y) {
        float area = 0.0f;
        int prev = x.length - 1;
        for (int i = 0; i < x.length; i++) {
            area += (y[prev] - y[i]) * (x[prev] + x[i]);
            prev = i;
        }
        return Math.abs(area / 2.0f);
    }

    public static float distance(PointF a, PointF b) {
        float x = (b.x - a.x);
        float y = (b.y - a.y);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Works in double and narrows only the final result to float.
     */
    public static float distanceXY(double x1, double y1, double x2, double y2) {
        double x = (x2 - x1);
        double y = (y2 - y1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Same projection as distanceToSegment, but returns the nearest point. A zero-length segment
     * throws IllegalArgumentException.
     */
    public static PointF closestPointOnSegment(float Ax, float Ay, float Bx, float By, float Px, float Py) {
        double ABx = Bx - Ax;
        double ABy = By - Ay;
        // compute the vector from A to P
        double APx = Px - Ax;
        double APy = Py - Ay;
        // find the distance from the projection of AP onto AB, to point A
        double tParam = (APx * ABx + APy * ABy) / (ABx * ABx + ABy * ABy);

        if (ABx == 0 && ABy == 0)
            throw new IllegalArgumentException("Segment start equals segment end");

        if (tParam < 0) {
            return new PointF(Ax, Ay);
        } else if (tParam > 1) {
            return new PointF(Bx, By);
        } else {
            return new PointF((float) (Ax + ABx * tParam), (float) (Ay + ABy * tParam));
        }
    }

    /**
     * Even-odd ray casting: each edge crossing the horizontal line through the test point, to its
     * left, toggles the result. With fewer than 3 vertices the point is always outside. Only the
     * first nvert entries are read.
     */
    public static boolean isPointInPolygon(float[] vertx, float[] verty, int nvert, float testx, float testy) {
        int i, j;
        boolean c = false;
        if (nvert < 3) return false;
        for (i = 0, j = nvert - 1; i < nvert; j = i++) {
            // The half-open test counts a vertex on the ray once. It also skips horizontal edges,
            // so the division below never divides by zero.
            if (((verty[i] < testy) && (verty[j] >= testy)) ||
                    ((verty[i] >= testy) && (verty[j] < testy))) {
                float pointOffsetX = testx - vertx[i];
                float crossingOffsetX = ((testy - verty[i]) / (verty[j] - verty[i])) * (vertx[j] - vertx[i]);
                if (crossingOffsetX < pointOffsetX) {
                    if (c) c = false;
                    else c = true;
                }
            }
        }
        return c;
    }

    /**
     * Differs from isPointInPolygon only in where equality falls: the y test is half-open the
     * other way, and a crossing at exactly the test x still toggles.
     */
    public static boolean isPointInPolygonInclusive(float[] vertx, float[] verty, int nvert, float testx, float testy) {
        int i, j;
        boolean c = false;
        if (nvert < 3) return false;
        for (i = 0, j = nvert - 1; i < nvert; j = i++) {
            if (((verty[i] <= testy) && (verty[j] > testy)) ||
                    ((verty[i] > testy) && (verty[j] <= testy))) {
                float pointOffsetX = testx - vertx[i];
                float crossingOffsetX = ((testy - verty[i]) / (verty[j] - verty[i])) * (vertx[j] - vertx[i]);
                if (crossingOffsetX <= pointOffsetX) {
                    if (c) c = false;
                    else c = true;
                }

            }
        }
        return c;
    }

    public static PointF midpoint(PointF a, PointF b) {
        return new PointF((a.x + b.x) / 2, (a.y + b.y) / 2);
    }

    /**
     * Solves both segments parametrically: r and s are positions along p1p2 and p3p4, and both
     * must lie in [0,1]. Parallel or collinear segments always give false, even when they overlap.
     */
    public static boolean segmentsIntersect(PointF p1, PointF p2, PointF p3, PointF p4) {
        float denominator = (p2.x - p1.x) * (p4.y - p3.y) - (p2.y - p1.y) * (p4.x - p3.x);
        float numerator1 = (p1.y - p3.y) * (p4.x - p3.x) - (p1.x - p3.x) * (p4.y - p3.y);
        float numerator2 = (p1.y - p3.y) * (p2.x - p1.x) - (p1.x - p3.x) * (p2.y - p1.y);

        if (denominator == 0) {
            return false;
        }

        float r = numerator1 / denominator;
        float s = numerator2 / denominator;

        return (r >= 0 && r <= 1) && (s >= 0 && s <= 1);
    }

    /**
     * Checks whether p3, the middle argument, lies in the axis-aligned box spanned by p1 and p2,
     * edges included.
     */
    public static boolean isInBoundingBox(PointF p1, PointF p3, PointF p2) {
        if (p3.x <= Math.max(p1.x, p2.x) && p3.x >= Math.min(p1.x, p2.x) &&
                (p3.y <= Math.max(p1.y, p2.y) && p3.y >= Math.min(p1.y, p2.y))) {
            return true;
        } else return false;
    }

    /**
     * Compares slopes from p1 in double. A repeated point or a shared vertical line counts as
     * collinear. Equality is exact, so float rounding can fail nearly collinear points.
     */
    public static boolean areCollinear(PointF p1, PointF p2, PointF p3) {
        if (p1.equals(p2) || p1.equals(p3) || p2.equals(p3) || p1.x - p2.x == 0 && p1.x - p3.x == 0 || ((double) (p2.y - p1.y) / (p2.x - p1.x)) == ((double) (p3.y - p1.y) / (p3.x - p1.x))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same test, with tolerance err on x for vertical lines and on the slope difference otherwise.
     */
    public static boolean areAlmostCollinear(PointF p1, PointF p2, PointF p3, float err) {
        if (p1.equals(p2) || p1.equals(p3) || p2.equals(p3)
                || Math.abs(p1.x - p2.x) < err && Math.abs(p1.x - p3.x) < err
                || Math.abs(((double) (p2.y - p1.y) / (p2.x - p1.x)) - ((double) (p3.y - p1.y) / (p3.x - p1.x))) < err) {
            return true;
        } else {
            return false;
        }
    }

    /*
    Orientation of the ordered triplet (p1, p2, p3), with the y axis pointing up.
    *
    *Return:
    *	1 if the points turn clockwise
    *	2 if the points turn counterclockwise
    *	0 if all three points are collinear
    */

    public static int orientation(PointF p1, PointF p2, PointF p3) {
        float orientation = (p2.y - p1.y) * (p3.x - p2.x) -
                ((p2.x - p1.x) * (p3.y - p2.y));

        // Exact zero test, so rounding can leave collinear points reported as 1 or 2.
        if (orientation == 0) // All on the same line
            return 0;

        return orientation > 0 ? 1 : 2;
    }


    /**
     * Moves each edge by offset along its normal and joins neighbouring edges where they cross.
     * The result has the same length as p; offset 0 returns the same point references. The signed
     * area picks the side, so winding direction does not flip the result.
     */
    public static PointF[] offsetPolygon(PointF[] p, float offset) {
        int n = p.length;
        int c = 0;
        List<Segment> segments = new ArrayList<Segment>();
        PointF[] pout = new PointF[n];
        if (offset == 0) {
            for (int i = 0; i < n; i++) {
                pout[i] = p[i];
            }
            return pout;
        }

        float area = 0;
        float x, y;
        float nextX, nextY;
        for (int i = 0; i < n; i++) {
            x = p[i].x;
            y = p[i].y;
            if (i + 1 < n) {
                nextX = p[i + 1].x;
                nextY = p[i + 1].y;
            } else {
                nextX = p[0].x;
                nextY = p[0].y;
            }
            // Only the sign of this sum is used.
            area += (nextX - x) * (nextY + y);

        }

        for (int i = 0; i < n; i++) {

            x = p[i].x;
            y = p[i].y;
            if (i + 1 < n) {
                nextX = p[i + 1].x;
                nextY = p[i + 1].y;
            } else {
                nextX = p[0].x;
                nextY = p[0].y;
            }
            // The edge direction rotated by -90 degrees, the normal along which this edge moves.
            float beta = (float) (Math.atan2(nextY - y, nextX - x) - Math.PI / 2);
            float offsetxs = 0;
            float offsetxf = 0;
            float offsetys = 0;
            float offsetyf = 0;
            if (area < 0) {
                offsetxs = (float) (x + offset * Math.cos(beta));
                offsetys = (float) (y + offset * Math.sin(beta));
                offsetxf = (float) (nextX + offset * Math.cos(beta));
                offsetyf = (float) (nextY + offset * Math.sin(beta));
            } else {
                offsetxs = (float) (x - offset * Math.cos(beta));
                offsetys = (float) (y - offset * Math.sin(beta));
                offsetxf = (float) (nextX - offset * Math.cos(beta));
                offsetyf = (float) (nextY - offset * Math.sin(beta));
            }

            // Coordinates within 0.1 of zero snap to exactly 0.
            if (offsetxs > 0 && offsetxs < 0.1) offsetxs = 0;
            if (offsetys > 0 && offsetys < 0.1) offsetys = 0;
            if (offsetxf > 0 && offsetxf < 0.1) offsetxf = 0;
            if (offsetyf > 0 && offsetyf < 0.1) offsetyf = 0;
            if (offsetxs < 0 && offsetxs > -0.1) offsetxs = 0;
            if (offsetys < 0 && offsetys > -0.1) offsetys = 0;
            if (offsetxf < 0 && offsetxf > -0.1) offsetxf = 0;
            if (offsetyf < 0 && offsetyf > -0.1) offsetyf = 0;

            // Each offset edge is stretched by 100 edge lengths past both ends so neighbouring
            // edges still cross after the polygon grows or shrinks.
            float bigOffsetxs = offsetxs - (offsetxf - offsetxs) * 100;
            float bigOffsetys = offsetys - (offsetyf - offsetys) * 100;
            float bigOffsetxf = offsetxf - (offsetxs - offsetxf) * 100;
            float bigOffsetyf = offsetyf - (offsetys - offsetyf) * 100;

            segments.add(new Segment().setPoints(new PointF(bigOffsetxs, bigOffsetys), new PointF(bigOffsetxf, bigOffsetyf)));
        }

        for (int i = 0; i < segments.size(); i++) {
            Segment b = segments.get(i);
            Segment a;
            if (i < segments.size() - 1) {
                a = segments.get(i + 1);

            } else {
                a = segments.get(0);
            }
            // Result vertex i joins edge i and edge i+1. If they do not cross, it is the average
            // of the four endpoints.
            pout[c] = intersectSegments(a, b);
            c++;
        }

        // Rotates right by one so result vertex 0 sits between the last edge and edge 0, like
        // input vertex 0. Example: [q0,q1,q2] becomes [q2,q0,q1].
        int l = n - 1;
        PointF tmp = pout[l];
        for (int j = l - 1; j >= 0; j--) {
            pout[j + 1] = pout[j];
        }
        pout[0] = tmp;


        return pout;

    }


    /**
     * True when any edge of po points opposite to the same edge of p, to the nearest whole degree.
     * po must be at least as long as p.
     */
    public static boolean hasReversedEdge(PointF[] p, PointF[] po) {
        int n = p.length;

        float x, y;
        float nextX, nextY;
        for (int i = 0; i < n; i++) {
            x = p[i].x;
            y = p[i].y;
            if (i + 1 < n) {
                nextX = p[i + 1].x;
                nextY = p[i + 1].y;
            } else {
                nextX = p[0].x;
                nextY = p[0].y;
            }
            float beta = (float) (Math.atan2(nextY - y, nextX - x) - Math.PI / 2);

            x = po[i].x;
            y = po[i].y;
            if (i + 1 < n) {
                nextX = po[i + 1].x;
                nextY = po[i + 1].y;
            } else {
                nextX = po[0].x;
                nextY = po[0].y;
            }


            float gamma = (float) (Math.atan2((nextY - y), nextX - x) - Math.PI / 2);
            long diff = Math.round(Math.abs(Math.toDegrees(gamma) - Math.toDegrees(beta)));

            if (diff == 180) return true;
        }

        return false;
    }

    /**
     * Tests each edge, including the closing one, against earlier edges. Pairs that share an
     * endpoint value are skipped, so touching at a vertex is not reported.
     */
    public static boolean isSelfIntersecting(PointF[] p) {

        for (int i = 0; i < p.length; i++) {
            PointF pi = p[i];
            PointF piNext;
            if (i < p.length - 1) {
                piNext = p[i + 1];

            } else {
                piNext = p[0];
            }
            // j < i - 1 leaves out edge i-1, which shares pi.
            for (int j = 0; j < (i - 1); j++) {
                PointF pj = p[j];
                PointF pjNext;
                if (j < p.length - 1) {
                    pjNext = p[j + 1];

                } else {
                    pjNext = p[0];
                }
                if (pi.equals(pj) || pi.equals(pjNext) || piNext.equals(pj) || piNext.equals(pjNext)) {
                    continue;
                }
                if (Geometry.segmentsIntersect(pi, piNext, pj, pjNext)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Parallel lines, or a crossing outside either segment, give the average of the four endpoints
     * instead.
     */
    private static PointF intersectSegments(Segment seg1, Segment seg2) {
        // Calculate intersection point
        float x1 = seg1.getX1();
        float y1 = seg1.getY1();
        float x2 = seg1.getX2();
        float y2 = seg1.getY2();
        float x3 = seg2.getX1();
        float y3 = seg2.getY1();
        float x4 = seg2.getX2();
        float y4 = seg2.getY2();

        float denominator = (x2 - x1) * (y4 - y3) - (y2 - y1) * (x4 - x3);
        if (Math.abs(denominator) < 1e-15) {
            // Parallel lines: fall back to the average of the four end points
            return new PointF((x1 + x2 + x3 + x4) / 4, (y1 + y2 + y3 + y4) / 4);
        } else {
            float ua = ((y1 - y3) * (x4 - x3) - (x1 - x3) * (y4 - y3)) / denominator;
            float ub = ((y1 - y3) * (x2 - x1) - (x1 - x3) * (y2 - y1)) / denominator;
            if (!(ua >= 0 && ua <= 1 && ub >= 0 && ub <= 1)) {
                return new PointF((x1 + x2 + x3 + x4) / 4, (y1 + y2 + y3 + y4) / 4);
            } else {
                return new PointF(x1 + ua * (x2 - x1), y1 + ua * (y2 - y1));
            }
        }
    }


    /**
     * New PointF objects, so clipping never changes the caller's points.
     */
    private static ArrayList<PointF> copyPoints(ArrayList<PointF> points) {
        ArrayList<PointF> copy = new ArrayList<PointF>(points.size());
        for (PointF p : points) {
            copy.add(new PointF(p.x, p.y));
        }
        return copy;
    }

    /**
     * Sutherland-Hodgman clipping against the rectangle, one side at a time: right, left, bottom,
     * top. Points on a boundary count as inside. Returns null when the input is empty or nothing
     * survives.
     */
    public static ArrayList<PointF> clipToRect(ArrayList<PointF> points, float xMin, float yMin, float xMax, float yMax) {
        ArrayList<PointF> output = null;
        ArrayList<PointF> input = null;
        PointF p3 = null;

        // Save the unclipped polygon points.
        input = copyPoints(points);

        // Start with the complete set of polygon points.
        output = input;

        // Clip against the right edge (xMax).
        input = output;
        output = new ArrayList<PointF>();

        int n = input.size();
        if (n <= 0) return null;

        // Starting from the last vertex makes each pass handle the closing edge.
        PointF p1 = input.get(n - 1);
        for (int i = 0; i < n; i++) {
            PointF p2 = input.get(i);

            // See if p2 is inside the clip edge.
            boolean p2_inside = (p2.x <= xMax);
            // See if p1 is inside the edge.
            boolean p1_inside = (p1.x <= xMax);

            // If the endpoints straddle the boundary, add the
            // boundary intersection.
            if (p2_inside != p1_inside) {
                // Reached only when the ends straddle xMax, so p2.x differs from p1.x and the
                // division is defined. The same holds for each pass below.
                p3 = new PointF(xMax, p1.y + (p2.y - p1.y) * (xMax - p1.x) / (p2.x - p1.x));
                output.add(p3);
            }

            // If p2 is inside, it goes in the output, too.
            if (p2_inside)
                output.add(p2);

            // Move to the next edge.
            p1 = p2;
        }

        // Clip against the left edge (xMin).
        input = output;
        output = new ArrayList<PointF>();

        n = input.size();
        if (n <= 0) return null;
        p1 = input.get(n - 1);
        for (PointF p2 : input) {

            // See if p2 is inside the clip edge.
            boolean p2_inside = (p2.x >= xMin);

            // See if p1 is inside the edge.
            boolean p1_inside = (p1.x >= xMin);

            // If the endpoints straddle the boundary, add the
            // boundary intersection.
            if (p2_inside != p1_inside) {
                p3 = new PointF(xMin, p1.y + (p2.y - p1.y) * (xMin - p1.x) / (p2.x - p1.x));
                output.add(p3);
            }

            // If p2 is inside, it goes in the output, too.
            if (p2_inside) output.add(p2);

            // Move to the next edge.
            p1 = p2;
        }

        // Clip to the bottom.
        input = output;
        output = new ArrayList<PointF>();

        n = input.size();
        if (n <= 0) return null;

        p1 = input.get(n - 1);
        for (PointF p2 : input) {

            // See if p2 is inside the clip edge.
            boolean p2_inside = (p2.y <= yMax);

            // See if p1 is inside the edge.
            boolean p1_inside = (p1.y <= yMax);

            // If the endpoints straddle the boundary, add the
            // boundary intersection.
            if (p2_inside != p1_inside) {
                p3 = new PointF(p1.x + (p2.x - p1.x) * (yMax - p1.y) / (p2.y - p1.y), yMax);
                output.add(p3);
            }

            // If p2 is inside, it goes in the output, too.
            if (p2_inside) output.add(p2);
            // Move to the next edge.
            p1 = p2;
        }

        // Clip to the top.
        input = output;
        output = new ArrayList<PointF>();

        n = input.size();
        if (n <= 0) {
            return null;
        }

        p1 = input.get(n - 1);
        for (PointF p2 : input) {

            // See if p2 is inside the clip edge.
            boolean p2_inside = (p2.y >= yMin);

            // See if p1 is inside the edge.
            boolean p1_inside = (p1.y >= yMin);

            // If the endpoints straddle the boundary, add
            // the boundary intersection.
            if (p2_inside != p1_inside) {
                p3 = new PointF(p1.x + (p2.x - p1.x) * (yMin - p1.y) / (p2.y - p1.y), yMin);
                output.add(p3);
            }

            // If p2 is inside, it goes in the output, too.
            if (p2_inside) output.add(p2);
            // Move to the next edge.
            p1 = p2;
        }

        // Drop null entries and points lying within 0.1 of an earlier point.
        if (output.size() > 0) {
            // Reference inequality keeps a point from removing itself, and j-- rechecks the index
            // after a removal.
            for (int i = 0; i < output.size() - 1; i++) {
                for (int j = i; j < output.size(); j++) {
                    if (output.get(j) == null) {
                        output.remove(j);
                        j--;
                    } else {
                        if (output.get(i) != output.get(j) && Math.abs(output.get(i).x - output.get(j).x) < 0.1 && Math.abs(output.get(i).y - output.get(j).y) < 0.1) {
                            output.remove(j);
                            j--;

                        }
                    }
                }
            }
            return output;
        } else {
            return null;
        }

    }
}
