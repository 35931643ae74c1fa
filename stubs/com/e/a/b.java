/*
 * Stand-in for a parsed image of the outside SVG library (obfuscated name kept): the AndroidSVG
 * document drawn into a Picture at its own size.
 */
package com.e.a;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

import com.caverock.androidsvg.SVG;

public class b {
    private final SVG svg;

    b(SVG svg) {
        this.svg = svg;
    }

    public PictureDrawable a() {
        return new PictureDrawable(b());
    }

    public Picture b() {
        return svg.renderToPicture();
    }
}
