/*
 * Provides the touch-driven editing surface for one collage template. A touch's view coordinates
 * are scaled into a square space from 0 to LayoutState.stepBase, and handleTouch routes each
 * press, move and release by ActivityEditTemplate.editMode. Mode 0 draws cut lines, mode 1 drags
 * or merges vertices, mode 2 deletes edges, and mode 3 selects and drags shapes. All geometry and
 * undo checkpoints live in the TemplateEditor held in templateData, and the overlay view is
 * invalidated after each change so it redraws. Snapping helpers pull positions onto grid steps,
 * existing vertices, edges or segments between neighbours before anything is written.
 */
package com.veltazo.totalcollage.template;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.veltazo.totalcollage.ActivityEditTemplate;
import com.veltazo.totalcollage.LayoutState;
import com.veltazo.totalcollage.R;
import com.veltazo.totalcollage.geom.IndexList;
import com.veltazo.totalcollage.geom.PointC;
import com.veltazo.totalcollage.geom.Segment;
import com.veltazo.totalcollage.geom.ShapeModel;
import com.veltazo.totalcollage.imageloader.Geometry;
import com.veltazo.totalcollage.template.edit.TemplateEditor;
import com.veltazo.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Handlers for press, move and release share state through fields: a press that starts an
 * operation clears idle and records what it grabbed, and the matching move and release use that
 * record.
 */
public class TemplateView extends FrameLayout {
	/**
	 * Reused so repeated scale refusals update one toast; it is null until the first refusal.
	 */
	private Toast toast;

	ImageView backgroundView;
	ShapeOverlayView boardView;
	private TemplateEditor templateData = null;
	/**
	 * Zero means a new template that saveTemplate appends; any other value is the slot that
	 * saveTemplate overwrites.
	 */
	private int templateIndex;
	/**
	 * Index into the checkpoint points, or -1 when nothing is grabbed.
	 */
	private int selectedVertex;
	/**
	 * True while no press-move-release operation is running; move and release work is skipped
	 * while it is set.
	 */
	private boolean idle = true;

	/**
	 * Last template-space pointer position during a shape drag, so each move translates the shape
	 * only by the new delta.
	 */
	private PointF dragAnchor;
	private ShapeModel currentShape = null;

	public TemplateView(Context context, int index) {
		super(context);

		// Step positions are built before the editor and views exist, because the snapping helpers
		// read LayoutState.snapToStep.
		LayoutState.buildStepPositions(6);
		templateIndex = index;
		// Must precede initViews, because the overlay view is built around templateData.
		initShapes();
		initViews();

		logGeometry();
	}

	public TemplateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void refresh() {
		boardView.invalidate();
	}

	private void initShapes() {

		templateData = new TemplateEditor(
			LayoutState.templateManager.getTemplate(templateIndex));

	}

	/**
	 * The overlay is added after the background so it is drawn above it, but it is disabled and
	 * touches go through the background's listener. Both views share one fill-parent params
	 * object.
	 */
	@SuppressLint("NewApi")
	private void initViews() {
		backgroundView = new ImageView(getContext());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.FILL_PARENT,
			FrameLayout.LayoutParams.FILL_PARENT);
		backgroundView.setLayoutParams(lp);
		backgroundView
			.setBackgroundColor(getResources().getColor(R.color.templateBgColor));

		addView(backgroundView);

		boardView = new ShapeOverlayView(getContext(), templateData);
		boardView.setLayoutParams(lp);

		boardView.setEnabled(false);
		addView(boardView);
		boardView.getViewTreeObserver().addOnGlobalLayoutListener(
			new BoardLayoutListener(this));

		backgroundView.setOnTouchListener(new BackgroundTouchListener(this));

	}



	/**
	 * A press starts an operation for the current mode, moves update it, and a release commits it.
	 * In mode 3, a release with no drag in progress counts as a tap that selects a shape. The
	 * method always returns true.
	 */
	public boolean handleTouch(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (ActivityEditTemplate.editMode == 0) {
					startNewVertex(event);
				} else if (ActivityEditTemplate.editMode == 1) {
					selectVertex(event);
				} else if (ActivityEditTemplate.editMode == 3
					&& currentShape != null) {
					startShapeDrag(event);
				}

				break;
			case MotionEvent.ACTION_UP:
				if (!idle) {

					if (ActivityEditTemplate.editMode == 0) {
						createEdgeOnRelease(event);
					} else if (ActivityEditTemplate.editMode == 1) {
						moveVertexOnRelease(event);
					} else if (ActivityEditTemplate.editMode == 3) {
						endDrag(event);
					}
				} else if (ActivityEditTemplate.editMode == 3) {
					selectShapeAt(event);
				}

				// Edge removal needs no press state, so it runs on every release in mode 2
				// whatever idle holds.
				if (ActivityEditTemplate.editMode == 2) {
					removeEdgeOnRelease(event);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!idle) {

					if (ActivityEditTemplate.editMode == 0) {
						addPointAtTouch(event);
					} else if (ActivityEditTemplate.editMode == 1) {
						dragVertex(event);
					} else if (ActivityEditTemplate.editMode == 3
						&& currentShape != null) {
						dragShape(event);
					}
				}
				break;
		}
		return true;
	}

	/**
	 * Scales the release point into template space, then deletes the nearest edge, if any lies
	 * within snapRadius. The geometry is logged even when nothing was removed.
	 */
	private void removeEdgeOnRelease(MotionEvent event) {
		IndexList close =
			findNearestEdge(event.getX() * LayoutState.stepBase / getWidth(),
				event.getY() * LayoutState.stepBase / getHeight(),
				LayoutState.snapRadius);
		if (close != null) {
			templateData.removeEdge(close);
		}
		boardView.invalidate();
		logGeometry();
	}

	/**
	 * Finishes a vertex drag. If the vertex was dropped on another vertex that it shares an edge
	 * with, that edge is collapsed. Conflicts are then recomputed and a checkpoint is saved, so
	 * the move can be undone.
	 */
	private void moveVertexOnRelease(MotionEvent event) {
		if (selectedVertex < templateData.getCheckpointPoints().size()
			&& selectedVertex > -1) {
			float px =
				event.getX() * LayoutState.stepBase / getWidth();
			float py =
				event.getY() * LayoutState.stepBase / getHeight();
			PointF offset = templateData.getCheckpointPoints().get(selectedVertex).offset;
			// The moved vertex's offset is passed as an anchor, so only vertices on its locked
			// coordinate count as drop targets.
			int vertex = findVertexIndex(px, py,
				LayoutState.snapRadius, selectedVertex, offset);
			if (selectedVertex != -1 && templateData.hasEdge(selectedVertex, vertex)) {
				templateData.collapseEdge(selectedVertex, vertex);

			}
			templateData.updateConflicts();
			boardView.invalidate();
			templateData.saveCheckpoint();
			logGeometry();
		}
		idle = true;
	}

	/**
	 * Positions the grabbed vertex live, in this order: grid snap, then snap to another vertex,
	 * then reapply locked axes, then clamp to the square, then snap onto a segment between two
	 * neighbours. Each stage may overwrite the last, so reordering them changes where the vertex
	 * lands.
	 */
	private void dragVertex(MotionEvent event) {
		if (selectedVertex < templateData.getCheckpointPoints().size()
			&& selectedVertex > -1) {
			float px;
			float py;
			px = event.getX() * LayoutState.stepBase / getWidth();
			py = event.getY() * LayoutState.stepBase / getHeight();

			if (LayoutState.snapToGrid) {
				PointF tempPoint = null;
				tempPoint = toValidPoint(px, py, LayoutState.snapRadius, false);

				if (tempPoint != null) {
					px = tempPoint.x;
					py = tempPoint.y;
				}
			}
			PointF offset = templateData.getCheckpointPoints().get(selectedVertex).offset;
			int vertex = findVertexIndex(px, py,
				LayoutState.snapRadius, selectedVertex, null);

			// An offset coordinate of -1 means that axis is free. When an axis is locked, the
			// other vertex's position is taken only if the pointer already sits on the locked
			// value; otherwise the snap is ignored.
			if (vertex != -1) {
				if (offset.x != -1 || offset.y != -1) {
					if (offset.x != -1) {
						if (px != offset.x) {
						} else {
							px = templateData.getCheckpointPoints().get(vertex).x;
							py = templateData.getCheckpointPoints().get(vertex).y;
						}
					} else {
						if (offset.y != -1) {
							if (py != offset.y) {
							} else {
								px = templateData.getCheckpointPoints().get(vertex).x;
								py = templateData.getCheckpointPoints().get(vertex).y;
							}
						}
					}
				} else {
					px = templateData.getCheckpointPoints().get(vertex).x;
					py = templateData.getCheckpointPoints().get(vertex).y;
				}

			}

			// Locked axes always win, so a vertex with offset.x set stays on that x however the
			// pointer moves.
			if (offset.x != -1) {
				px = offset.x;
			}
			if (offset.y != -1) {
				py = offset.y;
			}

			if (px < 0) {
				px = 0;
			}
			if (px > LayoutState.stepBase) {
				px = LayoutState.stepBase;
			}
			if (py < 0) {
				py = 0;
			}
			if (py > LayoutState.stepBase) {
				py = LayoutState.stepBase;
			}

			// Uses half the snap radius, so the pull onto a line through two neighbours is weaker
			// than vertex snapping.
			PointC edgeSnapPoint = snapToVertexOnEdges(selectedVertex, px, py,
				LayoutState.snapRadius / 2);
			if (edgeSnapPoint == null) {
				templateData.movePoint(selectedVertex, px, py);

			} else {
				templateData.movePoint(selectedVertex, edgeSnapPoint.x, edgeSnapPoint.y);
			}
		}
		boardView.invalidate();
	}

	/**
	 * Grabs the last vertex within snapRadius of the press. Indices below 4 are never made
	 * draggable, so a press on them leaves idle set.
	 */
	private void selectVertex(MotionEvent event) {
		selectedVertex =
			findVertexIndex(event.getX() * LayoutState.stepBase / getWidth(),
				event.getY() * LayoutState.stepBase / getHeight(),
				LayoutState.snapRadius, -1, null);
		if (selectedVertex != -1) {
			idle = false;
		} else {
			idle = true;
		}
		if (selectedVertex < 4) {
			idle = true;
		}
	}

	/**
	 * Completes a cut. The end point is clamped, then snapped to a grid step on an existing edge,
	 * otherwise to a point on an edge, then to any nearby vertex. The cut runs from the first
	 * stroke point that startNewVertex recorded, so the stroke must already be non-empty.
	 */
	private void createEdgeOnRelease(MotionEvent event) {
		float x, y;
		x = event.getX();
		y = event.getY();
		x = x * LayoutState.stepBase / getWidth();
		y = y * LayoutState.stepBase / getHeight();
		if (x < 0) {
			x = 0;
		}
		if (x > LayoutState.stepBase) {
			x = LayoutState.stepBase;
		}
		if (y < 0) {
			y = 0;
		}
		if (y > LayoutState.stepBase) {
			y = LayoutState.stepBase;
		}

		// The collinear check restricts the grid snap to step points on existing edges. If none
		// fits, the first edge within the radius supplies its closest point instead.
		if (LayoutState.snapToGrid) {

			PointF tempPoint = null;
			tempPoint = toValidPoint(x, y, LayoutState.snapRadius, true);

			if (tempPoint == null) {
				tempPoint = snapToEdge(x, y, LayoutState.snapRadius);
			}
			if (tempPoint != null) {
				x = tempPoint.x;
				y = tempPoint.y;
			}
		}


		int vertex = findVertexIndex(x, y,
			LayoutState.snapRadius, selectedVertex, null);

		if (vertex != -1) {
			x = templateData.getCheckpointPoints().get(vertex).x;
			y = templateData.getCheckpointPoints().get(vertex).y;
		}
		// After the cut is applied, the stroke is cleared so the next press starts a fresh line.
		templateData.applyCut(new Segment().setPoints(
			new PointF(templateData.getStrokePoints().get(0).x,
				templateData.getStrokePoints().get(0).y),
			new PointF(x, y)));
		logGeometry();
		templateData.clearStroke();
		boardView.invalidate();
		idle = true;
	}

	/**
	 * Runs the same clamping and snapping as the release, so the preview stroke ends where the
	 * committed cut would.
	 */
	private void addPointAtTouch(MotionEvent event) {
		float x, y;
		x = event.getX();
		y = event.getY();

		x = x * LayoutState.stepBase / getWidth();
		y = y * LayoutState.stepBase / getHeight();
		if (x > LayoutState.stepBase) {
			x = LayoutState.stepBase;
		}
		if (x < 0) {
			x = 0;
		}
		if (y > LayoutState.stepBase) {
			y = LayoutState.stepBase;
		}
		if (y < 0) {
			y = 0;
		}

		if (LayoutState.snapToGrid) {

			PointF tempPoint = null;
			tempPoint = toValidPoint(x, y, LayoutState.snapRadius, true);

			if (tempPoint == null) {
				tempPoint = snapToEdge(x, y, LayoutState.snapRadius);
			}
			if (tempPoint != null) {
				x = tempPoint.x;
				y = tempPoint.y;
			}
		}

		int vertex = findVertexIndex(x, y,
			LayoutState.snapRadius, selectedVertex, null);

		if (vertex != -1) {
			x = templateData.getCheckpointPoints().get(vertex).x;
			y = templateData.getCheckpointPoints().get(vertex).y;
		}

		templateData.extendStroke(new PointC(x, y));
		boardView.invalidate();
	}

	/**
	 * A cut may start only on an existing vertex or on an edge. A press elsewhere leaves idle set,
	 * so the following move and release events are ignored.
	 */
	private void startNewVertex(MotionEvent event) {
		boolean edgeStart = true;
		float x, y;
		x = event.getX();
		y = event.getY();

		x = x * LayoutState.stepBase / getWidth();
		y = y * LayoutState.stepBase / getHeight();

		PointC position = findVertexNear(x, y,
			LayoutState.snapRadius);

		if (position == null) {
			position = snapToEdge(x, y, LayoutState.snapRadius);
			if (position != null) {

				// The grid point is computed from the raw touch, not the edge point, and replaces
				// it only if it lies on an edge.
				if (LayoutState.snapToGrid) {
					PointF tempPoint = null;
					tempPoint = toValidPoint(x, y, LayoutState.snapRadius, true);
					if (tempPoint != null) {
						position.x = tempPoint.x;
						position.y = tempPoint.y;
					}
				}
			} else {
				idle = true;
				edgeStart = false;
			}
		}
		if (edgeStart) {
			templateData.beginStroke(position);
			idle = false;

			boardView.invalidate();
		}
	}

	/**
	 * Scans every edge and keeps the one with the smallest absolute distance, then returns it only
	 * if that distance is below snapRadius. A -1 from distanceToSegment aborts the search with
	 * null.
	 */
	private IndexList findNearestEdge(float px, float py,
		float snapRadius) {
		float min = Float.MAX_VALUE;
		IndexList result = null;
		for (int i = 0; i < templateData.getCheckpointEdges().size(); i++) {
			IndexList edge = templateData.getCheckpointEdges().get(i);
			Integer ind1 = edge.indices.get(0);
			Integer ind2 = edge.indices.get(1);
			PointF temp1 = templateData.getCheckpointPoints().get(ind1);
			PointF temp2 = templateData.getCheckpointPoints().get(ind2);
			float x1 = temp1.x;
			float y1 = temp1.y;
			float x2 = temp2.x;
			float y2 = temp2.y;

			float dist = Geometry.distanceToSegment(
				new PointF(x1, y1), new PointF(x2, y2), new PointF(px, py));
			if (dist == -1) {

				return null;
			} else if (min > Math.abs(dist)) {
				min = Math.abs(dist);
				result = edge;
			}
		}
		if (min < snapRadius) {
			return result;
		}
		return null;
	}

	/**
	 * Returns the closest point on the first edge, in list order, that lies within the radius; a
	 * nearer edge later in the list is not considered.
	 */
	private PointC snapToEdge(float px, float py, float snapRadius) {
		for (int i = 0; i < templateData.getCheckpointEdges().size(); i++) {
			IndexList edge = templateData.getCheckpointEdges().get(i);
			PointF temp1 = templateData.getCheckpointPoints().get(
				edge.indices.get(0));

			PointF temp2 = templateData.getCheckpointPoints().get(
				edge.indices.get(1));

			float x1 = temp1.x;
			float y1 = temp1.y;
			float x2 = temp2.x;
			float y2 = temp2.y;

			float dist = Geometry.distanceToSegment(
				new PointF(x1, y1), new PointF(x2, y2), new PointF(px, py));
			if (dist == -1) {
				return null;
			}
			if (Math.abs(dist) < snapRadius) {
				PointF closest = Geometry.closestPointOnSegment(x1, y1, x2, y2, px, py);

				return new PointC(closest.x, closest.y);
			}
		}
		return null;
	}

	/**
	 * Collects the vertices joined to the given vertex by an edge, then tries every pair as a
	 * segment. For example, with neighbours A, B and C, the segments tried are AB, AC and BC. The
	 * first segment within the radius gives its closest point.
	 */
	private PointC snapToVertexOnEdges(int vertex, float px, float py,
		float snapRadius) {
		List<Integer> points = new ArrayList<Integer>();
		for (int i = 0; i < templateData.getCheckpointEdges().size(); i++) {
			IndexList edge = templateData.getCheckpointEdges().get(i);
			if (edge.indices.get(0) == vertex) {
				points.add(edge.indices.get(1));
			} else if (edge.indices.get(1) == vertex) {
				points.add(edge.indices.get(0));
			}
		}
		for (int i = 0; i < points.size() - 1; i++) {
			PointF temp1 = templateData.getCheckpointPoints().get(
				points.get(i));

			for (int j = i + 1; j < points.size(); j++) {
				PointF temp2 = templateData.getCheckpointPoints().get(
					points.get(j));
				if (temp1 != temp2) {
					float dist = Geometry.distanceToSegment(temp1, temp2, new PointF(px, py));
					if (dist == -1) {
						return null;
					}
					if (Math.abs(dist) < snapRadius) {
						PointF closest = Geometry.closestPointOnSegment(temp1.x, temp1.y, temp2.x, temp2.y,
							px, py);
						return new PointC(closest.x, closest.y);
					}
				}
			}

		}

		return null;

	}

	/**
	 * Returns the first checkpoint point lying within snapRadius of the
	 * given position on both axes, or null if there is none.
	 */
	private PointC findVertexNear(float px, float py,
		float snapRadius) {
		for (int i = 0; i < templateData.getCheckpointPoints().size(); i++) {
			PointC temp = templateData.getCheckpointPoints().get(i);
			if (Math.abs(temp.x - px) < snapRadius
				&& Math.abs(temp.y - py) < snapRadius) {

				return temp;
			}
		}
		return null;

	}

	/**
	 * The position is clamped to the square first, and then any anchor coordinate other than -1
	 * replaces it. Points are scanned from the highest index down, so later points win, and the
	 * index given in ignore is skipped. Returns -1 when nothing matches.
	 */
	private int findVertexIndex(float px, float py,
		float snapRadius, int ignore, PointF anchor) {
		if (px < 0) {
			px = 0;
		}
		if (px > LayoutState.stepBase) {
			px = LayoutState.stepBase;
		}
		if (py < 0) {
			py = 0;
		}
		if (py > LayoutState.stepBase) {
			py = LayoutState.stepBase;
		}
		if (anchor != null) {
			if (anchor.x != -1) {
				px = anchor.x;
			}
			if (anchor.y != -1) {
				py = anchor.y;
			}
		}

		for (int i = templateData.getCheckpointPoints().size() - 1; i >= 0; i--) {
			PointC temp = templateData.getCheckpointPoints().get(i);
			if (ignore != i && Math.abs(temp.x - px) < snapRadius
				&& Math.abs(temp.y - py) < snapRadius) {
				// With an anchor, a candidate must also share the anchor's locked coordinate
				// within 0.001. For example, anchor (3, -1) accepts only points with x near 3, and
				// anchor (-1, -1) accepts any candidate.
				if (anchor == null) {
					return i;
				} else {
					if (anchor.x != -1) {
						if (Math.abs(anchor.x - temp.x) < 0.001) {
							return i;
						}
					} else if (anchor.y != -1) {
						if (Math.abs(anchor.y - temp.y) < 0.001) {
							return i;
						}
					} else if (anchor.y == -1) {
						return i;
					}
				}
			}
		}

		return -1;

	}

	/**
	 * Each axis is snapped by LayoutState.snapToStep, and a -1 from it on either axis means no
	 * grid point is close enough. With checkCollinear, the grid point must also lie on an existing
	 * edge, meaning collinear with its endpoints and inside their bounding box; otherwise the
	 * result is null.
	 */
	private PointC toValidPoint(float px, float py, float snapRadius,
		boolean checkCollinear) {
		PointC result = new PointC();

		result.x = LayoutState.snapToStep(px, LayoutState.snapRadius);
		result.y = LayoutState.snapToStep(py, LayoutState.snapRadius);

		if (result.x != -1 && result.y != -1) {
			if (!checkCollinear) {
				return result;
			}
			for (int i = 0; i < templateData.getCheckpointEdges().size(); i++) {
				IndexList edge = templateData.getCheckpointEdges().get(i);
				PointF temp1 = templateData.getCheckpointPoints().get(
					edge.indices.get(0));

				PointF temp2 = templateData.getCheckpointPoints().get(
					edge.indices.get(1));
				if (Geometry.areCollinear(temp1, result, temp2)
					&& Geometry.isInBoundingBox(temp1, result, temp2)) {

					return result;
				}
			}
		}
		return null;
	}

	/**
	 * Dumps the points with their offsets, then the faces and edges, through DebugLog.
	 */
	private void logGeometry() {

		DebugLog.log("points");
		for (int i = 0; i < templateData.getPoints().size(); i++) {
			DebugLog.log(i, templateData.getPoints().get(i).x, templateData.getPoints().get(i).y,
				templateData.getPoints().get(i).offset.x, templateData.getPoints().get(i).offset.y);
		}
		DebugLog.log("faces");
		for (int i = 0; i < templateData.getPolygons().size(); i++) {
			DebugLog
				.log(templateData.getPolygons().get(i).indices);
		}
		DebugLog.log("edges");
		for (int i = 0; i < templateData.getEdges().size(); i++) {
			DebugLog
				.log(templateData.getEdges().get(i).indices);
		}
	}

	/**
	 * Returns false and shows a toast while any conflicting points remain, choosing between the
	 * two messages by hasConflicts. Otherwise it stores the template and returns true.
	 */
	public boolean saveTemplate() {
		templateData.updateConflicts();
		String message;
		if (templateData.getConflictingPoints().size() > 0) {

			if (templateData.hasConflicts()) {
				message = getContext().getString(R.string.mess_tooclose_toast);
			} else {
				message = getContext().getString(R.string.mess_toast);
			}
			Toast.makeText(getContext(), message, Toast.LENGTH_LONG)
				.show();
			return false;
		} else {

			// Storage happens only with more than 4 edges or at least one shape. In any other case
			// nothing is written, but true is still returned.
			if (templateData.getEdges().size() > 4
				|| templateData.getState().shapes.size() > 0) {

				templateData.getState().prepareForSave();

				if (templateIndex == 0) {
					LayoutState.templateManager.addTemplate(templateData.getState());
				} else {
					LayoutState.templateManager.setTemplate(templateData.getState(),
						templateIndex);
				}

				LayoutState.templateManager.save();
			}
			return true;
		}

	}

	/**
	 * A new shape is accepted only while the shapes' total area is at most 2 × stepBase², as
	 * isAreaSufficient measures it. The added shape becomes current and its index is recorded
	 * through syncSelection.
	 */
	public void addShape(ShapeModel sm) {
		if (!isAreaSufficient()) {

			templateData.getState().addShape(sm);

			currentShape = sm;
			syncSelection();
			((ActivityEditTemplate) getContext()).showShapeControls();
			refresh();
		} else {
			String message = getContext().getString(R.string.toast_addshape_error);
			Toast.makeText(getContext(), message,
				Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * A shape drag begins only if the press is near the current shape's position or one of its
	 * included points; that point becomes the drag anchor.
	 */
	private void startShapeDrag(MotionEvent event) {
		float x, y;
		x = event.getX();
		y = event.getY();

		x = x * LayoutState.stepBase / getWidth();
		y = y * LayoutState.stepBase / getHeight();
		dragAnchor = findCurrentShapeVertex(x, y, LayoutState.snapRadius);
		if (dragAnchor != null) {
			idle = false;
		} else {
			idle = true;
		}

	}

	/**
	 * Translates by the pointer's movement since the last event, then moves the anchor. For
	 * example, anchor (10, 10) and pointer (12, 9) translate the shape by (2, -1). Grid snap and
	 * snapping to other shapes' vertices are applied first.
	 */
	private void dragShape(MotionEvent event) {
		float x, y;
		x = event.getX();
		y = event.getY();
		x = x * LayoutState.stepBase / getWidth();
		y = y * LayoutState.stepBase / getHeight();

		if (LayoutState.snapToGrid) {
			PointC tempPoint = null;
			tempPoint = toValidPoint(x, y, LayoutState.snapRadius, false);

			if (tempPoint != null) {
				x = tempPoint.x;
				y = tempPoint.y;
			}
		}
		PointF point = findOtherShapeVertex(x, y, LayoutState.snapRadius);
		if (point != null) {
			x = point.x;
			y = point.y;
		}
		currentShape.translate(x - dragAnchor.x, y - dragAnchor.y);
		dragAnchor.x = x;
		dragAnchor.y = y;
		boardView.invalidate();
	}

	/**
	 * Records the current shape's list index in the editor state by equality. With no current
	 * shape, it saves a checkpoint instead.
	 */
	public void syncSelection() {
		if (currentShape != null) {
			for (int i = 0; i < templateData.getState().shapes.size(); i++) {
				if (currentShape.equals(templateData.getState().shapes.get(i))) {
					templateData.selectShape(i);
				}
			}
		} else {
			templateData.saveCheckpoint();
		}
	}

	/**
	 * Undoes one step, then restores the current shape from the restored selectedIndex and shows
	 * or hides the shape controls to match.
	 */
	public void loadSelection() {
		templateData.undo();

		if (templateData.getState().selectedIndex != -1
			&& templateData.getState().selectedIndex < templateData.getState().shapes.size()) {
			currentShape = templateData.getState().shapes.get(templateData
				.getState().selectedIndex);

			((ActivityEditTemplate) getContext()).showShapeControls();
		} else {
			currentShape = null;
			((ActivityEditTemplate) getContext()).hideShapeControls();
		}
		boardView.invalidate();
	}

	private void endDrag(MotionEvent event) {
		syncSelection();
		idle = true;
	}

	/**
	 * Later shapes in the list are tested first, so the last matching shape is selected. A tap
	 * that hits no shape clears the selection and hides the controls.
	 */
	private void selectShapeAt(MotionEvent event) {
		float x, y;
		x = event.getX();
		y = event.getY();
		x = x * LayoutState.stepBase / getWidth();
		y = y * LayoutState.stepBase / getHeight();

		for (int i = templateData.getState().shapes.size() - 1; i >= 0; i--) {
			ShapeModel sm = templateData.getState().shapes.get(i);
			// The outline interleaves anchors and control points, 3 entries per point. Point 0
			// gives its anchor and controlB, each later point gives controlA, anchor and controlB,
			// and point 0's controlA closes the loop. For 2 points that is 2 + 3 + 1 = 6 entries.
			float[] px = new float[sm.points.size() * 3];
			float[] py = new float[sm.points.size() * 3];
			px[0] = sm.points.get(0).x;
			py[0] = sm.points.get(0).y;
			px[1] = sm.points.get(0).controlB.x;
			py[1] = sm.points.get(0).controlB.y;
			int j = 2;
			for (int k = 1; k < sm.points.size(); k++) {

				px[j] = sm.points.get(k).controlA.x;
				py[j] = sm.points.get(k).controlA.y;
				j++;

				px[j] = sm.points.get(k).x;
				py[j] = sm.points.get(k).y;
				j++;

				px[j] = sm.points.get(k).controlB.x;
				py[j] = sm.points.get(k).controlB.y;
				j++;
			}
			px[px.length - 1] = sm.points.get(0).controlA.x;
			py[py.length - 1] = sm.points.get(0).controlA.y;
			if (Geometry.isPointInPolygon(px, py,
				sm.points.size() * 3, x, y)) {
				currentShape = sm;
				boardView.invalidate();
				((ActivityEditTemplate) getContext()).showShapeControls();
				return;
			}
		}
		((ActivityEditTemplate) getContext()).hideShapeControls();
		currentShape = null;
		boardView.invalidate();
	}

	/**
	 * True when the combined area of all shapes exceeds twice the square of stepBase.
	 */
	public boolean isAreaSufficient() {
		// Builds the same interleaved outline as selectShapeAt for each shape and sums the polygon
		// areas. For example, if stepBase were 10, the limit would be 200.
		float area = 0;
		for (int i = templateData.getState().shapes.size() - 1; i >= 0; i--) {
			ShapeModel sm = templateData.getState().shapes.get(i);
			float[] px = new float[sm.points.size() * 3];
			float[] py = new float[sm.points.size() * 3];
			px[0] = sm.points.get(0).x;
			py[0] = sm.points.get(0).y;
			px[1] = sm.points.get(0).controlB.x;
			py[1] = sm.points.get(0).controlB.y;
			int j = 2;
			for (int k = 1; k < sm.points.size(); k++) {

				px[j] = sm.points.get(k).controlA.x;
				py[j] = sm.points.get(k).controlA.y;
				j++;

				px[j] = sm.points.get(k).x;
				py[j] = sm.points.get(k).y;
				j++;

				px[j] = sm.points.get(k).controlB.x;
				py[j] = sm.points.get(k).controlB.y;
				j++;
			}
			px[px.length - 1] = sm.points.get(0).controlA.x;
			py[py.length - 1] = sm.points.get(0).controlA.y;
			area += Geometry.polygonArea(px, py);
		}
		return area > LayoutState.stepBase * LayoutState.stepBase * 2;
	}

	/**
	 * Removes the current shape from the state's list and clears the selection.
	 */
	public void deleteCurrentShape() {
		templateData.getState().shapes.remove(currentShape);
		((ActivityEditTemplate) getContext()).hideShapeControls();
		currentShape = null;
		boardView.invalidate();

	}

	/**
	 * Returns the first included point of any shape other than the current one that lies within
	 * snapRadius on both axes, so a dragged shape can lock onto a neighbour's corner.
	 */
	private PointF findOtherShapeVertex(float px, float py,
		float snapRadius) {
		for (int i = templateData.getState().shapes.size() - 1; i >= 0; i--) {
			ShapeModel sm = templateData.getState().shapes.get(i);
			if (sm != currentShape) {
				for (int j = 0; j < sm.points.size(); j++) {

					if (!sm.containsIndex(j)) {
						continue;
					}
					PointF point = new PointF();
					point.x = sm.points.get(j).x;
					point.y = sm.points.get(j).y;
					if (Math.abs(point.x - px) < snapRadius
						&& Math.abs(point.y - py) < snapRadius) {
						return point;
					}
				}
			}
		}
		return null;
	}

	/**
	 * The shape's position is tested before its points, so a press near both grabs the position.
	 */
	private PointF findCurrentShapeVertex(float px, float py,
		float snapRadius) {
		PointF point = new PointF();
		point.x = currentShape.getPosition().x;
		point.y = currentShape.getPosition().y;
		if (Math.abs(point.x - px) < snapRadius
			&& Math.abs(point.y - py) < snapRadius) {
			return point;
		}
		for (int j = 0; j < currentShape.points.size(); j++) {

			if (!currentShape.containsIndex(j)) {
				continue;
			}
			point = new PointF();
			point.x = currentShape.points.get(j).x;
			point.y = currentShape.points.get(j).y;
			if (Math.abs(point.x - px) < snapRadius
				&& Math.abs(point.y - py) < snapRadius) {
				return point;
			}
		}

		return null;
	}

	public ShapeModel getCurrentShape() {
		return currentShape;
	}

	public void setCurrentShape(ShapeModel currentShape) {
		this.currentShape = currentShape;
	}

	public void setShapeRotation(float rotation) {
		if (currentShape != null) {
			currentShape.setRotation(rotation);
			boardView.invalidate();
		}
	}

	/**
	 * Growing the X scale is refused with a toast once the area limit is exceeded, while shrinking
	 * is always applied. If toast is null, the call in the try throws and the catch builds a new
	 * toast.
	 */
	public void setShapeScaleX(float x) {
		if (currentShape != null) {
			if (isAreaSufficient() && currentShape.getScaleX() < x) {
				String message = getContext().getString(R.string.toast_scaleshape_error);
				try {
					toast.getView().isShown();
					toast.setText(message);
				} catch (Exception e) {
					toast = Toast.makeText(getContext(),
						message, Toast.LENGTH_LONG);
				}


				toast.show();
			} else {
				currentShape.setScaleX(x);
				boardView.invalidate();
			}
		}
	}

	/**
	 * Applies the same rule as setShapeScaleX to the Y scale.
	 */
	public void setShapeScaleY(float y) {
		if (currentShape != null) {
			if (isAreaSufficient() && currentShape.getScaleY() < y) {
				String message = getContext().getString(R.string.toast_scaleshape_error);
				try {
					toast.getView().isShown();
					toast.setText(message);
				} catch (Exception e) {
					toast = Toast.makeText(getContext(),
						message, Toast.LENGTH_LONG);
				}
				toast.show();
			} else {
				currentShape.setScaleY(y);
				boardView.invalidate();
			}
		}
	}
}
