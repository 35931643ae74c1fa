/*
 * Robolectric tests of the template browser. Setup prepares LayoutState, builds the activity and
 * drains the main looper. The tests then compare the grid with a freshly loaded TemplateManager.
 * Tapping a cell must start ActivityEditCollage with that cell's position as templateIndex. A
 * cell's close button must delete its template from both the grid and the saved list, while the
 * first cell's button stays hidden.
 */
package com.veltazo.totalcollage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityBrowseTemplatesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityBrowseTemplates browser;
    private GridView grid;

    // what ActivityMain does behind the signature check
    @Before
    public void openBrowser() {
        LayoutState.initialize(context);
        browser = Robolectric.buildActivity(ActivityBrowseTemplates.class).setup().get();
        grid = (GridView) browser.findViewById(R.id.gv_templates);
        // Runs work posted to the main thread during setup, so the grid has its adapter items and
        // child views before a test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A separate manager loaded from storage, so the count reflects what is saved rather than the
     * browser's own in-memory list.
     */
    private int savedTemplateCount() {
        TemplateManager saved = new TemplateManager();
        saved.init(context);
        return saved.getTemplates().size();
    }

    @Test
    public void listsTheTemplatesAndATapOpensOneInTheCollageEditor() {
        assertEquals(savedTemplateCount(), grid.getAdapter().getCount());

        shadowOf(grid).performItemClick(2);
        Intent intent = shadowOf(browser).getNextStartedActivity();
        assertEquals(ActivityEditCollage.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("templateIndex", -1));
    }

    @Test
    public void theXDeletesATemplateFromTheGridAndTheSavedFileButTheFirstHasNone() {
        int count = grid.getAdapter().getCount();
        assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.close).getVisibility());

        grid.getChildAt(1).findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(count - 1, grid.getAdapter().getCount());
        assertEquals(count - 1, savedTemplateCount());
    }
}
