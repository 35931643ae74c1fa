/*
 * Shows a modal color picker made of a vertical hue strip and a saturation-brightness square,
 * keeping the current choice in one HSV array. Touches on either area are mapped from pixel
 * position into HSV values. updateCursor and updateTarget map those values back into margins for
 * the two marker images, and the new-color swatch is repainted beside the unchanged original. The
 * dialog opens from the constructor, and marker placement waits for the first layout pass. OK
 * reports the color and Cancel reports that nothing was chosen, each through the optional
 * listener, and both dismiss.
 */
package com.veltazo.totalcollage.filterpanel;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veltazo.totalcollage.R;

import yuku.ambilwarna.AmbilWarnaKotak;

public class ColorPickerDialog {
    /**
     * May be null; both button handlers check it before calling.
     */
    final ColorPickerListener listener;
    final Dialog dialog;
    View dialogView;

    final View hueView;
    final AmbilWarnaKotak satBriView;
    final ImageView cursorView;
    final View oldColorView;
    final View newColorView;
    final ImageView targetView;
    final ViewGroup container;

    /**
     * Hue in degrees from 0 up to 360, saturation and brightness from 0 to 1, first filled from
     * the initial color.
     */
    final float[] hsv = new float[3];

    public ColorPickerDialog(Context context, int color, ColorPickerListener listener) {
        this.listener = listener;
        Color.colorToHSV(color, hsv);

        LayoutInflater inflater = LayoutInflater.from(context);
        dialogView = inflater.inflate(R.layout.dialog_color_buttons, null);
        hueView = dialogView.findViewById(R.id.ambilwarna_viewHue);
        satBriView = (AmbilWarnaKotak) dialogView.findViewById(R.id.ambilwarna_viewSatBri);
        cursorView = (ImageView) dialogView.findViewById(R.id.ambilwarna_cursor);
        oldColorView = dialogView.findViewById(R.id.ambilwarna_warnaLama);
        newColorView = dialogView.findViewById(R.id.ambilwarna_warnaBaru);
        targetView = (ImageView) dialogView.findViewById(R.id.ambilwarna_target);
        container = (ViewGroup) dialogView.findViewById(R.id.ambilwarna_viewContainer);

        satBriView.setHue(getHue());
        oldColorView.setBackgroundColor(color);
        newColorView.setBackgroundColor(color);

        hueView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                // Down, move and up are handled alike and return true so the view keeps receiving
                // the rest of the gesture; other actions, such as cancel, return false.
                if (event.getAction() == MotionEvent.ACTION_MOVE ||
                        event.getAction() == MotionEvent.ACTION_DOWN ||
                        event.getAction() == MotionEvent.ACTION_UP) {
                    float y = event.getY();
                    if (y < 0.f)
                        y = 0.f;
                    // With a 360 pixel strip, a touch below it becomes y 359.999 and hue about
                    // 0.001 rather than exactly 0.
                    if (y > hueView.getMeasuredHeight())
                        y = hueView.getMeasuredHeight() - 0.001f; // to avoid looping from end to start.

                    // Hue falls linearly from the top: on a 360 pixel strip y 0 gives 360, wrapped
                    // to 0 next, and y 90 gives 270.
                    float hue = 360.f - 360.f / hueView.getMeasuredHeight() * y;
                    if (hue == 360.f)
                        hue = 0.f;
                    setHue(hue);

                    // update view
                    satBriView.setHue(getHue());
                    updateCursor();
                    newColorView.setBackgroundColor(getColor());
                    result = true;
                }
                return result;
            }
        });

        satBriView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                if (event.getAction() == MotionEvent.ACTION_MOVE ||
                        event.getAction() == MotionEvent.ACTION_DOWN ||
                        event.getAction() == MotionEvent.ACTION_UP) {
                    float x = event.getX();
                    float y = event.getY();

                    if (x < 0.f)
                        x = 0.f;
                    if (x > satBriView.getMeasuredWidth())
                        x = satBriView.getMeasuredWidth();
                    if (y < 0.f)
                        y = 0.f;
                    if (y > satBriView.getMeasuredHeight())
                        y = satBriView.getMeasuredHeight();

                    // Saturation grows left to right and brightness falls top to bottom: on a 200
                    // by 200 square, x 50 and y 150 both give 0.25.
                    setSaturation(1.f / satBriView.getMeasuredWidth() * x);
                    setBrightness(1.f - (1.f / satBriView.getMeasuredHeight() * y));

                    // update view
                    updateTarget();
                    newColorView.setBackgroundColor(getColor());
                    result = true;
                }
                return result;
            }
        });

        dialog = new Dialog(context);
        // Removing the title leaves only the inflated layout in the window.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);

        // The back key and outside taps do not close the dialog, so only OK and Cancel do.
        dialog.setCancelable(false);

        //ok click handler
        Button ok = (Button) dialog.findViewById(R.id.button_textual_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ColorPickerDialog.this.listener != null) {
                    ColorPickerDialog.this.listener.onColorSelected(ColorPickerDialog.this, getColor());
                }
                dialog.dismiss();
            }
        });

        //cancel click handler
        Button cancel = (Button) dialog.findViewById(R.id.button_textual_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ColorPickerDialog.this.listener != null) {
                    ColorPickerDialog.this.listener.onCancelled(ColorPickerDialog.this);
                }
                dialog.dismiss();
            }
        });

        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // Marker margins depend on measured sizes and positions, which are zero before layout; the
        // listener removes itself so later layouts do not move the markers again.
        dialogView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateCursor();
                updateTarget();
                dialogView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    protected void updateCursor() {
        // Inverse of the strip's touch mapping: on a 360 pixel strip hue 270 gives y 90, and hue 0
        // gives the full height, which the next step moves to the top.
        float y1 = hueView.getMeasuredHeight() - (getHue() * hueView.getMeasuredHeight() / 360.f);
        //hue 0 is drawn at the top
        if (y1 == hueView.getMeasuredHeight())
            y1 = 0.f;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cursorView.getLayoutParams();
        // Half the marker's measured size is subtracted so its center sits on the value, and
        // container padding is removed because margins are measured inside it; the int division
        // turns an odd width of 15 into 7.
        layoutParams.leftMargin = (int) (hueView.getLeft() - Math.floor(cursorView.getMeasuredWidth() / 2) - container.getPaddingLeft());
        layoutParams.topMargin = (int) (hueView.getTop() + y1 - Math.floor(cursorView.getMeasuredHeight() / 2) - container.getPaddingTop());
        cursorView.setLayoutParams(layoutParams);
    }

    protected void updateTarget() {
        // Inverse of the square's touch mapping: saturation 0.25 on a 200 pixel width gives x 50,
        // and brightness 0.25 on a 200 pixel height gives y 150.
        float x = getSaturation() * satBriView.getMeasuredWidth();
        float y = (1 - getBrightness()) * satBriView.getMeasuredHeight();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) targetView.getLayoutParams();
        layoutParams.leftMargin = (int) (satBriView.getLeft() + x - Math.floor(targetView.getMeasuredWidth() / 2) - container.getPaddingLeft());
        layoutParams.topMargin = (int) (satBriView.getTop() + y - Math.floor(targetView.getMeasuredHeight() / 2) - container.getPaddingTop());
        targetView.setLayoutParams(layoutParams);
    }

    //
    // setter/getter
    //

    final int getColor() {
        // HSVToColor returns a fully opaque color, so any alpha in the initial color is not
        // carried into the result.
        return Color.HSVToColor(hsv);
    }

    final float getHue() {
        return hsv[0];
    }

    private float getSaturation() {
        return hsv[1];
    }

    private float getBrightness() {
        return hsv[2];
    }

    final void setHue(float hue) {
        hsv[0] = hue;
    }

    final void setSaturation(float saturation) {
        hsv[1] = saturation;
    }

    final void setBrightness(float brightness) {
        hsv[2] = brightness;
    }

    public void show() {
        // Shows the dialog again; the constructor has already shown it once.
        dialog.show();
    }
}
