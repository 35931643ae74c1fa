/*
 * Robolectric tests of the photo gallery, run with native graphics so that written JPEGs decode to
 * real pixels. The first test writes three photos into two folders and opens the two-cell
 * template. A tap on an empty cell starts the gallery for request code 1. pickInGallery builds the
 * gallery from that intent, taps a folder and photos, presses back and hands the result to the
 * editor. Each cell's thumbs are then sampled for colour. The second test opens the gallery with
 * no photos written and expects a toast.
 */
package com.veltazo.totalcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.veltazo.totalcollage.collage.thumb.CollageSetThumb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityGalleryTest {

    @Before
    public void setUp() {
        EditorTestSupport.start();
    }

    /** The gallery that the editor started for result 1: opens a folder, taps photos, goes back. */
    private static void pickInGallery(ActivityEditCollage editor, int folder, int... photos) {
        ShadowActivity.IntentForResult request = EditorTestSupport.nextStarted(editor);
        assertEquals(1, request.requestCode);
        ActivityGallery gallery = Robolectric.buildActivity(ActivityGallery.class, request.intent).setup().get();
        EditorTestSupport.idle();
        // Exactly two folders, matching the Camera and Trip photos that the test writes.
        assertEquals(2, gallery.folderList.getAdapter().getCount());
        shadowOf(gallery.folderList).performItemClick(folder);
        GridView grid = (GridView) gallery.folderView.getChildAt(0);
        for (int photo : photos)
            shadowOf(grid).performItemClick(photo);
        gallery.onBackPressed();
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
        // Feeds the gallery's result code and intent into the editor as the finished activity's
        // result, then idles so the cells load.
        shadowOf(editor).receiveResult(request.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        EditorTestSupport.idle();
    }

    private ActivityGallery openGallery() {
        ActivityGallery gallery = Robolectric.buildActivity(ActivityGallery.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    /** Each part of the cell shows a photo of the colour written (JPEG-near). */
    static void assertCellColor(int color, int index) {
        CollageSetThumb cell = (CollageSetThumb) LayoutState.pageManager.getViews().get(index);
        for (ImageView part : cell.getThumbViews()) {
            Bitmap bitmap = ((BitmapDrawable) part.getDrawable()).getBitmap();
            int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.red(color))
                    + Math.abs(Color.green(pixel) - Color.green(color)) + Math.abs(Color.blue(pixel) - Color.blue(color)) < 24);
        }
    }

    @Test
    public void photosTappedInOneOfTwoFoldersFillTheCellsAndTheMenuGalleryReplacesOne() throws Exception {
        EditorTestSupport.writePhoto("Camera", "red.jpg", Color.RED);
        EditorTestSupport.writePhoto("Camera", "blue.jpg", Color.BLUE);
        EditorTestSupport.writePhoto("Trip", "green.jpg", Color.GREEN);
        ActivityEditCollage editor = EditorTestSupport.openEditor(1).get();

        EditorTestSupport.tap(editor, 0.25f, 0.5f);
        // Folder 0's photos 0 and 1 fill cells 0 and 1 in tap order: red, then blue.
        pickInGallery(editor, 0, 0, 1);
        assertCellColor(Color.RED, 0);
        assertCellColor(Color.BLUE, 1);

        // a filled cell's menu: "Gallery" opens the gallery for that cell
        EditorTestSupport.tap(editor, 0.25f, 0.5f);
        assertTrue(editor.popupListWindow.isShowing());
        shadowOf(editor.popupList).performItemClick(0);
        // Folder 1 holds only the green photo. It replaces the left cell while the right cell
        // keeps blue.
        pickInGallery(editor, 1, 0);
        assertCellColor(Color.GREEN, 0);
        assertCellColor(Color.BLUE, 1);
    }

    @Test
    public void anEmptyMediaStoreSaysSo() {
        openGallery();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No images"));
    }
}
