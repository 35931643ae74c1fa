/*
 * Connects a panel's rotate and scale sliders and flip buttons to whichever view pageManager has
 * selected; with no selection they change nothing. A slider drag pauses pageManager updates when
 * it starts and applies each progress step to the view. On release it resumes updates, dismisses
 * the tip popup and saves state once. updateSliders moves the sliders to a view's current values
 * and clears changed.
 */
package com.veltazo.totalcollage.collage;

import static com.veltazo.totalcollage.LayoutState.pageManager;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.veltazo.totalcollage.ActivityEditCollage;
import com.veltazo.totalcollage.R;

public class TransformControls {
	private LinearLayout panel;
	private Context context;

	
	SeekBar rotateSlider;
	SeekBar scaleSlider;
	

	
	private Button flipHorizontalButton;
	private Button flipVerticalButton;
	
	
	/**
	 * Gates notifyChanged: the first progress callback after changed is cleared skips the notify,
	 * and each later one sends it.
	 */
	boolean changed;
	
	private SeekBar.OnSeekBarChangeListener sliderListener;
	
	

	public TransformControls(Context context,LinearLayout panel) {

		this.context = context;
		this.panel = panel;

		rotateSlider = (SeekBar ) panel.findViewById(R.id.slider_rotate);
		scaleSlider = (SeekBar ) panel.findViewById(R.id.slider_scale);
		
		flipHorizontalButton = (Button) panel.findViewById(R.id.button_fliphorizontal);
		flipVerticalButton = (Button ) panel.findViewById(R.id.button_flipvertical);
		
		
		flipHorizontalButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				flipHorizontal();
				
			}
			
		});
		
		flipVerticalButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				flipVertical();
				
			}
			
		});
		
		
		
		
		
	    sliderListener = new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				if(seekBar == rotateSlider){
					onRotateChanged(progress);
				}
				if(seekBar == scaleSlider){
					onScaleChanged( progress );
				}
				if(changed)pageManager.notifyChanged();
				changed = true;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				pageManager.pauseUpdates();
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				pageManager.resumeUpdates(); 
				((ActivityEditCollage) context).dismissTipPopup();
				pageManager.saveState();
			}
		};
	    
	    rotateSlider.setOnSeekBarChangeListener(sliderListener);
	    scaleSlider.setOnSeekBarChangeListener(sliderListener);
	}
	
	
	protected void flipHorizontal() {
		if(pageManager.getSelectedView()!=null){
			pageManager.getSelectedView().flipHorizontal();
		}
		
	}

	final void flipVertical() {
		if(pageManager.getSelectedView()!=null){
			pageManager.getSelectedView().flipVertical();
		}
	}


	final void onRotateChanged(int progress) {
		// Maps progress 0-100 to -90..90 degrees with snapping. For example, 50 gives 0, 52 gives
		// 3.6 which snaps to 0, 97 gives 84.6, and 98 gives 86.4 which snaps to 90.
		float value = ((progress / 100.0f) * 180.0f) - 90.0f;
		if (Math.abs(value) < 5.0f) {
			value = 0.0f;
		}
		if (value < -85.0f) {
			value = -90.0f;
		}
		if (value > 85.0f) {
			value = 90.0f;
		}

		if(pageManager.getSelectedView()!=null){
			pageManager.getSelectedView().setRotation(value);
		}


		((ActivityEditCollage) context).showTipText(
				String.valueOf((int) value));
	}

	

	final void onScaleChanged( int progress ){
		
		
		
		if(pageManager.getSelectedView()!=null){
			// Progress 0-100 maps to a scale of 1.0-1.5; for example, 40 gives 1.2.
			float scale = ((progress / 100.0f)*0.5f)+1.0f;
			
			pageManager.getSelectedView().setScale(scale);
		}
		
	}

	public void updateSliders(float rotation, float scale) {
		
		// Inverts the slider mappings, so rotation 45 gives progress 75 and scale 1.25 gives 50.
		// setProgress may fire onProgressChanged, which then applies the values to the selected
		// view again.
		rotateSlider.setProgress((int)(((rotation+90.0f)*100.0f)/180.0f));
		scaleSlider.setProgress((int) (((scale - 1.0f) * 100.0f) / 0.5f));
		
		changed = false;

	}

	

}
