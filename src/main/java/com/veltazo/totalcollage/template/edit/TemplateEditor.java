package com.veltazo.totalcollage.template.edit;

import android.graphics.PointF;

import com.flurry.android.FlurryAgent;
import com.veltazo.totalcollage.LayoutState;
import com.veltazo.totalcollage.geom.IndexList;
import com.veltazo.totalcollage.geom.PointC;
import com.veltazo.totalcollage.geom.Polygon;
import com.veltazo.totalcollage.geom.Segment;
import com.veltazo.totalcollage.geom.ShapeOption;
import com.veltazo.totalcollage.imageloader.Geometry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateEditor 
{
	private TemplateVO state;
	private TemplateVO checkpoint = null;
	private List pendingPolygons = null; // list of polygon create when an edge is split
	private List removedPolygons = null; // list of polygons destroyed when an edge is split
	private List duplicateEdges = null; // indices of duplicate edges that should be removed from the edges list
	private List originalPoints = null; // list of original points of template file before we add points into
	// Stroke gesture fields
	private List<PointC> strokePoints = new ArrayList();
	private Segment guideLine = null;
	/**
	 * Per-axis distance, in point coordinates, within which a crossing takes an existing point's
	 * position.
	 */
	private float snapTolerance = 10f;
	
	// Outstanding conflicts in the template
	private boolean overlapping;
	private List conflictingPoints;
	private List crossings;
	boolean horizontal;
	private List undoStack;
	
	
	public TemplateEditor()
	{
		state = new TemplateVO();
		conflictingPoints = new ArrayList();
		undoStack = new ArrayList();
		saveCheckpoint();
	}
	
	/**
	 * state is the passed template object itself until the first restore. originalPoints takes a
	 * snapshot of its point list.
	 */
	public TemplateEditor(TemplateVO template)
	{
		this.state = template;
		conflictingPoints = new ArrayList();
		undoStack = new ArrayList();
		saveCheckpoint();
		originalPoints = new ArrayList();
		originalPoints.addAll(template.points);
	}
	
	// ***************
	// Stroke gestures
	// ***************
	
	public void beginStroke(PointC p)
	{
		strokePoints.clear();
		strokePoints.add(p);
	}
	
	/**
	 * Each call restores the checkpoint before cutting, so the preview is rebuilt from the last
	 * committed state rather than stacked on the previous preview. Nothing is saved here. After
	 * the first call the stroke holds two points, and later calls overwrite the second point
	 * object in place, which is the object passed to the first call.
	 */
	public void extendStroke(PointC p)
	{
		
		restoreCheckpoint();
		
		if (strokePoints.size() > 1)
		{
			strokePoints.get(strokePoints.size() - 1).x = p.x;
			strokePoints.get(strokePoints.size() - 1).y = p.y;
		}
		else
		{
			strokePoints.add(p);
		}
		
		Segment segment = new Segment().setPoints(new PointC(strokePoints.get(0).x, strokePoints.get(0).y), new PointC(p.x, p.y));
		findCrossings(segment, true);
		
		
		// A rejected cut has already been restored inside isValidTemplate, so only the guide line
		// changes.
		if (isValidTemplate())
		{
			for (int i = 0; i < crossings.size() - 1; i++)
			{
				splitByCrossing(((ShapeOption) crossings.get(i)), (ShapeOption) crossings.get(i + 1));
				// When cutting the first point on an edge, we need to add the edge corner of that edge to the new polygon
				if (i == 0)
				{
					attachFirstCrossing(((ShapeOption) crossings.get(i)), (ShapeOption) crossings.get(i + 1));
				}
				// When cutting the last point on an edge, we need to add the edge corner of that edge to the new polygon
				if (i == (crossings.size() - 2))
				{
					attachSecondCrossing(((ShapeOption) crossings.get(i)), (ShapeOption) crossings.get(i + 1));
				}
				removeReplacedPolygons();
				commitPendingPolygons();
				rebuildEdges();
			}
		}
	
		updateGuideLine();
		
	}
	
	/**
	 * Draws the guide from the indexed crossing nearest the stroke end to that end. With no
	 * indexed crossing, the guide spans the whole stroke. Indices past the current point list are
	 * skipped, because a restore can drop those points.
	 */
	private void updateGuideLine()
	{
		// Determine the guide line, ie if stroke gesture is snapped to a closest crossing point
		if (crossings.size() > 0 && strokePoints.size()>1)
		{
			// Set the guideLine on the stroke gesture to support a snap gesture that is snapped to existing cross points			
			ShapeOption closest = null;				
			float minDistance = Float.MAX_VALUE;
			float distance;
			for (int i = 0; i < crossings.size(); i++)
			{
				Integer index = ((ShapeOption)crossings.get(i)).pointIndex;
				
				if (index != null && index < state.points.size())
				{
					distance = Geometry.distanceXY(state.points.get(index).x,state.points.get(index).y, strokePoints.get(strokePoints.size() - 1).x, strokePoints.get(strokePoints.size() - 1).y);		
					if (minDistance > distance)
					{
						minDistance = distance;
						closest = (ShapeOption)crossings.get(i);
					}
				}
			}
			guideLine = new Segment().setPoints(new PointF(), new PointF());
			if (closest != null && closest.pointIndex != null)
			{
				if (closest.pointIndex < state.points.size())
				{
					guideLine.setX1(state.points.get(closest.pointIndex).x);
					guideLine.setY1(state.points.get(closest.pointIndex).y);
					guideLine.setX2(strokePoints.get(strokePoints.size() - 1).x);
					guideLine.setY2(strokePoints.get(strokePoints.size() - 1).y);
					
				}
				else
				{
					guideLine = null;
				}
				
			}
			else
			{						
				guideLine.setX1(strokePoints.get(0).x);
				guideLine.setY1(strokePoints.get(0).y);
				guideLine.setX2(strokePoints.get(strokePoints.size() - 1).x);
				guideLine.setY2(strokePoints.get(strokePoints.size() - 1).y);
			}
		}
		else
		{
			guideLine = null;
		}
		
	}
	
	public void clearStroke()
	{
		strokePoints.clear();
	}
	
	
	
	public void applyCut(Segment segment)
	{
		// ****************************************************************************
		// 	Find all points where the cutting line intersects an edge of the template
		// **************************************************************************** 
		restoreCheckpoint();
		
		findCrossings(segment, true);
		
		// *******************************************************************************
		//	Add each crossing point to the points list, splitting any intersecting edges
		// *******************************************************************************
		if (originalPoints != null && isValidTemplate())
		{

			// Crossings are handled in sorted pairs (0,1), (1,2) and so on. With exactly two
			// crossings, both attach steps run for the single pair.
			for (int i = 0; i < crossings.size() - 1; i++)
			{
				splitByCrossing(((ShapeOption) crossings.get(i)), (ShapeOption) crossings.get(i + 1));

				// When cutting the first point on an edge, we need to add the edge corner of that edge to the new polygon
				if (i == 0)
				{
					attachFirstCrossing(((ShapeOption) crossings.get(i)), (ShapeOption) crossings.get(i + 1));
				}

				// When cutting the last point on an edge, we need to add the edge corner of that edge to the new polygon
				if (i == (crossings.size() - 2))
				{
					attachSecondCrossing(((ShapeOption) crossings.get(i)), (ShapeOption) crossings.get(i + 1));
				}

				// Edges are rebuilt from the faces after each pair, so state.edges matches the
				// faces before the next split.
				removeReplacedPolygons();
				commitPendingPolygons();
				rebuildEdges();
			}
		}
			
		updateConflicts();
		saveCheckpoint();
		
		guideLine = null;
		
		

	}
	
	/**
	 * Merges the two faces on either side of the clicked edge. Each face is first rotated so the
	 * clicked edge becomes its wrap-around pair: face 0 runs from firstIndex to lastIndex, and
	 * face 1 runs from lastIndex to firstIndex. Face 1, without its two ends, is then appended to
	 * face 0. Example: faces [0,1,2] and [0,2,3] with edge (0,2) become [0,1,2] and [2,3,0], then
	 * [0,1,2,3].
	 */
	public void removeEdge(IndexList clickEdge)
	{
		try {
			// remove an edge that already exists
			ArrayList nodes = new ArrayList();
			findPolygonsWithEdge(clickEdge.indices.get(0), clickEdge.indices.get(1), nodes);
			
			if (nodes.size() < 2 || nodes.size() > 2)
			{
				// return if it's not exactly 2 nodes we are dealing with
				return;
			}
	
			Integer firstIndex = clickEdge.indices.get(0);
			Integer lastIndex = clickEdge.indices.get(1);
			List temp = new ArrayList();
			int currentIndex = -1;
			int direction = 1;
			int startIndex = -1;
			int endIndex = -1;
	
			for (int i = 0; i < ((Polygon) nodes.get(0)).indices.size(); i++)
			{
	
				// find start and end indexes
				if (((Polygon) nodes.get(0)).indices.get(i).equals(firstIndex))
				{
					startIndex = i;
				}
				if (((Polygon) nodes.get(0)).indices.get(i).equals(lastIndex))
				{
					endIndex = i;
				}
	
			}
	
			// A difference of exactly one picks the direction that reaches the other endpoint
			// last. A larger gap means the two endpoints are adjacent across the wrap, so the
			// direction is reversed.
			if ((startIndex - endIndex) > 1)
			{
				direction = -1;	
			}
			else if ((startIndex - endIndex) < -1)
			{
				direction = 1;	
			}
			else if ((startIndex - endIndex) == 1)
			{
				direction = 1;
			}
			else if ((startIndex - endIndex) == -1)
			{
	
				direction = -1;
			}
	
			currentIndex = startIndex;
	
			while (true)
			{
				if (((Polygon) nodes.get(0)).indices.get(currentIndex).equals(firstIndex))
				{
					// start collecting at the first index node
					temp.add(((Polygon) nodes.get(0)).indices.get(currentIndex));
				}
				else if (temp.size() > 0)
				{
					temp.add(((Polygon) nodes.get(0)).indices.get(currentIndex));
				}
				currentIndex += direction;
	
				if (currentIndex >= ((Polygon) nodes.get(0)).indices.size())
				{
					currentIndex = 0;
				}
	
				if (currentIndex < 0)
				{
					currentIndex = ((Polygon) nodes.get(0)).indices.size() - 1;
				}
	
				if (temp.size() >= ((Polygon) nodes.get(0)).indices.size())
				{
					break;
				}
			}
	
			// temp holds exactly as many entries as the face, which Collections.copy requires of
			// its destination.
			Collections.copy(((Polygon) nodes.get(0)).indices, temp);
	
			for (int i = 0; i < ((Polygon) nodes.get(1)).indices.size(); i++)
			{
				// find start and end indexes
				if (((Polygon) nodes.get(1)).indices.get(i).equals(firstIndex))
				{
					startIndex = i;
				}
				if (((Polygon) nodes.get(1)).indices.get(i).equals(lastIndex))
				{
					endIndex = i;
				}
	
			}
	
			if ((endIndex - startIndex) > 1)
			{
				direction = -1;
			}
			else if ((endIndex - startIndex) < -1)
			{
				direction = 1;
			}
			else if ((endIndex - startIndex) == 1)
			{
				direction = 1;
			}
			else if ((endIndex - startIndex) == -1)
			{
				direction = -1;
			}
	
			temp = new ArrayList();
			currentIndex = endIndex;
			while (true)
			{
				if (((Polygon) nodes.get(1)).indices.get(currentIndex).equals(lastIndex))
				{
					// start collecting at the last index node
					temp.add(((Polygon) nodes.get(1)).indices.get(currentIndex));
				}
				else if (temp.size() > 0)
				{
					temp.add(((Polygon) nodes.get(1)).indices.get(currentIndex));
				}
	
				currentIndex += direction;
	
				if (currentIndex >= ((Polygon) nodes.get(1)).indices.size())
				{
					currentIndex = 0;
				}
	
				if (currentIndex < 0)
				{
					currentIndex = ((Polygon) nodes.get(1)).indices.size() - 1;
				}
	
				if (temp.size() >= ((Polygon) nodes.get(1)).indices.size())
				{
					break;
				}
			}
	
			Collections.copy(((Polygon) nodes.get(1)).indices, temp);
			
			// check if the first polygon and second polygon has any line segment overlaps
			// in another words, two polygons share an edge
			if (!sharesEdgeSegment(nodes))
			{
				((Polygon) nodes.get(1)).indices.remove(((Polygon) nodes.get(1)).indices.size() - 1);
				((Polygon) nodes.get(1)).indices.remove(0);	
				((Polygon) nodes.get(0)).indices.addAll(((Polygon) nodes.get(1)).indices);
				state.faces.remove(nodes.get(1));
				rebuildEdges();
	
				collapseSparseVertices();
	
				updateConflicts();
				saveCheckpoint();
			}
		}
		catch (Exception e)
		{
		   reportEdgeDeleteError(clickEdge);
		   restoreCheckpoint();
		}
	}
	
	private void reportEdgeDeleteError(IndexList clickEdge)
	{
		Map<String, String> eventParams = new HashMap<String, String>();
	      StringBuilder sb = new StringBuilder();
	      
	      sb.append(" points ");
	      for (int i = 0; i < this.getPoints().size(); i++)
	      {
	    	sb.append(this.getPoints().get(i).x);
	    	sb.append(",");
	    	sb.append(this.getPoints().get(i).y);
	    	sb.append(";");
	    	
	    	sb.append(this.getPoints().get(i).offset.x);
	    	sb.append(",");
	    	sb.append(this.getPoints().get(i).offset.y);
	    	sb.append(";");
	      }
	      
	      sb.append(" faces ");
	      for (int i = 0; i < this.getPolygons().size(); i++)
	      {
	    	sb.append(this.getPolygons().get(i).indices);
	      }
	      
	      sb.append("edges ");
	      for (int i = 0; i < this.getEdges().size(); i++)
	      {
	    	  sb.append(this.getEdges().get(i).indices);
	      }
	      
	      sb.append(" clickEdge ");
	      sb.append(clickEdge.indices);
	      
	      eventParams.put("template", sb.toString());
	      FlurryAgent.logEvent("Edge_delete_error", eventParams, true);
		
	}
	
	/**
	 * Compares face 0's inner segments with face 1's inner segments read in reverse order, since a
	 * shared segment runs in opposite directions in the two faces.
	 */
	private boolean sharesEdgeSegment(ArrayList nodes) {
		// do not check the first and last segment, as the first and last segment can be the
		// same point, therefore overlap by default
		for (int i = 1; i < ((Polygon) nodes.get(0)).indices.size() - 2; i++)
		{
			Integer edgeStart = ((Polygon) nodes.get(0)).indices.get(i);
			Integer edgeEnd = ((Polygon) nodes.get(0)).indices.get(i + 1);
			
			// do not check the first and last segment, as the first and last segment can be the
			// same point, therefore overlap by default
			for (int j = 2; j < ((Polygon) nodes.get(1)).indices.size() - 1; j++)
			{
				Integer otherStart = ((Polygon) nodes.get(1)).indices.get(j);
				Integer otherEnd = ((Polygon) nodes.get(1)).indices.get(j - 1);
				
				if (edgeStart.equals(otherStart) && edgeEnd.equals(otherEnd))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Merges removedPoint into keptPoint. Indices are rewritten before faces with fewer than three
	 * vertices are dropped, and the point is deleted only after no face refers to it, so shifting
	 * higher indices down keeps the faces consistent. No checkpoint is saved.
	 */
	public void collapseEdge(int removedPoint, int keptPoint)
	{
		pendingPolygons = new ArrayList();
		ArrayList nodes = new ArrayList();
		
		if (hasEdge(removedPoint, keptPoint))
		{
			findPolygonsWithEdge(removedPoint, keptPoint, nodes);
			if (nodes.size()==0) return;
			
			rebuildWithoutPoint(removedPoint, nodes);
			replaceIndex(removedPoint,keptPoint);
			removeDegeneratePolygons();
			removePoint(removedPoint);
			removeUnusedPoints();
			rebuildEdges();
			collapseSparseVertices();
			updateConflicts();
		}
	}

	/**
	 * Points at indices below 4 are never checked. The first vertex found with fewer than three
	 * edges is collapsed into its first recorded neighbour; further ones are reached through the
	 * call back into collapseEdge. A vertex with no edge keeps neighbour -1, for which hasEdge
	 * finds nothing.
	 */
	private void collapseSparseVertices()
	{
		// Check for vertices with less than 3 edges
		List sparseVertices = new ArrayList();
		for (int i = 4; i < state.points.size(); i++)
		{
			ShapeOption sparse = new ShapeOption();
			sparse.pointIndex = i;
			sparse.point = state.points.get(i);
			sparse.edge = new IndexList().setIndices(new int[] {-1,-1});
			int count = 0;
			for (int j = 0; j < state.edges.size(); j++)
			{
				if (state.edges.get(j).indices.get(0).intValue() == i)
				{
					if (count < 2)
						sparse.edge.indices.set(count, state.edges.get(j).indices.get(1));
					count++;
				}
				else if (state.edges.get(j).indices.get(1).intValue() == i)
				{
					if (count < 2)
						sparse.edge.indices.set(count, state.edges.get(j).indices.get(0));
					count++;
				}
			}
			if (count < 3)
			{
				sparseVertices.add(sparse);
			}
		}
		
		// Collapse an edge with the assumption only 1 sparse vertex will occur
		if (sparseVertices.size() > 0)
		{
			ShapeOption sparse = (ShapeOption) sparseVertices.get(0);
			this.collapseEdge(sparse.pointIndex, sparse.edge.indices.get(0));			
		}
		
	}
	
	private void removeUnusedPoints()
	{
		for (int i = 0; i < state.points.size(); i++)
		{
			boolean isUsed = false;
			for (int j = 0; j < state.faces.size(); j++)
			{
				if (state.faces.get(j).indices.contains(i))
				{
					isUsed = true;
					break;
				}
			}
			if (!isUsed)
			{
				removePoint(i);
				// Steps back because the next point has moved into position i.
				i--;
			}
		}
	}
	
	private void removeDegeneratePolygons()
	{
		for (int i = 0; i < state.faces.size(); i++)
		{
			if (state.faces.get(i).indices.size()<3)
			{
				// remove bad edge
				state.faces.remove(i);
				i--;
			}
		}
	}
	
	/**
	 * Later point indices in all faces drop by one. Edges are not touched and must be rebuilt.
	 */
	private void removePoint(int index)
	{
		state.points.remove(index);
		shiftIndicesAfter(index);
	}
	
	// After a specified index has been removed, shift references to indexes after it
	private void shiftIndicesAfter(int index)
	{
		for (int i = 0; i < state.faces.size(); i++)
		{
			Polygon face = state.faces.get(i);
			for (int j = 0; j < face.indices.size(); j++)
			{
				int idx = face.indices.get(j).intValue();
				if (idx > index)
				{
					face.indices.set(j,idx-1);
				}
			}
		}
	}
	
	/**
	 * destIndex is the index being removed and replaceIndex is the one kept. If the face already
	 * holds replaceIndex, entries of destIndex are deleted instead of renamed, so the kept point
	 * is not listed twice.
	 */
	private void replaceIndex(int destIndex, int replaceIndex)
	{
		for (int i = 0; i < state.faces.size(); i++)
		{
			Polygon face = state.faces.get(i);
			
			// find instances of replaceIndex
			boolean replaceFound = false;
			for (int j = 0; j < face.indices.size(); j++)
			{			
				if (face.indices.contains(replaceIndex))
				{
					replaceFound = true;
				}
			}
			
			for (int j = 0; j < face.indices.size(); j++)
			{	
				// remove duplicate replace index, otherwise replace all instances of
				// destIndex with replaceIndex
				if (face.indices.get(j).intValue() == destIndex)
				{
					if (replaceFound==false)
					{
						face.indices.set(j,replaceIndex);
					}
					else
					{
						// remove this item
						face.indices.remove(j);
					}
				}
			}
		}
	}
	
	private void rebuildWithoutPoint(int pointIndex, ArrayList nodes)
	{
		for (int i = 0; i < nodes.size(); i++)
		{
			Polygon poly = new Polygon();
			Polygon node = (Polygon)nodes.get(i);
			// copy node into polygon
			for (int j = 0; j < node.indices.size(); j++)
			{
				if (node.indices.get(j).intValue() != pointIndex)
				{
					poly.indices.add(node.indices.get(j));
				}
			}
			
			pendingPolygons.add(poly);
		}
	}
	
	/**
	 * Either endpoint order counts.
	 */
	public boolean hasEdge(int start, int end)
	{
		boolean returnVal = false;
		for (int i = 0; i < state.edges.size(); i++)
		{
			IndexList indexList = state.edges.get(i);
			if (indexList.indices.get(0).intValue()==start && indexList.indices.get(1).intValue()==end)
			{
				returnVal = true;
				break;
			}
			else if (indexList.indices.get(1).intValue()==start && indexList.indices.get(0).intValue()==end)
			{
				returnVal = true;
				break;
			}
		}
		
		return returnVal;
	}
	
	/**
	 * Matches any face containing both indices, whether adjacent or not.
	 */
	private void findPolygonsWithEdge(int start, int end, ArrayList nodes)
	{
		for (int i = 0; i < state.faces.size(); i++)
		{
			Polygon poly = state.faces.get(i);
			if (poly.indices.contains(start) && poly.indices.contains(end))
			{
				nodes.add(poly);
			}
		}
	}
	
	// ********************************************
	// 	Add all polygons created by the split
	// ********************************************
	private void commitPendingPolygons()
	{
		for (int i = 0; i < pendingPolygons.size(); i++)
		{
			state.faces.add((Polygon) pendingPolygons.get(i));
		}
	}

	// ********************************************
	// 	Remove all polygons that were split by cut
	// ********************************************
	private void removeReplacedPolygons()
	{
		// Compares by identity and restarts the scan from 0 after each removal, because a removal
		// shifts later faces.
		for (int i = 0; i < state.faces.size(); i++)
		{
			for (int j = 0; j < removedPolygons.size(); j++)
			{
				if (removedPolygons.get(j) == state.faces.get(i))
				{
					state.faces.remove(i);
					i = -1;
					break;
				}
			}
		}
	}

	/**
	 * Each face contributes its closing edge from the last index back to the first; for example,
	 * [0,1,2] gives (0,1), (1,2) and (2,0).
	 */
	private void rebuildEdges()
	{
		state.edges.clear();
		for (int i = 0; i < state.faces.size(); i++)
		{
			Polygon face = state.faces.get(i);
			for (int j = 0; j < face.indices.size(); j++)
			{
				if (j < face.indices.size() - 1)
				{
					IndexList edge = new IndexList().setIndices(new int[]
					{ face.indices.get(j).intValue(), face.indices.get(j + 1).intValue() });
					state.edges.add(edge);
				}
				else
				{
					IndexList edge = new IndexList().setIndices(new int[]
					{ face.indices.get(j).intValue(), face.indices.get(0).intValue() });
					state.edges.add(edge);
				}
			}
		}
		
		// ****************************************************************************
		// 	Remove any duplicate edges
		// ****************************************************************************
		duplicateEdges = new ArrayList();
		// An edge is recorded once for each later edge with the same endpoints in either order, so
		// the last copy survives.
		for (int i = 0; i < state.edges.size(); i++)
		{
			IndexList edge = state.edges.get(i);
			for (int j = i; j < state.edges.size(); j++)
			{
				if (i != j && ((edge.indices.get(0).equals(state.edges.get(j).indices.get(0)) && edge.indices.get(1).equals(state.edges.get(j).indices.get(1)))
						|| (edge.indices.get(1).equals(state.edges.get(j).indices.get(0)) && edge.indices.get(0).equals(state.edges.get(j).indices.get(1)))))
				{
					duplicateEdges.add(Integer.valueOf(i));
				}
			}
		}

		// Remove backtracking edges
		for (int i = duplicateEdges.size() - 1; i >= 0; i--)
		{
			int index = ((Integer) duplicateEdges.get(i)).intValue();
			if (index < state.edges.size())
			{
				state.edges.remove(index);
			}
		}
	}


	/**
	 * Besides validating, this assigns pointIndex to every crossing whose coordinates equal a
	 * template point. It also clears edge on crossings that land on a point that existed before
	 * the cut, so those are treated as corners. Every crossing must match some point here; a
	 * crossing left without a pointIndex makes the later intValue() call throw. Every rejection
	 * restores the checkpoint, which also drops the points appended by findCrossings.
	 */
	private boolean isValidTemplate()
	{

		// Identify which crossings are on existing points and which are splitting edges
		for (int p = 0; p < state.points.size(); p++)
		{
			for (int c = 0; c < crossings.size(); c++)
			{
				if (state.points.get(p).x == ((ShapeOption) crossings.get(c)).point.x && state.points.get(p).y == ((ShapeOption) crossings.get(c)).point.y)
				{
					// set the index of the corner, identifying which point and endpoints of crossings correlate
					((ShapeOption) crossings.get(c)).pointIndex = Integer.valueOf(p);
					
					if (p < originalPoints.size())
						((ShapeOption) crossings.get(c)).edge = null; // do not map crossing to a corner we already know about
				}
			}
		}

		// ****************************************************************************
		// 	Reject edge that crossing with existing edge, ie self-intersect
		// ****************************************************************************
		// check each existing edge
		for (int g = 0; g < state.edges.size(); g++)
		{
			// check against each of the newly proposed crossing points
			for (int c = 0; c < crossings.size() - 1; c++)
			{
				// Allow an amount of self-intersection in hidden snapped crossings, i.e. crossings not marked as on an edge
				if (((ShapeOption) crossings.get(c)).edge == null || ((ShapeOption) crossings.get(c + 1)).edge == null)
				{
					if (state.edges.get(g).indices.get(0).equals(((ShapeOption) crossings.get(c)).pointIndex) && state.edges.get(g).indices.get(1).equals(((ShapeOption) crossings.get(c + 1)).pointIndex))
					{
						this.restoreCheckpoint();
						return false;
					}
					if (state.edges.get(g).indices.get(0).equals(((ShapeOption) crossings.get(c + 1)).pointIndex) && state.edges.get(g).indices.get(1).equals(((ShapeOption) crossings.get(c)).pointIndex))
					{
						this.restoreCheckpoint();
						return false;
					}
				}
			}
		}

		// Find existing edges
		for (int c = 0; c < crossings.size() - 1; c++)
		{
			int indexA = ((ShapeOption) crossings.get(c)).pointIndex.intValue();
			int indexB = ((ShapeOption) crossings.get(c + 1)).pointIndex.intValue();
			IndexList edgeA = ((ShapeOption) crossings.get(c)).edge;
			IndexList edgeB = ((ShapeOption) crossings.get(c + 1)).edge;

			boolean isExisting = false;
			for (int part = 0; part < state.faces.size(); part++)
			{
				Polygon polygon = state.faces.get(part);
				if (edgeA != null)
				{
					if (polygon.matchEdge(edgeA))
					{
						if (edgeB != null)
						{
							if (polygon.matchEdge(edgeB))
							{
								isExisting = true;
								break;
							}
						}
						else if (polygon.containsIndex(Integer.valueOf(indexB)))
						{
							isExisting = true;
							break;
						}
					}
				}
				else if (polygon.containsIndex(Integer.valueOf(indexA)))
				{
					if (edgeB != null)
					{
						if (polygon.matchEdge(edgeB))
						{
							isExisting = true;
							break;
						}
					}
					else if (polygon.containsIndex(Integer.valueOf(indexB)))
					{
						isExisting = true;
						break;
					}
				}
			}

			if (isExisting == false)
			{
				this.restoreCheckpoint();
				return false;
			}
		}

		// ****************************************************************************
		// 	Reject edges crossing that exactly intersect an edge point
		// ****************************************************************************
		for (int c1 = 0; c1 < crossings.size(); c1++)
		{
			for (int c2 = 0; c2 < crossings.size(); c2++)
			{
				if (((ShapeOption) crossings.get(c2)).edge != null)
				{
					if (((ShapeOption) crossings.get(c2)).edge.indices.get(0).equals(((ShapeOption) crossings.get(c1)).pointIndex) || ((ShapeOption) crossings.get(c2)).edge.indices.get(1).equals(((ShapeOption) crossings.get(c1)).pointIndex))
					{
						this.restoreCheckpoint();
						return false;
					}
				}
			}
		}

		return true;

	}

	private void restoreCheckpoint()
	{
		// A copy, so edits to state leave the checkpoint intact.
		state = new TemplateVO(checkpoint);
	}


	// ****************************************************************************
	// 	Split any polygons in half along the edge given by the crossing points
	// ****************************************************************************
	private void splitByCrossing(ShapeOption cA, ShapeOption cB)
	{

		pendingPolygons = new ArrayList();
		removedPolygons = new ArrayList();

		
		for (int i = 0; i < state.faces.size(); i++)
		{

			Polygon face = state.faces.get(i);

			if (cA.edge == null && cB.edge == null)
			{
				// case 1. neither crossing point is on an edge
				// find the two nodes containing both crossing corners
				if (face.containsIndex(cA.pointIndex) && face.containsIndex(cB.pointIndex))
				{
					splitPolygon(face, cA, cB);
				}
			}
			else if (cA.edge == null && cB.edge != null)
			{
				// case 2. second crossing point is on an edge
				// find the node that contain the first crossing corner and node with the second edge
				if (face.containsIndex(cA.pointIndex) && face.matchEdge(cB.edge))
				{
					splitPolygon(face, cA, cB);
				}
			}
			else if (cA.edge != null && cB.edge == null)
			{
				// case 2. first crossing point is on an edge
				// find the node that contain the first edge and the second crossing corner
				if (face.matchEdge(cA.edge) && face.containsIndex(cB.pointIndex))
				{
					splitPolygon(face, cA, cB);
				}
			}
			else if (cA.edge != null && cB.edge != null)
			{
				// case 3. both crossing points are on edges
				// find the two nodes containing both crossing corners
				if (face.matchEdge(cA.edge) && face.matchEdge(cB.edge))
				{
					splitPolygon(face, cA, cB);
				}
			}
		}
	}
	
	// When a crossing point is on an edge we need to make sure it is included in the subsequent split
	private void attachFirstCrossing(ShapeOption cA, ShapeOption cB)
	{
		for (int i = 0; i < state.faces.size(); i++)
		{

			Polygon face = state.faces.get(i);

			if (cA.edge != null && cB.edge != null)
			{
				if (face.matchEdge(cA.edge) && !face.matchEdge(cB.edge) && !polygonContainsMidpoint(face,state.points.get(cA.pointIndex),state.points.get(cB.pointIndex)))
				{
					// Insert new point directly after the crossing point
					insertIntoPolygon(face,cA);
				}
			}
			else if (cA.edge != null && cB.edge == null)
			{
				if (face.matchEdge(cA.edge) && !face.containsIndex(cB.pointIndex) && !polygonContainsMidpoint(face,state.points.get(cA.pointIndex),state.points.get(cB.pointIndex)))
				{
					// Append 
					insertIntoPolygon(face,cA);
				}
			}
		}
	}
	
	// When a crossing point is on an edge we need to make sure it is included in the subsequent split
		private void attachSecondCrossing(ShapeOption cA, ShapeOption cB)
		{
			for (int i = 0; i < state.faces.size(); i++)
			{

				Polygon face = state.faces.get(i);
	 
				if (cB.edge != null && cA.edge != null)
				{
					if (face.matchEdge(cB.edge) && !face.matchEdge(cA.edge) && !polygonContainsMidpoint(face,state.points.get(cB.pointIndex),state.points.get(cA.pointIndex)))
					{
						// Insert new point directly after the crossing point
						insertIntoPolygon(face,cB);
					}
				}
				else if (cB.edge != null && cA.edge == null)
				{
					if (face.matchEdge(cB.edge) && !face.containsIndex(cA.pointIndex) && !polygonContainsMidpoint(face,state.points.get(cB.pointIndex),state.points.get(cA.pointIndex)))
					{
						// Append 
						insertIntoPolygon(face,cB);
					}
				}
			}
		}
		
		/**
		 * Tells the face being cut, which contains the cut's midpoint, apart from its neighbours.
		 */
		public boolean polygonContainsMidpoint(Polygon face, PointC cA, PointC cB)
		{
			// Check if the mid-point between two corners is inside the polygon (assume it is not invalid)
			int len = face.indices.size();
			PointF mid = Geometry.midpoint(cA, cB);
			float[] xvals = new float[len];
			float[] yvals = new float[len];
			for (int i = 0; i < len; i++)
			{
				xvals[i] = state.points.get(face.indices.get(i)).x;
				yvals[i] = state.points.get(face.indices.get(i)).y;
			}
			
			return Geometry.isPointInPolygon(xvals, yvals, len, mid.x, mid.y);
		}
		
		/**
		 * A face without the edge's first index is left unchanged.
		 */
		private void insertIntoPolygon(Polygon face,ShapeOption c)
		{
			// Insert new point directly after the crossing point
			int index = c.pointIndex;
			for (int j = 0; j < face.indices.size(); j++)
			{
				if (face.indices.get(j).equals(c.edge.indices.get(0)))
				{
					face.indices.add(j+1, Integer.valueOf(index));
					break;
				}
			}
		}

	/**
	 * Replaces one face with two faces that share the cut's endpoints A and B. The original face
	 * goes into removedPolygons and both halves go into pendingPolygons. For a crossing on an
	 * edge, the new point index is inserted directly after the entry equal to the edge's first
	 * index, and x skips past it so the insert is not visited again. Example: face [0,1,2,3] cut
	 * from corner 0 to corner 2 gives [0,1,2] and [2,3,0].
	 */
	private void splitPolygon(Polygon face, ShapeOption cA, ShapeOption cB)
	{
		List nodes = new ArrayList(face.indices);
		Collections.copy(nodes, face.indices);
		removedPolygons.add(face);
		int ai = cA.pointIndex;
		int bi = cB.pointIndex;

		Polygon firstPart = new Polygon();
		Polygon secondPart = new Polygon();

		int startIndex1 = -1;
		int startIndex2 = -1;
		
		for (int x = 0; x < nodes.size(); x++)
		{
			if (cA.edge != null)
			{
				// case 2 & 3, where crossing point is on an existing edge, we need to add the point onto the edge
				if (cA.edge.indices.get(0).equals(nodes.get(x)))
				{
					x++;
					nodes.add(x, Integer.valueOf(ai));
					startIndex1 = x;
				}
			}
			else
			{
				// case 1 where crossing point is a point of the template
				if (ai == ((Integer) nodes.get(x)).intValue())
				{
					startIndex1 = x;
				}
			}

			if (cB.edge != null)
			{
				// case 2 & 3, where crossing point is on an existing edge, we need to add the point onto the edge
				if (cB.edge.indices.get(0).equals(nodes.get(x)))
				{
					x++;
					nodes.add(x, Integer.valueOf(bi));
					startIndex2 = x;
				}
			}
			else
			{
				// case 1 where crossing point is a point of the template
				if (bi == ((Integer) nodes.get(x)).intValue())
				{
					startIndex2 = x;
				}
			}
		}

		// walk from the first crossing point to the second one
		int i = startIndex1;
		while (true)
		{

			int val = ((Integer) nodes.get(i)).intValue();

			firstPart.indices.add(Integer.valueOf(val));

			i += 1;
			if (i == nodes.size())
			{
				i = 0;
			}

			if (val == bi)
			{
				break;
			}
		}

		// walk from the second crossing point back to the first one
		i = startIndex2;
		
		if (startIndex2!=-1)
		{ 
			while (true)
			{
	
				int val = ((Integer) nodes.get(i)).intValue();
	
				secondPart.indices.add(Integer.valueOf(val));
	
				i += 1;
				if (i == nodes.size())
				{
					i = 0;
				}
	
				if (val == ai)
				{
					break;
				}
			}
		}

		pendingPolygons.add(firstPart);
		pendingPolygons.add(secondPart);
	}

	
	
	/**
	 * Fills crossings with one entry per edge the segment meets, sorted by CrossingComparator. A
	 * segment through a corner meets every edge at that corner, so it yields several entries at
	 * the same spot; the snapping and neighbour merging below collapse them. With fewer than two
	 * crossings nothing is snapped or merged, and originalPoints keeps its value.
	 */
	private void findCrossings(Segment segment, boolean snapToShape)
	{
		crossings = new ArrayList();
		// ****************************************************************************
		// 	Look for crossings where the edge line intersects this template
		// **************************************************************************** 
		for (int g = 0; g < state.edges.size(); g++)
		{
			intersectEdge(segment, state.edges.get(g));
		}

		// horizontal is true when the segment spans at least as far in x as in y; for example,
		// (0,0) to (10,20) gives false. It is set before the sort.
		horizontal = true;

		if (Math.abs(segment.getStart().y - segment.getEnd().y) > Math.abs(segment.getStart().x - segment.getEnd().x))
		{
			horizontal = false;
		}

		Collections.sort(crossings,new CrossingComparator(this));

		if (crossings.size() >= 2)
		{
			if (snapToShape)
			{
				// remember the points before the tentative additions
				originalPoints = new ArrayList();
				originalPoints.addAll(state.points);
				
				// take snap number of original points before tentative additions
				int len = state.points.size();
				
				// check the diff between each newly added points with existing points
				for (int i = 0; i < crossings.size(); i++)
				{
					boolean foundSnap = false;
					for (int j = 0; j < len; j++)
					{
						// use snap tolerance
						if (Math.abs(state.points.get(j).x - ((ShapeOption) crossings.get(i)).point.x) < snapTolerance && Math.abs(state.points.get(j).y - ((ShapeOption) crossings.get(i)).point.y) < snapTolerance)
						{
							((ShapeOption) crossings.get(i)).point.x = state.points.get(j).x;
							((ShapeOption) crossings.get(i)).point.y = state.points.get(j).y;
							foundSnap = true;
						}
					}
					// if the newly added points does not already exist before tentative additions, add it to the template points
					if (foundSnap == false)
					{
						state.points.add(((ShapeOption) crossings.get(i)).point);
					}
					
				}
			}
			
			int i = 0;
			// remove points that overlap in position, as long as they didn't lie on the an existing edge (since that is used to split)
			while (i < crossings.size() - 1)
			{
				if (Math.abs(((ShapeOption) crossings.get(i)).point.x - ((ShapeOption) crossings.get(i + 1)).point.x) < 1 && Math.abs(((ShapeOption) crossings.get(i)).point.y - ((ShapeOption) crossings.get(i + 1)).point.y) < 1)
				{
					crossings.remove(i + 1);
					i -= 1;
				}
				i += 1;
			}

		}

	}



	// ****************************************************************************
	// 	Attempt to find an intersect between a edge (list of 2 coordinates) and
	// 	the test edge given by line
	// ****************************************************************************
	private ShapeOption intersectEdge(Segment line, IndexList edge)
	{
		PointC point1 = state.points.get(edge.indices.get(0));
		PointC point2 = state.points.get(edge.indices.get(1));

		Segment segment = new Segment().setPoints(point1, point2);

		float x1 = line.getX1();
		float y1 = line.getY1();
		float x2 = line.getX2();
		float y2 = line.getY2();

		float x3 = segment.getX1();
		float y3 = segment.getY1();
		float x4 = segment.getX2();
		float y4 = segment.getY2();

		float Px;
		float Py;
		float lineMinX, lineMinY, lineMaxX, lineMaxY;
		float den;	

		den = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
		lineMinX = Math.min(x1, x2);
		lineMinY = Math.min(y1, y2);
		lineMaxX = Math.max(x1, x2);
		lineMaxY = Math.max(y1, y2);
		lineMinX -= 0.001f;
		lineMinY -= 0.001f;
		lineMaxX += 0.001f;
		lineMaxY += 0.001f;
		
		// Make sure the lines are not parallel
		if (den != 0)
		{
			// Calculate the intersect point
			Px = ((x3 - x4) * (x1 * y2 - y1 * x2) - (x1 - x2) * (x3 * y4 - y3 * x4)) / den;			
			Py = ((x1 * y2 - x2 * y1) * (y3 - y4) - (y1 - y2) * (x3 * y4 - y3 * x4)) / den;
			
			// Correct rounding errors
			if (Math.abs(Px - x3) < 0.001f)
			{
				Px = x3;
			}
			if (Math.abs(Px - x4) < 0.001f)
			{
				Px = x4;
			}
			if (Math.abs(Py - y3) < 0.001f)
			{
				Py = y3;
			}
			if (Math.abs(Py - y4) < 0.001f)
			{
				Py = y4;
			}

			// check if point is within the bounding box
			if ((Px >= lineMinX && Px <= lineMaxX && Py >= lineMinY && Py <= lineMaxY) )
			{
				// check if the point lies on an end point or on the segment
				PointC point = new PointC(Px, Py);
				// Corner hits carry no edge, so isValidTemplate resolves them by coordinates. Edge
				// hits keep the edge and take its shared offset.
				if ((Px == x3 && Py == y3) || (Px == x4 && Py == y4))
				{
					// Needed to detect crossings on template points
					ShapeOption s = new ShapeOption();
					s.point = point;
					crossings.add(s);
					return s; // corner intersect
				}
				else if (((Px >= x3 && Px <= x4) || (Px >= x4 && Px <= x3)) && ((Py >= y3 && Py <= y4) || (Py >= y4 && Py <= y3)))
				{
					// Needed to detect crossings on existing edges
					ShapeOption s = new ShapeOption();
					s.edge = edge;
					s.point = point;
					s.point.offset = getSharedCoordinate(s.edge);
					crossings.add(s);
					return s; // edge intersect
				}
			}
		}
		return null;
	}

	// ****************************************************************************
	// 	Get the value found in both edge coordinates
	// ****************************************************************************
	private PointF getSharedCoordinate(IndexList edge)
	{
		PointF result = new PointF();
		result.x = -1;
		result.y = -1;
		if (state.points.get(edge.indices.get(0).intValue()).offset.x == state.points.get(edge.indices.get(1).intValue()).offset.x)
		{
			result.x = state.points.get(edge.indices.get(0)).offset.x;
		}
		if (state.points.get(edge.indices.get(0).intValue()).offset.y == state.points.get(edge.indices.get(1).intValue()).offset.y)
		{
			result.y = state.points.get(edge.indices.get(0)).offset.y;
		}
		return result;
	}

	/**
	 * These getters return live lists.
	 */
	public List<PointC> getPoints()
	{
		return state.points;
	}
	public List<PointC> getCheckpointPoints()
	{
		return checkpoint.points;
	}
	public List<IndexList> getEdges()
	{
		return state.edges;
	}
	public List<IndexList> getCheckpointEdges()
	{
		return checkpoint.edges;
	}
	public List<Polygon> getPolygons()
	{
		return state.faces;
	}
	public List<PointC> getStrokePoints()
	{
		return strokePoints;
	}
	public Segment getGuideLine()
	{
		return guideLine;
	}

	
	/**
	 * Does not update conflicts or the checkpoint.
	 */
	public void movePoint(int index, float x, float y) {
		
		state.points.get(index).x = x;
		state.points.get(index).y = y;
	}
	
	/**
	 * Only overlap sets hasConflicts. Points inside polygons, on edges, or repeated in a face are
	 * only added to conflictingPoints. For an overlapping pair, only the lower-indexed point is
	 * added, possibly more than once.
	 */
	public void updateConflicts()
	{
		// Detected conflicts:
		// 1. Overlapping conflict (points that are less than the overlap distance from each other)
		// 2. Points that lay within a polygon
		// 3. Points that lay on an edge
		// 4. Points that are placed more than once on the same polygon
		overlapping = false;
		conflictingPoints.clear();
		// ****************************************************************************
		// 	Overlapping conflict
		// ****************************************************************************
		for (int i = 0; i < getPoints().size() - 1; i++)
		{
			PointC p1 = getPoints().get(i);
			for (int j = i + 1; j < getPoints().size(); j++)
			{
				if (Math.abs(p1.x - getPoints().get(j).x) < LayoutState.overlapDistance && Math.abs(p1.y - getPoints().get(j).y) < LayoutState.overlapDistance )
				{
					conflictingPoints.add(p1);
					overlapping = true;
				}
			}
		}
		
		// ****************************************************************************
		// 	Points that lay within a polygon
		// ****************************************************************************
		for  (int i = 0; i < getPolygons().size(); i++)
		{
			Polygon poly = getPolygons().get(i);
			int len = poly.indices.size();
			for (int j = 0; j < getPoints().size(); j++)
			{
				PointC p = getPoints().get(j);
				
				// don't check the points that belong to this poly
				if (poly.containsIndex(Integer.valueOf(j)))
				{
					continue;
				}
				
				float[] xvals = new float[len];
				float[] yvals = new float[len];
				for (int k = 0; k < len; k++)
				{
					xvals[k] = state.points.get(poly.indices.get(k)).x;
					yvals[k] = state.points.get(poly.indices.get(k)).y;
				}
				boolean isInPolygon = Geometry.isPointInPolygon(xvals, yvals, len, p.x, p.y);
				boolean isInPolygonInclusive = Geometry.isPointInPolygonInclusive(xvals, yvals, len, p.x, p.y);
				// Combining the strict and inclusive tests also counts points on a polygon's
				// boundary.
				if ((isInPolygon || isInPolygonInclusive) && !conflictingPoints.contains(p))
				{
					conflictingPoints.add(p);
				}
			}
		}
		
		// ****************************************************************************
		// 	Points that lay on an edge
		// ****************************************************************************
		for (int i = 0; i < getEdges().size(); i++)
		{
			IndexList edge = getEdges().get(i);
			PointC edgeA = getPoints().get(edge.indices.get(0));
			PointC edgeB = getPoints().get(edge.indices.get(1));
			
			// check against all points of the template
			for (int j = 0; j < getPoints().size(); j++)
			{
				
				PointC pc = getPoints().get(j);
				
				if (edgeA.equals(pc) || edgeB.equals(pc))
				{
					continue;
				}
				
				if (Geometry.areCollinear(edgeA, pc, edgeB) && Geometry.isInBoundingBox(edgeA, pc, edgeB) && !conflictingPoints.contains(pc))
				{
					conflictingPoints.add(pc);
				}
			}
		}
		
		// ****************************************************************************
		// 	Points that are placed more than once on the same polygon
		// ****************************************************************************	
		for (int i = 0; i < getPolygons().size(); i++)
		{
			Polygon poly = getPolygons().get(i);

			// loop thru each point in the poly.indices to check for duplicate						
			for (int j = 0; j < poly.indices.size() - 1; j++)
			{
				int pointIndex = poly.indices.get(j).intValue();
				for (int k = j + 1; k < poly.indices.size(); k++)
				{
					if (pointIndex == poly.indices.get(k).intValue() && !conflictingPoints.contains(getPoints().get(pointIndex)))
					{
						conflictingPoints.add(getPoints().get(pointIndex));
					}
				}
			}
		}
	}
	
	public List getConflictingPoints()
	{
		return conflictingPoints;
	}
		
	public TemplateVO getState()
	{
		return state;
	}
	
	public boolean hasConflicts()
	{
		return overlapping;
	}
	
	/**
	 * state and checkpoint become separate copies of the top entry, so an edit to one does not
	 * change the other.
	 */
	public void undo()
	{
		if (undoStack.size() > 0)
		{
			this.checkpoint = new TemplateVO((TemplateVO)this.undoStack.get(this.undoStack.size()-1));
			this.state = new TemplateVO((TemplateVO)this.undoStack.get(this.undoStack.size()-1));
			undoStack.remove(this.undoStack.size()-1);
			updateConflicts();
		}
	}
	
	/**
	 * The selection is written into the checkpoint before saving, so any entry pushed carries the
	 * new selection.
	 */
	public void selectShape(int selectedIndex)
	{
		if (checkpoint!=null)
		{
			checkpoint.selectedIndex = selectedIndex;
		}
		saveCheckpoint();
		
	}
	
	/**
	 * Pushes the previous checkpoint object onto the undo stack only when state differs from it,
	 * then takes a fresh copy so later edits to state do not reach the stack. Returns true when an
	 * undo step was added.
	 */
	public boolean saveCheckpoint()
	{
		
		boolean isUndoable = false;
		if (this.checkpoint != null)
		{
			if (!this.state.isSameAs(this.checkpoint))
			{
				undoStack.add(this.checkpoint);
				isUndoable = true;
			}
		}
		
		this.checkpoint = new TemplateVO(this.state);	
		
		return isUndoable;
	}

}
