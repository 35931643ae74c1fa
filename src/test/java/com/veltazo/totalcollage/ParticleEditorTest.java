/*
 * Checks the spray brush dialog's reset: after the user changes the current set's brush,
 * resetCurrentSettings returns that set's own defaults and also makes them the current settings.
 */
package com.veltazo.totalcollage;

import static org.junit.Assert.assertEquals;

import com.veltazo.totalcollage.spraybrush.BrushSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParticleEditorTest {

    // the brush dialog's reset button (SprayBrushDialogListener.getDefaults)
    @Test
    public void resettingTheBrushBringsBackTheSetsOwnSettings() {
        // The work area size is static state in LayoutState, and it is set before activate, which
        // runs with it.
        LayoutState.workWidth = 100;
        LayoutState.workHeight = 100;
        ParticleEditor editor = new ParticleEditor();
        editor.attach(RuntimeEnvironment.getApplication());
        editor.activate();
        BrushSettings changed = new BrushSettings();
        changed.size = 1.5f;
        editor.setSettings(changed);

        // The changed size of 1.5 is replaced by the set's default of 0.6, and spread comes back
        // as 0.5. The last assertion shows the editor keeps the reset values and does not only
        // return them.
        BrushSettings defaults = editor.resetCurrentSettings();
        assertEquals(0.6f, defaults.size, 0);
        assertEquals(0.5f, defaults.spread, 0);
        assertEquals(0.6f, editor.getCurrentSettings().size, 0);
    }
}
