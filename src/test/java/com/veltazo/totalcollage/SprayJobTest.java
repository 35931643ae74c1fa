/*
 * Runs the spray tool of the collage editor on an xhdpi screen with native graphics. Each test
 * opens the two-column template, fills the left cell with a grey photo, opens the spray panel, and
 * drives it with simulated touches and looper time. changed() compares two renders of the collage
 * and returns the bounding box of the pixels that differ, counting the coloured ones. The tests
 * cover the no-photo toast, clipping to the cell, undo, brush size, switching sets, the set list's
 * frame and a save that follows an undo.
 */
package com.veltazo.totalcollage;

import static com.veltazo.totalcollage.EditorTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;

import com.veltazo.totalcollage.collage.thumb.CollageSetThumb;
import com.veltazo.totalcollage.spraybrush.Particle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * The xhdpi qualifier fixes the screen density, so the pixel sizes of sprayed particles and of the
 * set tiles stay the same from run to run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
public class SprayJobTest {

    private ActivityEditCollage editor;

    @Before
    public void openTwoColumns() {
        start();
        editor = openEditor(1).get();
    }

    /**
     * The spray tool needs a photo in a cell, so the left cell gets a grey one first. Grey has
     * equal channels, so any pixel that changed() counts as coloured must come from a particle.
     */
    private void sprayOnTheLeftPhoto() throws Exception {
        fillCells(editor, 0.25f, 0.5f, writePhoto("Cam", "grey.jpg", Color.GRAY));
        editor.findViewById(R.id.button_spray).performClick();
        idle();
    }

    // a finger drawn across the whole collage while the particles are emitted
    private void drag(float y) {
        // Eleven touches go from x 0.05 to 0.05 + 10 × 0.09 = 0.95 of the collage's width. After
        // each one the looper advances 60 ms so that the emitter has time to add particles along
        // the way.
        for (int i = 0; i <= 10; i++) {
            touch(editor, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 0.05f + i * 0.09f, y);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        }
        // The finger lifts at 0.95, where the last move ended, so the stroke ends at that point.
        touch(editor, MotionEvent.ACTION_UP, 0.95f, y);
    }

    // pixels that differ: bounds of those in rows [top, bottom), and how many of them are coloured (not grey)
    private static RectF changed(Bitmap before, Bitmap after, int top, int bottom, int[] coloured) {
        RectF box = new RectF();
        for (int y = top; y < bottom; y++)
            for (int x = 0; x < after.getWidth(); x++) {
                int p = after.getPixel(x, y);
                // Only pixels that differ are added to the box. An unchanged render therefore
                // leaves an empty RectF with zero width.
                if (p == before.getPixel(x, y)) continue;
                box.union(x, y, x + 1, y + 1);
                // A pixel counts as coloured when its red or green channel is more than 30 away
                // from its blue channel. Grey and white particles stay under that.
                if (Math.max(Math.abs(Color.red(p) - Color.blue(p)), Math.abs(Color.green(p) - Color.blue(p))) > 30) coloured[0]++;
            }
        return box;
    }

    @Test
    public void withNoPhotoTheSprayButtonOnlyShowsAToast() {
        editor.findViewById(R.id.button_spray).performClick();
        idle();
        assertEquals(editor.getString(R.string.toast_spray_error), ShadowToast.getTextOfLatestToast());
        // With no photo in any cell, the panel stays at 0 and the particle editor is never
        // activated.
        assertEquals(0, ActivityEditCollage.currentPanel);
        assertFalse(LayoutState.particleEditor.isActive());
    }

    @Test
    public void aDragSpraysOnlyInsideThePhotoCellAndUndoTakesBackTheLastStroke() throws Exception {
        sprayOnTheLeftPhoto();
        Bitmap photo = drawCollage(editor);
        drag(0.3f);
        Bitmap first = drawCollage(editor);
        RectF sprayed = changed(photo, first, 0, first.getHeight(), new int[1]);
        // The first page view is the left cell, the one that holds the photo. The drag crosses the
        // whole collage, so everything sprayed outside that cell must have been clipped.
        RectF cell = ((CollageSetThumb) LayoutState.pageManager.getViews().get(0)).getBounds();
        assertTrue(sprayed.width() > cell.width() / 2);
        // The cell is grown by one pixel on each side because the changed box is counted in whole
        // pixels while the cell bounds are floats.
        cell.inset(-1, -1);
        assertTrue(cell.contains(sprayed));

        drag(0.6f);
        assertFalse(drawCollage(editor).sameAs(first));
        editor.findViewById(R.id.button_spray_undo).performClick();
        // Undo redraws asynchronously, so the test waits until the render matches the one from
        // after the first stroke. One stroke is left in the history.
        await(() -> drawCollage(editor).sameAs(first));
        assertTrue(drawCollage(editor).sameAs(first));
        assertEquals(1, LayoutState.particleEditor.getHistory().size());
    }

    @Test
    public void theBrushSizeAndTheSecondSetChangeWhatIsSprayed() throws Exception {
        sprayOnTheLeftPhoto();
        Bitmap photo = drawCollage(editor);
        // The first pass sets the brush size to 0 and taps the top half. The second sets it to 100
        // and taps the bottom half. Each pass measures changes only in its own half of the rows,
        // so the two taps do not mix.
        int[] sizes = {0, 100}, coloured = new int[1];
        RectF[] particles = new RectF[2];
        for (int i = 0; i < 2; i++) {
            editor.findViewById(R.id.button_brush).performClick();
            Dialog brush = ShadowDialog.getLatestDialog();
            slide((SeekBar) brush.findViewById(R.id.slider_size), sizes[i]);
            brush.findViewById(R.id.button_textual_ok).performClick();
            tap(editor, 0.25f, 0.25f + i * 0.5f);
            particles[i] = changed(photo, drawCollage(editor), i * photo.getHeight() / 2, (i + 1) * photo.getHeight() / 2, coloured);
        }
        // Even size 0 sprays something. Size 100 must give a box more than twice as wide.
        assertTrue(particles[0].width() > 0 && particles[1].width() > particles[0].width() * 2);
        assertTrue(coloured[0] > 0); // confetti

        ((AdapterView) editor.findViewById(R.id.hlv_spray)).performItemClick(null, 1, 1);
        Bitmap confetti = drawCollage(editor);
        drag(0.5f);
        List<Particle> snow = (List<Particle>) LayoutState.particleEditor.getHistory().get(2);
        assertTrue(snow.get(0).drawableName.startsWith("particle_snow"));
        int[] snowColoured = new int[1];
        assertTrue(changed(confetti, drawCollage(editor), 0, photo.getHeight(), snowColoured).width() > 0);
        // Snow particles change pixels but none of them count as coloured, while the default set's
        // confetti do.
        assertEquals(0, snowColoured[0]);
    }

    // the sets show as tiles apart, and the one in use is framed
    @Test
    public void theSetsShowApartAndTheOneInUseIsFramed() throws Exception {
        sprayOnTheLeftPhoto();
        ViewGroup sets = (ViewGroup) editor.findViewById(R.id.hlv_spray);
        ((AdapterView) sets).performItemClick(null, 1, 1);
        idle();
        // The set list is drawn into a bitmap. For each tile, a point near its top centre gives
        // the fill and a point one pixel inside its left edge gives the edge.
        Bitmap bitmap = Bitmap.createBitmap(sets.getWidth(), sets.getHeight(), Bitmap.Config.ARGB_8888);
        sets.draw(new Canvas(bitmap));
        int[] fill = new int[2], edge = new int[2];
        for (int i = 0; i < 2; i++) {
            View tile = sets.getChildAt(i).findViewById(R.id.iv_selected);
            int left = sets.getChildAt(i).getLeft() + tile.getLeft(), top = sets.getChildAt(i).getTop() + tile.getTop();
            fill[i] = bitmap.getPixel(left + tile.getWidth() / 2, top + tile.getHeight() / 5);
            edge[i] = bitmap.getPixel(left + 1, top + tile.getHeight() / 2);
        }
        // The two tiles have different fills. Only the selected tile, index 1, has an edge that
        // differs from its fill, which is its frame. The unselected tile's edge matches its fill.
        assertNotEquals(fill[0], fill[1]);
        assertNotEquals(fill[1], edge[1]);
        assertEquals(fill[0], edge[0]);
    }

    // a save tapped while the undo's redraw still runs: the JPEG has the strokes left, the last one too
    @Test
    public void aSaveRightAfterUndoHasEveryStrokeLeft() throws Exception {
        sprayOnTheLeftPhoto();
        // This first stroke, near y 0.15, puts many particles into the history before the two
        // drags.
        touch(editor, MotionEvent.ACTION_DOWN, 0.25f, 0.15f); // a finger held still for 20 s: many particles
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        touch(editor, MotionEvent.ACTION_UP, 0.25f, 0.15f);
        drag(0.55f);
        drag(0.85f);
        // Undo, OK and share are clicked with no idle in between, so the save starts while the
        // undo's redraw is still running.
        editor.findViewById(R.id.button_spray_undo).performClick();
        editor.findViewById(R.id.button_spray_ok).performClick();
        editor.findViewById(R.id.button_top_share).performClick();
        View shareList = editor.findViewById(R.id.rl_share);
        await(() -> shareList.getVisibility() == View.VISIBLE);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Bitmap jpeg = BitmapFactory.decodeFile(broadcasts.get(broadcasts.size() - 1).getData().getPath());
        int[] last = new int[1], undone = new int[1];
        Bitmap blank = Bitmap.createBitmap(jpeg.getWidth(), jpeg.getHeight(), Bitmap.Config.ARGB_8888); // every pixel of the JPEG differs from it
        // Rows at 50 to 60 percent of the height hold the kept drag at y 0.55, and at least one
        // coloured pixel must be found there. Rows at 80 to 90 percent held the undone drag at
        // 0.85 and must show no coloured pixel at all.
        changed(blank, jpeg, (int) (jpeg.getHeight() * 0.5f), (int) (jpeg.getHeight() * 0.6f), last);
        changed(blank, jpeg, (int) (jpeg.getHeight() * 0.8f), (int) (jpeg.getHeight() * 0.9f), undone);
        assertTrue(last[0] > 0);
        assertEquals(0, undone[0]);
    }
}
