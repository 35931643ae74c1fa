/*
 * Exercises the filter panel end to end on one-colour photos. A tap on a thumbnail renders the
 * cell through that filter and sets its type; Original gives the photo back; OK keeps the filter,
 * and reopening the panel marks it. On a red photo, each thumbnail must equal its filter applied
 * alone to the photo's colour. Expected colours come from the constants or from running
 * filterManager.filters[i].apply on a plain bitmap. pick scrolls the strip until the wanted label
 * shows, and each filter change is followed by a wait on the manager's working flag.
 */
package com.veltazo.totalcollage;

import static com.veltazo.totalcollage.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.veltazo.totalcollage.collage.thumb.CollageSetThumb;

import java.io.File;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterJobTest {

    /**
     * 0x80 is 128 in each channel, the input that the Warm curves map.
     */
    private static final int GRAY = 0xFF808080;
    // "Warm": its curves take 128 to red 150, green 132, blue 110
    private static final int WARM = 0xFF96846E;

    @Test
    public void aFilterTappedInThePanelRendersTheCellAndStaysItsType() throws Exception {
        start();
        ActivityEditCollage editor = openEditor(0).get();
        fillCells(editor, 0.5f, 0.5f, writePhoto("f", "gray.jpg", GRAY));
        CollageSetThumb cell = (CollageSetThumb) LayoutState.pageManager.getViews().get(0);
        assertEquals(GRAY, center(editor, cell));

        cellMenu(editor, 0.5f, 0.5f, 1);
        HorizontalListView list = (HorizontalListView) editor.findViewById(R.id.hlv_filters);
        // "Original" and one thumbnail per filter of filters.xml, made from this cell's photo
        assertEquals(10, list.getAdapter().getCount());
        // await returns silently on timeout, so the assertion after it is what fails if the
        // thumbnail never turns Warm.
        await(() -> color(LayoutState.filterManager.getMaskView(1).getDrawable()) == WARM);
        assertEquals(WARM, color(LayoutState.filterManager.getMaskView(1).getDrawable()));

        pick(list, 1);
        assertEquals(WARM, center(editor, cell));
        // The cell's type is the index of the filter picked.
        assertEquals(1, cell.getType());
        // "Original" gives the photo back
        pick(list, 0);
        assertEquals(GRAY, center(editor, cell));
        assertEquals(0, cell.getType());

        pick(list, 3);
        Bitmap source = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        source.eraseColor(GRAY);
        // The expected colour comes from filter 3 applied directly to a 4x4 gray bitmap and is
        // compared with what the editor draws.
        int cool = LayoutState.filterManager.filters[3].apply(source).getPixel(1, 1);
        assertNotEquals(WARM, cool);
        assertNotEquals(GRAY, cool);
        assertEquals(cool, center(editor, cell));
        assertEquals(3, cell.getType());

        // OK: the cell keeps its filter; the panel opened again marks it
        editor.findViewById(R.id.button_top_ok).performClick();
        idle();
        assertEquals(cool, center(editor, cell));
        cellMenu(editor, 0.5f, 0.5f, 1);
        assertEquals(3, LayoutState.filterManager.getSelectedIndex());
        assertTrue(LayoutState.filterManager.getMaskView(3).isActive());

        // "Sepia" lays its brown fill over the photo in hard light
        pick(list, 7);
        int sepia = center(editor, cell);
        assertTrue(Color.red(sepia) > Color.green(sepia) && Color.green(sepia) > Color.blue(sepia));
        // Full alpha: the fill is blended into the photo, not drawn translucent.
        assertEquals(0xFF, Color.alpha(sepia));

        // On a red photo, below Fade's lighten, each thumbnail shows its own filter alone; the
        // thumbnails are made on parallel threads, so three editors give a shared source room to show
        editor.findViewById(R.id.button_top_ok).performClick();
        File redPhoto = writePhoto("f", "red.jpg", 0xFFFE0000);
        for (int round = 0; round < 3; round++) {
            ActivityEditCollage red = openEditor(0).get();
            fillCells(red, 0.5f, 0.5f, redPhoto);
            cellMenu(red, 0.5f, 0.5f, 1);
            // color returns 0 while a mask has no bitmap, and 0 has alpha 0, so this waits until
            // all ten thumbnails carry opaque pixels.
            await(() -> IntStream.range(0, 10).allMatch(i -> Color.alpha(color(LayoutState.filterManager.getMaskView(i).getDrawable())) == 0xFF));
            // Thumbnail 0 is Original, so its centre is the photo's colour as thumbnailed.
            int photo = color(LayoutState.filterManager.getMaskView(0).getDrawable());
            for (int i = 1; i < 10; i++) {
                Bitmap thumb = ((BitmapDrawable) LayoutState.filterManager.getMaskView(i).getDrawable()).getBitmap();
                // Same size as the thumbnail and filled with that colour, then filtered alone; a
                // thumbnail made from another thread's source would differ.
                Bitmap alone = Bitmap.createBitmap(thumb.getWidth(), thumb.getHeight(), Bitmap.Config.ARGB_8888);
                alone.eraseColor(photo);
                alone = LayoutState.filterManager.filters[i].apply(alone);
                // The filter's label is the failure message.
                assertEquals(LayoutState.filterManager.getLabel(i), alone.getPixel(alone.getWidth() / 2, alone.getHeight() / 2), thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2));
            }
            // Sepia browns the photo's grey; Fade lays its grey, 0x60, over the dark channels at its opacity, 120
            int brown = color(LayoutState.filterManager.getMaskView(7).getDrawable());
            assertTrue(Integer.toHexString(brown), Color.red(brown) > Color.green(brown) && Color.green(brown) > Color.blue(brown));
            // 0x60 is 96, and 96 * 120 / 255 = 45 after integer division; the green of the Fade
            // thumbnail may be off by 1.
            assertEquals(0x60 * 120 / 255, Color.green(color(LayoutState.filterManager.getMaskView(8).getDrawable())), 1);
            // OK closes the panel before the next round opens another editor.
            red.findViewById(R.id.button_top_ok).performClick();
        }
    }

    /** Taps the thumbnail labelled as filter {@code position}, swiping the strip to the left until it shows. */
    private static void pick(HorizontalListView list, int position) throws InterruptedException {
        // At most three passes, each checking the visible children and then swiping.
        for (int swipes = 0; swipes < 3; swipes++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View item = list.getChildAt(i);
                // Matched by label text, because the strip's children are only the thumbnails now
                // on screen.
                if (((TextView) item.findViewById(R.id.tv_label)).getText().toString().equals(LayoutState.filterManager.getLabel(position))) {
                    list.performItemClick(item, position, position);
                    // Returns only after the filter work for the tap has finished, or the wait has
                    // timed out.
                    await(() -> !LayoutState.filterManager.working);
                    return;
                }
            }
            float y = list.getHeight() / 2f;
            // The drag runs from the right edge to x = 1 over 1 s of event time.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, list.getWidth() - 1, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 1, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, y, 0));
            idle();
        }
        fail("filter " + position + " not in the strip");
    }

    private static int center(ActivityEditCollage editor, CollageSetThumb cell) {
        // The whole collage is drawn on each call, so the pixel reflects the current filter.
        return drawCollage(editor).getPixel((int) cell.getBounds().centerX(), (int) cell.getBounds().centerY());
    }

    private static int color(Drawable thumb) {
        // 0 stands for a missing or non-bitmap drawable; its alpha of 0 is what callers treat as
        // not ready.
        if (!(thumb instanceof BitmapDrawable)) return 0;
        Bitmap bitmap = ((BitmapDrawable) thumb).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
