/*
 * Connects a panel's inner and outer shadow seek bars to the page manager, keeping the last value
 * of each in a field. Moving either slider sends its value straight to the page manager, and the
 * apply-all button sends both stored values through the page manager's setShadows.
 */
package com.veltazo.totalcollage.collage;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.veltazo.totalcollage.LayoutState;
import com.veltazo.totalcollage.R;

public class ShadowSliders {
	
	float outerShadow = 0;
	float innerShadow = 0;
	
	private Context context;
	private LinearLayout container;
	private SeekBar.OnSeekBarChangeListener listener;
	SeekBar innerShadowSlider;
	SeekBar outerShadowSlider;
	
	public ShadowSliders(Context context, LinearLayout panel){
		this.context = context;
		this.container = panel;
		
		innerShadowSlider = (SeekBar) container.findViewById(R.id.slider_inner_shadow);
		outerShadowSlider  = (SeekBar) container.findViewById(R.id.slider_outer_shadow);
		
		listener = new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				// fromUser is not checked, so progress set in code, as in setShadows, also comes
				// through here.
				if (seekBar == outerShadowSlider){
					setOuterShadow(progress);
				} else if (seekBar == innerShadowSlider){
					setInnerShadow(progress);
				}
				
				
			}
			
		};

		innerShadowSlider.setOnSeekBarChangeListener(listener);
		outerShadowSlider.setOnSeekBarChangeListener(listener);

		container.findViewById(R.id.button_apply_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				applyShadows();
			}
		});
		
	}

	
	protected void setOuterShadow(int progress) {
		outerShadow = progress;
		LayoutState.pageManager.setOuterShadow(progress);
	}

	protected void setInnerShadow(int progress) {
		innerShadow = progress;
		LayoutState.pageManager.setInnerShadow(progress);
		
	}
	
	public void setShadows(float outer, float inner){
		// Zero counts as no value, and the slider is reset to the stored one instead. Example:
		// with stored outer 12, setShadows(0, 5) shows outer 12 and inner 5, and both are then
		// sent.
		if (outer != 0) {
			outerShadowSlider.setProgress((int) outer);
			outerShadow = outer;
		} else {
			outerShadowSlider.setProgress((int) outerShadow);
		}
		
		if (inner != 0) {
			innerShadowSlider.setProgress((int) inner);
			innerShadow = inner;
		} else {
			innerShadowSlider.setProgress((int) innerShadow);
		}

		// Both are sent even when setProgress has already passed them through the listener.
		LayoutState.pageManager.setInnerShadow((int)innerShadow);
		LayoutState.pageManager.setOuterShadow((int) outerShadow);

	}
	
	public void applyShadows(){
		// The page manager's setShadows takes inner before outer, the reverse of this class's
		// setShadows.
		LayoutState.pageManager.setShadows((int)innerShadow, (int) outerShadow);
	}

}
