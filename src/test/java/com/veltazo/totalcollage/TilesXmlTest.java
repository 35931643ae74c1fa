/*
 * Opens the collage editor on the first template, switches it to panel 3 and checks the thumbs
 * that the BackgroundManager in LayoutState shows. At first there are two thumbs, and thumb 1 is a
 * strip of four colour bands, one for each tile of its set. Selecting that thumb swaps the list
 * for the set's four tiles. Thumbs show up only after worker threads post them to the main looper,
 * so every read goes through awaitThumb.
 */
package com.veltazo.totalcollage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TilesXmlTest {

    /**
     * The expected colour of each tile in the set behind thumb 1, left to right; its length also
     * sets how many bands the strip is cut into.
     */
    private static final int[] DARK = { 0xFF37474F, 0xFF4E342E, 0xFF1A237E, 0xFF1B5E20 };

    // the thumbs are drawn on worker threads and handed to the UI thread
    private Bitmap awaitThumb(BackgroundManager tiles, int index) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart (about 5 s), running queued main-looper tasks each
        // time so a posted drawable can land; if none lands, the getBitmap call below throws
        // NullPointerException on the null drawable.
        for (int i = 0; i < 500 && tiles.getThumb(index).getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((BitmapDrawable) tiles.getThumb(index).getDrawable()).getBitmap();
    }

    @Test
    public void eachSetShowsAStripOfItsFourTilesAndOpensToThem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LayoutState.initialize(context);
        ActivityEditCollage editor = Robolectric.buildActivity(ActivityEditCollage.class,
                new Intent(context, ActivityEditCollage.class).putExtra("templateIndex", 0)).setup().get();
        editor.switchPanel(3);
        BackgroundManager tiles = LayoutState.backgroundManager;
        assertEquals(2, tiles.getThumbCount());

        Bitmap strip = awaitThumb(tiles, 1);
        // Each band is a quarter of the strip, and sampling a quarter of the way into band j at
        // mid-height keeps clear of the band edges; e.g. a 400 px strip gives band 100 and samples
        // x = 25, 125, 225, 325.
        int band = strip.getWidth() / DARK.length;
        for (int j = 0; j < DARK.length; j++)
            assertEquals(DARK[j], strip.getPixel(band * j + band / 4, strip.getHeight() / 2));

        // Opening the set replaces the two thumbs with one per tile, so thumb 2 is the third tile
        // and shows DARK[2].
        tiles.selectThumb(1);
        assertEquals(DARK.length, tiles.getThumbCount());
        assertEquals(DARK[2], awaitThumb(tiles, 2).getPixel(10, 10));
    }
}
