/*
 * Shows one sticker image with four corner handles, and lets the user drag it, rotate and scale it
 * with the bottom-right handle, flip it, delete it, or raise the other stickers above it. Its
 * state is a drag offset, a rotation in degrees, a radius and a mirror sign. layoutViews turns
 * that state into the four transformed corners, the image view's bounding box, the handle
 * positions and the image matrix. The scale factor is radius over baseRadius, the natural
 * half-diagonal captured when computeCenter first runs inside layoutViews. Touch handlers only
 * change that state and call layoutViews.
 */
package com.veltazo.totalcollage.stikers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.veltazo.totalcollage.ActivityEditCollage;
import com.veltazo.totalcollage.LayoutState;
import com.veltazo.totalcollage.R;
import com.veltazo.totalcollage.collage.CollageRenderView;
import com.veltazo.totalcollage.imageloader.Geometry;
import com.veltazo.totalcollage.stikers.item.StickerItem;

public class ResizableStickerView extends ViewGroup {
	
	private View scaleHandle;
	private View sendBackHandle;
	private View flipHandle;
	private View deleteHandle;
	private ImageView stickerImage;
	private int centerX, centerY;
	/**
	 * Drag displacement of the sticker center from this view's middle, in pixels.
	 */
	int offsetX = 0, offsetY = 0;
	/**
	 * Four transformed corners as x,y pairs (top-left, top-right, bottom-right, bottom-left) in
	 * this view's coordinates, refilled by every layoutViews.
	 */
	float[] corners;
	/**
	 * Half-diagonal of the image at its measured size, set once; radius divided by this is the
	 * scale factor.
	 */
	private float baseRadius;
	private boolean firstLayout = true;
	private float radius;
	/**
	 * Angle in degrees from the center to the bottom-right corner at natural size, so a
	 * rotationAngle of 0 means upright.
	 */
	private float initialAngle;
	private float rotationAngle = 0;
	private boolean scaling;
	/**
	 * angleOffset and radiusOffset keep angle and radius continuous at the moment the scale handle
	 * is grabbed.
	 */
	private float angleOffset;
	private float radiusOffset;
	private float touchAngle;
	private Context context;
	private float maxRadius;
	private Path outlinePath;
	private Paint outlinePaint;
	boolean moveEnabled = true;
	/**
	 * 1 normally, -1 when flipped horizontally.
	 */
	protected int mirror = 1;
	private Integer folderIndex;

	private StickerItem data;
	
	public ResizableStickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ResizableStickerView(Context context, ImageView image,
			View scaleHandle, View deleteHandle, View flipHandle, View sendBackHandle) {
		
		super(context);
		
		this.context = context;
		
		// Upper bound for radius: half the larger side of the work area.
		maxRadius = Math.max(LayoutState.workWidth, LayoutState.workHeight)/2.0f;
		setWillNotDraw(false);
		
		outlinePath = new Path();
		outlinePaint = new Paint();
		outlinePaint.setColor(getResources().getColor(R.color.appBlue));
		float strokeSize = context.getResources().getDimension(R.dimen.stroke_size_small);
		outlinePaint.setStrokeWidth(strokeSize);
		outlinePaint.setAntiAlias(true);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setDither(true);
		
		stickerImage = image;
		this.scaleHandle = scaleHandle;
		this.deleteHandle = deleteHandle;
		this.sendBackHandle = sendBackHandle;
		this.flipHandle = flipHandle;
		
		// Measuring with 0 specs (unspecified) gives each child its natural size, which
		// layoutViews reads before any real layout pass.
		scaleHandle.measure(0, 0);
		deleteHandle.measure(0, 0);
		sendBackHandle.measure(0, 0);
		flipHandle.measure(0, 0);
		stickerImage.measure(0, 0);

		stickerImage.setEnabled(false);
		// MATRIX scale type lets layoutViews drive rotation, scale and flip through
		// setImageMatrix.
		stickerImage.setScaleType(ImageView.ScaleType.MATRIX);
		
		corners = new float[8];
		
		// Children added later draw on top, so the handles cover the image.
		addView(stickerImage); 		
		addView(sendBackHandle);
		addView(flipHandle);
		addView(deleteHandle);
		addView(scaleHandle);		
		layoutViews();
		
		setOnTouchListener(new OnTouchListener() {
			private int downOffsetX;
			private int downOffsetY;
			private boolean dragging;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed while that panel is active.
				if (ActivityEditCollage.currentPanel == 6) {
					return false;
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{					
					float[] xCoords = new float[4];
					float[] yCoords = new float[4];
					
					for (int i=0; i < 4; i++) {
						xCoords[i] = corners[i*2];
						yCoords[i] = corners[i*2+1];
					}
					
					// The hit test uses the rotated quad, so touches in the empty corners of the
					// bounding box fall through.
					if (Geometry.isPointInPolygon(xCoords, yCoords, 4, event.getX(), event.getY())) {
						if (!ResizableStickerView.this.equals(LayoutState.stickerManager
								.getSelectedSticker())) {
							 ResizableStickerView.this.select();
						}
						dragging = true;
						// Track the view offset with respect to the pointer
						downOffsetX = (int) event.getX() - offsetX;
						downOffsetY = (int) event.getY() - offsetY;
						return true;
					} else {
						dragging = false;
						return false;
					}
				} else if ((event.getAction() == MotionEvent.ACTION_MOVE) && (dragging) && moveEnabled) {
					// Track the view while touch events continue					
					offsetX = (int) event.getX() - downOffsetX;
					offsetY = (int) event.getY() - downOffsetY;
					// Relaying out with the new offset moves the image, corners and handles
					// together; handles stay hidden until the finger lifts.
					layoutViews();
					setHandlesInvisible();
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Track the view once touch events stop
					setHandlesVisible();
					return true;
				}
				return false;
			}
		});

		scaleHandle.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Handle events arrive in the handle's local coordinates; shifting by the handle's
				// position converts them to this view's space, where centerX/centerY and the
				// bounds checked by beginScaling live.
				event.offsetLocation(scaleHandle.getX(), scaleHandle.getY());

				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					beginScaling(event);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					updateTransform(event);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					finishTransform(event);
				}
				return true;
			}
		});
		
		deleteHandle.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				event.offsetLocation(scaleHandle.getX(), scaleHandle.getY());
 
				if (event.getAction() == MotionEvent.ACTION_UP) {
					LayoutState.stickerManager.removeSelectedSticker();
				}
				return true;
			}
		});
		
		flipHandle.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					// layoutViews applies the mirror only to the image matrix, so the corners and
					// handles do not move.
					mirror *= -1;
					layoutViews();
				}
				return true;
			}
		});
		
		sendBackHandle.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					((CollageRenderView) getParent()).bringToFrontExcept(ResizableStickerView.this);
					LayoutState.stickerManager.reset();
				}
				return true;
			}
		});
		
		stickerImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				// Recomputes the center once the view has real width and height.
				computeCenter();

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					scaleHandle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					scaleHandle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});
	}
	
	protected void setHandlesVisible() {
		sendBackHandle.setVisibility(View.VISIBLE);
		flipHandle.setVisibility(View.VISIBLE);
		deleteHandle.setVisibility(View.VISIBLE);
		scaleHandle.setVisibility(View.VISIBLE);
	}

	protected void setHandlesInvisible() {
		sendBackHandle.setVisibility(View.INVISIBLE);
		flipHandle.setVisibility(View.INVISIBLE);
		deleteHandle.setVisibility(View.INVISIBLE);
		scaleHandle.setVisibility(View.INVISIBLE);
	}
	
	final void finishTransform(MotionEvent event) {
		float x = event.getX() - centerX;
		float y = event.getY() - centerY;
		
		// Same formula as updateTransform, then snapped. An angle within 5 degrees of 0, ±90 or
		// ±180 becomes exactly that value: for example, 87.5 becomes 90 and -3 becomes 0.
		rotationAngle = (float) (180.0f * Math.atan2(y,x) / Math.PI) 
				- initialAngle + angleOffset;
		
		if (Math.abs(rotationAngle) < 5.0f)
			rotationAngle = 0.0f;
		
		if (Math.abs(rotationAngle - 90) < 5.0f)
			rotationAngle = 90.0f;
		
		if (Math.abs(rotationAngle + 90) < 5.0f)
			rotationAngle = -90.0f;		
		
		if (Math.abs(rotationAngle - 180) < 5.0f)
			rotationAngle = 180.0f;
		
		if (Math.abs(rotationAngle + 180) < 5.0f)
			rotationAngle = -180.0f;
		
		// Radius is the pointer's distance from the center minus the grab offset, clamped between
		// half the handle's width and maxRadius.
		radius = (float) Math.sqrt(x*x + y*y) - radiusOffset;
		
		if (radius < (scaleHandle.getWidth()/2))
			radius = scaleHandle.getWidth()/2;
		
		if (radius > maxRadius)
			radius = maxRadius;
		
		layoutViews();
	}
	
	final boolean updateTransform(MotionEvent event) {
		if (scaling) {
			float x = event.getX() - centerX;
			float y = event.getY() - centerY;
			
			// At the grab, angleOffset was rotationAngle + initialAngle - touchAngle, so a pointer
			// still at touchAngle gives the old rotation. Moving the pointer 30 degrees around the
			// center adds 30.
			rotationAngle = (float) (180.0f * Math.atan2(y,x) / Math.PI) 
							- initialAngle + angleOffset;
			// radiusOffset likewise makes the radius change only by how far the pointer moves
			// toward or away from the center.
			radius = (float) Math.sqrt(x*x + y*y) - radiusOffset;
			
			if (radius < (scaleHandle.getWidth()/2))
				radius = scaleHandle.getWidth()/2;
			
			if (radius > maxRadius)
				radius = maxRadius;
			
			layoutViews();
			return true;
		}		
		// Moves that did not start on the scale handle are ignored.
		return false;
	}
	
	final void computeCenter() {
		centerX = getWidth()/2 + offsetX;
		centerY = getHeight()/2 + offsetY;
		if (firstLayout) {
			// Both halves use integer division; for a 200x100 image, atan2(50, 100) is about 26.57
			// degrees.
			initialAngle = (float) (180.0 * Math.atan2(stickerImage.getMeasuredHeight()/2, 
					stickerImage.getMeasuredWidth()/2) / Math.PI);
			int width = stickerImage.getMeasuredWidth();
			int height = stickerImage.getMeasuredHeight();	
			// width*(width/2)/2 is width squared over 4 in integer math, so this is the
			// half-diagonal: 200x100 gives sqrt(10000 + 2500) ≈ 111.8.
			baseRadius = radius = (float) Math.sqrt(
					width*(width/2)/2 + height*(height/2)/2);
			firstLayout = false;
		}
	}

	final boolean beginScaling(MotionEvent event) { 
		scaling = false;

		// Scaling starts only if the press lands inside the scale handle's rectangle.
		if ((event.getX() >= scaleHandle.getX()) && (event.getX() <= scaleHandle.getX() 
				+ scaleHandle.getWidth())) {
			if (event.getY() >= scaleHandle.getY() && event.getY() <= scaleHandle.getY()
				+ scaleHandle.getHeight()) {
				float x = event.getX() - centerX;
				float y = event.getY() - centerY;
				touchAngle = (float) (180.0 * Math.atan2(y,x) / Math.PI);
				angleOffset = rotationAngle + initialAngle - touchAngle;
				radiusOffset = (float) Math.sqrt(x*x + y*y) - radius;						
				scaling = true;
			}
		}

		return scaling;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The outline is drawn only for the selected sticker, along the same corners used for hit
		// testing.
		if (equals(LayoutState.stickerManager.getSelectedSticker())) {
			outlinePath.reset();
			outlinePath.moveTo(corners[0], corners[1]);
			outlinePath.lineTo(corners[2], corners[3]);
			outlinePath.lineTo(corners[4], corners[5]);
			outlinePath.lineTo(corners[6], corners[7]);
			outlinePath.lineTo(corners[0], corners[1]);
			canvas.drawPath(outlinePath, outlinePaint);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutViews();
	}
	
	private Rect stickerBounds;
	private Matrix stickerMatrix;
	
	public void layoutViews() {
		computeCenter();
		
		// At radius 223.6 with baseRadius 111.8, a 200x100 image becomes 400x200.
		int width = (int) (radius / baseRadius * stickerImage.getMeasuredWidth());
		int height = (int) (radius / baseRadius * stickerImage.getMeasuredHeight());
		
		// Corners are reset to the untransformed rectangle because mapPoints overwrites them in
		// place.
		corners[0] = 0; corners[1] = 0; corners[2] = stickerImage.getMeasuredWidth(); 
		corners[3] = 0; corners[4] = stickerImage.getMeasuredWidth();
		corners[5] = stickerImage.getMeasuredHeight(); corners[6] = 0.0f; 
		corners[7] = stickerImage.getMeasuredHeight();
		
		int left = (int) (centerX - (width/2.0f));
		int top = (int) (centerY - (height/2.0f));
		
		float scaleFactor = radius / baseRadius;
		
		// Rotate about the image middle, scale, then shift: the middle (s*w/2, s*h/2) lands on
		// (centerX, centerY), giving the corners in view space.
		stickerMatrix = new Matrix();
		stickerMatrix.setRotate(rotationAngle, stickerImage.getMeasuredWidth()/2.0f, 
				stickerImage.getMeasuredHeight()/2.0f);
		stickerMatrix.postScale(scaleFactor, scaleFactor);
		stickerMatrix.postTranslate(left, top);		
		
		stickerMatrix.mapPoints(corners);
		
		// Starting from extreme values, the loop takes the min and max of the four mapped corners
		// to get the axis-aligned box around the rotated image.
		stickerBounds = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
		
		for (int idx = 0; idx < corners.length; idx+=2) {
			if (stickerBounds.left > corners[idx]) {
				stickerBounds.left = (int) corners[idx];
			}
			if (stickerBounds.top > corners[idx+1]) {
				stickerBounds.top = (int) corners[idx+1];
			}
			if (stickerBounds.right < corners[idx]) {
				stickerBounds.right = (int) corners[idx];
			}
			if (stickerBounds.bottom < corners[idx+1]) {
				stickerBounds.bottom = (int) corners[idx+1];
			}
		}

		stickerImage.layout(stickerBounds.left, stickerBounds.top, stickerBounds.right, stickerBounds.bottom);
		
		// Each handle is centered on a corner: scale at bottom-right, delete at top-left, flip at
		// top-right, send-back at bottom-left.
		scaleHandle.layout((int) (corners[4] - scaleHandle.getMeasuredWidth()/2), (int) (corners[5] - 
				scaleHandle.getMeasuredHeight()/2), (int) (corners[4] + 
				scaleHandle.getMeasuredWidth()/2), (int) (corners[5] + scaleHandle.getMeasuredHeight()/2)); 
		deleteHandle.layout((int) (corners[0] - deleteHandle.getMeasuredWidth()/2), (int) (corners[1]
				- deleteHandle.getMeasuredHeight()/2), (int) (corners[0] 
				+ deleteHandle.getMeasuredWidth()/2), (int) (corners[1] 
						+ deleteHandle.getMeasuredHeight()/2));
		flipHandle.layout((int) (corners[2] - flipHandle.getMeasuredWidth()/2), (int) (corners[3]
						- flipHandle.getMeasuredHeight()/2), (int) (corners[2] 
						+ flipHandle.getMeasuredWidth()/2), (int) (corners[3] 
						+ flipHandle.getMeasuredHeight()/2));		
		sendBackHandle.layout((int) (corners[6] - sendBackHandle.getMeasuredWidth()/2), (int) (corners[7] -
				sendBackHandle.getMeasuredHeight()/2), (int) (corners[6] + 
				sendBackHandle.getMeasuredWidth()/2), (int) (corners[7] +
				sendBackHandle.getMeasuredHeight()/2)); 	
		
		// This second matrix is relative to the image view's own bounds and adds the flip. With
		// mirror -1, the negative x scale and reversed rotation sign keep the same on-screen
		// angle.
		stickerMatrix = new Matrix();
		stickerMatrix.postRotate(rotationAngle * mirror, stickerImage.getMeasuredWidth()/2.0f, 
				stickerImage.getMeasuredHeight()/2.0f);
		stickerMatrix.postScale(scaleFactor * mirror, scaleFactor);
		
		// These lengths equal the scaled width and height, since rotation preserves length.
		float topEdgeLength = Geometry.distanceXY(corners[0], corners[1], corners[2], corners[3]);
		float sideEdgeLength = Geometry.distanceXY(corners[2], corners[3], corners[4], corners[5]);

		// Centers the content in the bounds. When flipped, the content lies at negative x, and
		// adding the scaled width moves it back: with a scaled width of 100, the middle goes from
		// -50 to 50, then the centering term puts it at the box's middle.
		stickerMatrix.postTranslate((mirror == -1 ? topEdgeLength : 0)
				+ (stickerBounds.width()-topEdgeLength)/2.0f, 
				(stickerBounds.height()-sideEdgeLength)/2.0f);
		
		stickerImage.setImageMatrix(stickerMatrix);
		
		invalidate();
	}
	
	public void setHandlesGone() {
		sendBackHandle.setVisibility(View.GONE);
		flipHandle.setVisibility(View.GONE);
		deleteHandle.setVisibility(View.GONE);
		scaleHandle.setVisibility(View.GONE);		
	}

	/**
	 * Reloads the image, raises this view, shows the handles and registers this view as the
	 * selection that onDraw checks.
	 */
	public void select() {
		loadImage();

		bringToFront();						
		
		sendBackHandle.setVisibility(View.VISIBLE);
		flipHandle.setVisibility(View.VISIBLE);
		deleteHandle.setVisibility(View.VISIBLE);
		scaleHandle.setVisibility(View.VISIBLE);
		
		LayoutState.stickerManager.setSelectedSticker(ResizableStickerView.this);
		
	}

	public void setData(StickerItem data) {
		this.data = data;
	}

	public StickerItem getData() {
		return data;
	}
	
	/**
	 * Returns the image-local matrix that includes the flip, not the matrix that placed the
	 * corners.
	 */
	public Matrix getStickerMatrix() {
		return stickerMatrix;
	}


	public int getOffsetX() {
		return offsetX;
	}

	
	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	
	public int getOffsetY() {
		return offsetY;
	}

	
	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}
	
	/**
	 * Bounding box of the rotated sticker in this view's coordinates, as of the last layoutViews.
	 */
	public Rect getStickerBounds() {
		return stickerBounds;
	}

	/**
	 * clearImage drops the drawable; loadImage asks the manager to load it again into the same
	 * image view.
	 */
	public void clearImage() {
		stickerImage.setImageDrawable(null);
	}

	public void loadImage() {
		LayoutState.stickerManager.loadStickerImage(stickerImage, data);
	}

	public void setMoveEnabled(boolean moveEnabled) {
		this.moveEnabled = moveEnabled;
	}
	
	public void setFolderIndex(Integer folderIndex) {
		this.folderIndex = folderIndex;		
	}

	public Integer getFolderIndex() {
		return folderIndex;
	}
}
