/*
 * Builds the collage editing surface as a stack of child views: a full-size touch view at the
 * bottom, then the layout layer, the photo overlay, the selection path overlay and the render view
 * on top. Touches on the touch view are mapped into work-area coordinates and then select, pan or
 * open the gallery for a cell through the shared pageManager; in panel 6 they go to the
 * particleEditor instead. Sizing waits for the first global layout, which fits the work area to
 * the activity's current resolution and then asks the activity to restore its state. All methods
 * share LayoutState's static fields, so they read and write the same workWidth, workHeight,
 * offsets and managers. Only the (Context, boolean) constructor hooks the listeners and builds the
 * children; the three-argument constructor leaves the view empty.
 */
package com.veltazo.totalcollage.collage;

import static com.veltazo.totalcollage.LayoutState.textManager;
import static com.veltazo.totalcollage.LayoutState.offsetX;
import static com.veltazo.totalcollage.LayoutState.offsetY;
import static com.veltazo.totalcollage.LayoutState.pageManager;
import static com.veltazo.totalcollage.LayoutState.particleEditor;
import static com.veltazo.totalcollage.LayoutState.stickerManager;
import static com.veltazo.totalcollage.LayoutState.workHeight;
import static com.veltazo.totalcollage.LayoutState.workWidth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.veltazo.totalcollage.ActivityEditCollage;
import com.veltazo.totalcollage.LayoutState;
import com.veltazo.totalcollage.R;
import com.veltazo.totalcollage.RedrawListener;
import com.veltazo.totalcollage.collage.thumb.CollageSetThumb;
import com.veltazo.totalcollage.collage.thumb.GridCell;
import com.veltazo.totalcollage.collage.thumb.ValueListener;

public class CollageView extends FrameLayout{

	PathOverlayView overlay;
	CollageOverlayView photoView;

	
	/**
	 * Bottom-most child and the only one with a touch listener; setAspectRatio scales it to the
	 * size of the work rectangle.
	 */
	private View touchView;
	private CollageLayout layoutLayer;
	private CollageRenderView renderView;
	
	/**
	 * Last touch position in touch-view pixels; onTouchMove advances it after each pan, so every
	 * pan carries only the movement since the previous one.
	 */
	private float touchX;
	private float touchY;
	private boolean showMenu;
	/**
	 * True when the touched cell has no bitmap; such a cell is never panned, and a tap on it leads
	 * back to panel 0.
	 */
	private boolean emptySlot;
	private boolean moved;
	/**
	 * Cell picked by the previous finished gesture (-1 if none, 0 before the first); in panels 7
	 * and up, touching that same cell again does not call switchPanel.
	 */
	private int lastIndex;
	
	protected boolean locked = false;

	public CollageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CollageView(Context context, boolean showTiles) {
		super(context);
		addListeners();
		init(showTiles);
	}

	/**
	 * Cell under the current gesture, or -1 when none; it is reset to -1 when a gesture ends or is
	 * cancelled.
	 */
	private int selectedIndex = -1;

	@SuppressLint("NewApi")
	private void init(boolean showTiles) {

		renderView = new CollageRenderView(getContext());


		touchView = new View(getContext());

		// One MATCH_PARENT params object is shared by all the layers, so each of them covers the
		// whole view.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		touchView.setLayoutParams(params);
		addView(touchView);

		layoutLayer = new CollageLayout(getContext());
		layoutLayer.setLayoutParams(params);
		layoutLayer.setEnabled(false);

		pageManager.initialize();
		pageManager.loadCells();
		
		
		photoView = new CollageOverlayView(getContext());
		photoView.setLayoutParams(params);
		photoView.setEnabled(false);

		overlay = new PathOverlayView(getContext());
		overlay.setLayoutParams(params);
		overlay.setEnabled(false);


		// Add order sets drawing order: each later view draws above the earlier ones, which puts
		// the render view on top.
		addView(layoutLayer);
		addView(photoView);
		addView(overlay);
		addView(renderView);
		
		stickerManager.setRenderView(renderView);
		textManager.setRenderView(renderView);
		

		// photoView has no real size until it is laid out, and setAspectRatio needs that size, so
		// sizing is deferred to the first global layout; the listener removes itself so this runs
		// once, and state is restored only after the cells have been resized.
		photoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				syncLayout();
				refresh(true);
				// Remove listener
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					photoView.getViewTreeObserver()

						.removeOnGlobalLayoutListener(this);
				else
					photoView.getViewTreeObserver()

						.removeGlobalOnLayoutListener(this);

				((ActivityEditCollage) getContext()).restoreCollageState();

			}

		});

		touchView.setOnTouchListener(new OnTouchListener(){
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				handleTouch(event);
				return true; // does not propagate touch events!
			}
			
		});
		
	}
	

	/**
	 * Marks the layout layer as changed, requests a new layout pass and redraws the selection
	 * overlay; when invalidateLayers is true the photo view is also flagged and redrawn, while the
	 * touch handlers pass false.
	 */
	public void refresh(boolean invalidateLayers) {
		layoutLayer.setLayoutChanged(true);
		overlay.invalidate();

		if (invalidateLayers){
			photoView.invalidate();
			photoView.setDrawUpdated(true);
		}
		
		layoutLayer.requestLayout();
	}

	/**
	 * Dispatches on the raw action code; since getAction() is not masked, secondary-pointer
	 * actions match no case and are ignored. It returns true in every case.
	 */
	public boolean handleTouch(MotionEvent event) {
		
	
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onTouchDown(event);
			break;
		case MotionEvent.ACTION_UP:
			onTouchUp(event);
			break;
		case MotionEvent.ACTION_MOVE:
			onTouchMove(event);
			break;
		case MotionEvent.ACTION_CANCEL:
			// the gesture ends without a tap: updates resume, a pan keeps its undo step
			pageManager.resumeUpdates();
			if (moved)
				pageManager.saveState();
			moved = false;
			selectedIndex = -1;
			break;
		}

		return true;
	}



	private void onTouchDown(MotionEvent event) {
		int panel = ActivityEditCollage.currentPanel;
		touchX = event.getX();
		touchY = event.getY();
		
		if(panel!= 6){
			emptySlot = false;
			showMenu = false;
			// Maps the touch into work-area space as the fraction across the touch view, times the
			// work size, plus the offset. For example, x=500 on a 1000 px wide view with workWidth
			// 800 and offsetX 100 gives 0.5*800+100 = 500.
			selectedIndex = pageManager.getCellIndexAt(
							(touchX / touchView.getWidth()) * workWidth
									+ offsetX,
							(touchY / touchView.getHeight()) * workHeight
									+ offsetY);
			refresh(false);
			
			
			if (selectedIndex != -1) {
				
				if (((CollageSetThumb) pageManager.getViews().get(selectedIndex)).getBitmapHolder() == null){
					emptySlot = true;
				}
				
				// Panels 7 and up switch straight to the current panel for a newly touched filled
				// cell; lower panels only record an empty cell, so that onTouchUp opens the
				// gallery.
				if(panel >= 7){
					showMenu = false;
					if(!emptySlot){
						
						if(lastIndex!= selectedIndex){
							// Switch to panel
							((ActivityEditCollage )getContext()).switchPanel(panel);
							refresh(false);
							
						}
						
					}
				}else{
					if (emptySlot){
						showMenu = true;
					}
						
				}
			
			} 
		}else{ //STICKER MODE
			particleEditor.setTouchPoint(event.getX()/touchView.getWidth(), event.getY()/touchView.getHeight());
			particleEditor.beginTouch();
			}
	}

	private void onTouchMove(MotionEvent event) {
		int panel = ActivityEditCollage.currentPanel;
		float newX = event.getX();
		float newY = event.getY();
		
		if(panel!= 6){		
			// Updates are paused on every move and resumed in onTouchUp or on cancel.
			pageManager.pauseUpdates();
			if (selectedIndex != -1 && !emptySlot) {
				
				// Movement is ignored until either axis exceeds the minimum_move dimension, so a
				// slightly shaky tap still counts as a tap.
				if (Math.abs(newX - touchX) > this.getContext().getResources()
						.getDimension(R.dimen.minimum_move)
						|| Math.abs(newY - touchY) > this.getContext()
								.getResources()
								.getDimension(R.dimen.minimum_move)) {

					moved = true;

					// Pan amounts go to the cell as fractions of the touch view size; for example,
					// dx=20 px on a 1000 px view pans by 0.02.
					float dx = newX - touchX;
					float dy = newY - touchY;
					
					((CollageSetThumb) pageManager.getViews().get(selectedIndex)).pan(dx / touchView.getWidth(), dy / touchView.getHeight());
					
					touchX = newX;
					touchY = newY;

					pageManager.notifyChanged();
				}

			}
		}else //STICKER MODE
		{
			particleEditor.setTouchPoint(event.getX() / touchView.getWidth(), event.getY()/ touchView.getHeight());
		}
	}

	
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		
		
		super.onLayout(changed, left, top, right, bottom);
		
	}

	private void onTouchUp(MotionEvent event) {
		ActivityEditCollage activity = (ActivityEditCollage) getContext();
		
		int panel = ActivityEditCollage.currentPanel;
		
		// Updates are resumed at the end of every gesture, sticker mode included, to match the
		// pauses in onTouchMove.
		pageManager.resumeUpdates();
		
		if(panel!= 6){
			
			boolean returnToDefault=false;
		
			// A tap without a pan on an empty cell, or on no cell at all, returns to panel 0; a
			// tap on a filled cell shows the collage menu below panel 7 and switches panel from 7
			// up.
			if (!moved) {
				if (emptySlot) {
					// add photo
					returnToDefault = true;

				} else {

					if(panel < 7){
						if (selectedIndex != -1) {
							((ActivityEditCollage) getContext()).showCollageMenu();
							refresh(false);
							
						}else{
							returnToDefault = true;
						}
						
					}else{
						
						
						if(selectedIndex != -1){
							if(lastIndex!= selectedIndex){
							// Switch to panel									
							((ActivityEditCollage )getContext()).switchPanel(panel);
							refresh(false);
							
							}
							
						}else{
							returnToDefault = true;
						}
					}
				
				}

			} else {
				// After a pan the selection is cleared below panel 7, and state is saved once for
				// the whole pan.
				if(panel < 7){
					pageManager.deselectAll();
					refresh(false);
				}
				pageManager.saveState();
			}
			
			
			if(returnToDefault){
				
				((ActivityEditCollage )getContext()).switchPanel(0);
				refresh(false);
			}


			// showMenu is set only for an empty cell below panel 7, so the gallery opens after the
			// switch to panel 0 above.
			if (showMenu)
				activity.openGallery();
		}else{//STICKER MODE
			particleEditor.endTouch();
		}

		

		moved = false;
		// Kept so the next gesture can tell whether it touched the same cell again.
		lastIndex = selectedIndex;
		selectedIndex = -1;

	}
	
	


	/**
	 * Set the aspect ratio of the photo canvas.
	 */
	public void syncLayout() {
		
		// The current resolution's column and row give the aspect ratio; for example, 4 columns by
		// 3 rows gives 4/3.
		GridCell  currentResolution = ((ActivityEditCollage) getContext()).getCurrentResolution();
		
		setAspectRatio(currentResolution.column, currentResolution.row);
		
		// The layout and cells are refreshed after the scales are recomputed, so they use the new
		// work size.
		pageManager.getLayout().refresh(); 
		pageManager.updateCells();
	}

	public void setAspectRatio(float w, float h) {
	

		int width = photoView.getWidth();
		int height = photoView.getHeight();
		
		// fitToWindow gets photoView's pixel size and the ratio; the work size and offsets in
		// LayoutState are read right after it.
		LayoutState.fitToWindow(width, height, w / h);
		

		// Scaling about the default centre pivot shrinks the touch view's hit area to workWidth by
		// workHeight, while its event coordinates stay in unscaled pixels.
		touchView.setScaleX((float) workWidth / width);
		touchView.setScaleY((float) workHeight / height);

		
		LayoutState.computeScales();

	}

	public void addListeners() {

		// A layout value change recomputes the cells and redraws every layer; a redraw request
		// only repaints the selection overlay.
		pageManager.getLayout()
				.setValueListener(new ValueListener() {

					@Override
					public void onValueChanged(int id, float value) {

						pageManager.updateCells();
						
						refresh(true);
					}
				});
		
		pageManager.setRedrawListener(new RedrawListener(){

			@Override
			public void onRedraw() {
				overlay.invalidate();
			}
			
		});

	}

	
	
}
