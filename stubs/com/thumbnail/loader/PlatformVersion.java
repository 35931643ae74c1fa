/*
 * Stand-in for the platform helper of the outside image loader library: isHoneycombOrLater()
 * tells whether the platform manages bitmap memory itself (Honeycomb and later).
 */
package com.thumbnail.loader;

import android.os.Build;

public class PlatformVersion {
    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
