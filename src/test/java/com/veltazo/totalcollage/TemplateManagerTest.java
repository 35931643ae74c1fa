/*
 * Checks how TemplateManager hands out and keeps templates. getTemplate returns a copy that can be
 * changed without touching the managed list. Templates that are added or removed, including one
 * with no edges, survive save() and a new manager's init on the same context.
 */
package com.veltazo.totalcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Context;

import com.veltazo.totalcollage.template.edit.TemplateVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TemplateManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theEditorGetsACopyOfTheTemplate() {
        TemplateManager templates = new TemplateManager();
        templates.init(context);
        TemplateVO copy = templates.getTemplate(1);
        // Changing point 4 of the copy must leave the managed template's point at x 90.
        copy.points.get(4).x = 10;
        assertNotSame(templates.getTemplates().get(1), copy);
        assertEquals(90, templates.getTemplate(1).points.get(4).x, 0);
    }

    @Test
    public void addedAndDeletedTemplatesOutliveARestart() {
        TemplateManager templates = new TemplateManager();
        templates.init(context);
        int count = templates.getTemplates().size();

        templates.addTemplate(templates.getTemplate(3));
        // removeTemplate(0) keeps the base square, so only removeTemplate(1) drops one: count + 1
        // - 1 leaves the size where it started.
        templates.removeTemplate(0); // the base square stays
        templates.removeTemplate(1);
        templates.save();
        assertEquals(count, templates.getTemplates().size());

        TemplateManager restarted = new TemplateManager();
        restarted.init(context);
        assertEquals(count, restarted.getTemplates().size());
        assertEquals(4, restarted.getTemplate(0).points.size());
        // The copy of template 3 added last comes back at the end, with its 9 points, 4 faces, 12
        // edges and the -1 x offset of point 4.
        TemplateVO added = restarted.getTemplate(count - 1);
        assertEquals(9, added.points.size());
        assertEquals(4, added.faces.size());
        assertEquals(12, added.edges.size());
        assertEquals(-1, added.points.get(4).offset.x, 0);
    }

    @Test
    public void aTemplateWithNoEdgesIsSavedWithTheOthers() {
        TemplateManager templates = new TemplateManager();
        templates.init(context);
        int count = templates.getTemplates().size();
        TemplateVO noEdges = templates.getTemplate(count - 1);
        // A copy with its edges cleared, saved and read back with zero edges as template count.
        noEdges.edges.clear();
        templates.addTemplate(noEdges);
        templates.save();

        TemplateManager restarted = new TemplateManager();
        restarted.init(context);
        assertEquals(count + 1, restarted.getTemplates().size());
        assertEquals(0, restarted.getTemplate(count).edges.size());
    }
}
