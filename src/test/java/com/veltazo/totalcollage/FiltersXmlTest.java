/*
 * Loads filters.xml through a fresh FilterManager and checks how each entry was built: its class,
 * its values, its blend mode and opacity, and the base layer it sits on.
 */
package com.veltazo.totalcollage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PorterDuff;

import com.veltazo.totalcollage.effect.ChannelCurveFilter;
import com.veltazo.totalcollage.effect.ColorAdjustFilter;
import com.veltazo.totalcollage.effect.ColorOverlayFilter;
import com.veltazo.totalcollage.effect.CopyFilter;
import com.veltazo.totalcollage.effect.ExposureFilter;
import com.veltazo.totalcollage.effect.GradientFilter;
import com.veltazo.totalcollage.effect.LevelsFilter;
import com.veltazo.totalcollage.filterpanel.blend.OverlayComposite;
import com.veltazo.totalcollage.filterpanel.blend.SoftLightComposite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FiltersXmlTest {

    @Test
    public void eachFilterGetsItsLayerTypeBlendOpacityValuesAndBaseLayer() {
        LayoutState.pageManager = new CollageController();
        FilterManager manager = new FilterManager();
        manager.initialize(RuntimeEnvironment.getApplication());
        manager.loadFilters();

        // "Original" comes first, then one thumb per filter in the file's order
        assertEquals(10, manager.getItemCount());
        assertEquals("Original", manager.getLabel(0));
        assertEquals("Warm", manager.getLabel(1));
        // Index 0 is Original, which has no filter object, so the check starts at 1.
        Class[] types = { null, ChannelCurveFilter.class, ColorAdjustFilter.class, ExposureFilter.class, LevelsFilter.class,
                GradientFilter.class, GradientFilter.class, ColorOverlayFilter.class, ColorOverlayFilter.class, ChannelCurveFilter.class };
        for (int i = 1; i < types.length; i++)
            assertEquals(types[i], manager.filters[i].getClass());

        ChannelCurveFilter warm = (ChannelCurveFilter) manager.filters[1];
        // Pairs of input and output: 0 to 0, 128 to 150, 255 to 255.
        assertArrayEquals(new float[] { 0, 0, 128, 150, 255, 255 }, warm.redPoints, 0);
        // No blend mode, no base and opacity 255: a plain top layer.
        assertNull(warm.blendMode);
        assertNull(warm.parent);
        assertEquals(255, warm.opacity);
        assertEquals(1.1f, ((ColorAdjustFilter) manager.filters[2]).brightness, 1e-6);
        assertEquals(-0.3f, ((ExposureFilter) manager.filters[3]).warmth, 1e-6);
        assertEquals(0.9f, ((LevelsFilter) manager.filters[4]).gain, 1e-6);

        GradientFilter vignette = (GradientFilter) manager.filters[5];
        assertEquals("radial", vignette.gradientType);
        assertEquals(PorterDuff.Mode.OVERLAY, vignette.blendMode);
        assertEquals(200, vignette.opacity);
        assertArrayEquals(new int[] { 0x00000000, 0xFF000000 }, vignette.gradientColors);
        // The vignette's base is a CopyFilter layer.
        assertTrue(vignette.parent instanceof CopyFilter);

        // the outer layer's values come before its nested layer, which becomes its base
        GradientFilter sunset = (GradientFilter) manager.filters[6];
        assertTrue(sunset.blender instanceof SoftLightComposite);
        assertEquals(1f, sunset.endPoint.y, 0);
        // The sunset filter's nested layer, a brightness adjust of 1.05, becomes its parent.
        assertEquals(1.05f, ((ColorAdjustFilter) sunset.parent).brightness, 1e-6);
        assertTrue(((ColorOverlayFilter) manager.filters[7]).blender instanceof OverlayComposite);
        assertEquals(0xFF704214, ((ColorOverlayFilter) manager.filters[7]).overlayColor);
        // Filter 8 blends with LIGHTEN.
        assertEquals(PorterDuff.Mode.LIGHTEN, manager.filters[8].blendMode);
        // Filter 9's base is an exposure layer with warmth 0.2.
        assertEquals(0.2f, ((ExposureFilter) manager.filters[9].parent).warmth, 1e-6);
    }
}
