/*
 * Runs each colour filter on a 3 by 2 bitmap of a single colour and compares the single output
 * colour with values worked out by hand. Each filter is first checked to leave the colour
 * unchanged at its defaults, and then its settings are moved one at a time.
 */
package com.veltazo.totalcollage.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdjustFiltersTest {

    private static final int SOURCE = Color.rgb(200, 100, 50);

    private static int filtered(SimpleFilter filter) {
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(SOURCE);
        Bitmap out = filter.apply(bitmap);
        assertEquals(3, out.getWidth());
        // Every pixel starts out alike, so the first and last must still match, and the width must
        // stay 3.
        assertEquals(out.getPixel(0, 0), out.getPixel(2, 1));
        return out.getPixel(2, 1);
    }

    @Test
    public void colorAdjustScalesSaturationAndBrightness() {
        ColorAdjustFilter filter = new ColorAdjustFilter();
        assertEquals(SOURCE, filtered(filter));
        filter.saturation = 0;
        // Zero saturation turns (200, 100, 50) into gray 124, which matches the 0.299/0.587/0.114
        // luma weights: 59.8 + 58.7 + 5.7 = 124.2, not the plain average of about 117.
        assertEquals(Color.rgb(124, 124, 124), filtered(filter));
        filter.saturation = 1;
        filter.brightness = 0.5f;
        // Brightness 0.5 halves each channel: 200, 100, 50 become 100, 50, 25.
        assertEquals(Color.rgb(100, 50, 25), filtered(filter));
    }

    @Test
    public void exposureBrightensAndWarmthAndTintShiftTheColour() {
        ExposureFilter filter = new ExposureFilter();
        assertEquals(SOURCE, filtered(filter));
        filter.exposure = 1.2f;
        // Exposure 1.2 scales each channel: 200, 100, 50 become 240, 120, 60.
        assertEquals(Color.rgb(240, 120, 60), filtered(filter));
        filter.exposure = 1;
        filter.warmth = 0.5f;
        filter.tint = 0.7f;
        int pixel = filtered(filter);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 100 && Color.blue(pixel) < 50);
    }

    @Test
    public void levelsLiftTheBlacksAndSetGainAndMidTones() {
        LevelsFilter filter = new LevelsFilter();
        assertEquals(SOURCE, filtered(filter));
        filter.gain = 1.2f;
        assertEquals(Color.rgb(240, 120, 60), filtered(filter));
        filter.gain = 1;
        filter.lowOffset = 50 / 255f;
        // A lowOffset of 50/255 lifts black to 50 and keeps white at 255, so c becomes 50 + c ×
        // 205/255: 200 gives 210.8, 100 gives 130.4 and 50 gives 90.2, which round to 211, 130 and
        // 90.
        assertEquals(Color.rgb(211, 130, 90), filtered(filter));
        filter.lowOffset = 0;
        filter.midGamma = 0.5f;
        int pixel = filtered(filter);
        // midGamma 0.5 is expected to raise the mid tones (green above 100) without pushing red to
        // full.
        assertTrue(Color.green(pixel) > 100 && Color.red(pixel) < 255);
    }

    @Test
    public void channelCurvesMapEachChannelThroughItsKnots() {
        ChannelCurveFilter filter = new ChannelCurveFilter();
        assertEquals(SOURCE, filtered(filter));
        // Knots are x, y pairs. Red is inverted (200 becomes 55), green is the identity, and blue
        // runs from (0, 0) through (50, 150) to (255, 255), so 50 becomes 150.
        filter.redPoints = new float[]{0, 255, 255, 0};
        filter.greenPoints = new float[]{0, 0, 255, 255};
        filter.bluePoints = new float[]{0, 0, 50, 150, 255, 255};
        assertEquals(Color.rgb(55, 100, 150), filtered(filter));
    }
}
