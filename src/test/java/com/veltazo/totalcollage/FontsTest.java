/*
 * Checks that the text tool, once attached to the application context under Robolectric with
 * native graphics, offers 26 fonts: the platform default typeface at index 0 and a bundled
 * typeface that loads at every later index.
 */
package com.veltazo.totalcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontsTest {

    @Test
    public void theTextToolOffersTheDefaultAndEachBundledFont() {
        CollageTextManager text = new CollageTextManager();
        text.attach(RuntimeEnvironment.getApplication());
        assertEquals(26, text.getFontCount());
        assertEquals(Typeface.DEFAULT, text.getFont(0));
        for (int i = 1; i < text.getFontCount(); i++)
            assertNotNull(text.getFont(i));
    }
}
