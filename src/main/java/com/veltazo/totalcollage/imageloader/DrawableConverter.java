/*
 * Turns any Drawable into a Bitmap, reusing a BitmapDrawable's own bitmap where it has one.
 */
package com.veltazo.totalcollage.imageloader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DrawableConverter {

    // the drawable's own bitmap when it has one, else the drawable drawn at its intrinsic size
    public static Bitmap toBitmap(Drawable drawable) {
        // The returned bitmap is the drawable's own, so recycling it also affects the drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, such as a ColorDrawable; clamping gives a
        // 1x1 bitmap instead.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
