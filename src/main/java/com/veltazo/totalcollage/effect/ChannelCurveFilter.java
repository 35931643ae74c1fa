/*
 * Applies a tone curve to each color channel. process reads the pixels, runs them through a
 * CurvesAdjuster built from the three point arrays, and returns a new ARGB_8888 bitmap made from
 * the result. The adjuster is rebuilt on every call, so changes to the arrays take effect on the
 * next apply.
 */
package com.veltazo.totalcollage.effect;

import android.graphics.Bitmap;

import com.photo.filters.core.Curve;
import com.photo.filters.core.CurvesAdjuster;
import com.photo.filters.core.util.PixelUtils;

public class ChannelCurveFilter extends SimpleFilter {

    public float[] redPoints; // 0=x value of first point, 1=y value of first point ...
    /**
     * Same x, y pair layout as redPoints.
     */
    public float[] greenPoints;
    public float[] bluePoints;


    @Override
    protected Bitmap process(Bitmap input) {
        int w = input.getWidth();
        int h = input.getHeight();

        int[] pixels = PixelUtils.getPixels(input);
        pixels = buildCurves().apply(pixels, w, h);
        return Bitmap.createBitmap(pixels, 0, w, w,  h, Bitmap.Config.ARGB_8888);
    }


    private CurvesAdjuster buildCurves(){

        // If any array is null, a CurvesAdjuster with no curves set is returned.
        if(redPoints == null || greenPoints == null || bluePoints == null) return new CurvesAdjuster();

        CurvesAdjuster filter = new CurvesAdjuster();
        Curve[] curves = {new Curve(),new Curve(),new Curve()};
        Curve redCurve = curves[0];
        Curve greenCurve = curves[1];
        Curve blueCurve = curves[2];


        // initialize points
        redCurve.x = new float[redPoints.length/2];
        redCurve.y = new float[redPoints.length/2];
        greenCurve.x = new float[greenPoints.length/2];
        greenCurve.y = new float[greenPoints.length/2];
        blueCurve.x = new float[bluePoints.length/2];
        blueCurve.y = new float[bluePoints.length/2];


        // copy red points (divide by 255 to normalize to 0-1 from 0-255)
        for(int i=0, j=0;i<redPoints.length;i+=2, j++){
            // Each array needs an even length, because an odd one reads past its end at i+1. For
            // example, the pair (128, 64) becomes x 0.502, y 0.251.
            redCurve.x[j] = redPoints[i]/255.0f;
            redCurve.y[j] = redPoints[i+1]/255.0f;
        }

        // copy green points
        for(int i=0, j=0;i<greenPoints.length;i+=2, j++){
            greenCurve.x[j] = greenPoints[i]/255.0f;
            greenCurve.y[j] = greenPoints[i+1]/255.0f;
        }


        // copy blue points
        for(int i=0, j=0;i<bluePoints.length;i+=2, j++){
            blueCurve.x[j] = bluePoints[i]/255.0f;
            blueCurve.y[j] = bluePoints[i+1]/255.0f;
        }



        filter.setCurves(curves);

        return filter;
    }




}
