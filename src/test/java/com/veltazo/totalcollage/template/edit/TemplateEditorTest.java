/*
 * Tests TemplateEditor on the first template, a 180 by 180 square made of a single cell. Cuts are
 * fed in the way the gesture's release hands them on: beginStroke, applyCut and then clearStroke.
 * Each test then checks the points, edges and cells, and what undo restores. The tests also cover
 * moving a vertex, collapsing an edge, cuts on templates with more than 128 points, and the order
 * that prepareForSave gives the cells.
 */
package com.veltazo.totalcollage.template.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.veltazo.totalcollage.TemplateManager;
import com.veltazo.totalcollage.geom.PointC;
import com.veltazo.totalcollage.geom.Polygon;
import com.veltazo.totalcollage.geom.Segment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TemplateEditorTest {

    private TemplateEditor editor;

    @Before
    public void openTheBaseSquare() {
        TemplateManager templates = new TemplateManager();
        templates.init(RuntimeEnvironment.getApplication());
        editor = new TemplateEditor(templates.getTemplate(0));
    }

    // a release of the cut gesture, as TemplateView.createEdgeOnRelease hands it on
    private void cut(float x1, float y1, float x2, float y2) {
        editor.beginStroke(new PointC(x1, y1));
        editor.applyCut(new Segment().setPoints(new PointF(x1, y1), new PointF(x2, y2)));
        editor.clearStroke();
    }

    /**
     * Linear search for the point at exactly (x, y), giving -1 when none matches, so a split that
     * failed shows up as a bad index.
     */
    private int indexOf(float x, float y) {
        for (int i = 0; i < editor.getPoints().size(); i++) {
            if (editor.getPoints().get(i).equals(x, y)) return i;
        }
        return -1;
    }

    @Test
    public void aCutAcrossTheSquareSplitsItIntoTwoCellsAndUndoJoinsThem() {
        // The upright cut at x 90 adds (90, 0) and (90, 180) to the four corners, six points in
        // all, and both new cells share the edge between them.
        cut(90, 0, 90, 180);

        assertEquals(2, editor.getPolygons().size());
        assertEquals(6, editor.getPoints().size());
        int top = indexOf(90, 0);
        int bottom = indexOf(90, 180);
        assertTrue(editor.hasEdge(top, bottom));
        for (Polygon cell : editor.getPolygons()) {
            assertTrue(cell.containsIndex(top) && cell.containsIndex(bottom));
        }

        // A single undo takes back the whole cut: one cell and four points again.
        editor.undo();
        assertEquals(1, editor.getPolygons().size());
        assertEquals(4, editor.getPoints().size());
    }

    @Test
    public void aMovedVertexKeepsItsCellsAndUndoPutsItBack() {
        cut(90, 0, 90, 180);
        int top = indexOf(90, 0);

        // The checkpoint taken after the move records x 60; undo then returns the point to x 90
        // and both cells stay.
        editor.movePoint(top, 60, 0);
        editor.updateConflicts();
        editor.saveCheckpoint();
        assertEquals(60, editor.getCheckpointPoints().get(top).x, 0);
        assertEquals(2, editor.getPolygons().size());

        editor.undo();
        assertEquals(90, editor.getPoints().get(top).x, 0);
        assertEquals(2, editor.getPolygons().size());
    }

    private List<String> corners(Polygon cell) {
        List<String> corners = new ArrayList<String>();
        // Lists a cell's corners as "x,y" strings in index order, so the expected list checks
        // their order as well as which corners are there.
        for (int i : cell.indices) {
            corners.add((int) editor.getPoints().get(i).x + "," + (int) editor.getPoints().get(i).y);
        }
        return corners;
    }

    @Test
    public void aCollapsedEdgeTakesTheCornerLeftOutAndTheOtherCellKeepsItsPoints() {
        // a cut across the top-left corner, then its top end collapsed onto its left end
        cut(90, 0, 0, 90);
        // The cut from (90, 0) to (0, 90) splits off the top-left corner as a triangle. After the
        // collapse, (90, 0) and the corner (0, 0) are gone, and the one cell left keeps (0, 90).
        editor.collapseEdge(indexOf(90, 0), indexOf(0, 90));

        assertEquals(1, editor.getPolygons().size());
        assertEquals(4, editor.getPoints().size());
        assertEquals(Arrays.asList("180,0", "180,180", "0,180", "0,90"), corners(editor.getPolygons().get(0)));
    }

    @Test
    public void cutsStillSplitCellsOnceTheTemplateHasMoreThan128Points() {
        // 12 upright cuts, then 9 across: 13 x 10 cells on 154 points
        for (int i = 1; i <= 12; i++) cut(180f * i / 13, 0, 180f * i / 13, 180);
        for (int j = 1; j <= 9; j++) cut(0, 18 * j, 180, 18 * j);

        // Each upright cut adds two points (4 + 24 = 28). Each cut across meets all 12 upright
        // lines, so it adds 2 ends and 12 crossings: 9 × 14 = 126, and 28 + 126 = 154 points in 13
        // × 10 = 130 cells.
        assertEquals(154, editor.getPoints().size());
        assertEquals(130, editor.getPolygons().size());
    }

    @Test
    public void cellsAreSavedInReadingOrder() {
        cut(0, 90, 180, 90);
        TemplateVO state = editor.getState();
        // Reversing the faces changes their order, and prepareForSave must put the cell whose
        // top-left vertex is at y 0 ahead of the one at y 90.
        Collections.reverse(state.faces);
        state.prepareForSave();
        assertEquals(0, state.faces.get(0).findTopLeftVertex(state.points).y, 0);
        assertEquals(90, state.faces.get(1).findTopLeftVertex(state.points).y, 0);

        // same top-left corner: the cell with more vertices on its left side comes first
        TemplateVO halves = new TemplateVO();
        halves.points.addAll(state.points.subList(0, 4));
        halves.faces.add(new Polygon().setIndices(new int[] {0, 1, 2}));
        halves.faces.add(new Polygon().setIndices(new int[] {0, 2, 3}));
        halves.prepareForSave();
        // Of the two triangles, only (0, 2, 3) holds index 3, so it must have been sorted ahead of
        // (0, 1, 2).
        assertTrue(halves.faces.get(0).containsIndex(3));
    }
}
