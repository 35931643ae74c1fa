/*
 * Plain holder for a photo laid across several collage cells: the photo, the mask indices it
 * covers, a type code and its transform (rotation, per-axis flip signs, zoom and pan offsets).
 * Only getters are here; the subclass in this package writes the fields.
 */
package com.veltazo.totalcollage.collage.thumb;

import java.util.ArrayList;
import java.util.List;

public class CollageSetState {

    protected BitmapHolder photo;
    /**
     * Live list of mask indices; getSetIds returns it without copying, so callers change it in
     * place.
     */
    protected List<Integer> sets = new ArrayList<Integer>();
    protected int type;
    protected float rotation = 0.0f;
    protected float scaleX = 1;
    protected float scaleY = 1;
    protected float scale = 1.0f;
    protected float offsetX = 0;
    protected float offsetY = 0;
    protected double rotationRadians;

    public BitmapHolder getBitmapHolder() {
        return photo;
    }

    public double getRotationRadians() {
        return rotationRadians;
    }

    public List<Integer> getSetIds() {
        return sets;
    }

    public float getRotation() {
        return rotation;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScale() {
        return scale;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public int getType() {
        return type;
    }

}
