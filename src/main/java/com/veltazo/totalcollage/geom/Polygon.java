/*
 * Stores a polygon as a ring of indices into an external list of PointC vertices. Consecutive
 * indices form edges, and the last index wraps to the first. The geometric queries look up each
 * index in the caller's list, so every element there must be a PointC.
 */
package com.veltazo.totalcollage.geom;

import java.util.ArrayList;
import java.util.List;

public class Polygon {
    public List<Integer> indices = new ArrayList();
    
    public Polygon setIndices(int[] values) {
        indices = new ArrayList();
        for(int i=0;i<values.length;i++) {
            indices.add(values[i]);
        }
        return this;
    }
    
    public Polygon copy() {
        Polygon polygon = new Polygon();
        for(int i: indices) {
            polygon.indices.add(i);
        }
        return polygon;
    }
    
    /**
     * Compares with equals, so a null argument gives false.
     */
    public boolean containsIndex(Integer index) {
        boolean found = false;
        for (int i = 0; i < indices.size(); i++) {
            if (indices.get(i).equals(index)) {
                found = true;
                break;
            }
        }
        return found;
    }
    
    /**
     * Picks the vertex with the smallest y, breaking ties by the smallest x; with y growing
     * downward, as on Android, that is the top-left vertex. An empty index list makes topPoints
     * empty, and get(0) then throws IndexOutOfBoundsException.
     */
    public PointC findTopLeftVertex(List points) {
        float minY = Float.MAX_VALUE;
        float minX = Float.MAX_VALUE;
        for(int i=0;i<indices.size();i++) {
            if (minY > ((PointC)points.get((int)indices.get(i))).y)
                minY = ((PointC)points.get((int)indices.get(i))).y;
        }
        List topPoints = new ArrayList();
        for (int i = 0; i < indices.size(); i++) {
            // Ties are found by exact float equality, so vertices whose y differs only by rounding
            // are not grouped together.
            if (minY == ((PointC)points.get((int)indices.get(i))).y) {
                topPoints.add((PointC)points.get((int)indices.get(i)));
            }
        }
        int index = 0;
        for (int i = 0; i < topPoints.size(); i++) {
            if (minX > ((PointC)topPoints.get(i)).x) {
                minX = ((PointC)topPoints.get(i)).x;
                index = i;
            }
        }
        
        return (PointC)topPoints.get(index);
    }
    
    /**
     * Tells whether the two-entry edge is one of the polygon's sides, in either direction. When it
     * matches in reverse, the edge's own list is swapped in place to follow the polygon's order.
     * For example, with polygon [3, 5, 7] and edge [5, 3], step i=0 sees 3==edge[1] and
     * 5==edge[0], so the edge becomes [3, 5] and the method returns true.
     */
    public boolean matchEdge(IndexList edge) {
        boolean contains = false;
        for(int i = 0; i< indices.size(); i++) {
            // The last index pairs with index 0 to close the ring; for [3, 5, 7] that is the edge
            // 7→3.
            if(i== indices.size()-1) {
                if (indices.get(i).equals(edge.indices.get(0)) && indices.get(0).equals(edge.indices.get(1))) {
                    contains = true;
                    break;
                }
                if (indices.get(i).equals(edge.indices.get(1)) && indices.get(0).equals(edge.indices.get(0))) {
                    int temp = (int)edge.indices.get(0);
                    edge.indices.set(0,edge.indices.get(1));
                    edge.indices.set(1, temp);
                    contains = true;
                    break;
                }
            } else {
                if (indices.get(i).equals(edge.indices.get(0)) && indices.get(i+1).equals(edge.indices.get(1))) {
                    contains = true;
                    break;
                }
                if (indices.get(i).equals(edge.indices.get(1)) && indices.get(i+1).equals(edge.indices.get(0))) {
                    int temp = (int)edge.indices.get(0);
                    edge.indices.set(0,edge.indices.get(1));
                    edge.indices.set(1, temp);
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }
    
    /**
     * Counts the vertices whose x exactly equals the given value.
     */
    public int countVerticesWithX(float x, List points) {
        int total = 0;
        for(int i=0;i<indices.size();i++) {
            if (x == ((PointC)points.get((int)indices.get(i))).x) {
                total += 1;
            }
        }
        return total;
    }
    
    /**
     * Returns Float.MAX_VALUE when the polygon has no indices.
     */
    public float findMinX(List points) {
        float minX = Float.MAX_VALUE;
        for(int i=0;i<indices.size();i++) {
            if (minX > ((PointC)points.get((int)indices.get(i))).x)
                minX = ((PointC)points.get((int)indices.get(i))).x;
        }
        return minX;
    }
}
