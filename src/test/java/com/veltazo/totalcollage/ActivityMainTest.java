/*
 * One Robolectric test: run under the test runner, ActivityMain is already finishing after setup
 * and has started no other activity.
 */
package com.veltazo.totalcollage;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    @Test
    public void aCertificateOtherThanTheReleaseOneOpensNothing() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertTrue(main.isFinishing());
        // Null means no startActivity call was recorded.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
