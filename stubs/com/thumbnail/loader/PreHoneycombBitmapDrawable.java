/*
 * Stand-in for the bitmap drawable that the outside image loader library uses on platforms
 * older than Honeycomb.
 */
package com.thumbnail.loader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class PreHoneycombBitmapDrawable extends BitmapDrawable {
    public PreHoneycombBitmapDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }
}
