/*
 * Checks that the editor's draft in items.db survives and fails in the right ways, using
 * Robolectric activity controllers. A filled two-cell collage with a background colour, margin and
 * filter must look and read the same after the activity is re-created. Another template must open
 * empty. A collage row that no longer deserializes must fall back to the empty template.
 * CollageDatabase must round-trip a collage row holding spray particles, together with its cells.
 * The tests share state through the static LayoutState managers, so each one calls
 * EditorTestSupport.start first and reads cells from LayoutState.pageManager only after the editor
 * is set up.
 */
package com.veltazo.totalcollage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.widget.SeekBar;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.veltazo.totalcollage.collage.thumb.CollageSetState;
import com.veltazo.totalcollage.collage.thumb.CollageSetThumb;
import com.veltazo.totalcollage.database.CollageDatabase;
import com.veltazo.totalcollage.database.DBCollage;
import com.veltazo.totalcollage.database.DBSet;
import com.veltazo.totalcollage.spraybrush.Particle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The editor writes its collage to items.db when left and restores it when Android re-creates it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageDraftTest {

    /**
     * Looks the cell up in the static page manager, so it always refers to the editor set up or
     * re-created most recently.
     */
    private static CollageSetThumb cell(int index) {
        return (CollageSetThumb) LayoutState.pageManager.getViews().get(index);
    }

    // filters run on their own thread and post the result
    private static void awaitFilter() throws InterruptedException {
        // EditorTestSupport.await idles the main looper between 20 ms sleeps and returns silently
        // after about 20 s, so a filter that never finishes is caught by the assertions that
        // follow, not here.
        EditorTestSupport.await(() -> !LayoutState.filterManager.working);
    }

    // the collage as drawn at the centre of a cell, and in the frame left of the first cell
    private static int[] screen(ActivityEditCollage editor) {
        // One fresh drawing serves all three samples, so the returned array can be compared whole
        // after re-creation.
        Bitmap screen = EditorTestSupport.drawCollage(editor);
        RectF left = cell(0).getBounds(), right = cell(1).getBounds();
        // The third sample sits halfway between LayoutState.offsetX and the first cell's left
        // edge, inside the frame; e.g. an offset of 10 and a left of 50 sample x 30.
        return new int[]{screen.getPixel((int) left.centerX(), (int) left.centerY()),
                screen.getPixel((int) right.centerX(), (int) right.centerY()),
                screen.getPixel((int) (LayoutState.offsetX + left.left) / 2, (int) left.centerY())};
    }

    @Test
    public void photosColourSpacingAndFilterComeBackWhenTheEditorIsRecreated() throws Exception {
        EditorTestSupport.start();
        File red = EditorTestSupport.writePhoto("Camera", "red.jpg", Color.RED);
        File gray = EditorTestSupport.writePhoto("Camera", "gray.jpg", Color.GRAY);
        ActivityController<ActivityEditCollage> controller = EditorTestSupport.openEditor(1);
        ActivityEditCollage editor = controller.get();
        // Tapping (0.25, 0.5) opens the gallery for the left cell, so red goes to cell 0 and gray
        // to the next empty cell, cell 1.
        EditorTestSupport.fillCells(editor, 0.25f, 0.5f, red, gray);

        editor.findViewById(R.id.button_background).performClick();
        // The colour is set on the background manager directly once its panel is open.
        LayoutState.backgroundManager.setColor(Color.YELLOW);
        editor.findViewById(R.id.button_frame).performClick();
        // The margin slider at 40; after re-creation the layout scale must read exactly 40.
        EditorTestSupport.slide((SeekBar) editor.findViewById(R.id.slider_margin), 40);
        // the right cell's menu: "Filter", then the panel's "Warm"
        EditorTestSupport.cellMenu(editor, 0.75f, 0.5f, 1);
        HorizontalListView filters = (HorizontalListView) editor.findViewById(R.id.hlv_filters);
        // Position 1 is Warm, because position 0 is Original.
        filters.performItemClick(filters.getChildAt(1), 1, 1);
        awaitFilter();
        // A copy, so the comparison after re-creation uses the values of this moment and not an
        // object the cell may still change.
        RectF bounds = new RectF(cell(0).getBounds());
        int[] before = screen(editor);
        // Index 2 is the frame sample, so yellow shows the background colour coming through the
        // margin.
        assertEquals(Color.YELLOW, before[2]);
        // Warm takes 128 to red 150 and blue 110, so on the gray cell red must beat blue by more
        // than 20; the hex string is the failure message.
        assertTrue(Integer.toHexString(before[1]), Color.red(before[1]) > Color.blue(before[1]) + 20);

        // Android re-creates the editor (a configuration change, or its process ended under the gallery)
        editor = controller.recreate().get();
        awaitFilter();

        // Each cell's bitmap holder is labelled with the photo's path, which shows each photo came
        // back to the same cell.
        assertEquals(red.getPath(), cell(0).getBitmapHolder().getLabel());
        assertEquals(gray.getPath(), cell(1).getBitmapHolder().getLabel());
        // Type 1 is the Warm filter's index.
        assertEquals(1, cell(1).getType());
        assertEquals(40f, LayoutState.pageManager.getLayout().getScale(), 0f);
        // RectF equality is exact, so the restored layout must match to the pixel.
        assertEquals(bounds, cell(0).getBounds());
        // All three pixels must match exactly: photos, filter, background and margin together.
        assertArrayEquals(before, screen(editor));
    }

    @Test
    public void aTapOnAnotherTemplateOpensItEmptyAfterACollageWasMade() throws Exception {
        EditorTestSupport.start();
        ActivityController<ActivityEditCollage> controller = EditorTestSupport.openEditor(1);
        EditorTestSupport.fillCells(controller.get(), 0.25f, 0.5f, EditorTestSupport.writePhoto("Camera", "red.jpg", Color.RED));
        // Full teardown, so the draft is written as the editor is left.
        controller.pause().stop().destroy();

        // Template 0, the single-cell one, opened after a draft was made on template 1.
        EditorTestSupport.openEditor(0);
        assertEquals(1, LayoutState.pageManager.getViews().size());
        // A null holder means the draft put no photo into the new template.
        assertNull(cell(0).getBitmapHolder());
    }

    @Test
    public void aDraftThatCannotBeReadGivesTheTemplateEmpty() throws Exception {
        EditorTestSupport.start();
        ActivityController<ActivityEditCollage> controller = EditorTestSupport.openEditor(1);
        EditorTestSupport.fillCells(controller.get(), 0.25f, 0.5f, EditorTestSupport.writePhoto("Camera", "red.jpg", Color.RED));
        Bundle state = new Bundle();
        // The bundle is kept so that the re-creation below restores from it as Android would.
        controller.pause().saveInstanceState(state).stop().destroy();

        // the collage row as DBCollage wrote it before the class changed: another serial version
        byte[] row = CollageDatabase.serialize(new DBCollage());
        // Decoding as ISO-8859-1 maps each byte to exactly one char, so the string index of the
        // class name equals its byte offset; the byte right after the name is incremented.
        row[new String(row, StandardCharsets.ISO_8859_1).indexOf(DBCollage.class.getName()) + DBCollage.class.getName().length()]++;
        // items.db is opened directly at the app's database path, without CollageDatabase.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(EditorTestSupport.context().getDatabasePath("items.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        ContentValues values = new ContentValues();
        values.put("collageset", row);
        // The lowest _id picks the collage row, which is stored before the cell rows.
        db.update("items", values, "_id = (SELECT MIN(_id) FROM items)", null);
        db.close();

        // Android re-creates the editor: it opens its template
        Robolectric.buildActivity(ActivityEditCollage.class, controller.getIntent()).setup(state);
        EditorTestSupport.idle();
        // Two views: template 1 itself, with no photo in cell 0.
        assertEquals(2, LayoutState.pageManager.getViews().size());
        assertNull(cell(0).getBitmapHolder());
    }

    @Test
    public void theSprayHistoryIsStoredWithTheCollageRowBeforeTheCells() {
        Particle particle = new Particle();
        particle.x = 0.5f;
        particle.drawableName = "particle_snow1";
        DBCollage collage = new DBCollage();
        // stickers holds lists of particles; here a single list with one particle.
        collage.stickers.add(new ArrayList<Particle>(Arrays.asList(particle)));
        collage.collageIndex = 3;
        CollageSetState cell = new CollageSetState();
        cell.getSetIds().add(2);
        CollageDatabase db = new CollageDatabase(EditorTestSupport.context());
        db.openWritable();
        // Cleared first, so the read below finds only the rows saved here.
        db.clearItems();
        // The cell state is wrapped in a DBSet, which carries its set ids.
        db.saveItems(collage, new ArrayList<Serializable>(Arrays.asList(new DBSet(cell))));
        db.close();

        ArrayList<DBSet> cells = new ArrayList<DBSet>();
        DBCollage read = new DBCollage();
        db.openReadable();
        // loadItems fills the caller's list and DBCollage in place.
        db.loadItems(cells, read);
        db.close();
        assertEquals(3, read.collageIndex);
        assertEquals("particle_snow1", ((Particle) ((List) read.stickers.get(0)).get(0)).drawableName);
        // The cell's set id 2 comes back as DBSet.itemIds, and only one cell row was read.
        assertEquals(Arrays.asList(2), cells.get(0).itemIds);
        assertEquals(1, cells.size());
    }
}
