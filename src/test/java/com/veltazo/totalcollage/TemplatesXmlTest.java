/*
 * Loads the bundled templates through TemplateManager and checks how each is built. It checks the
 * counts of points, edges and faces, that edge and face indices fall within the point list, and
 * the lock rule on point offsets. It then checks the shapes of templates 4 and 5: type, id, point
 * counts and stored coordinates.
 */
package com.veltazo.totalcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veltazo.totalcollage.geom.IndexList;
import com.veltazo.totalcollage.geom.PointBezier;
import com.veltazo.totalcollage.geom.PointC;
import com.veltazo.totalcollage.geom.Polygon;
import com.veltazo.totalcollage.geom.ShapeModel;
import com.veltazo.totalcollage.template.edit.TemplateVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TemplatesXmlTest {

    @Test
    public void eachTemplateComesWithItsPointsLocksEdgesAndCells() {
        TemplateManager manager = new TemplateManager();
        manager.init(RuntimeEnvironment.getApplication());
        List templates = manager.getTemplates();

        // Parallel arrays indexed by template; template 3, for example, has 9 points, 12 edges and
        // 4 cells.
        int[] points = { 4, 6, 6, 9, 4, 6 };
        int[] edges = { 4, 7, 7, 12, 4, 7 };
        int[] cells = { 1, 2, 2, 4, 1, 2 };
        assertEquals(points.length, templates.size());
        for (int i = 0; i < templates.size(); i++) {
            TemplateVO t = (TemplateVO) templates.get(i);
            assertEquals(points[i], t.points.size());
            assertEquals(edges[i], t.edges.size());
            assertEquals(cells[i], t.faces.size());
            // Only the first two indices of each edge are checked against the point count.
            for (IndexList edge : t.edges)
                assertTrue(edge.indices.get(0) < t.points.size() && edge.indices.get(1) < t.points.size());
            for (Polygon face : t.faces)
                for (int index : face.indices)
                    assertTrue(index < t.points.size());
            // a locked coordinate is locked where the point lies; the corners are locked both ways
            for (PointC p : t.points) {
                // An offset of -1 leaves that coordinate free; any other value must equal the
                // point's own coordinate.
                assertTrue(p.offset.x == -1 || p.offset.x == p.x);
                assertTrue(p.offset.y == -1 || p.offset.y == p.y);
                if ((p.x == 0 || p.x == 180) && (p.y == 0 || p.y == 180))
                    assertTrue(p.offset.x == p.x && p.offset.y == p.y);
            }
        }
        // Template 3's first cell has four corners, and its point 4 is free along x.
        assertEquals(4, ((TemplateVO) templates.get(3)).faces.get(0).indices.size());
        assertEquals(-1, ((TemplateVO) templates.get(3)).points.get(4).offset.x, 0);

        // shapes keep the file's points, as many as their form has, and the type that picks their mask
        ShapeModel circle = ((TemplateVO) templates.get(4)).shapes.get(0);
        assertEquals(1, circle.shapeType);
        assertEquals(3, circle.shapeId);
        assertEquals(4, circle.points.size());
        // originalPoints holds as many points as points.
        assertEquals(circle.points.size(), circle.originalPoints.size());
        assertEquals(114.85259f, circle.points.get(0).controlA.x, 1e-4);
        ShapeModel rect = ((TemplateVO) templates.get(5)).shapes.get(0);
        assertEquals(0, rect.shapeType);
        assertEquals(1, rect.shapeId);
        PointBezier corner = rect.points.get(1);
        // The rect's second point sits at (45,45) with controlB.x also 45, and the shape's
        // position x is 90.
        assertTrue(corner.x == 45 && corner.y == 45 && corner.controlB.x == 45);
        assertEquals(90, rect.getPosition().x, 0);
    }
}
