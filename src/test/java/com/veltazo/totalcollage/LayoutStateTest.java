/*
 * Tests the static snapping grid in LayoutState. buildStepPositions fills the shared stepPositions
 * list, and snapToStep returns the nearest step within the threshold or -1 when none is close
 * enough.
 */
package com.veltazo.totalcollage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LayoutStateTest {

    @Test
    public void aPositionSnapsToTheNearestGridStepWithinTheThreshold() {
        LayoutState.buildStepPositions(6);
        assertEquals(7, LayoutState.stepPositions.size());
        assertEquals(30, LayoutState.snapToStep(34, 5), 0);
        assertEquals(180, LayoutState.snapToStep(178, 5), 0);
        // 45 is farther than 5 from every step in this grid, so -1 is the value that means no
        // snap.
        assertEquals(-1, LayoutState.snapToStep(45, 5), 0);
    }

    @Test
    public void sevenOrMoreStepsGetTwoMore() {
        LayoutState.buildStepPositions(7);
        assertEquals(10, LayoutState.stepPositions.size());
        // Seven steps give ten positions, three more than the six-step grid above, and 22 lies
        // within 5 of the step at 20.
        assertEquals(20, LayoutState.snapToStep(22, 5), 0);
    }
}
