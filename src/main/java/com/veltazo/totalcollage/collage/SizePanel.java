/*
 * Binds the outline-style controls: a size slider, a color button and an apply-all button. Size
 * and color changes push a ColorSizeChange preview through the page manager's setStyle, and
 * apply-all commits the current pair through commitStyle. The color button hands off to the
 * activity's color picker.
 */
package com.veltazo.totalcollage.collage;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.veltazo.totalcollage.ActivityEditCollage;
import com.veltazo.totalcollage.LayoutState;
import com.veltazo.totalcollage.R;
import com.veltazo.totalcollage.collage.thumb.ColorSizeChange;

public class SizePanel {


    private Context context;
    private LinearLayout container;

    SeekBar sizeSlider;
    private Button colorButton;
    /**
     * −1 is the ARGB int for opaque white, the color used until one is picked.
     */
    private int color = -1;
    private int size = 0;
    private SeekBar.OnSeekBarChangeListener sizeListener;


    public SizePanel(Context context, LinearLayout container) {
        this.context = context;
        this.container = container;

        sizeSlider = (SeekBar) container.findViewById(R.id.slider_size);
        colorButton = (Button) container.findViewById(R.id.button_color);
        
        
        colorButton.setOnClickListener(new ColorButtonListener(this));
        
        sizeListener = new SizeChangeListener(this);
        sizeSlider.setOnSeekBarChangeListener(sizeListener);

        container.findViewById(R.id.button_apply_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commitChange();
            }
        });
    }

    /**
     * The context must be an ActivityEditCollage.
     */
    protected void openColorPicker() {
        ((ActivityEditCollage) context).showOutlineColorPicker();

    }

    public void setColor(int color) {
        this.color = color;

        LayoutState.pageManager.setStyle(new ColorSizeChange(color, size));


    }

    final void setSize(int size) {
        this.size = size;

      //store new state
        LayoutState.pageManager.setStyle(new ColorSizeChange(color, this.size));

    }

    /**
     * With a null style the panel's current values are pushed; otherwise size and color are read
     * from the page manager's element paint, not from the argument. When the slider value changes,
     * setProgress fires SizeChangeListener, which pushes the size again.
     */
    public void restoreState(ColorSizeChange style) {

        if (style == null) {
            LayoutState.pageManager.setStyle(new ColorSizeChange(color, size));
        }

        else {

            size = LayoutState.pageManager.getElementPaint().getSize();
            color = LayoutState.pageManager.getElementPaint().getColor();
            sizeSlider.setProgress(size);
        }
    }

    public void commitChange() {

        LayoutState.pageManager.commitStyle(new ColorSizeChange(color, size));

    }
}
