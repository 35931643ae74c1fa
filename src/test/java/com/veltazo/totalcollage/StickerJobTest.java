package com.veltazo.totalcollage;

import static com.veltazo.totalcollage.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.veltazo.totalcollage.imageloader.StickerLoader;
import com.veltazo.totalcollage.stikers.ResizableStickerView;
import com.veltazo.totalcollage.stikers.item.StickerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerJobTest {

    /**
     * ARGB values as Bitmap.getPixel returns them; NONE is fully transparent, what the render view
     * shows where no sticker draws.
     */
    private static final int HEART = 0xFFE53935, ARROW = 0xFFFB8C00, NONE = 0;

    private ActivityEditCollage editor;
    private AdapterView<?> list;
    private ViewGroup render;
    private int cx, cy; // where a sticker is added: the centre of the render view

    // the symbols folder: a 100x100 heart, then a 120x60 arrow pointing right over it, both centred
    @Before
    public void addHeartAndArrow() {
        start();
        editor = openEditor(1).get();
        editor.findViewById(R.id.button_sticker).performClick();
        idle();
        list = (AdapterView<?>) editor.findViewById(R.id.hlv_stickers);
        // Item 1 of the folder list opens the symbols folder; inside it item 0 adds the heart and
        // item 1 the arrow, so the arrow ends up on top. Each idle lets the list swap adapters
        // before the next click.
        shadowOf(list).performItemClick(1);
        idle();
        shadowOf(list).performItemClick(0);
        idle();
        shadowOf(list).performItemClick(1);
        idle();
        render = LayoutState.stickerManager.getContainer();
        // Taken after both stickers are added and laid out; every offset in these tests is
        // measured from this centre.
        cx = render.getWidth() / 2;
        cy = render.getHeight() / 2;
    }

    private void touch(int action, int dx, int dy) {
        // Coordinates are in the render view's own space because the event goes straight to it.
        // Idling after each event runs whatever the sticker posts before the next one.
        MotionEvent event = MotionEvent.obtain(0, 0, action, cx + dx, cy + dy, 0);
        render.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    private void drag(int fromX, int fromY, int toX, int toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        // One move halfway, one to the end, then up at the end: a two-step drag.
        touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    private void tap(int dx, int dy) {
        touch(MotionEvent.ACTION_DOWN, dx, dy);
        touch(MotionEvent.ACTION_UP, dx, dy);
    }

    private Bitmap draw() {
        Bitmap bitmap = Bitmap.createBitmap(render.getWidth(), render.getHeight(), Bitmap.Config.ARGB_8888);
        render.draw(new Canvas(bitmap));
        return bitmap;
    }

    // the drawn render view at points given from its centre: x, y, colour, ...
    private void assertPixels(int... points) {
        Bitmap bitmap = draw();
        // Points come in threes, so the length must be a multiple of 3. Comparing hex strings
        // makes a failure print readable colours.
        for (int i = 0; i < points.length; i += 3)
            assertEquals("at " + points[i] + "," + points[i + 1], Integer.toHexString(points[i + 2]),
                    Integer.toHexString(bitmap.getPixel(cx + points[i], cy + points[i + 1])));
    }

    private int stickerCount() {
        int count = 0;
        for (int i = 0; i < render.getChildCount(); i++)
            if (render.getChildAt(i) instanceof ResizableStickerView) count++;
        return count;
    }

    @Test
    public void aDragMovesTheArrowAndFlipMirrorsIt() {
        assertEquals(2, stickerCount());
        // The 120x60 arrow spans x -60..60 and y -30..30 and covers the centre. At (0, -70) it is
        // above both the arrow and the heart's top edge at -50.
        assertPixels(0, 0, ARROW, 0, -70, NONE);

        drag(-30, 0, -30, -70); // the arrow's centre to (0, -70)
        // The moved arrow spans y -100..-40. Pointing right, its head reaches 13 px below the top
        // edge at x 30 (y -83), but the shaft at x -30 does not.
        assertPixels(0, 0, HEART, -10, -70, ARROW, 30, -83, ARROW, -30, -83, NONE);

        // (60, -100) is the moved arrow's corner: half-width 60, and -70 minus half-height 30.
        // After the flip the head is on the left, so the pixels at ±30 swap.
        tap(60, -100); // its top right handle
        assertPixels(-10, -70, ARROW, 30, -83, NONE, -30, -83, ARROW);
    }

    // the selected arrow's four handles show, each in a colour of its own
    @Test
    public void theSelectedStickerShowsItsFourHandlesApart() {
        // The arrow is the last child because it was added last. Children 1 to 4 are taken as its
        // handles; each is sampled 4 px inside its left edge at mid-height, shifted into render
        // coordinates by the arrow's own offset.
        ViewGroup arrow = (ViewGroup) render.getChildAt(render.getChildCount() - 1);
        Bitmap bitmap = draw();
        Set<Integer> colours = new HashSet<>();
        for (int i = 1; i < 5; i++) {
            View handle = arrow.getChildAt(i);
            colours.add(bitmap.getPixel(arrow.getLeft() + handle.getLeft() + 4, arrow.getTop() + (handle.getTop() + handle.getBottom()) / 2));
        }
        assertEquals(4, colours.size());
        assertFalse(colours.contains(NONE));
    }

    @Test
    public void theCornerHandleRotatesAndScalesItWithinTheWorkArea() {
        // The heart spans -50..50, so (0, -75) and (0, 65) are clear of both stickers. The drag
        // below starts 67.1 px from the centre at 26.6° and ends 100.6 px out at 116.6°: 1.5 times
        // as far, and 90° on.
        assertPixels(-50, 0, ARROW, 0, -75, NONE, 0, 65, NONE);
        // from the bottom right corner (60, 30) to a quarter turn on, half as far again
        drag(60, 30, -45, 90);
        // the arrow, 180 long, points down from (0, -90) to (0, 90)
        assertPixels(-50, 0, NONE, 0, -75, ARROW, 0, 65, ARROW);

        // A 2:1 sticker is 0.894 of its diagonal long. A half-length between 110 and 125 therefore
        // puts the capped diagonal between about 246 and 280.
        drag(-45, 90, -200, 400); // far out: its diagonal grows to the work area's side at most
        assertPixels(0, -110, ARROW, 0, -125, NONE);
    }

    @Test
    public void sendBackPutsTheArrowBehindTheHeartAndDeleteRemovesIt() {
        tap(-60, 30); // the arrow's bottom left handle
        // Once sent back, the arrow is hidden behind the heart, but it still shows at x -55,
        // beyond the heart's left edge at -50.
        assertPixels(0, 0, HEART, -55, 0, ARROW);

        tap(-55, 0); // selects the arrow where the heart doesn't cover it
        tap(-60, -30); // its top left handle
        // The top-left handle deletes the arrow and leaves the heart.
        assertEquals(1, stickerCount());
        assertPixels(0, 0, HEART, -55, 0, NONE);
    }

    @Test
    public void aStickerDrawnIntoAWideBoxKeepsItsShape() {
        // the basic square, red from 10 to 90 of its 100x100, into 200x100: centred, 100 wide
        Bitmap square = new StickerLoader(editor).renderBitmap(new StickerItem("stickers/basic/square.svg", 200, 100, NONE, false));
        // Kept square, the 100x100 art sits at x 50..150 with its red at 60..140, so x 30 and 170
        // stay clear. Stretched to the full width, the red would cover 20..180.
        assertEquals(NONE, square.getPixel(30, 50));
        assertEquals(HEART, square.getPixel(100, 50)); // the heart's red
        assertEquals(NONE, square.getPixel(170, 50));
    }

    @Test
    public void backFromAFolderReturnsToTheFolderList() {
        View back = editor.findViewById(R.id.include_bottom_stickers).findViewById(R.id.button_back);
        // Inside the symbols folder the list shows 3 stickers; back returns to the 2 folders and
        // hides itself there.
        assertEquals(3, list.getAdapter().getCount());
        back.performClick();
        idle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, back.getVisibility());
    }
}
