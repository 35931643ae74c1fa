package com.veltazo.totalcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.veltazo.totalcollage.spraybrush.BrushSettings;
import com.veltazo.totalcollage.spraybrush.Particle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SprayParticlesTest {

    private ParticleEditor editor;

    @Before
    public void setUp() {
        LayoutState.workWidth = 1200;
        LayoutState.workHeight = 600;
        editor = new ParticleEditor();
        editor.attach(RuntimeEnvironment.getApplication());
        editor.activate();
    }

    private List spray(float x, float y, float size) {
        BrushSettings brush = new BrushSettings();
        brush.size = size;
        editor.setSettings(brush);
        editor.setTouchPoint(x, y);
        editor.beginTouch();
        editor.endTouch();
        List strokes = editor.getStickers();
        return (List) strokes.get(strokes.size() - 1);
    }

    // width of the sprayed pixels in the columns [from, to) of the spray bitmap
    private int sprayedWidth(int from, int to) {
        Bitmap bitmap = editor.getBitmap();
        int left = to, right = from - 1;
        for (int x = from; x < to; x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (Color.alpha(bitmap.getPixel(x, y)) > 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        return right - left + 1;
    }

    @Test
    public void brushSizeSetsTheSizeOfTheSprayedParticles() {
        spray(0.25f, 0.5f, 0.2f);
        spray(0.75f, 0.5f, 1.5f);
        int small = sprayedWidth(0, 600);
        int large = sprayedWidth(600, 1200);
        assertTrue(small > 0);
        assertTrue(large > small * 4);
        assertTrue(Color.alpha(editor.getBitmap().getPixel(900, 300)) > 0);
    }

    @Test
    public void eachParticleSetSpraysItsOwnImagesAndColours() {
        Particle confetti = (Particle) spray(0.5f, 0.5f, 1f).get(0);
        assertTrue(Arrays.asList("particle_confetti1", "particle_confetti2").contains(confetti.drawableName));

        editor.setCurrentSetIndex(1);
        Particle snow = (Particle) spray(0.5f, 0.5f, 1f).get(0);
        assertTrue(Arrays.asList("particle_snow1", "particle_snow2").contains(snow.drawableName));
        assertTrue(snow.color == 0xFFFFFFFF || snow.color == 0xFFE3F2FD);
        assertEquals(255, snow.alpha);
        assertEquals(0.5f, snow.x, 0f);
    }
}
