/*
 * Robolectric tests of the menu of a filled cell. Each test writes a red and a blue JPEG, opens a
 * template and fills cells through EditorTestSupport. It then picks a menu item by index and, for
 * Swap and Combine, taps the other cell. Results are read from LayoutState.pageManager's views,
 * whose photo holders are labelled with the file path. Undo after Combine, a second tap on a
 * removed cell and the shorter menu of a one-cell template are covered as well.
 */
package com.veltazo.totalcollage;

import static com.veltazo.totalcollage.ActivityGalleryTest.assertCellColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.ListAdapter;

import com.veltazo.totalcollage.collage.thumb.CollageSetThumb;
import com.veltazo.totalcollage.popup.ListItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

/** The menu of a filled cell: Swap, Combine/Separate, Remove (a second tap picks the other cell). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CellMenuTest {

    /**
     * Fractions of the work area: LEFT and RIGHT hit the two halves of template 1, and MIDDLE is
     * the vertical centre.
     */
    private static final float LEFT = 0.25f, RIGHT = 0.75f, MIDDLE = 0.5f;
    // items of the menu of a cell of a template with several cells
    private static final int SWAP = 5, COMBINE = 6, REMOVE = 7;
    private File red, blue;

    @Before
    public void setUp() throws Exception {
        EditorTestSupport.start();
        red = EditorTestSupport.writePhoto("Camera", "red.jpg", Color.RED);
        blue = EditorTestSupport.writePhoto("Camera", "blue.jpg", Color.BLUE);
    }

    private static CollageSetThumb cell(int index) {
        return (CollageSetThumb) LayoutState.pageManager.getViews().get(index);
    }

    @Test
    public void swapExchangesTheTwoCellsPhotos() {
        ActivityEditCollage editor = EditorTestSupport.openEditor(1).get();
        // Starting at the left cell, red goes into cell 0 and blue into cell 1.
        EditorTestSupport.fillCells(editor, LEFT, MIDDLE, red, blue);
        EditorTestSupport.cellMenu(editor, LEFT, MIDDLE, SWAP);
        EditorTestSupport.tap(editor, RIGHT, MIDDLE);
        assertEquals(blue.getPath(), cell(0).getBitmapHolder().getLabel());
        assertEquals(red.getPath(), cell(1).getBitmapHolder().getLabel());
        assertCellColor(Color.BLUE, 0);
        assertCellColor(Color.RED, 1);
    }

    @Test
    public void combineJoinsNeighboursIntoOneViewAndSeparateSplitsThemAgain() {
        ActivityEditCollage editor = EditorTestSupport.openEditor(1).get();
        EditorTestSupport.fillCells(editor, LEFT, MIDDLE, red);
        EditorTestSupport.cellMenu(editor, LEFT, MIDDLE, COMBINE);
        EditorTestSupport.tap(editor, RIGHT, MIDDLE);
        assertEquals(1, LayoutState.pageManager.getViews().size());
        // The combined view keeps both set ids, spans more than 90% of the work width and has one
        // thumb per part, each showing red.
        assertEquals(Arrays.asList(0, 1), cell(0).getSetIds());
        assertTrue(cell(0).getBounds().width() > LayoutState.workWidth * 0.9f);
        assertEquals(2, cell(0).getThumbViews().length);
        assertCellColor(Color.RED, 0);

        // The same item on the combined cell, followed by a tap on its right part, splits that
        // part off again as its own empty view.
        EditorTestSupport.cellMenu(editor, RIGHT, MIDDLE, COMBINE);
        EditorTestSupport.tap(editor, RIGHT, MIDDLE);
        assertEquals(2, LayoutState.pageManager.getViews().size());
        assertEquals(Arrays.asList(0), cell(0).getSetIds());
        assertEquals(Arrays.asList(1), cell(1).getSetIds());
        assertCellColor(Color.RED, 0);
        assertNull(cell(1).getBitmapHolder());
    }

    @Test
    public void undoAfterCombineBringsBackBothCellsAndTheirPhotos() {
        ActivityEditCollage editor = EditorTestSupport.openEditor(1).get();
        EditorTestSupport.fillCells(editor, LEFT, MIDDLE, red, blue);
        // A drag across the left cell at mid height: down at 0.2 of the width, moves to 0.25 and
        // 0.3, and up at 0.3.
        float[] pan = {0.2f, 0.25f, 0.3f, 0.3f};
        for (int i = 0; i < 4; i++)
            EditorTestSupport.touch(editor, i == 0 ? MotionEvent.ACTION_DOWN : i < 3 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, pan[i], MIDDLE);
        EditorTestSupport.cellMenu(editor, LEFT, MIDDLE, COMBINE);
        EditorTestSupport.tap(editor, RIGHT, MIDDLE);
        assertEquals(1, LayoutState.pageManager.getViews().size());

        // Undo must bring back both views, each photo in its own cell, with the left cell's x
        // offset at zero.
        editor.findViewById(R.id.button_undo).performClick();
        EditorTestSupport.idle();
        assertEquals(2, LayoutState.pageManager.getViews().size());
        assertEquals(Arrays.asList(0), cell(0).getSetIds());
        assertEquals(Arrays.asList(1), cell(1).getSetIds());
        assertEquals(red.getPath(), cell(0).getBitmapHolder().getLabel());
        assertEquals(blue.getPath(), cell(1).getBitmapHolder().getLabel());
        assertEquals(0f, cell(0).getOffsetX(), 0.001f);
        assertCellColor(Color.RED, 0);
        assertCellColor(Color.BLUE, 1);
    }

    @Test
    public void removeEmptiesTheCellAndATapOnItOpensTheGallery() {
        ActivityEditCollage editor = EditorTestSupport.openEditor(1).get();
        EditorTestSupport.fillCells(editor, LEFT, MIDDLE, red, blue);
        EditorTestSupport.cellMenu(editor, RIGHT, MIDDLE, REMOVE);
        // Remove clears both the holder and the drawable of the cell's first thumb, and leaves the
        // other cell untouched.
        assertNull(cell(1).getBitmapHolder());
        assertNull(cell(1).getThumbViews()[0].getDrawable());
        assertCellColor(Color.RED, 0);
        // the first tap clears the emptied cell's selection; the second opens the gallery for it
        EditorTestSupport.tap(editor, RIGHT, MIDDLE);
        assertNull(EditorTestSupport.nextStarted(editor));
        EditorTestSupport.tap(editor, RIGHT, MIDDLE);
        ShadowActivity.IntentForResult gallery = EditorTestSupport.nextStarted(editor);
        // Request code 1 is the same code the gallery test expects for a cell pick.
        assertEquals(1, gallery.requestCode);
        assertEquals(ActivityGallery.class.getName(), gallery.intent.getComponent().getClassName());
        // Starting the gallery does not put a photo in the cell yet.
        assertNull(cell(1).getBitmapHolder());
    }

    @Test
    public void aOneCellTemplatesMenuHasNoCombineAndEndsWithRemove() {
        ActivityEditCollage editor = EditorTestSupport.openEditor(0).get();
        EditorTestSupport.fillCells(editor, MIDDLE, MIDDLE, red);
        EditorTestSupport.tap(editor, MIDDLE, MIDDLE);
        ListAdapter items = editor.popupList.getAdapter();
        // Six items and no Combine entry. Index 5, the last, is Remove here, rather than 7 as in
        // the two-cell menu.
        assertEquals(6, items.getCount());
        for (int i = 0; i < items.getCount(); i++)
            assertFalse(((ListItem) items.getItem(i)).getText(), ((ListItem) items.getItem(i)).getText().contains("Combine"));
        shadowOf(editor.popupList).performItemClick(5);
        assertNull(cell(0).getBitmapHolder());
    }
}
