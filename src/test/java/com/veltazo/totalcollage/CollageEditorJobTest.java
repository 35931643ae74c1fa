/*
 * Drives the two-cell template, which the @Before step fills with a red and a blue photo, and
 * checks what the drawn collage shows. The tests cover side-by-side cells, the work area's margin
 * and texture limits, wider spacing and rounded corners from the sliders, a 16:9 work area from
 * the resolution popup, and the order in which back closes panels and then the editor. Colours are
 * compared with a tolerance because the photos pass through JPEG.
 */
package com.veltazo.totalcollage;

import static com.veltazo.totalcollage.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import com.veltazo.totalcollage.collage.thumb.CollageSetThumb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageEditorJobTest {

    /**
     * Set up again before each test, since start resets the static LayoutState.
     */
    private ActivityEditCollage editor;

    @Before
    public void openTheTwoColumnTemplate() throws Exception {
        start();
        editor = openEditor(1).get();
        // Red goes to the tapped left cell and blue to the next empty one.
        fillCells(editor, 0.25f, 0.5f, writePhoto("Cam", "red.jpg", Color.RED), writePhoto("Cam", "blue.jpg", Color.BLUE));
    }

    private static RectF bounds(int cell) {
        return ((CollageSetThumb) LayoutState.pageManager.getViews().get(cell)).getBounds();
    }

    /**
     * Near means the absolute channel differences sum to under 60; e.g. a decoded (250, 6, 3)
     * against pure red gives 5 + 6 + 3 = 14.
     */
    static boolean near(int color, Bitmap bitmap, float x, float y) {
        int c = bitmap.getPixel((int) x, (int) y);
        return Math.abs(Color.red(c) - Color.red(color)) + Math.abs(Color.green(c) - Color.green(color))
                + Math.abs(Color.blue(c) - Color.blue(color)) < 60;
    }

    /** White pixels on a row between the middles of the two cells. */
    private static int gap(Bitmap collage, int y) {
        int count = 0;
        // Only x between the two centres is scanned, so the count is the white gap plus any white
        // inside the cells.
        for (int x = (int) bounds(0).centerX(); x < bounds(1).centerX(); x++) count += near(Color.WHITE, collage, x, y) ? 1 : 0;
        return count;
    }

    @Test
    public void theTwoCellTemplateOpensAsTwoSideBySideCells() {
        assertEquals(2, LayoutState.pageManager.getViews().size());
        RectF left = bounds(0), right = bounds(1);
        assertTrue(left.right < right.left);
        assertEquals(left.top, right.top, 0.5f);
        assertEquals(left.width(), right.width(), 0.5f);
        // Height over 1.5 widths: tall columns, not squares.
        assertTrue(left.height() > 1.5f * left.width());
        Bitmap collage = drawCollage(editor);
        assertTrue(near(Color.RED, collage, left.centerX(), left.centerY()));
        assertTrue(near(Color.BLUE, collage, right.centerX(), right.centerY()));
    }

    // the limits and the margin that the start sets: a 4dp margin, and more memory never a smaller limit
    @Test
    @Config(qualifiers = "xhdpi")
    public void theWorkAreaKeepsAFourDpMarginAndMoreMemoryGetsTheBiggerLimits() {
        View collage = ((ViewGroup) editor.findViewById(R.id.rl_middle)).getChildAt(0);
        // Under xhdpi 1 dp is 2 px, so the 4 dp margin on each side takes 2 * 8 px off the smaller
        // side of the collage view.
        assertEquals(Math.min(collage.getWidth(), collage.getHeight()) - 2 * 8, Math.min(LayoutState.workWidth, LayoutState.workHeight));
        // The texture limit follows the render limit: 1024 when that is 2048, else 512.
        assertEquals(LayoutState.maxRenderSize == 2048 ? 1024 : 512, LayoutState.maxTextureSize);
    }

    @Test
    public void theMarginSliderWidensTheSpacingAndTheCornerSliderRoundsTheCorners() {
        editor.findViewById(R.id.button_frame).performClick();
        idle();
        int y = (int) bounds(0).centerY();
        int gapBefore = gap(drawCollage(editor), y);
        slide((SeekBar) editor.findViewById(R.id.slider_margin), 100);
        int gapAfter = gap(drawCollage(editor), y);
        // The counts go in the message; at 100 the gap must grow by more than 10 px.
        assertTrue(gapBefore + " -> " + gapAfter, gapAfter > gapBefore + 10);

        Bitmap square = drawCollage(editor);
        // A copy of the bounds after the margin change, used for both drawings.
        RectF left = new RectF(bounds(0));
        // A pixel 2 px inside the top-left corner is still red while the corners are square.
        assertTrue(near(Color.RED, square, left.left + 2, left.top + 2));
        slide((SeekBar) editor.findViewById(R.id.slider_corner), 100);
        Bitmap rounded = drawCollage(editor);
        // With the corner slider at 100 the same pixel lies outside the rounded corner and shows
        // white, while the centre stays red.
        assertTrue(near(Color.WHITE, rounded, left.left + 2, left.top + 2));
        assertTrue(near(Color.RED, rounded, left.centerX(), left.centerY()));
    }

    @Test
    public void choosing16To9GivesAWideWorkArea() {
        editor.findViewById(R.id.button_top_resolution).performClick();
        idle();
        // Nine aspect choices in the popup; position 1 is labelled 16:9.
        assertEquals(9, editor.popupList.getAdapter().getCount());
        shadowOf(editor.popupList).performItemClick(1);
        idle();
        assertEquals("16:9", ((Button) editor.findViewById(R.id.button_top_resolution)).getText().toString());
        Bitmap collage = drawCollage(editor);
        // Pixel (0, 0) is taken as the colour outside the work area; each pixel that differs from
        // it on the middle row or column counts toward width or height.
        int dark = collage.getPixel(0, 0), width = 0, height = 0;
        for (int x = 0; x < collage.getWidth(); x++) width += collage.getPixel(x, collage.getHeight() / 2) != dark ? 1 : 0;
        for (int y = 0; y < collage.getHeight(); y++) height += collage.getPixel(collage.getWidth() / 2, y) != dark ? 1 : 0;
        // e.g. 640 by 360 gives 1.778, which is 16/9 within 0.05.
        assertEquals(16 / 9f, width / (float) height, 0.05f);
        assertEquals(2, LayoutState.pageManager.getViews().size());
    }

    @Test
    public void backClosesThePanelThenTheSavePanelThenTheEditor() {
        editor.findViewById(R.id.button_frame).performClick();
        idle();
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        // Back with a panel open returns to panel 0 and hides the frame panel without finishing.
        assertEquals(0, ActivityEditCollage.currentPanel);
        assertEquals(View.GONE, editor.findViewById(R.id.include_bottom_frame).getVisibility());
        assertFalse(editor.isFinishing());

        editor.showSavePanel();
        editor.findViewById(R.id.button_top_back).performClick();
        idle();
        // The save panel is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.include_save).getVisibility());
        assertFalse(editor.isFinishing());

        editor.findViewById(R.id.button_top_back).performClick();
        idle();
        // The third back, with nothing open, finishes the editor with RESULT_OK.
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }
}
