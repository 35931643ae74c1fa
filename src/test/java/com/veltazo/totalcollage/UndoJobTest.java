/*
 * Checks the editor's undo button on a one-cell collage holding a photo that is split red and
 * blue. The setup writes that photo as a JPEG and fills the cell with it through
 * EditorTestSupport. Each test then edits the cell by touch, slider or menu and presses undo. One
 * test undoes a rotation and then a pan, in that order, comparing rotation, offset and a full
 * rendering of the collage; the other shows that choosing a new ratio leaves nothing to undo.
 */
package com.veltazo.totalcollage;

import static com.veltazo.totalcollage.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.veltazo.totalcollage.collage.thumb.CollageSetThumb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UndoJobTest {

    private ActivityEditCollage editor;
    private View undo;

    /** The base square with a photo whose left half is red and right half blue. */
    @Before
    public void openTheSquareWithASplitPhoto() throws Exception {
        start();
        editor = openEditor(0).get();
        undo = editor.findViewById(R.id.button_undo);
        Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Canvas canvas = new Canvas(photo);
        // The clip limits drawColor to x 60 to 120, so the right half turns blue and the left
        // stays red; the split makes any pan or rotation change the rendering.
        canvas.clipRect(60, 0, 120, 90);
        canvas.drawColor(Color.BLUE);
        File file = new File(context().getExternalFilesDir(null), "split.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        fillCells(editor, 0.5f, 0.5f, file);
    }

    private static CollageSetThumb cell() {
        return (CollageSetThumb) LayoutState.pageManager.getViews().get(0);
    }

    /**
     * Positions are fractions of the collage, as the support helpers take them; the stop at the
     * midpoint gives the gesture two moves before the release.
     */
    private void drag(float fromX, float toX) {
        touch(editor, MotionEvent.ACTION_DOWN, fromX, 0.5f);
        touch(editor, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 0.5f);
        touch(editor, MotionEvent.ACTION_MOVE, toX, 0.5f);
        touch(editor, MotionEvent.ACTION_UP, toX, 0.5f);
    }

    @Test
    public void undoTwiceTakesBackARotationAndThenAPan() {
        // Nothing is undoable right after the cell is filled, and before is the rendering that the
        // second undo must restore exactly.
        assertFalse(undo.isEnabled());
        Bitmap before = drawCollage(editor);

        drag(0.4f, 0.7f);
        float pannedX = cell().getOffsetX();
        assertTrue(pannedX > 0);
        assertTrue(undo.isEnabled());

        // Opens the cell's menu and picks entry 4, which the next line expects to bring up panel
        // 7.
        cellMenu(editor, 0.5f, 0.5f, 4);
        assertEquals(7, ActivityEditCollage.currentPanel);
        // The test expects slider value 75 to give a 45 degree rotation.
        slide((SeekBar) editor.findViewById(R.id.slider_rotate), 75);
        assertEquals(45f, cell().getRotation(), 0.01f);
        // The rotation is confirmed with the top OK button before it counts as an undo step.
        editor.findViewById(R.id.button_top_ok).performClick();
        idle();
        Bitmap rotated = drawCollage(editor);

        // The first undo takes back only the rotation: the pan's offset stays, and undo stays
        // enabled because the pan is still left to undo.
        undo.performClick();
        idle();
        assertEquals(0f, cell().getRotation(), 0.01f);
        assertEquals(pannedX, cell().getOffsetX(), 0.001f);
        assertFalse(drawCollage(editor).sameAs(rotated));
        assertTrue(undo.isEnabled());

        undo.performClick();
        idle();
        assertEquals(0f, cell().getOffsetX(), 0.001f);
        // After the second undo the rendering matches the first one pixel for pixel, and with no
        // steps left the button turns off.
        assertTrue(drawCollage(editor).sameAs(before));
        assertFalse(undo.isEnabled());
    }

    @Test
    public void aNewRatioRebuildsTheCellsAndLeavesNothingToUndo() {
        drag(0.4f, 0.7f);
        assertTrue(undo.isEnabled());
        // Picks the first ratio in the popup; rebuilding the cells turns undo off even though a
        // pan was just made.
        editor.findViewById(R.id.button_top_resolution).performClick();
        shadowOf(editor.popupList).performItemClick(0);
        idle();
        assertFalse(undo.isEnabled());
    }
}
