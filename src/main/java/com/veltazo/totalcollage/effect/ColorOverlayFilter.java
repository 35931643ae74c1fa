package com.veltazo.totalcollage.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.veltazo.totalcollage.filterpanel2.BitmapUtils;

/**This filter is simply a colored rectangle blended into the composite according to its PorterDuff blend mode and opacity settings. */
public class ColorOverlayFilter extends SimpleFilter {
    /** The color of the overlay. */
    public int overlayColor;

    @Override
    protected Bitmap process(Bitmap input) {
        int w = input.getWidth();
        int h = input.getHeight();

        Paint p = new Paint();
        // setColor also replaces the paint's alpha with the color's own alpha, so only the
        // setAlpha after it takes effect.
        p.setAlpha(opacity);
        p.setFilterBitmap(true);
        p.setColor(overlayColor);
        p.setAlpha(opacity);


        //draw a rectangle into a new bitmap the size of the input
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(output);
        c.drawRect(new Rect(0,0,w,h),p);

        // Opacity is already in the paint, so 255 is passed here. The blend gets a mutable copy of
        // input.
        if(blender == null) output = BitmapUtils.blendWithMode(input.copy(Bitmap.Config.ARGB_8888, true), output, blendMode, 255); // blend this result with a copy of input and return
        else blender.compose(input, output, output, 255);

        return output;
    }


}
