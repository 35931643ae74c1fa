/*
 * Holds one curved mask outline as two index-aligned lists of Bezier points, filled by addBezier:
 * canvas-space points in sourceBeziers and thumbnail-space points in targetBeziers. buildShape
 * must run after all points are added and before transform or containsPoint, because it sizes the
 * working arrays and measures the source bounding box. transform copies the source coordinates
 * into beziers, which getPoints exposes for drawing. containsPoint hit-tests against the control
 * polygon of shapeBeziers. Border and shadow percents become alpha-only colours, and createView
 * attaches a view.
 */
package com.veltazo.totalcollage.collage.thumb;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.veltazo.totalcollage.collage.MaskedImageView;
import com.veltazo.totalcollage.template2.BezierPath;
import com.veltazo.totalcollage.geom.PointBezier;
import com.veltazo.totalcollage.imageloader.Geometry;

import java.util.ArrayList;
import java.util.List;

public class BezierMask implements Mask {
    /**
     * Created blank by buildShape, one per source point; containsPoint builds its polygon from
     * these.
     */
    protected PointBezier[] shapeBeziers;
    protected PointBezier[] outlineBeziers;
    /**
     * Working copies of the canvas-space points, rewritten by each transform and returned by
     * getPoints.
     */
    protected PointBezier[] beziers;
    /**
     * Raw list of canvas-space points, kept index-aligned with targetBeziers by addBezier, so each
     * read casts to PointBezier.
     */
    protected List sourceBeziers = new ArrayList();
    protected List targetBeziers = new ArrayList();
    protected boolean dirty = false;
    private BezierPath path = null;
    private MaskedImageView maskView = null;
    protected int index = 0;
    private int maskId;
    protected ColorSizeChange style;
    private float shadowPercent = 0.0F;
    private float borderPercent = 0.0F;
    private RectF bounds;
    /**
     * Set by CollageLayout from the shape position; transform reads it, so it must be set before
     * the first transform.
     */
    private PointF offset;

    @Override
    public PointF[] getPoints()
    {
        return getBeziers();
    }
    /**
     * The interface names cross over here: Mask source points are the thumbnail-space target list,
     * and Mask control points are the canvas-space source list.
     */
    @Override
    public PointF[] getSourcePoints()
    {
        return getThumbBeziers();
    }

    @Override
    public PointF[] getControlPoints()
    {
        return getSourceBeziers();
    }

    @Override
    public PointF[] getShapePoints()
    {
        return getScaledBeziers();
    }
    @Override
    public void createView(Context ctx)
    {
        maskView = new MaskedImageView(ctx);
        maskView.setMask(this);
    }

    public void setOffset(PointF offset)
    {
        this.offset = offset;
    }

    @Override
    public MaskedImageView getMaskView()
    {
        return maskView;
    }

    public PointBezier[] getBeziers()
    {
        return beziers;
    }

    public PointBezier[] getScaledBeziers()
    {
        return shapeBeziers;
    }

    public PointBezier[] getClipBeziers()
    {
        return outlineBeziers;
    }

    public void buildShape()
    {
        // All three arrays are rebuilt from the current source count, so a buildShape after reset
        // and new addBezier calls resizes them; beziers start as copies so transform has objects
        // to overwrite.
        shapeBeziers = new PointBezier[sourceBeziers.size()];
        for (int i = 0; i < shapeBeziers.length; i++)
            shapeBeziers[i] = new PointBezier();

        outlineBeziers = new PointBezier[sourceBeziers.size()];
        for (int i = 0; i < shapeBeziers.length; i++)
            outlineBeziers[i] = new PointBezier();

        beziers = new PointBezier[sourceBeziers.size()];
        for (int i = 0; i < beziers.length; i++)
            beziers[i] = ((PointBezier) sourceBeziers.get(i)).copy();

        // Left and top start at the largest float so any point lowers them, and each point then
        // widens the box; with no points the box keeps these starting values.
        bounds = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, Float.MIN_VALUE, Float.MIN_VALUE);

        for (int i = 0; i < sourceBeziers.size(); i++)
        {
            if (bounds.right < ((PointBezier) sourceBeziers.get(i)).x)
            {
                bounds.right = ((PointBezier) sourceBeziers.get(i)).x;
            }
            if (bounds.bottom < ((PointBezier) sourceBeziers.get(i)).y)
            {
                bounds.bottom = ((PointBezier) sourceBeziers.get(i)).y;
            }
            if (bounds.left > ((PointBezier) sourceBeziers.get(i)).x)
            {
                bounds.left = ((PointBezier) sourceBeziers.get(i)).x;
            }
            if (bounds.top > ((PointBezier) sourceBeziers.get(i)).y)
            {
                bounds.top = ((PointBezier) sourceBeziers.get(i)).y;
            }
        }
    }

    /**
     * Index i in both lists refers to the same template point; buildShape must run again before a
     * newly added point is drawn or tested.
     */
    public void addBezier(PointBezier source, PointBezier target)
    {
        targetBeziers.add(target);
        sourceBeziers.add(source);
    }

    // Bezier masks are always drawn at full size; the given amount is not applied.
    @Override
    public void transform(float percent)
    {
        setDirty(false);
        // The loop runs over beziers.length, which buildShape set from sourceBeziers, so points
        // added after buildShape are skipped until it runs again.
        for (int i = 0; i < beziers.length; i++) {
            // offset is read even though it is multiplied by zero, so setOffset must have run;
            // each result equals the source coordinate.
            beziers[i].x = (((PointBezier) sourceBeziers.get(i)).x * 1.0F + offset.x * (1.0F - 1.0F));
            beziers[i].y = (((PointBezier) sourceBeziers.get(i)).y * 1.0F + offset.y * (1.0F - 1.0F));
            beziers[i].controlA.x = (((PointBezier) sourceBeziers.get(i)).controlA.x * 1.0F + offset.x * (1.0F - 1.0F));
            beziers[i].controlA.y = (((PointBezier) sourceBeziers.get(i)).controlA.y * 1.0F + offset.y * (1.0F - 1.0F));
            beziers[i].controlB.x = (((PointBezier) sourceBeziers.get(i)).controlB.x * 1.0F + offset.x * (1.0F - 1.0F));
            beziers[i].controlB.y = (((PointBezier) sourceBeziers.get(i)).controlB.y * 1.0F + offset.y * (1.0F - 1.0F));
        }
    }

    @Override
    public boolean containsPoint(float x, float y, float percent)
    {
        // Flattens each point and its two handles into a closed polygon of 3n vertices: anchor 0
        // and its controlB, then controlA, anchor and controlB of each later point, and finally
        // anchor 0's controlA. With two points the order is p0, B0, A1, p1, B1, A0. At least one
        // point is needed because index 0 is read unconditionally, and percent is not used.
        float[] polyX = new float[shapeBeziers.length * 3];
        float[] polyY = new float[shapeBeziers.length * 3];

        polyX[0] = shapeBeziers[0].x;
        polyY[0] = shapeBeziers[0].y;

        polyX[1] = shapeBeziers[0].controlB.x;
        polyY[1] = shapeBeziers[0].controlB.y;

        int index = 2;
        for (int i = 1; i < shapeBeziers.length; i++) {
            polyX[(index)] = shapeBeziers[i].controlA.x;
            polyY[(index++)] = shapeBeziers[i].controlA.y;
            polyX[(index)] = shapeBeziers[i].x;
            polyY[(index++)] = shapeBeziers[i].y;
            polyX[(index)] = shapeBeziers[i].controlB.x;
            polyY[(index++)] = shapeBeziers[i].controlB.y;
        }
        polyX[(shapeBeziers.length * 3 - 1)] = shapeBeziers[0].controlA.x;
        polyY[(shapeBeziers.length * 3 - 1)] = shapeBeziers[0].controlA.y;

        return Geometry.isPointInPolygon(polyX, polyY, shapeBeziers.length * 3, x, y);
    }

    public void setDirty(boolean dirty)
    {
        this.dirty = dirty;
    }

    public PointBezier[] getSourceBeziers()
    {
        // Returns a new array on each call that holds the same PointBezier objects, so edits to an
        // element reach the list but reordering the array does not.
        return (PointBezier[]) sourceBeziers.toArray(new PointBezier[sourceBeziers.size()]);
    }

    public PointBezier[] getThumbBeziers()
    {
        return (PointBezier[]) targetBeziers.toArray(new PointBezier[targetBeziers.size()]);
    }

    @Override
    public int getId()
    {
        return maskId;
    }

    public void setId(int id)
    {
        maskId = id;
    }

    @Override
    public BezierPath getPath()
    {
        return path;
    }

    @Override
    public void setPath(BezierPath path)
    {
        this.path = path;
    }

    @Override
    public void reset()
    {
        // Only the input lists, the flag and the path are cleared; beziers, shapeBeziers and
        // bounds keep their old arrays until buildShape runs again.
        this.sourceBeziers = new ArrayList();
        this.targetBeziers = new ArrayList();
        this.dirty = false;
        this.path = null;
    }

    @Override
    public int getBorderColor()
    {
        // Only the alpha byte is set, so the colour is black with alpha borderPercent*15/100,
        // truncated: 100 gives 15, which is 0x0F000000, and 50 gives 7.5, cast to 7.
        return (int)((borderPercent * 15.0F) / 100.0F) << 24;
    }

    @Override
    public float getBorderPercent()
    {
        return borderPercent;
    }

    @Override
    public void setBorderPercent(int percent) {
        borderPercent = (float) percent;
    }

    @Override
    public int getShadowColor()
    {
        // Same alpha-only scheme as the border colour, driven by shadowPercent.
        return (int)((shadowPercent * 15.0F) / 100.0F) << 24;
    }

    @Override
    public float getShadowPercent()
    {
        return shadowPercent;
    }

    @Override
    public void setShadowPercent(int percent)
    {
        shadowPercent = (float) percent;
    }

    @Override
    public ColorSizeChange getStyle()
    {
        return style;
    }

    @Override
    public void setStyle(ColorSizeChange style)
    {
        this.style = style;
    }
}
