/*
 * Drives the template editor end to end. A long press on the browser's grid starts
 * ActivityEditTemplate, and the test builds it from the captured intent. Drags given in template
 * coordinates are turned into screen touches, and the OK button saves and hands RESULT_OK back to
 * the browser. Each test then checks the browser's adapter and a fresh TemplateManager that reads
 * back what was stored, for cuts, moved vertices, refused cuts with undo, removed edges and added
 * shapes.
 */
package com.veltazo.totalcollage;

import static com.veltazo.totalcollage.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.veltazo.totalcollage.geom.ShapeModel;
import com.veltazo.totalcollage.template.TemplateView;
import com.veltazo.totalcollage.template.edit.TemplateVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Issue 19: the template editor, opened by a long press in the template browser. */
@RunWith(RobolectricTestRunner.class)
public class TemplateEditJobTest {

    private ActivityBrowseTemplates browser;
    private GridView grid;
    /**
     * The intent the last long press started; save() delivers the result against it, so the
     * browser takes it as the answer to that request.
     */
    private Intent started;
    /**
     * The browser's template count before a test changes anything; a newly saved template is
     * expected at this index.
     */
    private int count;

    @Before
    public void openBrowser() {
        start();
        browser = Robolectric.buildActivity(ActivityBrowseTemplates.class).setup().get();
        grid = (GridView) browser.findViewById(R.id.gv_templates);
        idle();
        count = grid.getAdapter().getCount();
    }

    private ActivityEditTemplate longPress(int index) {
        // Calls the long-click listener directly, with the index as both position and id, then
        // captures the intent it started to open that template.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(index), index, index);
        started = shadowOf(browser).getNextStartedActivity();
        ActivityEditTemplate editor = Robolectric.buildActivity(ActivityEditTemplate.class, started).setup().get();
        idle();
        return editor;
    }

    // saves and hands the result back to the browser as the system does
    private void save(ActivityEditTemplate editor) {
        editor.findViewById(R.id.button_top_ok).performClick();
        assertTrue(editor.isFinishing());
        shadowOf(browser).receiveResult(started, Activity.RESULT_OK, null);
        idle();
    }

    private static TemplateVO savedTemplate(int index) {
        // A new manager reads the stored templates from scratch, so what it returns reflects only
        // what was saved, not the browser's list in memory.
        TemplateManager saved = new TemplateManager();
        saved.init(context());
        return saved.getTemplate(index);
    }

    // a touch on the template view at a point of the template (0..180 on both axes)
    private static void touch(TemplateView view, int action, float tx, float ty) {
        View background = view.getChildAt(0);
        // Scales template units to view pixels: with stepBase 180 and a 360-wide view, tx 90 gives
        // 180. The background's matrix and its left/top offset then place the point in the
        // template view's frame.
        float[] p = {tx * view.getWidth() / LayoutState.stepBase, ty * view.getHeight() / LayoutState.stepBase};
        background.getMatrix().mapPoints(p);
        MotionEvent event = MotionEvent.obtain(0, 0, action, p[0] + background.getLeft(), p[1] + background.getTop(), 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void drag(ActivityEditTemplate editor, float x1, float y1, float x2, float y2) {
        TemplateView view = (TemplateView) ((ViewGroup) editor.findViewById(R.id.fl_template)).getChildAt(0);
        // Down, one move at the midpoint, a move to the end, then up; a drag with equal ends works
        // as a tap.
        touch(view, MotionEvent.ACTION_DOWN, x1, y1);
        touch(view, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(view, MotionEvent.ACTION_MOVE, x2, y2);
        touch(view, MotionEvent.ACTION_UP, x2, y2);
        idle();
    }

    private static int indexOf(TemplateVO template, float x, float y) {
        for (int i = 0; i < template.points.size(); i++) {
            // Returns the first point at exactly (x, y), or -1 when no point is there.
            if (template.points.get(i).equals(x, y)) return i;
        }
        return -1;
    }

    @Test
    public void aLineAcrossTheNewTemplateSavesATwoCellTemplateThatOpensInTheCollageEditor() {
        ActivityEditTemplate editor = longPress(0);
        // The drag runs from y 1 to 179, just inside the square, yet the saved cut must end on the
        // borders at (90,0) and (90,180).
        drag(editor, 90, 1, 90, 179);
        save(editor);

        assertEquals(count + 1, grid.getAdapter().getCount());
        assertEquals(2, ((TemplateVO) grid.getAdapter().getItem(count)).faces.size());
        TemplateVO saved = savedTemplate(count);
        assertEquals(2, saved.faces.size());
        assertTrue(indexOf(saved, 90, 0) >= 0 && indexOf(saved, 90, 180) >= 0);
        // The edited base template stays at one cell; the cut was saved as a new template at the
        // end.
        assertEquals(1, savedTemplate(0).faces.size());

        openEditor(count);
        assertEquals(2, LayoutState.pageManager.getViews().size());
    }

    @Test
    public void aMovedVertexChangesTheSavedTemplateInPlace() {
        ActivityEditTemplate editor = longPress(1);
        // In move mode the drag shifts the vertex at (90,0) to (60,0) instead of cutting.
        editor.findViewById(R.id.button_mode_move).performClick();
        drag(editor, 90, 1, 60, 1);
        save(editor);

        // Editing template 1 saves it in place, so the browser's count is unchanged.
        assertEquals(count, grid.getAdapter().getCount());
        TemplateVO saved = savedTemplate(1);
        assertEquals(-1, indexOf(saved, 90, 0));
        assertTrue(indexOf(saved, 60, 0) >= 0);
        assertTrue(indexOf(saved, 90, 180) >= 0);
        assertEquals(2, saved.faces.size());
    }

    @Test
    public void aCutTooCloseToAnotherLineIsRefusedAndNothingIsSaved() {
        ActivityEditTemplate editor = longPress(0);
        // A slanted cut first; the horizontal cut at y 120 that follows is the one refused on OK.
        drag(editor, 18, 1, 1, 179);
        drag(editor, 1, 120, 179, 120);
        editor.findViewById(R.id.button_top_ok).performClick();

        assertEquals(editor.getString(R.string.mess_tooclose_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertEquals(count, LayoutState.templateManager.getTemplates().size());
        // A refused save writes nothing, so templates.xml is still absent.
        assertFalse(new File(context().getFilesDir(), "templates.xml").exists());

        // undo takes the last cut back: the slanted split is saved
        editor.findViewById(R.id.button_undo).performClick();
        save(editor);
        assertEquals(2, savedTemplate(count).faces.size());
    }

    @Test
    public void aTappedEdgeIsRemovedAndItsTwoCellsJoin() {
        ActivityEditTemplate editor = longPress(3);
        editor.findViewById(R.id.button_mode_remove).performClick();
        // A drag with equal ends at (90,45) taps the edge there in remove mode.
        drag(editor, 90, 45, 90, 45);
        save(editor);

        TemplateVO saved = savedTemplate(3);
        assertEquals(3, saved.faces.size());
        assertEquals(-1, indexOf(saved, 90, 0));
    }

    @Test
    public void aShapeAddedScaledAndRotatedIsSavedWithTheTemplate() {
        ActivityEditTemplate editor = longPress(0);
        editor.findViewById(R.id.button_add_shape).performClick();
        ListView shapes = (ListView) shadowOf(browser.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_list);
        // Picks item 1 of the shape popup; it comes back as shapeId 1.
        shadowOf(shapes).performItemClick(1);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ll_shape_controls).getVisibility());
        ((SeekBar) editor.findViewById(R.id.slider_rotate)).setProgress(75);
        ((SeekBar) editor.findViewById(R.id.slider_scalex)).setProgress(33);
        ((SeekBar) editor.findViewById(R.id.slider_scaley)).setProgress(17);
        save(editor);

        assertEquals(count + 1, grid.getAdapter().getCount());
        ShapeModel shape = (ShapeModel) savedTemplate(count).shapes.get(0);
        assertEquals(1, shape.shapeId);
        // The slider progress values 75, 33 and 17 set above are expected back as rotation 90 and
        // scales 2/3 and 1/3.
        assertEquals(90, shape.getRotation());
        assertEquals(2 / 3f, shape.getScaleX(), 0.001);
        assertEquals(1 / 3f, shape.getScaleY(), 0.001);
    }
}
