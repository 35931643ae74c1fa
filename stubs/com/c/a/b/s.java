/*
 * Stand-in for the bitmap drawable that the outside image loader library uses on platforms
 * older than Honeycomb (obfuscated name kept).
 */
package com.c.a.b;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class s extends BitmapDrawable {
    public s(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }
}
