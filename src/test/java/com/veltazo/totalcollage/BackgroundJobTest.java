/*
 * Robolectric tests of the editor's background panel on a 2x2 template. Setup opens the panel, and
 * each test sets a background through it. The collage view is then rendered into a bitmap and
 * sampled at four points that lie in gaps or along the edges of the work area. A picked colour, a
 * tile from a set and a photo from the gallery are checked in turn, and a cancelled pick is
 * expected to change nothing.
 */
package com.veltazo.totalcollage;

import static com.veltazo.totalcollage.EditorTestSupport.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundJobTest {

    private ActivityEditCollage editor;
    private View panel;

    @Before
    public void openBackgroundPanel() {
        start();
        editor = openEditor(3).get(); // a 2x2 grid of empty cells
        editor.findViewById(R.id.button_background).performClick();
        idle();
        panel = editor.findViewById(R.id.include_bottom_background);
    }

    // the gaps between the four cells and along the edges of the drawn collage show the colour
    private void assertGapsAre(int colour) {
        View collage = editor.collageView;
        Bitmap bitmap = Bitmap.createBitmap(collage.getWidth(), collage.getHeight(), Bitmap.Config.ARGB_8888);
        collage.draw(new Canvas(bitmap));
        // Fractions of the work area: the centre where the four cells meet, the middle of the gap
        // between the top two, a point near the left edge and one near the bottom edge.
        float[][] gaps = { { 0.5f, 0.5f }, { 0.5f, 0.25f }, { 0.01f, 0.75f }, { 0.75f, 0.99f } };
        for (float[] gap : gaps) {
            // The offsets are added because the work area sits inside the view. Each channel may
            // differ by at most 3.
            int pixel = bitmap.getPixel(LayoutState.offsetX + (int) (gap[0] * LayoutState.workWidth),
                    LayoutState.offsetY + (int) (gap[1] * LayoutState.workHeight));
            assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.red(colour)) < 4
                    && Math.abs(Color.green(pixel) - Color.green(colour)) < 4
                    && Math.abs(Color.blue(pixel) - Color.blue(colour)) < 4);
        }
    }

    // opens the colour picker and touches a point of its saturation/brightness field
    private Dialog pickColour(float fx, float fy) {
        panel.findViewById(R.id.button_color).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View field = dialog.findViewById(R.id.ambilwarna_viewSatBri);
        // fx and fy are fractions of the field, so (1, 0) is its top-right corner and (0, 1) its
        // bottom-left.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fx * field.getWidth(), fy * field.getHeight(), 0));
        return dialog;
    }

    @Test
    public void aPickedColourFillsTheGapsAndCancelLeavesIt() {
        pickColour(1, 0).findViewById(R.id.button_textual_ok).performClick(); // full saturation of hue 0
        idle();
        assertGapsAre(Color.RED);

        pickColour(0, 1).findViewById(R.id.button_textual_cancel).performClick(); // black, cancelled
        idle();
        assertGapsAre(Color.RED);
    }

    @Test
    public void aTileOfASetRepeatsAcrossTheGaps() throws Exception {
        AdapterView<?> list = (AdapterView<?>) panel.findViewById(R.id.hlv_background);
        shadowOf(list).performItemClick(1); // the dark set
        idle();
        shadowOf(list).performItemClick(2); // its third tile, loaded on a worker thread
        // The tile loads off the main thread, so this polls until the manager reports the Tile
        // type before sampling.
        await(() -> "Tile".equals(LayoutState.backgroundManager.getBackgroundType()));
        assertGapsAre(0xFF1A237E);
    }

    @Test
    public void aPhotoPickedInTheSingleGalleryBecomesTheBackground() throws Exception {
        writePhoto("Beach", "sea.jpg", 0xFF2070C0);
        // The gallery returned by the helper must be finishing once the photo is picked.
        assertTrue(pickBackgroundPhoto(editor).isFinishing());
        assertGapsAre(0xFF2070C0);
    }
}
