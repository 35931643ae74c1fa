/*
 * Draws one collage cell: the photo placed by an image matrix, a particle-editor sticker added on
 * top, an inner glow, all trimmed to the cell's mask path, then an optional outer glow and
 * outline. layoutImage turns the CollageSetThumb's scale, flip, offset, rotation and display
 * bounds into that matrix. It clamps the offset so the image still covers the display bounds, then
 * writes the clamped offset and the mapped image corners back to the thumb. A listener registered
 * at construction calls refreshRects and invalidate when the edited area reaches this cell.
 */
package com.veltazo.totalcollage.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.veltazo.totalcollage.ActivityEditCollage;
import com.veltazo.totalcollage.LayoutState;
import com.veltazo.totalcollage.R;
import com.veltazo.totalcollage.collage.thumb.CollageSetThumb;
import com.veltazo.totalcollage.collage.thumb.Mask;
import com.veltazo.totalcollage.template2.BezierPath;

public class MaskedImageView extends ImageView {

    /**
     * Strokes the path in the given color at width 20 × work scale plus the style's stroke (size ×
     * density / 1.5). Because glowStep equals maxGlow, the loop runs exactly once when the scale
     * is positive and never otherwise. Example: scale 1, size 3 and density 2 give 20 + 4 = 24.
     */
    public void drawGlow(Canvas canvas, Path path, int color) {
        maxGlow = 20*LayoutState.getWorkScale();
        glowStep = maxGlow;

        blurPaint.setColor(color);

        float additionalStroke = 0;
        if (mask.getStyle() != null) {
            additionalStroke = mask.getStyle().getSize()*LayoutState.density/1.5f;
        }


        for(float blurSize = maxGlow; blurSize > 0; blurSize -= glowStep) {
            blurPaint.setStrokeWidth(blurSize+additionalStroke);


            canvas.drawPath(path, blurPaint);
        }

    }

    /**
     * Size of the mask buffer last allocated, compared with bounds on every frame to decide on
     * reallocation.
     */
    private int bufferWidth;
    private int bufferHeight;

    /**
     * Offscreen alpha mask holding the cell's path filled in. With DST_IN it keeps pixels inside
     * the cell, and with DST_OUT those outside.
     */
    private Bitmap buffer;
    private Canvas bufferCanvas;


    private CollageSetThumb collageSet;
    private Matrix drawMatrix;
    /**
     * Set only by refreshRects, and onDraw needs both as soon as a sticker bitmap exists.
     */
    private Rect srcRect;
    private Rect dstRect;


    /**
     * Image corners in the parent's coordinates, rebuilt by layoutImage and passed to the thumb.
     */
    private float[] maskPoints;


    /**
     * True between requestLayout and the next onLayout.
     */
    private boolean layoutChanged;
    private Paint outlinePaint;
    private Paint fillPaint;
    private Paint addPaint;
    private PorterDuffXfermode dstInMode;
    private PorterDuffXfermode dstOutMode;
    private BezierPath maskPath;

    /**
     * Package-visible for MaskedImageRectListener; bounds is the cell rectangle in the parent's
     * coordinates and also sets the mask buffer's size.
     */
    Mask mask;
    Rect bounds;


    private BezierPath tempPath;
    private BezierPath clipPath;
    private float maxGlow;
    private float glowStep;
    private Paint blurPaint;

    public MaskedImageView(Context context) {
        super(context);
        setWillNotDraw(false);


        //create paints
        addPaint = new Paint();
        addPaint.setAntiAlias(true);
        addPaint.setDither(true);
        addPaint.setFilterBitmap(true);
        // ADD sums sticker and photo channels, so the sticker brightens the image beneath it.
        addPaint.setXfermode(new PorterDuffXfermode(Mode.ADD));

        fillPaint = new Paint();
        // Fills the mask buffer and, with its xfermode swapped, composites it; DST_IN and DST_OUT
        // use only its alpha.
        fillPaint.setColor(getResources().getColor(R.color.appRed));
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStyle(Style.FILL);

        outlinePaint = new Paint();
        outlinePaint.setColor(Color.BLACK);

        outlinePaint.setAntiAlias(true);
        outlinePaint.setDither(true);
        outlinePaint.setStyle(Style.STROKE);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);


        dstInMode = new PorterDuffXfermode(Mode.DST_IN);
        dstOutMode = new PorterDuffXfermode(Mode.DST_OUT);

        maskPath = new BezierPath();
        maskPath.setFillType(Path.FillType.WINDING);
        tempPath = new BezierPath();
        clipPath = new BezierPath();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // The listener keeps a reference to this view inside the shared particle editor.
        LayoutState.particleEditor.addRectListener(new MaskedImageRectListener(this));


        //glow paint
        blurPaint = new Paint();
        blurPaint.setAntiAlias(true);
        blurPaint.setDither(true);
        blurPaint.setFilterBitmap(true);
        blurPaint.setStyle(Style.STROKE);




        // Empty until setBounds supplies the cell rectangle, and an empty rectangle gives a 1×1
        // buffer.
        bounds = new Rect();

    }


    @Override
    protected void onDraw(Canvas canvas) {

        // First layer: photo, sticker and inner glow, which the DST_IN step trims to the cell
        // shape.
        int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

        // Nothing is drawn without a bitmap-backed drawable of non-zero size; any other Drawable
        // subclass fails the BitmapDrawable cast.
        if (getDrawable() != null && getDrawable().getIntrinsicWidth() != 0 && getDrawable().getIntrinsicHeight() != 0
                && ((BitmapDrawable) getDrawable()).getBitmap() != null) {

            // Work area moved into this view's local coordinates by subtracting the view's left
            // and top.
            canvas.clipRect(LayoutState.offsetX - getLeft(), LayoutState.offsetY - getTop(),
                    LayoutState.offsetX + LayoutState.workWidth - getLeft(), LayoutState.offsetY + LayoutState.workHeight - getTop());


            // ImageView draws the photo through the matrix that layoutImage installed.
            super.onDraw(canvas);



            maskPath.reset();
            BezierPath path = mask.getPath();

            maskPath.addPath(path);
            // Moves the copied mask path from the parent's coordinates into the view's own.
            maskPath.offset(-getX(), -getY());

            //get sticker
            Bitmap sticker = LayoutState.particleEditor.getBitmap();
            if (sticker != null) {

                // srcRect selects this view's part of the sticker bitmap and dstRect places it at
                // the view's origin.
                canvas.drawBitmap(sticker, srcRect, dstRect, addPaint);

                //clean alpha

                if (((BitmapDrawable) getDrawable()).getBitmap().hasAlpha()) {
                    // For photos with transparency, DST_IN against the photo's own alpha keeps
                    // layer pixels only where the photo is opaque.
                    fillPaint.setXfermode(dstInMode);
                    canvas.drawBitmap(((BitmapDrawable) getDrawable()).getBitmap(), getImageMatrix(), fillPaint);

                    // Reset so the buffer fill below draws the path as plain paint.
                    fillPaint.setXfermode(null);
                }


            }



            //get buffer
            int newBufferWidth = bounds.width();
            int newBufferHeight = bounds.height();

            // Bitmap.createBitmap rejects zero sizes, so the buffer is at least one pixel each
            // way.
            if (newBufferWidth < 1) {
                newBufferWidth = 1;
            }

            if (newBufferHeight < 1) {
                newBufferHeight = 1;
            }


            // A new bitmap is made only when the cell size changes; otherwise the old one is
            // cleared to transparent before the path is filled again.
            if (newBufferWidth != bufferWidth || newBufferHeight != bufferHeight) {

                buffer = Bitmap.createBitmap(newBufferWidth, newBufferHeight, Bitmap.Config.ARGB_8888);
                bufferCanvas = new Canvas(buffer);
                bufferWidth = newBufferWidth;
                bufferHeight = newBufferHeight;
            } else {
                buffer.eraseColor(Color.TRANSPARENT);
            }

            bufferCanvas.drawPath(maskPath, fillPaint);

            //add shadow/glow
            if (mask.getShadowColor() != 0) {

                // Drawn before the DST_IN step, so only the part of the glow inside the mask
                // remains.
                drawGlow(canvas, maskPath, mask.getShadowColor()*8);


            }


            // Keeps layer pixels only where the buffer is opaque, which trims photo, sticker and
            // glow to the cell.
            fillPaint.setXfermode(dstInMode);
            canvas.drawBitmap(buffer, 0, 0, fillPaint);
            canvas.restoreToCount(saved);

            // Second layer, composited over the first, for the outer glow and the outline.
            saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

            canvas.clipRect(LayoutState.offsetX - getLeft(), LayoutState.offsetY - getTop(),
                    LayoutState.offsetX + LayoutState.workWidth - getLeft(), LayoutState.offsetY + LayoutState.workHeight - getTop());


            //shifted glow outside the mask
            if (mask.getBorderColor() != 0) {

                // Shift for the outer glow, which the outline code below reverses before stroking.
                maskPath.offset(4* LayoutState.getWorkScale(), 4* LayoutState.getWorkScale());
                drawGlow(canvas, maskPath, mask.getBorderColor()*8);


            }

            // Erases the glow inside the cell, leaving only the part outside it.
            fillPaint.setXfermode(dstOutMode);

            canvas.drawBitmap(buffer, 0, 0, fillPaint);


            if (mask.getStyle() != null) {
                //stroke
                if (mask.getStyle().getSize() > 0) {
                    // Moves the path back only when the border glow shifted it, so the stroke
                    // follows the cell edge.
                    if (mask.getBorderColor() != 0) {
                        maskPath.offset(-4*LayoutState.getWorkScale(), -4*LayoutState.getWorkScale());
                    }

                    outlinePaint.setColor(mask.getStyle().getColor());
                    // Same width formula as the extra stroke in drawGlow; drawn after DST_OUT, so
                    // the outline is not trimmed.
                    outlinePaint.setStrokeWidth(LayoutState.density * mask.getStyle().getSize()/1.5f);
                    canvas.drawPath(maskPath, outlinePaint);


                }
            }

            // Left null so the next frame's buffer fill draws normally.
            fillPaint.setXfermode(null);
            canvas.restoreToCount(saved);

        }

    }

    public void setSet(CollageSetThumb set) {
        this.collageSet = set;

    }


    @Override
    public void requestLayout() {
        // Flags a pending layout that onLayout clears.
        setLayoutChanged(true);
        super.requestLayout();
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    /**
     * Recomputes the image matrix, then the sticker rects. Example: a view at left 150, top 80,
     * right 350, bottom 180 with work offset (50, 30) gives srcRect (100, 50, 300, 150) and
     * dstRect (0, 0, 200, 100).
     */
    public void refreshRects() {
        layoutImage();
        srcRect = new Rect(getLeft()- LayoutState.offsetX, getTop()- LayoutState.offsetY, getRight()- LayoutState.offsetX, getBottom()- LayoutState.offsetY);
        dstRect = new Rect(0,0,getRight()-getLeft(),getBottom()-getTop());
    }



    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only clears the flag; the matrix is rebuilt in refreshRects.
        setLayoutChanged(false);
    }

    /**
     * collageSet must be set, and nothing happens without a drawable of non-zero intrinsic size.
     */
    private void layoutImage() {
        if (getDrawable() != null && getDrawable().getIntrinsicWidth() != 0 && getDrawable().getIntrinsicHeight() != 0) {

            RectF oldDisplay = collageSet.getDisplayBounds();

            float displayWidth = bounds.width();
            float displayHeight = bounds.height();

            float oldScaleFactorWidth = getDrawable().getIntrinsicWidth() / oldDisplay.width(); //ratio of image width to display width
            float oldScaleFactorHeight = getDrawable().getIntrinsicHeight() / oldDisplay.height();

            // The smaller intrinsic-to-display ratio makes the image cover the display at thumb
            // scale 1. Example: a 400×200 image on a 100×100 display gives factors 4 and 2, so
            // newScale is 0.5 and the image is 200×100.
            float newScale = 1 / Math.min(oldScaleFactorWidth, oldScaleFactorHeight) * collageSet.getScale(); //scaling that makes min size equal to display size

            // Centers the scaled image in bounds, then shifts it by the stored offset times the
            // display size, because intrinsic size divided by the factor equals oldDisplay's size.
            float offsetX = (displayWidth - getDrawable().getIntrinsicWidth() * newScale) / 2 + collageSet.getOffsetX() * getDrawable().getIntrinsicWidth() / oldScaleFactorWidth;
            float offsetY = (displayHeight - getDrawable().getIntrinsicHeight() * newScale) / 2 + collageSet.getOffsetY() * getDrawable().getIntrinsicHeight() / oldScaleFactorHeight;


            // Clamps on the unrotated image so its edges stay outside oldDisplay. Continuing the
            // example with bounds equal to the display at the origin: offset 0 gives −50, inside
            // [−100, 0], while offset 1 gives 50, which is clamped to 0.
            if (offsetX > oldDisplay.left - bounds.left) {
                offsetX = oldDisplay.left - bounds.left;
            }
            if (offsetY > oldDisplay.top - bounds.top) {
                offsetY = oldDisplay.top - bounds.top;
            }
            if (offsetX < oldDisplay.right - bounds.left - getDrawable().getIntrinsicWidth() * newScale) {
                offsetX = oldDisplay.right - bounds.left - getDrawable().getIntrinsicWidth() * newScale;
            }
            if (offsetY < oldDisplay.bottom - bounds.top - getDrawable().getIntrinsicHeight() * newScale) {
                offsetY = oldDisplay.bottom - bounds.top - getDrawable().getIntrinsicHeight() * newScale;
            }


            // Converts the clamped pixel offset back to display units, so the clamped 0 above
            // becomes (0 − (−50)) × 4 / 400 = 0.5 and is stored.
            float normalizedOffsetX = (offsetX - (bounds.width() - getDrawable().getIntrinsicWidth() * newScale) / 2) * oldScaleFactorWidth / getDrawable().getIntrinsicWidth();
            float normalizedOffsetY = (offsetY - (bounds.height() - getDrawable().getIntrinsicHeight() * newScale) / 2) * oldScaleFactorHeight / getDrawable().getIntrinsicHeight();

            collageSet.setOffset(normalizedOffsetX, normalizedOffsetY);

            maskPoints = new float[]{0, 0,
                    getDrawable().getIntrinsicWidth(), 0,
                    getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight(),
                    0, getDrawable().getIntrinsicHeight()};


            // Matrix in this view's coordinates, installed as the ImageView's image matrix.
            drawMatrix = new Matrix();
            drawMatrix.setScale(collageSet.getScaleX() * newScale, collageSet.getScaleY() * newScale);

            float dX = 0;
            float dY = 0;

            // A scale of −1 mirrors around the origin, so translating by the scaled size puts the
            // flipped image back in place.
            if (collageSet.getScaleX() == -1) {
                dX = getDrawable().getIntrinsicWidth() * newScale;
            }
            if (collageSet.getScaleY() == -1) {
                dY = getDrawable().getIntrinsicHeight() * newScale;
            }

            drawMatrix.postTranslate(offsetX + dX - getLeft() + bounds.left, offsetY + dY - getTop() + bounds.top);
            // Rotates around the center of bounds, given in view coordinates.
            drawMatrix.postRotate(collageSet.getRotation(), displayWidth / 2 - getLeft() + bounds.left, displayHeight / 2 - getTop() + bounds.top);
            this.setImageMatrix(drawMatrix);


            // Same transform without the view offset, relative to bounds' top-left, used only to
            // map the corners.
            drawMatrix = new Matrix();
            drawMatrix.setScale(collageSet.getScaleX() * newScale, collageSet.getScaleY() * newScale);


            dX = 0;
            dY = 0;

            if (collageSet.getScaleX() == -1) {
                dX = getDrawable().getIntrinsicWidth() * newScale;
            }
            if (collageSet.getScaleY() == -1) {
                dY = getDrawable().getIntrinsicHeight() * newScale;
            }


            drawMatrix.postTranslate(offsetX + dX, offsetY + dY);
            drawMatrix.postRotate(collageSet.getRotation(), displayWidth / 2, displayHeight / 2);

            //image corners mapped into collage coordinates
            drawMatrix.mapPoints(maskPoints);
            // Shifts the corners from bounds-relative to parent coordinates.
            for (int i = 0; i < maskPoints.length; i += 2) {
                maskPoints[i] += bounds.left;
                maskPoints[i + 1] += bounds.top;

            }

            collageSet.setOffsets(maskPoints);

        }
    }

    public void setLayoutChanged(boolean layoutChanged) {
        this.layoutChanged = layoutChanged;
    }

    public boolean isLayoutChanged() {
        return layoutChanged;
    }

    /**
     * Releases the thumb's image and asks the activity to show its bitmap error; the context must
     * be an ActivityEditCollage.
     */
    public void refreshCollage() {
        //if there's an image release it
        if (collageSet != null) {
            collageSet.release(false);
            ((ActivityEditCollage) getContext()).showBitmapError();
        }
    }

    public CollageSetThumb getSet() {
        return collageSet;
    }

    public void setMask(Mask mask) {
        this.mask = mask;

    }

    /**
     * Keeps the caller's Rect object itself, so the caller's later changes show here.
     */
    public void setBounds(Rect bounds) {
        this.bounds = bounds;


    }

    /**
     * After a draw this path is in view coordinates.
     */
    public BezierPath getPath() {
        return maskPath;
    }
}
