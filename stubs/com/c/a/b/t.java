/*
 * Stand-in for the platform helper of the outside image loader library (obfuscated name kept):
 * a() tells whether the platform manages bitmap memory itself (Honeycomb and later).
 */
package com.c.a.b;

import android.os.Build;

public class t {
    public static boolean a() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
