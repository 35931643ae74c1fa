package com.veltazo.totalcollage.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;

/**Provides radial and linear gradients. */
public class GradientFilter extends GradientBase {

    public PointF startPoint; /// for linear gradients. Specifies the normalized location within the bounds rectangle of the first color in the gradientColors array. For example, (0,0) is the top left corner, (1,1) is the bottom right corner of the rectangle.
    public PointF endPoint; /// for linear gradients. Specifies the normalized location within the bounds rectangle of the last color in the gradientColors array. For example, (0,0) is the top left corner, (1,1) is the bottom right corner of the rectangle.

    public int[] gradientColors; /// an array of colors
    public float[] gradientStops; /// positions of each color along the gradient from as a float from 0.0-1.0. Must be nondecreasing.

    public String gradientType; /// accepted values: linear, radial

    @Override
    protected Bitmap process(Bitmap input) {
        // Any value other than "radial" gives a linear gradient. gradientType must be non-null.
        // Only the input's size is used, not its pixels.
        return gradientType.equals("radial") ? radialGradient(input.getWidth(), input.getHeight()) : linearGradient(input.getWidth(), input.getHeight(),  Shader.TileMode.MIRROR);
    }

    public Bitmap radialGradient(int w, int h){
        //create a radial gradient using this object's properties
        RadialGradient gradient = new RadialGradient(w/2, h/2, w > h ? w/2 : h/2, gradientColors, gradientStops, Shader.TileMode.CLAMP);

        //Prepare paint to fill in the bitmap
        Paint p = new Paint();
        p.setDither(true);
        p.setShader(gradient);

        //draw the filled rectangle
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(output);
        c.drawRect(new Rect(0,0,w,h),p);

        return output;
    }


    public Bitmap linearGradient(int w, int h, Shader.TileMode mode){
        //create linear gradient shader from values
        LinearGradient gradient = new LinearGradient(startPoint.x * w, startPoint.y * h, endPoint.x * w, endPoint.y * h, gradientColors, gradientStops, mode);

        //prepare brush to fill the canvas with the gradient
        Paint p = new Paint();
        p.setDither(true);
        p.setShader(gradient);

        //create bitmap and fill
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(output);
        c.drawRect(new Rect(0,0,w,h),p);
        return output;
    }

}
