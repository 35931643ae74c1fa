/*
 * Draws the selection outline over the collage: the selected cell's path as a dashed red stroke
 * clipped to the work rectangle. While pageManager reports an interaction, it also draws a dashed
 * light-gray quadrilateral through the cell's four offset points. It holds no children and its
 * layout does nothing; every frame rebuilds one reused path from pageManager's current selection.
 */
package com.veltazo.totalcollage.collage;

import static com.veltazo.totalcollage.LayoutState.offsetX;
import static com.veltazo.totalcollage.LayoutState.offsetY;
import static com.veltazo.totalcollage.LayoutState.pageManager;
import static com.veltazo.totalcollage.LayoutState.workHeight;
import static com.veltazo.totalcollage.LayoutState.workWidth;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.ViewGroup;

import com.veltazo.totalcollage.R;
import com.veltazo.totalcollage.template2.BezierPath;

public class PathOverlayView extends ViewGroup {

	private Paint strokePaint, handlePaint;

	

	private BezierPath path;

	public PathOverlayView(Context context) {
		super(context);

		strokePaint = new Paint();

		strokePaint.setColor(getResources().getColor(R.color.appRed));
		strokePaint.setStrokeWidth(context.getResources().getDimension(
				R.dimen.stroke_size_small));
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		// Dashes alternate 10 px on and 10 px off, starting at phase 0.
		strokePaint.setPathEffect(new DashPathEffect(new float[] { 10, 10 }, 0));
		
		handlePaint = new Paint();

		handlePaint.setColor(Color.LTGRAY);
		handlePaint.setStrokeWidth(context.getResources().getDimension(
				R.dimen.stroke_size_small));
		handlePaint.setAntiAlias(true);
		handlePaint.setDither(true);
		handlePaint.setStyle(Paint.Style.STROKE);
		handlePaint.setPathEffect(new DashPathEffect(new float[] { 10, 10 }, 0));

		
		
		// A ViewGroup skips onDraw by default; this turns drawing on.
		setWillNotDraw(false);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	
		drawSelection(canvas);

		
	}


	@Override
	public void invalidate() {
		super.invalidate();

	}

	private void drawSelection(Canvas canvas) {

	
		try {
			
			
			// Both strokes are limited to the work rectangle in this view's coordinates.
			canvas.clipRect(offsetX, offsetY,
					offsetX + workWidth, offsetY + workHeight);
			
			
			if( path == null)
				path = new BezierPath();
			
			// The path is cleared every frame, so with no selection an empty path is drawn and the
			// old outline disappears.
			path.reset();
			
			if(pageManager.getSelectedView()!=null){
				path.addPath(pageManager.getSelectedView().getPath());
			}
			
			
			canvas.drawPath(path, strokePaint);

			if (pageManager.getSelectedView() != null
					&& pageManager.isInteracting()
					&& pageManager.getSelectedView().getOffsets() != null) {
				
				

				// The values are read as four x,y pairs at indices 0 to 7, joined in order and
				// closed back to the first point; fewer than eight values throws, and the catch
				// then ends this frame's drawing.
				float[] points = pageManager.getSelectedView().getOffsets();
				
				
				path.reset();
				path.moveTo(points[0], points[1]);
				path.lineTo(points[2], points[3]);
				path.lineTo(points[4], points[5]);
				path.lineTo(points[6], points[7]);
				path.lineTo(points[0], points[1]);
				
				canvas.drawPath(path, handlePaint);	
			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		
	}
	
}
