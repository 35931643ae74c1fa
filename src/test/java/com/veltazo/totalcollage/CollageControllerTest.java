/*
 * Tests CollageController without an activity. Setup repeats the editor's order of calls on
 * template 1: init, setCollage, initialize and loadCells, then fitting to the view, computing
 * scales, refreshing the layout and updateCells. Only after these calls do the cells have bounds
 * and paths. getCellIndexAt does two jobs: it hit-tests and selects the touched cell, and after
 * setMode it acts as the second touch of a swap (mode 1) or a merge (mode 0) with the selected
 * cell. Saved cells are rebuilt through DBSet and restoreViews.
 */
package com.veltazo.totalcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import com.veltazo.totalcollage.collage.thumb.BitmapHolder;
import com.veltazo.totalcollage.collage.thumb.CollageLayout;
import com.veltazo.totalcollage.collage.thumb.CollageSetThumb;
import com.veltazo.totalcollage.database.DBSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageControllerTest {

    private CollageController pages;
    private float left, right, middle;

    // As the editor opens template 1 (two halves side by side) and lays it into an 800 x 800 view;
    // photo loads run at once, so that none ends in a later test.
    @Before
    public void openTheTwoCellTemplate() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        LayoutState.initialize(context);
        pages = LayoutState.pageManager;
        pages.init(context);
        pages.setCollage(new CollageLayout(LayoutState.templateManager.getTemplate(1)));
        pages.initialize();
        pages.loadCells();
        LayoutState.fitToWindow(800, 800, 1f);
        LayoutState.computeScales();
        pages.getLayout().refresh();
        // Cell bounds and paths are read only after this call, and the touch points below come
        // from the work area fitted above.
        pages.updateCells();
        // Centres of the two halves: for a work area 800 px wide starting at offsetX 0, left is
        // 200 and right is 600.
        left = LayoutState.offsetX + LayoutState.workWidth / 4f;
        right = LayoutState.offsetX + LayoutState.workWidth * 3 / 4f;
        middle = LayoutState.offsetY + LayoutState.workHeight / 2f;
    }

    private CollageSetThumb cell(int i) {
        return (CollageSetThumb) pages.getViews().get(i);
    }

    @Test
    public void eachMaskGetsACellInsideTheWorkAreaAndATouchSelectsTheCellUnderIt() {
        assertEquals(2, pages.getLayout().getMasks().size());
        assertEquals(2, pages.getViewCount());
        RectF bounds = cell(0).getBounds();
        assertTrue(bounds.left >= LayoutState.offsetX && bounds.right <= LayoutState.offsetX + LayoutState.workWidth / 2f);

        assertEquals(0, pages.getCellIndexAt(left, middle));
        // The hit also selects the cell, and deselectAll clears that selection so each following
        // touch starts from none.
        assertSame(cell(0), pages.getSelectedView());
        pages.deselectAll();
        assertEquals(1, pages.getCellIndexAt(right, middle));
        pages.deselectAll();
        assertEquals(-1, pages.getCellIndexAt(right, LayoutState.offsetY + LayoutState.workHeight + 10));
    }

    @Test
    public void theCornerSliderRoundsTheCellCorners() {
        RectF bounds = new RectF(cell(0).getBounds());
        assertTrue(contains(cell(0).getPath(), bounds.left + 1, bounds.top + 1));
        // At 100% the rounded corner cuts off the point 1 px in from the top-left, while the
        // centre stays inside the path.
        pages.getLayout().setCornerPercent(100);
        pages.updateCells();
        assertFalse(contains(cell(0).getPath(), bounds.left + 1, bounds.top + 1));
        assertTrue(contains(cell(0).getPath(), bounds.centerX(), bounds.centerY()));
    }

    /**
     * Rasterises the path into a region clipped to 2000 x 2000, which covers the 800 x 800 view,
     * then tests the integer point.
     */
    private static boolean contains(Path path, float x, float y) {
        Region region = new Region();
        region.setPath(path, new Region(0, 0, 2000, 2000));
        return region.contains((int) x, (int) y);
    }

    @Test
    public void inSwapModeThePhotoMovesToTheNextTouchedCell() {
        BitmapHolder photo = new BitmapHolder();
        photo.setLabel("/photos/a.jpg");
        cell(0).setPhoto(photo);
        pages.getCellIndexAt(left, middle);
        pages.setMode(1);
        // The second touch in swap mode moves the left photo to the right cell and returns -1.
        // Because the right cell was empty, the left cell ends up with no photo.
        assertEquals(-1, pages.getCellIndexAt(right, middle));
        assertSame(photo, cell(1).getBitmapHolder());
        assertNull(cell(0).getBitmapHolder());
    }

    @Test
    public void mergingJoinsTwoCellsAndMergingACellWithItselfSplitsTheTouchedPartOff() {
        pages.getCellIndexAt(left, middle);
        pages.setMode(0);
        pages.getCellIndexAt(right, middle);
        assertEquals(1, pages.getViewCount());
        assertEquals(Arrays.asList(0, 1), cell(0).getSetIds());
        // findViewIndexOf maps set id 1 to the view that now holds it.
        assertEquals(0, pages.findViewIndexOf(1));

        pages.getCellIndexAt(left, middle);
        pages.setMode(0);
        // Merging the combined cell with itself at its right part splits set 1 off into view 1.
        pages.getCellIndexAt(right, middle);
        assertEquals(2, pages.getViewCount());
        assertEquals(Arrays.asList(0), cell(0).getSetIds());
        assertEquals(1, pages.findViewIndexOf(1));
    }

    @Test
    public void savedCellsComeBackWithTheirPhotoAndParts() {
        pages.getCellIndexAt(left, middle);
        pages.setMode(0);
        pages.getCellIndexAt(right, middle);
        BitmapHolder photo = new BitmapHolder();
        photo.setLabel("/photos/a.jpg");
        photo.setBitmapId(90);
        cell(0).setPhoto(photo);
        ArrayList<DBSet> saved = new ArrayList<DBSet>();
        // The DBSet is built from the combined cell, with its set ids and its photo's label and
        // bitmap id.
        saved.add(new DBSet(cell(0)));

        pages.initialize();
        pages.loadCells();
        // restoreViews on the freshly loaded cells regroups both sets into one view and puts the
        // photo back.
        pages.restoreViews(saved);
        assertEquals(1, pages.getViewCount());
        assertEquals(Arrays.asList(0, 1), cell(0).getSetIds());
        assertEquals("/photos/a.jpg", cell(0).getBitmapHolder().getLabel());
        assertEquals(90, cell(0).getBitmapHolder().getBitmapId());
    }
}
