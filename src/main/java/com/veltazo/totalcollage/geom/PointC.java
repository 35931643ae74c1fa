/*
 * Stores a point together with an offset point, which defaults to (-1, -1) until one is set.
 */
package com.veltazo.totalcollage.geom;

import android.graphics.PointF;

public class PointC extends PointF {
    
    public PointF offset = new PointF(-1, -1);
    
    public PointC() {
        super();
    }
    
    public PointC(float x, float y) {
        super();
        this.x = x;
        this.y = y;
    }
    
    public final void setOffset(float x, float y) {
        offset = new PointF(x, y);
    }
    
    /**
     * Keeps the caller's PointF object itself, so later changes to that object show here; the
     * float overload allocates a new one.
     */
    public void setOffset(PointF pf) {
        offset = pf;
    }
    
    /**
     * Uses the float overload, so the copy never shares an offset object with this point.
     */
    public PointC copy() {
        PointC pc = new PointC(this.x, this.y);
        pc.setOffset(offset.x, offset.y);
        return pc;
    }
}
