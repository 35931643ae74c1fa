/*
 * Hosts the collage page. Child 0 is a white background panel, and each later child is a masked
 * photo view added when the page layout reports a new index. The background manager's callback
 * restyles that panel as a plain colour, a tiled drawable or a centred image. On layout, each
 * photo is placed over its mask's curve bounds and given the bounds of its matching thumbnail set,
 * both grown by PADDING, and the background is fitted inside the work area. A shared layoutChanged
 * flag, or a photo's own flag, decides which children are laid out again.
 */
package com.veltazo.totalcollage.collage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.veltazo.totalcollage.DrawableListener;
import com.veltazo.totalcollage.LayoutState;
import com.veltazo.totalcollage.R;
import com.veltazo.totalcollage.collage.thumb.CollageSetThumb;
import com.veltazo.totalcollage.collage.thumb.IndexListener;

public class CollageLayout extends ViewGroup {
	

	/**
	 * Fixed once, when the class initialises, from LayoutState.density; at density 2 this is 30
	 * px, added on every side of each photo's layout and bounds rectangles.
	 */
	public static final int PADDING = (int) (LayoutState.density * 15);
	RelativeLayout background;
	private RectF region;
	private Rect bounds;
	
	@Override
	public void requestLayout() {
		super.requestLayout();		
	}
	
	public CollageLayout(Context context) {
		super(context);
		
		strokePaint = new Paint();
		strokePaint.setColor(Color.WHITE);
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStyle(Paint.Style.STROKE);      
		strokePaint.setStrokeWidth(context.getResources().getDimension(R.dimen.stroke_size_large));
		
		
		background = new RelativeLayout(getContext());
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		background.setLayoutParams(params);
		background.setBackgroundColor(Color.WHITE);
		background.setEnabled(false);
		// Inserted at index 0 so onLayout can skip it and cast every later child to
		// MaskedImageView.
		addView(background, 0);
		region = new RectF();
		
		// Each index the page layout reports becomes one more photo child, appended after the
		// background.
		LayoutState.pageManager.getLayout().setIndexListener(new IndexListener() {

			@Override
			public void onIndexChanged(int i) {
				addCollageImage(i);
			}
		});
		
		LayoutState.backgroundManager.setListener( new DrawableListener() {

			@SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
			@Override
			public void onDrawableReady(String id, BitmapDrawable drawable, int color) {
				// Only these three type strings are handled; any other leaves the panel as it is.
				// Setting a colour replaces an earlier tile or image drawable with a colour
				// drawable.
				if (LayoutState.backgroundManager.getBackgroundType().equals("Color")){
					background.setBackgroundColor(color);
				} else if (LayoutState.backgroundManager.getBackgroundType().equals("Tile")) {
					background.setBackgroundColor(Color.TRANSPARENT);
					// setBackground exists from API 16; older systems take the deprecated
					// setBackgroundDrawable instead.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
						background.setBackground(drawable);
						} else {
					   background.setBackgroundDrawable(drawable);
					}
				} else if (LayoutState.backgroundManager.getBackgroundType().equals("Image")) {
					
					background.setBackgroundColor(Color.TRANSPARENT);
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
						background.setBackground(drawable);
					} else {
					   background.setBackgroundDrawable(drawable);
					}
					
					background.setGravity(Gravity.CENTER);
				}
			}
			
	
		});


	}
	
	public void addCollageImage(int i){
		MaskedImageView maskView = LayoutState.pageManager.getLayout().getMaskView(i);
		maskView.setScaleType(ScaleType.MATRIX);
		addView(maskView);		
	}
	
	private Paint strokePaint;
		
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
	
	}
	
	/**
	 * Starts true so the first layout pass places every photo and the background;
	 * setLayoutChanged(true) forces another full pass.
	 */
	private boolean layoutChanged = true;
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {


	
		int count = getChildCount();
		// Child i pairs with mask i-1 and thumbnail view findViewIndexOf(i-1), because index 0 is
		// the background.
		for (int i=1; i<count; i++){
			bounds = new Rect();
			MaskedImageView image = (MaskedImageView) getChildAt(i);
			if (layoutChanged || image.isLayoutChanged()){
				CollageSetThumb set = (CollageSetThumb) LayoutState.pageManager.getViews().get(LayoutState.pageManager.findViewIndexOf(i-1)); 
				// Example: curve bounds (10.2, 20.7, 100.1, 200.0) round out to (10, 20, 101,
				// 200), and with PADDING 30 the photo is laid out at (-20, -10, 131, 230).
				region = LayoutState.pageManager.getLayout().getMasks().get(i-1).getPath().getCurveBounds();
					region.roundOut(bounds);
					bounds.left = bounds.left - PADDING;
					bounds.right = bounds.right + PADDING;
					bounds.top = bounds.top - PADDING;
					bounds.bottom = bounds.bottom + PADDING;
					// Measure specs of 0 mean UNSPECIFIED with size 0; the explicit layout call
					// right after sets the real frame.
					image.measure(0, 0);
					image.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
					// The set's own bounds, padded the same way, are handed to the image apart
					// from its layout frame; refreshRects and invalidate then rebuild and redraw
					// with them.
					region = set.getBounds();
					region.roundOut(bounds);	
					bounds.left = bounds.left - PADDING;
					bounds.right = bounds.right + PADDING;
					bounds.top = bounds.top - PADDING;
					bounds.bottom = bounds.bottom + PADDING;
					image.setBounds(bounds);
					image.refreshRects();
					image.invalidate();
					
			}
			
		}
		
		// The flag is cleared only after the loop, so a full pass lays out every photo first; the
		// background is inset 1 px on each side within the work area.
		if (layoutChanged){
			View b = getChildAt(0);
			b.invalidate();
			b.layout(LayoutState.offsetX+1, LayoutState.offsetY+1, LayoutState.offsetX + LayoutState.workWidth-1, LayoutState.offsetY + LayoutState.workHeight-1);
			layoutChanged = false;
		}
		
	}

	public void setLayoutChanged(boolean b) {
		layoutChanged = b;
	}


}
