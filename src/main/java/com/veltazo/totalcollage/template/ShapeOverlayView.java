/*
 * Draws the template editor's overlay: edges, vertices, a guide line, stroke points, conflicting
 * points and shape outlines, all read from a TemplateEditor. Model coordinates run from 0 to
 * LayoutState.stepBase and are mapped to pixels with LayoutState's offsets and work size.
 * updateScale must run whenever that work size changes, or scaleX and scaleY are stale. The shared
 * ActivityEditTemplate.mode decides whether shapes (mode 3) or edges are highlighted. Drawing
 * happens in two offscreen layers, so that CLEAR-mode painting erases only pixels within the
 * current layer.
 */
package com.veltazo.totalcollage.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.ViewGroup;

import com.veltazo.totalcollage.ActivityEditTemplate;
import com.veltazo.totalcollage.LayoutState;
import com.veltazo.totalcollage.R;
import com.veltazo.totalcollage.geom.IndexList;
import com.veltazo.totalcollage.geom.PointC;
import com.veltazo.totalcollage.geom.ShapeModel;
import com.veltazo.totalcollage.template.edit.TemplateEditor;

public class ShapeOverlayView extends ViewGroup {
    /**
     * Pixels per model unit on each axis, set only by updateScale. Until it runs they are 0, so
     * every scaled point lands on the offset.
     */
    private float scaleX;
    private float scaleY;
    private TemplateEditor model = null;
    private Paint bluePaint = new Paint();
    private Paint redPaint = new Paint();
    private Paint whitePaint = new Paint();
    private Paint grayPaint = new Paint();
    /**
     * Erases pixels instead of painting them. It is used to punch shape interiors and the area
     * outside the work rectangle out of the current layer.
     */
    private Paint clearPaint = new Paint();
    private Paint bitmapPaint;
    /**
     * Cross marker drawn at each grid intersection while grid snapping is on.
     */
    private Bitmap crossBitmap;

    public ShapeOverlayView(Context context, TemplateEditor templateEditor) {
        super(context);
        this.model = templateEditor;
        this.bluePaint.setColor(getResources().getColor(R.color.appBlue));
        this.bluePaint.setStrokeWidth(LayoutState.handleSize);
        this.bluePaint.setAntiAlias(true);
        this.redPaint.setColor(getResources().getColor(R.color.appRed));
        this.redPaint.setStrokeWidth(LayoutState.handleSize);
        this.redPaint.setAntiAlias(true);
        this.whitePaint.setColor(Color.WHITE);
        this.whitePaint.setStrokeWidth(LayoutState.handleSize);
        this.whitePaint.setAntiAlias(true);
        this.whitePaint.setTextSize(16.0f);
        this.clearPaint.setAntiAlias(true);
        this.clearPaint.setStyle(Paint.Style.FILL);
        this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.grayPaint.setColor(Color.GRAY);
        this.grayPaint.setStrokeWidth(LayoutState.handleSize);
        this.grayPaint.setStrokeCap(Paint.Cap.ROUND);
        this.grayPaint.setAntiAlias(true);
        this.grayPaint.setTextSize(16.0f);
        this.bitmapPaint = new Paint();
        this.bitmapPaint.setAntiAlias(true);
        this.bitmapPaint.setFilterBitmap(true);
        this.bitmapPaint.setDither(true);
        this.crossBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cross);
        // ViewGroup skips onDraw by default; clearing this flag makes onDraw run.
        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawOverlay(canvas);
        super.onDraw(canvas);
    }

    private void drawOverlay(Canvas canvas) {
        // Any exception while drawing is caught and ignored, so the frame simply ends where it
        // failed.
        try {
            boolean shapeMode = true;
            // The first layer holds edges, vertices, the guide line and points; restoring it
            // composites them before the shape layer is drawn.
            int edgeLayer = canvas.saveLayer(0.0f, 0.0f, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            Paint shapePaint;
            Paint edgePaint;
            // Mode 3 outlines shapes in blue over gray edges. Any other mode draws shapes gray and
            // edges blue, and also draws vertex dots.
            if (ActivityEditTemplate.mode == 3) {
                shapePaint = this.bluePaint;
                edgePaint = this.grayPaint;
            } else {
                shapePaint = this.grayPaint;
                edgePaint = this.bluePaint;
                shapeMode = false;
            }
            shapePaint.setStyle(Paint.Style.STROKE);
            edgePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            for (int edge = 0; edge < this.model.getEdges().size(); edge++) {
                IndexList indexList = this.model.getEdges().get(edge);
                PointF edgeStart = this.model.getPoints().get(indexList.indices.get(0));
                PointF edgeEnd = this.model.getPoints().get(indexList.indices.get(1));
                // Edges use workWidth*x/stepBase, which equals x*scaleX. With stepBase 90,
                // workWidth 900 and x 45, the point lands at offsetX + 450.
                canvas.drawLine(LayoutState.offsetX + ((LayoutState.workWidth * edgeStart.x) / LayoutState.stepBase), LayoutState.offsetY + ((LayoutState.workHeight * edgeStart.y) / LayoutState.stepBase), LayoutState.offsetX + ((LayoutState.workWidth * edgeEnd.x) / LayoutState.stepBase), LayoutState.offsetY + ((LayoutState.workHeight * edgeEnd.y) / LayoutState.stepBase), edgePaint);
            }
            if (!shapeMode) {
                this.whitePaint.setStyle(Paint.Style.FILL);
                // Outside shape mode edgePaint is blue, so the vertex dots are blue.
                for (int j = 0; j < this.model.getPoints().size(); j++) {
                    canvas.drawCircle(LayoutState.offsetX + (this.model.getPoints().get(j).x * this.scaleX), LayoutState.offsetY + (this.model.getPoints().get(j).y * this.scaleY), LayoutState.handleSize, edgePaint);
                }
            }
            // The guide line is drawn only when the line and both of its endpoints exist.
            if (this.model.getGuideLine() != null) {
                PointF guidePointA = this.model.getGuideLine().getStart();
                PointF guidePointB = this.model.getGuideLine().getEnd();
                if (guidePointA != null && guidePointB != null) {
                    canvas.drawLine(LayoutState.offsetX + (guidePointA.x * this.scaleX), LayoutState.offsetY + (guidePointA.y * this.scaleY), LayoutState.offsetX + (guidePointB.x * this.scaleX), LayoutState.offsetY + (guidePointB.y * this.scaleY), this.whitePaint);
                }
            }
            // Stroke points use the edge paint in both modes.
            for (int i = 0; i < this.model.getStrokePoints().size(); i++) {
                canvas.drawCircle(LayoutState.offsetX + (this.model.getStrokePoints().get(i).x * this.scaleX), LayoutState.offsetY + (this.model.getStrokePoints().get(i).y * this.scaleY), LayoutState.handleSize, edgePaint);
            }
            // Conflicting points are always red and must be PointC instances for the cast.
            for (int i = 0; i < this.model.getConflictingPoints().size(); i++) {
                canvas.drawCircle(LayoutState.offsetX + (this.scaleX * ((PointC) this.model.getConflictingPoints().get(i)).x), LayoutState.offsetY + (this.scaleY * ((PointC) this.model.getConflictingPoints().get(i)).y), LayoutState.handleSize, this.redPaint);
            }
            canvas.restoreToCount(edgeLayer);
            // Each shape first clears its own path and bounding box, then strokes them. Outlines
            // of shapes drawn earlier are erased where a later shape overlaps them, but only
            // within this layer, so the edges composited below stay intact.
            int shapeLayer = canvas.saveLayer(0.0f, 0.0f, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            int shapeIndex = 0;
            while (shapeIndex < this.model.getState().shapes.size()) {
                ShapeModel shapeModel = this.model.getState().shapes.get(shapeIndex);
                if (shapeMode) {
                    // The parent must be a TemplateView. The shape equal to its current shape is
                    // outlined white, the rest blue; outside shape mode all stay gray.
                    if (shapeModel.equals(((TemplateView) getParent()).getCurrentShape())) {
                        shapePaint = this.whitePaint;
                        shapePaint.setStyle(Paint.Style.STROKE);
                    } else {
                        shapePaint = this.bluePaint;
                        shapePaint.setStyle(Paint.Style.STROKE);
                    }
                }
                // Copies the path, so transforming it to screen space leaves shapeModel.path in
                // model units.
                Path path = new Path();
                path.addPath(shapeModel.path);
                Matrix matrix = new Matrix();
                // The bounds come from the untransformed path and are scaled and offset by hand.
                // This is the same scale-then-translate the matrix applies, so the box lines up
                // with the transformed path.
                RectF bounds = shapeModel.path.getCurveBounds();
                matrix.setScale(this.scaleX, this.scaleY);
                // postTranslate applies after the scale, giving screen = offset + model * scale.
                matrix.postTranslate(LayoutState.offsetX, LayoutState.offsetY);
                path.transform(matrix);
                RectF screenBounds = new RectF();
                screenBounds.left = bounds.left * this.scaleX;
                screenBounds.right = bounds.right * this.scaleX;
                screenBounds.top = bounds.top * this.scaleY;
                screenBounds.bottom = bounds.bottom * this.scaleY;
                screenBounds.offset(LayoutState.offsetX, LayoutState.offsetY);
                canvas.drawPath(path, this.clearPaint);
                canvas.drawRect(screenBounds, this.clearPaint);
                canvas.drawPath(path, shapePaint);
                canvas.drawRect(screenBounds, shapePaint);
                shapeIndex++;
            }
            // Under EVEN_ODD, the whole view minus the inner rectangle is filled, and that band
            // outside the work area is then erased. The inner rectangle reaches half a handle past
            // each side (5 px for handleSize 10), so handles on the border stay whole.
            Path outsidePath = new Path();
            outsidePath.setFillType(Path.FillType.EVEN_ODD);
            outsidePath.addRect(0.0f, 0.0f, getWidth(), getHeight(), Path.Direction.CCW);
            outsidePath.addRect(LayoutState.offsetX - (LayoutState.handleSize / 2.0f), LayoutState.offsetY - (LayoutState.handleSize / 2.0f), LayoutState.offsetX + ((float) LayoutState.workWidth) + (LayoutState.handleSize / 2.0f), LayoutState.offsetY + ((float) LayoutState.workHeight) + (LayoutState.handleSize / 2.0f), Path.Direction.CW);
            canvas.drawPath(outsidePath, this.clearPaint);
            if (LayoutState.snapToGrid) {
                // Draws a cross at every pair of step positions, so n positions give n*n crosses,
                // each shifted left and up by half the bitmap width.
                for (int column = 0; column < LayoutState.stepPositions.size(); column++) {
                    for (int row = 0; row < LayoutState.stepPositions.size(); row++) {
                        canvas.drawBitmap(this.crossBitmap, (LayoutState.stepPositions.get(column) * this.scaleX) + LayoutState.offsetX - (this.crossBitmap.getWidth() / 2), (LayoutState.stepPositions.get(row) * this.scaleY) + LayoutState.offsetY - (this.crossBitmap.getWidth() / 2), this.bitmapPaint);
                    }
                }
            }
            // In shape mode only the current shape gets white handles: one for each point it
            // reports through containsIndex, plus one at its position.
            if (shapeMode) {
                for (int i = 0; i < this.model.getState().shapes.size(); i++) {
                    ShapeModel shape = this.model.getState().shapes.get(i);
                    if (shape.equals(((TemplateView) getParent()).getCurrentShape())) {
                        this.whitePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                        for (int pointIndex = 0; pointIndex < shape.points.size(); pointIndex++) {
                            if (shape.containsIndex(pointIndex)) {
                                float x = shape.points.get(pointIndex).x;
                                float y = shape.points.get(pointIndex).y;
                                // A handle is drawn only when the point lies within 0..stepBase on
                                // both axes.
                                if (x <= LayoutState.stepBase && x >= 0.0f && y <= LayoutState.stepBase && y >= 0.0f) {
                                    canvas.drawCircle(LayoutState.offsetX + (this.scaleX * x), (this.scaleY * y) + LayoutState.offsetY, LayoutState.handleSize, this.whitePaint);
                                }
                            }
                        }
                        float positionX = shape.getPosition().x;
                        float positionY = shape.getPosition().y;
                        if (positionX <= LayoutState.stepBase && positionX >= 0.0f && positionY <= LayoutState.stepBase && positionY >= 0.0f) {
                            canvas.drawCircle(LayoutState.offsetX + (this.scaleX * positionX), (this.scaleY * positionY) + LayoutState.offsetY, LayoutState.handleSize, this.whitePaint);
                        }
                    }
                }
            }
            canvas.restoreToCount(shapeLayer);
        } catch (Exception e) {
        }
    }

    /**
     * Children are never positioned; the view only draws.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /**
     * For example, workWidth 900 and stepBase 90 give scaleX 10, so model x 45 draws 450 px right
     * of offsetX.
     */
    public void updateScale() {
        this.scaleX = (float) LayoutState.workWidth / LayoutState.stepBase;
        this.scaleY = (float) LayoutState.workHeight / LayoutState.stepBase;
    }
}
