/*
 * Checks the particle sets that the editor loads when activated: there are two, each set's icon
 * resource decodes to a bitmap drawable, the first set uses random alpha, the second emits at an
 * interval of 80, and selecting the second set gives its own brush of size 0.4 and spread 0.8.
 */
package com.veltazo.totalcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.veltazo.totalcollage.spraybrush.BrushSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParticlesXmlTest {

    @Test
    public void eachSetHasItsIconAlphaIntervalAndBrush() {
        Context context = RuntimeEnvironment.getApplication();
        // activate works with the static work area size, so the size is set before it runs.
        LayoutState.workWidth = 100;
        LayoutState.workHeight = 100;
        ParticleEditor editor = new ParticleEditor();
        editor.attach(context);
        editor.activate();

        assertEquals(2, editor.getSetCount());
        for (int i = 0; i < editor.getSetCount(); i++)
            assertTrue(context.getResources().getDrawable(editor.getSetIcon(i)) instanceof BitmapDrawable);
        assertEquals("random", editor.particleSets.get(0).alphaMode);
        assertEquals(80, editor.particleSets.get(1).interval);

        // Switching to index 1 changes what getCurrentSettings returns: the snow set's brush in
        // place of the first set's brush.
        editor.setCurrentSetIndex(1);
        BrushSettings snow = editor.getCurrentSettings();
        assertEquals(0.4f, snow.size, 0);
        assertEquals(0.8f, snow.spread, 0);
    }
}
