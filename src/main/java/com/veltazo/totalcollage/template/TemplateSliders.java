/*
 * Binds three seek bars, for rotation, horizontal scale and vertical scale, to the current shape
 * in ActivityEditTemplate. Slider moves reach the apply methods through SliderChangeListener;
 * these treat progress as 0..100, turn it into degrees or scale factors, snap it, and push the
 * result to the activity. updateSliders does the reverse when a shape's values are set elsewhere.
 * The context must be an ActivityEditTemplate.
 */
package com.veltazo.totalcollage.template;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.veltazo.totalcollage.ActivityEditTemplate;
import com.veltazo.totalcollage.LayoutState;
import com.veltazo.totalcollage.R;

public class TemplateSliders {
    SeekBar rotateSlider;
    SeekBar scaleXSlider;
    SeekBar scaleYSlider;
    private Context context;
    private SeekBar.OnSeekBarChangeListener seekListener;
    private float[] scaleSteps = {0.2F, 0.22222F, 0.25F, 0.33333F, 0.4F, 0.5F, 0.66667F, 1.0F};

    public TemplateSliders(Context context, LinearLayout linearLayout) {
        this.context = context;
        rotateSlider = (SeekBar) linearLayout.findViewById(R.id.slider_rotate);
        scaleXSlider = (SeekBar) linearLayout.findViewById(R.id.slider_scalex);
        scaleYSlider = (SeekBar) linearLayout.findViewById(R.id.slider_scaley);
        seekListener = new SliderChangeListener(this, context);
        this.rotateSlider.setOnSeekBarChangeListener(seekListener);
        this.scaleXSlider.setOnSeekBarChangeListener(seekListener);
        this.scaleYSlider.setOnSeekBarChangeListener(seekListener);
    }

    // Maps the slider to -180..180 degrees and snaps to common angles.
    final void applyRotation(int progress) {
        // For example, progress 25 gives 0.25*360 - 180 = -90, and progress 58 gives 28.8, which
        // the window below snaps to 30.
        float rotateDegrees = (((float) progress / 100.0f) * 360.0f) - 180.0f;
        // The windows are open intervals and none overlap, so at most one matches. An exact 28.0
        // or 47.0 is left unchanged.
        if (Math.abs(rotateDegrees) < 5.0f) {
            rotateDegrees = 0.0f;
        }
        if (rotateDegrees > 28.0f && rotateDegrees < 32.0f) {
            rotateDegrees = 30.0f;
        }
        if (rotateDegrees > 42.0f && rotateDegrees < 47.0f) {
            rotateDegrees = 45.0f;
        }
        if (rotateDegrees > 58.0f && rotateDegrees < 62.0f) {
            rotateDegrees = 60.0f;
        }
        if (rotateDegrees > 70.0f && rotateDegrees < 74.0f) {
            rotateDegrees = 72.0f;
        }
        if (rotateDegrees > 88.0f && rotateDegrees < 92.0f) {
            rotateDegrees = 90.0f;
        }
        if (rotateDegrees > 118.0f && rotateDegrees < 122.0f) {
            rotateDegrees = 120.0f;
        }
        if (rotateDegrees > 132.0f && rotateDegrees < 137.0f) {
            rotateDegrees = 135.0f;
        }
        if (rotateDegrees > 148.0f && rotateDegrees < 152.0f) {
            rotateDegrees = 150.0f;
        }
        if (rotateDegrees > 160.0f && rotateDegrees < 164.0f) {
            rotateDegrees = 162.0f;
        }
        if (rotateDegrees > 178.0f && rotateDegrees < 182.0f) {
            rotateDegrees = 180.0f;
        }
        if (rotateDegrees < -28.0f && rotateDegrees > -32.0f) {
            rotateDegrees = -30.0f;
        }
        if (rotateDegrees < -42.0f && rotateDegrees > -47.0f) {
            rotateDegrees = -45.0f;
        }
        if (rotateDegrees < -58.0f && rotateDegrees > -62.0f) {
            rotateDegrees = -60.0f;
        }
        if (rotateDegrees < -70.0f && rotateDegrees > -74.0f) {
            rotateDegrees = -72.0f;
        }
        if (rotateDegrees < -88.0f && rotateDegrees > -92.0f) {
            rotateDegrees = -90.0f;
        }
        if (rotateDegrees < -118.0f && rotateDegrees > -122.0f) {
            rotateDegrees = -120.0f;
        }
        if (rotateDegrees < -132.0f && rotateDegrees > -137.0f) {
            rotateDegrees = -135.0f;
        }
        if (rotateDegrees < -148.0f && rotateDegrees > -152.0f) {
            rotateDegrees = -150.0f;
        }
        if (rotateDegrees < -160.0f && rotateDegrees > -164.0f) {
            rotateDegrees = -162.0f;
        }
        if (rotateDegrees < -178.0f && rotateDegrees > -182.0f) {
            rotateDegrees = -180.0f;
        }
        ((ActivityEditTemplate) this.context).setShapeRotation(rotateDegrees);
        ((ActivityEditTemplate) this.context).setRotationLabel(String.valueOf((int) rotateDegrees));
    }

    /**
     * With grid snapping on, the scale comes from the nearest grid step. Otherwise progress within
     * 6 of the Y slider is pulled to the Y value, so the two axes lock to an even scale.
     */
    final void applyScaleX(int progress) {
        float scale;
        if (LayoutState.snapToGrid) {
            scale = this.nearestPreset((float) progress);
        } else {
            if (Math.abs(progress - this.scaleYSlider.getProgress()) < 7) {
                progress = this.scaleYSlider.getProgress();
            }
            // Linear map from 0..100 to 0.2..2.0; for example, progress 50 gives 0.2 + 0.9 = 1.1.
            scale = (0.2f + (((float) progress / 100.0f) * 1.8f));
        }

        ((ActivityEditTemplate) this.context).setShapeScaleX(scale);
    }

    /**
     * Mirror of applyScaleX with the roles of the two sliders swapped.
     */
    final void applyScaleY(int progress) {
        float scale;
        if (LayoutState.snapToGrid) {
            scale = this.nearestPreset((float) progress);
        } else {
            if (Math.abs(progress - this.scaleXSlider.getProgress()) < 7) {
                progress = this.scaleXSlider.getProgress();
            }
            scale = (0.2f + (((float) progress / 100.0f) * 1.8f));
        }

        ((ActivityEditTemplate) this.context).setShapeScaleY(scale);
    }

    private float nearestPreset(float progress) {
        // Maps progress onto 0..stepBase, then finds the closest step position from index 1 on;
        // index 0 is never chosen. The strict comparison keeps the earlier index on ties. Example
        // with stepBase 90 and positions 0, 30, 60, 90: progress 50 gives 45, which ties between
        // 30 and 60, keeps 30, and returns 30/90 = 0.333.
        float position = (progress / 100.0f) * LayoutState.stepBase;

        float minDist = Float.MAX_VALUE;
        int index = 1;
        for (int i = 1; i < LayoutState.stepPositions.size(); i++) {
            if (minDist > Math.abs(LayoutState.stepPositions.get(i) - position)) {
                minDist = Math.abs(LayoutState.stepPositions.get(i) - position);
                index = i;
            }
        }

        return LayoutState.stepPositions.get(index) / 90f;
    }

    public void updateSliders(float rotation, float scaleX, float scaleY) {
        // Listeners are detached so these programmatic setProgress calls don't run the apply
        // methods and re-snap the incoming values. commitTransform still runs once, then the
        // listeners are restored.
        this.rotateSlider.setOnSeekBarChangeListener(null);
        this.scaleXSlider.setOnSeekBarChangeListener(null);
        this.scaleYSlider.setOnSeekBarChangeListener(null);
        // These invert the apply mappings, with +0.5 rounding to the nearest step. Rotation -90
        // gives 25.5, which becomes 25; scale 1.1 gives 50.5, which becomes 50.
        this.rotateSlider.setProgress((int) (((180.0f + rotation) * 100.0f) / 360.0f + 0.5f));
        this.scaleXSlider.setProgress((int) ((100.0f * (scaleX - 0.2f)) / 1.8f + 0.5f));
        this.scaleYSlider.setProgress((int) ((100.0f * (scaleY - 0.2f)) / 1.8f + 0.5f));
        ((ActivityEditTemplate) this.context).commitTransform();
        this.rotateSlider.setOnSeekBarChangeListener(this.seekListener);
        this.scaleXSlider.setOnSeekBarChangeListener(this.seekListener);
        this.scaleYSlider.setOnSeekBarChangeListener(this.seekListener);
    }
}
