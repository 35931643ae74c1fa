package com.veltazo.totalcollage;

import static com.veltazo.totalcollage.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.veltazo.totalcollage.collage.thumb.CollageSetThumb;
import com.veltazo.totalcollage.collage.thumb.Mask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The cell menu's Outline, Shadow and Adjust panels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CellStyleJobTest {

    /**
     * Its pixels are compared exactly, so the flat gray must come back from JPEG unchanged.
     */
    private static final int GRAY = 0xFF808080;
    private ActivityEditCollage editor;

    @Test
    public void outlineTakesTheSliderSizeAndThePickedColourButNotACancelledOne() throws Exception {
        start();
        editor = openEditor(0).get();
        fillCells(editor, 0.5f, 0.5f, writePhoto("o", "gray.jpg", GRAY));
        // Menu item 2 opens the outline panel. Items 3 and 4 open shadow and adjust.
        cellMenu(editor, 0.5f, 0.5f, 2);
        // size 30 draws a stroke of 20 px centred on the cell's edge
        slide(slider(R.id.slider_size), 30);
        // The hue bar runs from 360 at the top to 0 at the bottom, so 2/3 down gives 120.
        pickColour(2 / 3f, R.id.button_textual_ok); // hue 120
        assertEquals(Color.GREEN, LayoutState.pageManager.getElementPaint().getColor());
        // Half of the 20 px stroke lies inside the cell, so 5 px in is green and 15 px in is
        // photo.
        assertEquals(Color.GREEN, atEdge(5));
        assertEquals(GRAY, atEdge(15));

        pickColour(0, R.id.button_textual_cancel); // hue 0, cancelled
        // Cancel must keep both the paint and the drawn edge green.
        assertEquals(Color.GREEN, LayoutState.pageManager.getElementPaint().getColor());
        assertEquals(Color.GREEN, atEdge(5));

        // A larger size must widen the inside part past 15 px but keep it short of 25.
        slide(slider(R.id.slider_size), 60);
        assertEquals(Color.GREEN, atEdge(15));
        assertEquals(GRAY, atEdge(25));
    }

    @Test
    public void shadowSlidersShadeTheSelectedCellInsideAndOutside() throws Exception {
        start();
        editor = openEditor(1).get();
        fillCells(editor, 0.25f, 0.5f, writePhoto("s", "a.jpg", GRAY), writePhoto("s", "b.jpg", GRAY));
        Bitmap plain = drawCollage(editor);
        cellMenu(editor, 0.25f, 0.5f, 3);
        // The inner slider sets the mask's shadow percent, and the outer slider sets its border
        // percent.
        slide(slider(R.id.slider_inner_shadow), 100);
        Mask left = (Mask) LayoutState.pageManager.getLayout().getMasks().get(0);
        Mask right = (Mask) LayoutState.pageManager.getLayout().getMasks().get(1);
        assertEquals(100, left.getShadowPercent(), 0);
        Bitmap inner = drawCollage(editor);
        RectF a = cell(0).getBounds();
        RectF b = cell(1).getBounds();
        // a darker band just inside the left cell's right edge; the right cell is as it was
        assertTrue(Color.red(darkest(inner, a, -5, -1)) < Color.red(GRAY) - 16);
        // Pixels inside the untouched right cell's edge must match the unshaded drawing exactly.
        assertEquals(darkest(plain, b, -5, -1), darkest(inner, b, -5, -1));

        // The outer shadow is checked 1..3 px past the edge, against the drawing that has only the
        // inner one.
        slide(slider(R.id.slider_outer_shadow), 100);
        assertEquals(100, left.getBorderPercent(), 0);
        assertEquals(0, right.getBorderPercent(), 0);
        // and a shadow just outside it
        assertTrue(Color.red(darkest(drawCollage(editor), a, 1, 3)) < Color.red(darkest(inner, a, 1, 3)) - 16);

        // Apply-all must copy both percentages to the right mask as well.
        editor.findViewById(R.id.include_bottom_shadow).findViewById(R.id.button_apply_all).performClick();
        assertEquals(100, right.getShadowPercent(), 0);
        assertEquals(100, right.getBorderPercent(), 0);
    }

    @Test
    public void aTapOnAnotherCellShowsTheShadowsThatItGets() throws Exception {
        start();
        editor = openEditor(1).get();
        fillCells(editor, 0.25f, 0.5f, writePhoto("s", "a.jpg", GRAY), writePhoto("s", "b.jpg", GRAY));
        Mask left = (Mask) LayoutState.pageManager.getLayout().getMasks().get(0);
        cellMenu(editor, 0.25f, 0.5f, 3);
        slide(slider(R.id.slider_inner_shadow), 40);
        // with the panel open, a tap on a cell moves the panel to it
        tap(editor, 0.75f, 0.5f);
        slide(slider(R.id.slider_outer_shadow), 70);

        // the left cell has an inner shadow only: the outer slider keeps 70, and the cell takes it
        tap(editor, 0.25f, 0.5f);
        assertEquals(70, slider(R.id.slider_outer_shadow).getProgress());
        assertEquals(70, left.getBorderPercent(), 0);
        assertEquals(40, left.getShadowPercent(), 0);
    }

    @Test
    public void adjustRotatesScalesFlipsAndDragPansTheCell() throws Exception {
        start();
        editor = openEditor(0).get();
        fillCells(editor, 0.5f, 0.5f, quadsPhoto());
        CollageSetThumb cell = cell(0);
        cellMenu(editor, 0.5f, 0.5f, 4);
        // Unrotated, the point shows the photo's red top-left quarter.
        assertEquals(Color.RED, at(0.15f, 0.3f));

        // The mapping is (progress - 50) * 1.8 degrees. So 75 gives 45, and 52 gives 3.6, which
        // snaps.
        slide(slider(R.id.slider_rotate), 75);
        assertEquals(45, cell.getRotation(), 0);
        assertEquals(Color.GREEN, at(0.15f, 0.3f));
        slide(slider(R.id.slider_rotate), 52); // 3.6 degrees snaps to 0
        assertEquals(0, cell.getRotation(), 0);
        assertEquals(Color.RED, at(0.15f, 0.3f));

        // the black square in the middle grows
        assertEquals(Color.RED, at(0.22f, 0.3f));
        // The slider's full scale is 1.5x.
        slide(slider(R.id.slider_scale), 100);
        assertEquals(1.5f, cell.getScale(), 0);
        assertEquals(Color.BLACK, at(0.22f, 0.3f));

        // A horizontal flip brings the top-right blue quarter to the left. The vertical flip then
        // brings yellow.
        editor.findViewById(R.id.button_fliphorizontal).performClick();
        assertEquals(-1, cell.getScaleX(), 0);
        assertEquals(Color.BLUE, at(0.1f, 0.1f));
        editor.findViewById(R.id.button_flipvertical).performClick();
        assertEquals(-1, cell.getScaleY(), 0);
        assertEquals(Color.YELLOW, at(0.1f, 0.1f));

        // a drag to the left inside the cell moves the photo with it
        assertEquals(Color.YELLOW, at(0.45f, 0.1f));
        touch(editor, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
        touch(editor, MotionEvent.ACTION_MOVE, 0.4f, 0.5f);
        touch(editor, MotionEvent.ACTION_UP, 0.4f, 0.5f);
        // A drag to the left shows more of the photo's right side, so the point turns from yellow
        // to green.
        assertTrue(cell.getOffsetX() < 0);
        assertEquals(Color.GREEN, at(0.45f, 0.1f));
    }

    /**
     * Touches a hue, then the top-right corner of the square for full saturation and brightness,
     * then the given button.
     */
    private void pickColour(float hueY, int button) {
        editor.findViewById(R.id.button_color).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View hue = dialog.findViewById(R.id.ambilwarna_viewHue);
        View square = dialog.findViewById(R.id.ambilwarna_viewSatBri);
        // x = 1 keeps the touch just inside the hue bar.
        hue.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, hueY * hue.getMeasuredHeight(), 0));
        square.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, square.getMeasuredWidth(), 0, 0));
        dialog.findViewById(button).performClick();
        idle();
    }

    private SeekBar slider(int id) {
        return (SeekBar) editor.findViewById(id);
    }

    private static CollageSetThumb cell(int index) {
        return (CollageSetThumb) LayoutState.pageManager.getViews().get(index);
    }

    /** The pixel {@code dx} px inside the cell's left edge, on its middle row. */
    private int atEdge(int dx) {
        // dx is added to the left edge on the middle row, and it must stay within the drawn
        // collage.
        RectF r = cell(0).getBounds();
        return drawCollage(editor).getPixel((int) r.left + dx, (int) r.centerY());
    }

    /** The colour at a point given in fractions of the cell, rounded to full channels. */
    private int at(float fx, float fy) {
        RectF r = cell(0).getBounds();
        int c = drawCollage(editor).getPixel((int) (r.left + fx * r.width()), (int) (r.top + fy * r.height()));
        // Each channel snaps to 0 or 255 at 128. For example, a JPEG pixel (250, 3, 2) reads as
        // pure red.
        return Color.rgb(Color.red(c) / 128 * 255, Color.green(c) / 128 * 255, Color.blue(c) / 128 * 255);
    }

    /** The darkest pixel on the middle row from {@code from} to {@code to} px off the cell's right edge. */
    private static int darkest(Bitmap collage, RectF r, int from, int to) {
        // Starts at white so any darker pixel wins. An empty range returns white.
        int dark = Color.WHITE;
        // Negative from/to read inside the cell, and positive ones read outside it.
        for (int x = (int) r.right + from; x <= (int) r.right + to; x++) {
            int c = collage.getPixel(x, (int) r.centerY());
            if (Color.red(c) < Color.red(dark)) dark = c;
        }
        return dark;
    }

    /** Red, blue, green and yellow quarters with a black square in the middle. */
    private static File quadsPhoto() throws Exception {
        // 120x90 splits into 60x45 quarters. The black square covers x 40..79 and y 30..59, the
        // middle third each way.
        Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        int[] colors = {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW};
        // The index is x/60 + y/45*2: 0 is top-left red, 1 top-right blue, 2 bottom-left green, 3
        // bottom-right yellow.
        for (int x = 0; x < 120; x++)
            for (int y = 0; y < 90; y++)
                photo.setPixel(x, y, x >= 40 && x < 80 && y >= 30 && y < 60 ? Color.BLACK : colors[x / 60 + y / 45 * 2]);
        File file = new File(context().getExternalFilesDir(null), "a/quads.jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 keeps the flat colours close enough for the rounding in at().
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }
}
