/*
 * Manages one photo shared by a group of collage cells, identified by mask indices in the layout
 * from LayoutState.pageManager. Adding or removing cells reruns computeBounds, which sizes the
 * group and rebuilds the union outline, pivot centre and display bounds that pan and computeSize
 * later read. Photos load through the page's thumb loader into each cell's MaskedImageView, or go
 * to the filter manager for a non-zero type. A separate square ImageView shows the photo or a
 * drawn map of the page with this group's cells highlighted. Most transform setters change the
 * inherited fields, then refresh and invalidate each cell view.
 */
package com.veltazo.totalcollage.collage.thumb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.thumbnail.loader.request.ThumbRequest;
import com.veltazo.totalcollage.ActivityEditCollage;
import com.veltazo.totalcollage.LayoutState;
import com.veltazo.totalcollage.R;
import com.veltazo.totalcollage.collage.MaskedImageView;
import com.veltazo.totalcollage.database.DBSet;
import com.veltazo.totalcollage.geom.PointBezier;
import com.veltazo.totalcollage.template2.BezierPath;

import java.util.ArrayList;

public class CollageSetThumb extends CollageSetState {

    protected float width;
    protected float height;
    protected boolean selected = false;
    protected boolean active = false;
    protected int selectedSet;
    /**
     * Box used by pan and computeSize: curve bounds of path when unrotated, path bounds otherwise;
     * null until the first computeBounds.
     */
    protected RectF displayBounds;
    /**
     * Curve bounds of the union path, set by updateLayout.
     */
    protected RectF bounds;
    protected boolean needsRedraw = false;
    protected float[] offsets;
    /**
     * Photo size in pixels from computeSize, rounded to nearest.
     */
    protected int pixelWidth;
    protected int pixelHeight;
    /**
     * Pivot passed to every rotated path build; starts at the origin and is moved to the path's
     * centre after each layout pass, so each build rotates about the centre found by the previous
     * one.
     */
    protected PointF center;
    /**
     * Union of the outlines of this set's visible cells, kept and reset on each layout.
     */
    protected BezierPath path;
    /**
     * Extremes of the set's template points, refilled by computeBounds.
     */
    protected float minX;
    protected float maxX;
    protected float minY;
    protected float maxY;
    private ImageView thumbView;
    private Context context;

    /**
     * Creates the square thumbnail view sized to R.dimen.thumb_size in pixels and starts at type
     * 0, the type applyPhoto loads directly.
     */
    public CollageSetThumb(Context context) {
        this.context = context;
        this.thumbView = new ImageView(context);
        int size = context.getResources().getDimensionPixelSize(R.dimen.thumb_size);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(size, size);
        thumbView.setLayoutParams(layoutParams);
        center = new PointF(0, 0);
        setType(0);
    }


    /**
     * Scans the template points of every mask in the set, with minima seeded at the base page size
     * and maxima at 0, and stores the span; e.g. points from x 100 to 300 give width 200. With no
     * sets the width stays at -baseWidth. The outline is then rebuilt by updateLayout.
     */
    public void computeBounds() {

        minX = LayoutState.baseWidth;
        minY = LayoutState.baseHeight;
        maxX = 0;
        maxY = 0;

        CollageLayout page = LayoutState.pageManager.getLayout();

        for (int i = 0; i < sets.size(); i++) {
            Mask mask = page.getMasks().get(sets.get(i));
            for (int m = 0; m < mask.getPoints().length; m++) {
                PointF pointA = mask.getPoints()[m];
                if (minX > pointA.x)
                    minX = pointA.x;
                if (minY > pointA.y)
                    minY = pointA.y;
                if (maxX < pointA.x)
                    maxX = pointA.x;
                if (maxY < pointA.y)
                    maxY = pointA.y;
            }
        }
        setWidth(maxX - minX);
        setHeight(maxY - minY);
        updateLayout();
    }

    /**
     * Works in two passes: the first maps each visible mask's template or bezier points into
     * work-area shape points, the second builds each mask's own path and adds the same shape to
     * the union path. Hidden clip and point masks are skipped in both passes; bezier masks never
     * are.
     */
    private void updateLayout() {
        CollageLayout page = LayoutState.pageManager.getLayout();
        if (path == null)
            path = new BezierPath();
        path.reset();

        for (int i = 0; i < sets.size(); i++) {
            Mask mask = page.getMasks().get(sets.get(i));
            if (mask instanceof ClipMask) {
                if (((ClipMask) mask).isHidden()) {

                } else {
                    transformPoints(mask.getPoints(), page, mask.getShapePoints());
                }
            } else if (mask instanceof BezierMask) {
                transformBeziers(((BezierMask) mask).getBeziers(), page, ((BezierMask) mask).getScaledBeziers());
            } else if (((PointMask) mask).isHidden()) {
            } else {
                transformPoints(mask.getPoints(), page, mask.getShapePoints());
            }
        }

        // Runs once every shape point of the set is updated, before any path is built.
        page.computeMaxGap();

        for (int i = 0; i < sets.size(); i++) {
            Mask mask = page.getMasks().get(sets.get(i));
            BezierPath imagePath = new BezierPath();
            if (mask instanceof ClipMask) {
                if (((PointMask) mask).isHidden()) {
                } else {
                    // Corner radius is half of cornerSize scaled by cornerPercent; e.g. cornerSize
                    // 40 at 50 percent gives 40 * 50 / 100 / 2 = 10.
                    imagePath.addRoundedPolygon(((page.getCornerSize() * page.getCornerPercent()) / 100.0F) / 2.0F, center, rotation, ((ClipMask) mask).getClipPoints());
                    BezierPath temp = new BezierPath();
                    temp.addRoundedPolygon(((page.getCornerSize() * page.getCornerPercent()) / 100.0F) / 2.0F, center, rotation, mask.getShapePoints());
                    // The mask keeps a path built from its shape points, separate from the
                    // clip-point path built just above.
                    mask.setPath(temp);
                    path.addRoundedPolygon(((page.getCornerSize() * page.getCornerPercent()) / 100.0F) / 2.0F, center, rotation, mask.getShapePoints());
                }
            } else if (mask instanceof BezierMask) {
                imagePath.addBezierLoop(center, rotation, ((BezierMask) mask).getClipBeziers());
                BezierPath temp = new BezierPath();
                temp.addBezierLoop(center, rotation, ((BezierMask) mask).getScaledBeziers());
                mask.setPath(temp);
                path.addBezierLoop(center, rotation, ((BezierMask) mask).getScaledBeziers());
            } else if (((PointMask) mask).isHidden()) {
            } else {
                imagePath.addRoundedPolygon(((page.getCornerSize() * page.getCornerPercent()) / 100.0F) / 2.0F, center, rotation, mask.getShapePoints());
                // Plain point masks store the image path itself as their path.
                mask.setPath(imagePath);
                path.addRoundedPolygon(((page.getCornerSize() * page.getCornerPercent()) / 100.0F) / 2.0F, center, rotation, mask.getShapePoints());
            }

            bounds = new RectF(path.getCurveBounds());

        }
        // Bounds of the whole union path; the centre is then moved to its middle, e.g. left 100
        // and right 300 give centre x 200.
        bounds = new RectF(path.getCurveBounds());

        center.set((bounds.right - bounds.left) / 2 + bounds.left, (bounds.bottom - bounds.top) / 2 + bounds.top);
        updateDisplayBounds();
    }

    /**
     * Unrotated, the display box is the curve bounds; rotated, the centre is moved again to the
     * curve-bounds middle and the box comes from getPathBounds instead.
     */
    private void updateDisplayBounds() {
        if (rotation == 0) {
            displayBounds = new RectF(path.getCurveBounds());
        } else {
            RectF temp = new RectF(path.getCurveBounds());
            center.set((temp.right - temp.left) / 2 + temp.left, (temp.bottom - temp.top) / 2 + temp.top);
            displayBounds = new RectF(path.getPathBounds());
        }
    }


    // maps template coordinates into the scaled and centred work area
    private void transformPoints(PointF[] src, CollageLayout page, PointF[] dst) {

        // Each point is scaled by the work-area scale and spacing factor, shifted by the work
        // offset, then by half the width lost to spacing; e.g. x 100, widthScale 2, factor 0.9,
        // offsetX 10, workWidth 1000 gives 180 + 10 + 50 = 240. dst must hold at least src.length
        // points.
        for (int i = 0; i < src.length; i++) {
            dst[i].x = (src[i].x * LayoutState.widthScale * page.getSpacingFactor()) + LayoutState.offsetX + ((LayoutState.workWidth - (LayoutState.workWidth * page.getSpacingFactor())) / 2);
            dst[i].y = (src[i].y * LayoutState.heightScale * page.getSpacingFactor()) + LayoutState.offsetY + ((LayoutState.workHeight - (LayoutState.workHeight * page.getSpacingFactor())) / 2);
        }

    }

    /**
     * Same mapping as transformPoints applied to each anchor and both control points, so curves
     * keep their shape under spacing.
     */
    private void transformBeziers(PointBezier[] src, CollageLayout page, PointBezier[] dst) {
        for (int i = 0; i < src.length; i++) {
            dst[i].x = (src[i].x * LayoutState.widthScale * page.getSpacingFactor()) + LayoutState.offsetX + ((LayoutState.workWidth - (LayoutState.workWidth * page.getSpacingFactor())) / 2);
            dst[i].y = (src[i].y * LayoutState.heightScale * page.getSpacingFactor()) + LayoutState.offsetY + ((LayoutState.workHeight - (LayoutState.workHeight * page.getSpacingFactor())) / 2);
            dst[i].controlA.x = (src[i].controlA.x * LayoutState.widthScale * page.getSpacingFactor()) + LayoutState.offsetX + ((LayoutState.workWidth - (LayoutState.workWidth * page.getSpacingFactor())) / 2);
            dst[i].controlA.y = (src[i].controlA.y * LayoutState.heightScale * page.getSpacingFactor()) + LayoutState.offsetY + ((LayoutState.workHeight - (LayoutState.workHeight * page.getSpacingFactor())) / 2);
            dst[i].controlB.x = (src[i].controlB.x * LayoutState.widthScale * page.getSpacingFactor()) + LayoutState.offsetX + ((LayoutState.workWidth - (LayoutState.workWidth * page.getSpacingFactor())) / 2);
            dst[i].controlB.y = (src[i].controlB.y * LayoutState.heightScale * page.getSpacingFactor()) + LayoutState.offsetY + ((LayoutState.workHeight - (LayoutState.workHeight * page.getSpacingFactor())) / 2);
        }


    }


    /**
     * Resets the type to 0 and marks the set for redraw; loading is left to applyPhoto.
     */
    public void setPhoto(BitmapHolder photo) {
        setType(0);
        this.photo = photo;
        setNeedsRedraw(true);
    }

    /**
     * index is an Integer, so List.remove(Object) removes the first entry equal to that mask
     * index, not the entry at that position. The cell's image is cleared first, then the set is
     * re-laid out and repainted with the photo or the layout map.
     */
    public void removeSet(Integer index) {
        LayoutState.pageManager.getLayout().getMasks().get(index).getMaskView().setImageDrawable(null);
        sets.remove(index);
        computeBounds();
        computeBounds();
        if (photo != null) {
            applyPhoto(false);
        } else {
            Drawable thumb = createThumbnail();
            thumbView.setImageDrawable(thumb);
        }
    }

    /**
     * Registers this set on the cell view and re-lays out; there is no duplicate check, so adding
     * an index twice lists it twice.
     */
    public void addSet(Integer index) {
        sets.add(index);
        LayoutState.pageManager.getLayout().getMasks().get(index).getMaskView().setSet(this);
        computeBounds();
        computeBounds();
        if (photo != null) {
            applyPhoto(false);
        } else {
            Drawable thumb = createThumbnail();
            thumbView.setImageDrawable(thumb);
        }
    }

    /**
     * local forces a direct load even for a non-zero type. The request is sized to the set's width
     * and height, fitted, and delivered to every cell view of the set; otherwise the filter
     * manager prepares the set. Needs a non-null photo.
     */
    public void applyPhoto(boolean local) {
        if (local || getType() == 0) {
            ThumbRequest request = new ThumbRequest(photo.getLabel(), photo.getBitmapId(), (int) getWidth(), (int) getHeight());
            request.path = photo.getLabel();
            request.fit = true;
            LayoutState.pageManager.getThumbLoader().load(request, getThumbViews());
            setNeedsRedraw(false);
            setType(0);
        } else {
            LayoutState.filterManager.prepare(this, 4);
        }

    }

    /**
     * Loads the photo into the standalone thumb view at 1.5 times the thumb size; e.g. a 64 px
     * dimension requests 96 x 96.
     */
    public void requestThumbnail() {
        int size = (int) (context.getResources().getDimension(R.dimen.thumb_size) * 1.5f);
        ThumbRequest request = new ThumbRequest(photo.getLabel(), photo.getBitmapId(), size, size);
        LayoutState.pageManager.getThumbLoader().load(request, new ImageView[]{getThumbView()});
    }


    /**
     * Clears the image only from cell views that exist.
     */
    public void clearThumbnails() {
        for (int i = 0; i < sets.size(); i++) {
            if (LayoutState.pageManager.getLayout().getMasks().get(sets.get(i)).getMaskView() != null) {
                LayoutState.pageManager.getLayout().getMasks().get(sets.get(i)).getMaskView().setImageDrawable(null);
            }
        }

    }

    public void release(boolean clear) {
        releasePhoto(clear, false);
    }


    /**
     * Does nothing without a photo. clear blanks the thumb view, otherwise it shows the layout
     * map; keepThumbnails leaves the cell views' images. The bitmap is recycled and the reference
     * dropped, so applyPhoto needs a new setPhoto or bindSet first.
     */
    public void releasePhoto(boolean clear, boolean keepThumbnails) {
        if (photo != null) {

            if (clear) {
                thumbView.setImageDrawable(null);
            } else {
                Drawable thumb = createThumbnail();
                thumbView.setImageDrawable(thumb);
            }

            if (!keepThumbnails)
                clearThumbnails();
            photo.recycleBitmap();
            photo = null;
        }
    }

    public void detach() {
        detachView(false);
    }

    /**
     * Always blanks the thumb view, then removes it from its parent if it has one.
     */
    public void detachView(boolean keepThumbnails) {
        releasePhoto(true, keepThumbnails);
        if (thumbView.getParent() != null) {
            ((ViewGroup) thumbView.getParent()).removeView(thumbView);
        }
    }

    public void refreshThumb() {
        Drawable thumb = createThumbnail();
        thumbView.setImageDrawable(thumb);
    }

    /**
     * Draws a map of the whole page: each mask is filled blue if it is a point mask in this set,
     * green if a bezier mask in this set, mid gray otherwise, outlined in panel gray, with a
     * square frame around the bitmap.
     */
    private Drawable createThumbnail() {
        BezierPath combinedPath = new BezierPath();
        combinedPath.setFillType(Path.FillType.WINDING);
        int size = (int) context.getResources().getDimension(R.dimen.thumb_size);
        CollageLayout page = LayoutState.pageManager.getLayout();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        for (int i = 0; i < page.getMasks().size(); i++) {
            combinedPath.reset();
            Mask mask = page.getMasks().get(i);

            // Linear search of the set ids for this mask's position in the page list.
            boolean selected = false;
            for (int s = 0; s < getSetIds().size(); s++) {
                if (getSetIds().get(s).intValue() == i) {
                    selected = true;
                }
            }


            // Point masks are drawn from their source points as a closed polygon, which needs at
            // least one point, with corners rounded by the path effect.
            if (mask instanceof PointMask) {
                PointF first = mask.getSourcePoints()[0];
                combinedPath.moveTo(first.x, first.y);
                for (int p = 1; p < mask.getSourcePoints().length; p++) {
                    PointF pointA = mask.getSourcePoints()[p];
                    combinedPath.lineTo(pointA.x, pointA.y);
                }
                combinedPath.lineTo(first.x, first.y);
                combinedPath.close();
                paint.setPathEffect(new CornerPathEffect(context.getResources().getDimension(R.dimen.thumb_mask_round_corner)));
            } else {
                BezierPath bezierPath = new BezierPath();
                buildBezierPath(bezierPath, (BezierMask) mask);
                combinedPath.addPath(bezierPath);
            }

            if (selected) {
                if (mask instanceof PointMask) {
                    paint.setColor(context.getResources().getColor(R.color.appBlue));
                } else {
                    paint.setColor(context.getResources().getColor(R.color.appGreen));
                }
            } else {
                paint.setColor(context.getResources().getColor(R.color.midGray));
            }

            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(combinedPath, paint);

            paint.setStrokeWidth(context.getResources().getDimension(R.dimen.stroke_size_large));
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(context.getResources().getColor(R.color.panelGray));
            canvas.drawPath(combinedPath, paint);

            // The frame stroke is 2 px wider than the outline stroke, and being drawn inside the
            // loop it ends up over every earlier mask.
            paint.setStrokeWidth(context.getResources().getDimension(R.dimen.stroke_size_large) + 2);
            combinedPath.reset();
            combinedPath.addRect(0, 0, size, size, Path.Direction.CCW);
            canvas.drawPath(combinedPath, paint);

        }


        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Centres the thumb curves on the box around their anchors (control points are not included)
     * and loops them with the set's rotation.
     */
    private void buildBezierPath(BezierPath path, BezierMask mask) {
        // Seeded inverted so the first anchor read replaces every edge.
        RectF bounds = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
        for (int i = 1; i < mask.getThumbBeziers().length; i++) {

            PointBezier pointA = mask.getThumbBeziers()[i];
            if (bounds.left > pointA.x)
                bounds.left = pointA.x;
            if (bounds.top > pointA.y)
                bounds.top = pointA.y;
            if (bounds.right < pointA.x)
                bounds.right = pointA.x;
            if (bounds.bottom < pointA.y)
                bounds.bottom = pointA.y;
        }

        PointF center = new PointF();
        center.set((bounds.right - bounds.left) / 2 + bounds.left, (bounds.bottom - bounds.top) / 2 + bounds.top);

        path.addBezierLoop(center, rotation, mask.getThumbBeziers());

    }


    public ImageView getThumbView() {
        return thumbView;
    }

    /**
     * Stores degrees and the negated angle in radians, e.g. 90 gives -pi/2, which pan uses; then
     * re-lays out the set and redraws each cell.
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
        rotationRadians = Math.toRadians(-rotation);
        computeBounds();

        for (int i = 0; i < sets.size(); i++) {
            MaskedImageView maskView = LayoutState.pageManager.getLayout().getMasks().get(sets.get(i)).getMaskView();
            maskView.refreshRects();
            maskView.invalidate();
        }

    }

    /**
     * Turns a screen drag into offsets in work-area units relative to the set's displayed size.
     */
    public void pan(float dX, float dY) {


        float origin_x = 0;
        float origin_y = 0;

        float srcX = dX;
        float srcY = dY;

        // rotate the drag delta into the set's rotated frame
        float offsetX = 0;
        float offsetY = 0;
        double mCos = Math.cos(rotationRadians);
        double mSin = Math.sin(rotationRadians);
        // Rotation by rotationRadians; e.g. rotation 90 gives cos 0 and sin -1, so a drag (dX, dY)
        // becomes (dY, -dX).
        offsetX = (float) ((srcX - origin_x) * mCos + offsetX - (srcY - origin_y) * mSin);
        offsetY = (float) ((srcX - origin_x) * mSin + offsetY + (srcY - origin_y) * mCos);

        context.getResources().getDisplayMetrics();


        // Scaled by work size over display size; e.g. 10 px across a 500 px-wide set in a 1000 px
        // work area adds 20. Needs displayBounds from an earlier computeBounds.
        this.offsetX += (offsetX * LayoutState.workWidth) / displayBounds.width();
        this.offsetY += (offsetY * LayoutState.workHeight) / displayBounds.height();


        for (int i = 0; i < sets.size(); i++) {
            MaskedImageView maskView = LayoutState.pageManager.getLayout().getMasks().get(sets.get(i)).getMaskView();
            maskView.refreshRects();
            maskView.invalidate();
        }

    }

    /**
     * Replaces the offsets without refreshing any cell view, unlike pan.
     */
    public void setOffset(float dX, float dY) {

        this.offsetX = dX;
        this.offsetY = dY;

    }

    /**
     * Flipping negates the axis scale's sign, so two flips restore it.
     */
    public void flipHorizontal() {
        scaleX = scaleX * -1;
        for (int i = 0; i < sets.size(); i++) {
            MaskedImageView maskView = LayoutState.pageManager.getLayout().getMasks().get(sets.get(i)).getMaskView();
            maskView.refreshRects();
            maskView.invalidate();
        }
    }

    public void flipVertical() {
        scaleY = scaleY * -1;
        for (int i = 0; i < sets.size(); i++) {
            MaskedImageView maskView = LayoutState.pageManager.getLayout().getMasks().get(sets.get(i)).getMaskView();
            maskView.refreshRects();
            maskView.invalidate();
        }
    }

    /**
     * Absolute zoom, not a factor of the current one.
     */
    public void setScale(float dScale) {
        this.scale = dScale;
        for (int i = 0; i < sets.size(); i++) {
            MaskedImageView maskView = LayoutState.pageManager.getLayout().getMasks().get(sets.get(i)).getMaskView();
            maskView.refreshRects();
            maskView.invalidate();
        }

    }

    public void setNeedsRedraw(boolean needsRedraw) {
        this.needsRedraw = needsRedraw;
    }

    /**
     * setRotation runs first, re-laying out the set and refreshing views before offsets and scales
     * are cleared.
     */
    public void reset() {
        setRotation(0.0f);
        offsetX = 0;
        offsetY = 0;
        scale = 1;
        scaleX = 1;
        scaleY = 1;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setOffsets(float[] offsets) {
        this.offsets = offsets;
    }

    /**
     * Scales the first cell's drawable to cover the display bounds, then applies the zoom; e.g. a
     * 2000 x 1000 bitmap in a 400 x 400 box gives ratio min(5, 2.5) = 2.5 and, at scale 1, 800 x
     * 400 pixels. Needs a non-empty set, a drawable on the first cell and display bounds.
     */
    public void computeSize() {


        float[] thumbSize = {0, 0};
        RectF rect = getDisplayBounds();
        MaskedImageView maskView = LayoutState.pageManager.getLayout().getMasks().get(sets.get(0)).getMaskView();
        int bitmapWidth = maskView.getDrawable().getIntrinsicWidth();
        int bitmapHeight = maskView.getDrawable().getIntrinsicHeight();
        float bitmapRatio = Math.min(bitmapWidth / rect.width(), bitmapHeight / rect.height());

        float imageScale = (1.0f / bitmapRatio) * getScale();

        thumbSize[0] = bitmapWidth * imageScale;
        thumbSize[1] = bitmapHeight * imageScale;

        // Adding 0.5 before truncating rounds to nearest for positive sizes.
        pixelWidth = (int) (thumbSize[0] + 0.5f);
        pixelHeight = (int) (thumbSize[1] + 0.5f);

    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setSelectedSet(int selectedSet) {
        this.selectedSet = selectedSet;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public boolean isActive() {
        return active;
    }

    public BezierPath getPath() {
        return path;
    }

    public int getSelectedSet() {
        return selectedSet;
    }

    public RectF getDisplayBounds() {
        return displayBounds;
    }

    public RectF getBounds() {
        return bounds;
    }

    public boolean isNeedsRedraw() {
        return needsRedraw;
    }

    public float[] getOffsets() {
        return offsets;
    }

    public int getPixelWidth() {
        return pixelWidth;
    }

    public int getPixelHeight() {
        return pixelHeight;
    }

    /**
     * A photo holder is made only for a non-empty stored name. The set list is replaced by a copy
     * of the record's ids and each cell view is pointed at this set; transform fields are copied
     * as stored, rotationRadians included, without recomputing it from rotation or re-laying out.
     */
    public void bindSet(DBSet dbSet) {

        if (!dbSet.name.equals("")) {
            photo = new BitmapHolder();
            photo.setLabel(dbSet.name);
            photo.setBitmapId(dbSet.variant);
        }

        sets = new ArrayList(dbSet.itemIds.size());
        for (Integer index : dbSet.itemIds) {
            sets.add(Integer.valueOf(index));
        }
        for (int i = 0; i < sets.size(); i++) {
            LayoutState.pageManager.getLayout().getMasks().get(sets.get(i)).getMaskView().setSet(this);
        }
        type = dbSet.layout;
        rotation = dbSet.spacing;
        scaleX = dbSet.scaleX;
        scaleY = dbSet.scaleY;
        scale = dbSet.scale;
        offsetX = dbSet.offsetX;
        offsetY = dbSet.offsetY;
        rotationRadians = dbSet.ratio;

    }

    /**
     * One cell view per set entry, in the same order as the ids.
     */
    public ImageView[] getThumbViews() {
        ImageView[] thumbViews = new ImageView[sets.size()];
        for (int i = 0; i < sets.size(); i++) {
            MaskedImageView maskedImageView = LayoutState.pageManager.getLayout().getMasks().get(sets.get(i)).getMaskView();
            thumbViews[i] = maskedImageView;
        }

        return thumbViews;
    }

    // the cell menu's items
    public void runGalleryIntent() {
        ((ActivityEditCollage) context).openGallery();
    }

    /**
     * Each menu action casts context to ActivityEditCollage, so it throws ClassCastException for a
     * thumb created with any other context.
     */
    public void runFilterIntent() {
        ((ActivityEditCollage) context).switchPanel(8);
    }

    public void runOutlineIntent() {
        ((ActivityEditCollage) context).switchPanel(9);
    }

    public void runShadowIntent() {
        ((ActivityEditCollage) context).switchPanel(10);
    }

    public void runAdjustIntent() {
        ((ActivityEditCollage) context).switchPanel(7);
    }

    public void runSwapIntent() {
        ((ActivityEditCollage) context).startSwap();
    }

    public void runCombineIntent() {
        ((ActivityEditCollage) context).startCombine();
    }

}
