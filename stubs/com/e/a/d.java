/*
 * Stand-in for the SVG parser of the outside SVG library (obfuscated name kept): parses an SVG
 * asset with AndroidSVG.
 */
package com.e.a;

import android.content.res.AssetManager;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;

public class d {
    public static b a(AssetManager assets, String path) throws SVGParseException, IOException {
        return new b(SVG.getFromAsset(assets, path));
    }
}
