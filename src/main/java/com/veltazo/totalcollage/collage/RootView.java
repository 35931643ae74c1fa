/*
 * A RelativeLayout that sends the activity back to its default mode whenever a touch reaches its
 * own onTouchEvent, then lets the standard handling run. Touches consumed by a child never get
 * here; the layout, requestLayout and invalidate overrides only call the superclass.
 */
package com.veltazo.totalcollage.collage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.veltazo.totalcollage.ActivityEditCollage;

public class RootView extends RelativeLayout {

	
	public RootView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RootView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RootView(Context context) {
		super(context);
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		((ActivityEditCollage) this.getContext()).returnToDefaultMode();

		return super.onTouchEvent(event);

	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	@Override
	public void requestLayout() {
		super.requestLayout();
	}
	
	@Override
	public void invalidate() {
		super.invalidate();
	}

}
