/*
 * Draws outlines of the collage's empty cells over the collage, with each outline erased wherever
 * a mask later in the list covers it. Each onDraw runs one pass inside an offscreen layer clipped
 * to the work area from LayoutState. For every mask it strokes the mask's path if the mask's image
 * view has no drawable. It then fills the union of the masks after it with a DST_OUT paint. The
 * view lays out no children, and the masks come from the shared page manager's current layout.
 */
package com.veltazo.totalcollage.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.view.ViewGroup;

import com.veltazo.totalcollage.LayoutState;
import com.veltazo.totalcollage.R;
import com.veltazo.totalcollage.collage.thumb.BezierMask;
import com.veltazo.totalcollage.collage.thumb.ClipMask;
import com.veltazo.totalcollage.collage.thumb.CollageLayout;
import com.veltazo.totalcollage.collage.thumb.Mask;
import com.veltazo.totalcollage.template2.BezierPath;

public class CollageOverlayView extends ViewGroup {

    private Paint bluePaint = new Paint();
    private Paint clearPaint;
    private Paint bitmapPaint;
    private Paint greenPaint = new Paint();
    private Paint redPaint = new Paint();
    private Paint blackPaint = new Paint();
    private Paint maskPaint;
    private Paint grayDashPaint;

    /**
     * Reset to false at the end of every onDraw.
     */
    private boolean drawUpdated;


    /**
     * Working paths, allocated on the first draw and emptied with reset() each pass. WINDING on
     * overlapPath fills the whole union of overlapping masks, so areas covered by two masks are
     * cleared too.
     */
    private BezierPath evenOddPath;
    private BezierPath scratchPath;
    private BezierPath overlapPath;
    private BezierPath fillPath;
    private BezierPath maskPath;
    private BezierPath tempPath;


    private Mask currentShape;
    private Paint filterPaint;


    @Override
    public void invalidate() {
        super.invalidate();
    }

    public CollageOverlayView(Context context) {
        super(context);

        // Blue and green stroke the cell outlines, both at the small stroke dimension with round
        // joins and caps.
        bluePaint.setColor(getResources().getColor(R.color.appBlue));
        bluePaint.setAntiAlias(true);
        bluePaint.setDither(true);
        bluePaint.setStrokeJoin(Paint.Join.ROUND);
        bluePaint.setStrokeCap(Paint.Cap.ROUND);
        bluePaint.setStyle(Style.STROKE);
        bluePaint.setStrokeWidth(context.getResources().getDimension(R.dimen.stroke_size_small));

        greenPaint.setColor(getResources().getColor(R.color.appGreen));
        greenPaint.setAntiAlias(true);
        greenPaint.setDither(true);
        greenPaint.setStrokeJoin(Paint.Join.ROUND);
        greenPaint.setStrokeCap(Paint.Cap.ROUND);
        greenPaint.setStyle(Style.STROKE);
        greenPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.stroke_size_small));

        redPaint.setColor(getResources().getColor(R.color.appRed));
        redPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.stroke_size_small));
        redPaint.setAntiAlias(true);
        redPaint.setDither(true);
        redPaint.setStyle(Style.STROKE);
        redPaint.setStrokeJoin(Paint.Join.ROUND);
        redPaint.setStrokeCap(Paint.Cap.ROUND);
        redPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));

        blackPaint.setColor(Color.BLACK);

        blackPaint.setAntiAlias(true);
        blackPaint.setDither(true);
        blackPaint.setStyle(Style.STROKE);
        blackPaint.setStrokeCap(Paint.Cap.ROUND);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setStyle(Style.STROKE);


        filterPaint = new Paint();
        filterPaint.setAntiAlias(true);
        filterPaint.setFilterBitmap(true);
        filterPaint.setDither(true);


        clearPaint = new Paint();
        clearPaint.setAntiAlias(true);
        clearPaint.setDither(true);
        clearPaint.setStyle(Style.FILL);
        // DST_OUT removes destination pixels wherever this fill is opaque, so filling a path with
        // it erases outlines already drawn into the layer.
        clearPaint.setXfermode(new PorterDuffXfermode(Mode.DST_OUT));

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(Color.WHITE);
        maskPaint.setDither(true);
        maskPaint.setStyle(Style.FILL);
        maskPaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));

        grayDashPaint = new Paint();
        grayDashPaint.setColor(Color.LTGRAY);
        grayDashPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.stroke_size_small));
        grayDashPaint.setAntiAlias(true);
        grayDashPaint.setDither(true);
        grayDashPaint.setStyle(Style.STROKE);
        grayDashPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));

        // A ViewGroup skips onDraw by default, so without this no outline would be drawn.
        setWillNotDraw(false);
    }

    /**
     * Empty because the overlay has no children to position.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r,
                            int b) {

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCollage(canvas);

        // The flag is cleared only after drawCollage returns.
        setDrawUpdated(false);
    }

    private void drawCollage(Canvas canvas) {
        try {
            // Outlines and erasures all go into one offscreen layer, so DST_OUT clears only this
            // overlay's strokes and not what lies under the view; restoreToCount composites the
            // result.
            int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);


            // Clips to the work area in view coordinates, so nothing is drawn outside the collage
            // page.
            canvas.clipRect(LayoutState.offsetX, LayoutState.offsetY, LayoutState.offsetX+LayoutState.workWidth, LayoutState.offsetY+LayoutState.workHeight);


            // Paths are created lazily on the first draw, and maskPath marks whether they exist.
            if (maskPath == null) {
                evenOddPath = new BezierPath();
                scratchPath = new BezierPath();
                fillPath = new BezierPath();
                tempPath = new BezierPath();
                overlapPath = new BezierPath();
                maskPath = new BezierPath();
                overlapPath.setFillType(Path.FillType.WINDING);
                evenOddPath.setFillType(Path.FillType.EVEN_ODD);
            }

            CollageLayout collageLayout = LayoutState.pageManager.getLayout();

            for (int i = 0; i < collageLayout.getMasks().size(); i++) {
                // Reset every pass so no shape from the previous mask carries over.
                maskPath.reset();
                tempPath.reset();
                overlapPath.reset();

                currentShape = collageLayout.getMasks().get(i);
                // Only cells without an image get an outline; for a filled cell maskPath stays
                // empty and the stroke below paints nothing.
                if (currentShape.getMaskView().getDrawable() == null) {
                    maskPath.addPath(currentShape.getPath());

                }
//CHECK OVERLAPS
                for (int j = i; j < collageLayout.getMasks().size(); j++) {
                    Mask m = collageLayout.getMasks().get(j);
                    // Only masks with a positive id from index i onward, other than the current
                    // one, are collected. Example: for masks A (id 1) then B (id 2), both empty,
                    // pass 0 strokes A and clears B's area, cutting A's outline inside B. Pass 1
                    // strokes B and collects nothing, so B's outline stays whole.
                    if (m.getId() > 0) {
                        if (currentShape != m) {
                            // scratchPath now refers to the mask's own path, which is only read
                            // through addPath.
                            scratchPath = m.getPath();
                            overlapPath.addPath(scratchPath);

                        }

                    }
                }

                // Bezier and clip masks are outlined in green, all other mask types in blue.
                if (currentShape instanceof BezierMask || currentShape instanceof ClipMask) {
                    canvas.drawPath(maskPath, greenPaint);
                } else {
                    canvas.drawPath(maskPath, bluePaint);
                }

                // The clear also removes outlines from earlier passes that lie inside these later
                // masks.
                if(!overlapPath.isEmpty()) {
                    canvas.drawPath(overlapPath, clearPaint);
                }
            }


            canvas.restoreToCount(saved);

        } catch (Exception e) {
            // Errors are printed and the rest of this frame is not drawn.
            e.printStackTrace();
        }

    }


    public void setDrawUpdated(boolean drawUpdated) {
        this.drawUpdated = drawUpdated;
    }

}
