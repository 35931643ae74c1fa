/*
 * Checks how a filter that has a parent is layered: the parent's result comes first, and the
 * filter's own output is blended onto it at the filter's opacity. Each case runs on a 4 by 4
 * bitmap of gray 100 and reads one pixel. The tests also check that apply leaves its input bitmap
 * unchanged, and that the soft light and overlay composites keep the parent under a transparent
 * layer.
 */
package com.veltazo.totalcollage.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;

import com.veltazo.totalcollage.filterpanel.blend.OverlayComposite;
import com.veltazo.totalcollage.filterpanel.blend.RgbComposite;
import com.veltazo.totalcollage.filterpanel.blend.SoftLightComposite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterNodeTest {

    private static Bitmap gray() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(100, 100, 100));
        return bitmap;
    }

    /**
     * SRC_OVER at full opacity paints the colour over whatever lies below, so a white layer on a
     * red parent reads back as pure white.
     */
    private static ColorOverlayFilter overlay(int color, int opacity) {
        ColorOverlayFilter filter = new ColorOverlayFilter();
        filter.overlayColor = color;
        filter.opacity = opacity;
        filter.blendMode = PorterDuff.Mode.SRC_OVER;
        return filter;
    }

    @Test
    public void aLayerIsBlendedOntoItsParentAtItsOpacity() {
        ColorOverlayFilter top = overlay(Color.WHITE, 255);
        top.parent = overlay(Color.RED, 255);
        assertEquals(Color.WHITE, top.apply(gray()).getPixel(1, 1));

        ColorOverlayFilter half = overlay(Color.BLACK, 128);
        half.parent = overlay(Color.rgb(200, 200, 200), 255);
        int pixel = half.apply(gray()).getPixel(1, 1);
        // black at half opacity darkens the parent's light gray, and shows it through
        assertTrue(Color.red(pixel) > 100 && Color.red(pixel) < 200);
    }

    @Test
    public void aFillLeavesTheBitmapItIsGiven() {
        Bitmap photo = gray();
        overlay(Color.WHITE, 128).apply(photo);
        // apply gives its result in another bitmap, and the photo it was handed must still read
        // gray 100.
        assertEquals(Color.rgb(100, 100, 100), photo.getPixel(1, 1));
    }

    @Test
    public void softAndHardLightKeepTheParentUnderAClearLayerAndBlendAtTheLayersOpacity() {
        RgbComposite[] blenders = {new SoftLightComposite(), new OverlayComposite()};
        int[] halfWhite = {130, 150}; // the gray halfway to white's soft light, 161, and hard light, 200
        // Opacity 128 of 255 mixes about half: 100 + 61 × 128/255 ≈ 130.6 and 100 + 100 × 128/255
        // ≈ 150.2, and the check allows a difference of 1.
        for (int i = 0; i < blenders.length; i++) {
            GradientFilter clear = new GradientFilter();
            clear.gradientType = "radial";
            clear.gradientColors = new int[]{Color.TRANSPARENT, Color.TRANSPARENT};
            clear.blender = blenders[i];
            // With CopyFilter as the parent the gray passes through, so a fully transparent radial
            // gradient must leave it at 100 whichever composite blends it.
            clear.parent = new CopyFilter();
            assertEquals(Color.rgb(100, 100, 100), clear.apply(gray()).getPixel(1, 1));

            ColorAdjustFilter white = new ColorAdjustFilter();
            // Brightness 2.55 is expected to take gray 100 to 255, full white, before the layer is
            // blended at opacity 128.
            white.brightness = 2.55f;
            white.opacity = 128;
            white.blender = blenders[i];
            white.parent = new CopyFilter();
            assertEquals(halfWhite[i], Color.red(white.apply(gray()).getPixel(1, 1)), 1);
        }
    }
}
