/*
 * Keeps the list of collage templates, loading it from templates.xml and writing it back in the
 * same text format. Each template element carries semicolon-separated records in points,
 * constrains, edges and faces, plus shape elements whose text holds six numbers per Bezier point
 * and whose attributes hold type, form, rotation, scale and center; the private parse methods turn
 * these into a TemplateVO and save reverses them. init must run before save, because loading
 * creates the FileHelper that save writes through. A separate stack of DBSet snapshots supports
 * undo: saveState pushes, restore pops the newest into restoredState, and getRestoredState hands
 * it out.
 */
package com.veltazo.totalcollage;

import android.content.Context;
import android.graphics.PointF;

import com.flurry.android.FlurryAgent;
import com.veltazo.totalcollage.database.DBSet;
import com.veltazo.totalcollage.file.FileHelper;
import com.veltazo.totalcollage.geom.IndexList;
import com.veltazo.totalcollage.geom.PointBezier;
import com.veltazo.totalcollage.geom.PointC;
import com.veltazo.totalcollage.geom.Polygon;
import com.veltazo.totalcollage.geom.ShapeModel;
import com.veltazo.totalcollage.template.edit.TemplateVO;
import com.veltazo.util.DebugLog;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class TemplateManager {

	private Context context;
	private String templateXml;
	/**
	 * Null until loadTemplates runs; holds TemplateVO objects in file order, so the indices used
	 * by get, set and remove follow that order.
	 */
	private List templates = null;
	private boolean loaded;
	private FileHelper storage;
	private Document document;
	/**
	 * Undo snapshots, newest last.
	 */
	private ArrayList<ArrayList<DBSet>> savedStates = new ArrayList<ArrayList<DBSet>>();
	/**
	 * Result of the last restore; null when none was taken or the stack was empty.
	 */
	private ArrayList<DBSet> restoredState;

	public void init(Context c) {
		this.context = c;
		loadTemplates();
	}

	public void loadTemplates() {
		// Rebuilds the list from scratch on each call.
		templates = new ArrayList();

		storage = new FileHelper();
		templateXml = storage.readFile(context, "templates.xml", true);
		document = storage.parseXml(templateXml);
		NodeList templateNodes = document.getElementsByTagName("template");

		for( int i = 0; i < templateNodes.getLength(); i++) {
			Element e = (Element) templateNodes.item(i);
			String pointStr = storage.getElementText(e, "points");
			String edgesStr = storage.getElementText(e, "edges");
			String facesStr = storage.getElementText(e, "faces");
			// The constrains tag name is read as spelled, and save writes the same name.
			String constraintsStr = storage.getElementText(e, "constrains");

			TemplateVO t = new TemplateVO();

			// Points must be parsed before constraints, since constraints attach offsets to
			// existing points by position.
			parsePoints(t, pointStr);
			parseConstraints(t, constraintsStr);
			parseEdges(t, edgesStr);
			parseFaces(t, facesStr);

			NodeList shapes = e.getElementsByTagName("shape");

			for( int j = 0; j < shapes.getLength(); j++) {
				// getElementsByTagName searches all descendants, so shape elements nested in the
				// shapes wrapper that save writes are found; each shape's first child text holds
				// its points.
				parseShape(t, shapes.item(j).getFirstChild().getNodeValue(), shapes.item(j).getAttributes());
			}

			templates.add(t);

			// Set inside the loop, so loaded turns true only when the file holds at least one
			// template.
			setLoaded(true);
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public void addTemplate( TemplateVO item) {
		templates.add(item);
		Map<String, String> articleParams = new HashMap<String, String>();
		// Logs the new total after adding; for example adding to 3 templates reports 4.
		articleParams.put("Total_Templates", String.valueOf(templates.size()));
		FlurryAgent.logEvent("Template_Add", articleParams);
	}

	/**
	 * Rewrites the whole file from the in-memory list, and removes out-of-area shapes from the
	 * stored templates while doing so. Any failure is printed and swallowed, so callers get no
	 * signal.
	 */
	public void save() {
		try {

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();

			// root elements
			Document doc = docBuilder.newDocument();
			Element rootElement = doc.createElement("Templates");
			doc.appendChild(rootElement);

			// template elements
			for( int i = 0; i < templates.size(); i++) {
				Element templateElement = doc.createElement("template");
				rootElement.appendChild(templateElement);

				//Element points

				Element points = doc.createElement("points");

				// Each point becomes one x,y record followed by a semicolon, and the final
				// semicolon is trimmed, so two points give two records joined by one semicolon.
				StringBuilder sb = new StringBuilder();
				for( int j = 0; j < ((TemplateVO)templates.get(i)).points.size(); j++) {
					sb.append(((TemplateVO)templates.get(i)).points.get(j).x);
					sb.append(",");
					sb.append(((TemplateVO)templates.get(i)).points.get(j).y);
					sb.append(";");
				}
				// Math.max keeps setLength from going negative when the list is empty, which
				// leaves an empty string.
				sb.setLength(Math.max(0, sb.length()-1));
				points.appendChild(doc.createTextNode(String.valueOf(sb)));
				templateElement.appendChild(points);

				//Element constraints

				Element constraints = doc.createElement("constrains");

				sb.setLength(0);
				for( int j = 0; j < ((TemplateVO)templates.get(i)).points.size(); j++) {
					// Constraints are written from each point's offset, one record per point, in
					// the order parseConstraints assigns them back.
					sb.append(((TemplateVO)templates.get(i)).points.get(j).offset.x);
					sb.append(",");
					sb.append(((TemplateVO)templates.get(i)).points.get(j).offset.y);
					sb.append(";");
				}
				sb.setLength(Math.max(0, sb.length()-1));
				constraints.appendChild(doc.createTextNode(String.valueOf(sb)));
				templateElement.appendChild(constraints);

				//Element edges
				Element edges = doc.createElement("edges");

				sb.setLength(0);
				for( int j = 0; j < ((TemplateVO)templates.get(i)).edges.size(); j++) {
					// Only the first two indices of each edge are written, the same two parseEdges
					// reads.
					sb.append(((TemplateVO)templates.get(i)).edges.get(j).indices.get(0));
					sb.append(",");
					sb.append(((TemplateVO)templates.get(i)).edges.get(j).indices.get(1));
					sb.append(";");
				}
				sb.setLength(Math.max(0, sb.length()-1));
				edges.appendChild(doc.createTextNode(String.valueOf(sb)));
				templateElement.appendChild(edges);

				//Element faces

				Element faces = doc.createElement("faces");

				sb.setLength(0);
				for( int j = 0; j < ((TemplateVO)templates.get(i)).faces.size(); j++) {
					// Indices of one face are comma-joined, the trailing comma dropped, then a
					// semicolon closes the face; faces [0,1,2] and [2,3,0] give "0,1,2;2,3,0".
					for( int k = 0; k < ((TemplateVO)templates.get(i)).faces.get(j).indices.size(); k++) {
						sb.append(((TemplateVO)templates.get(i)).faces.get(j).indices.get(k));
						sb.append( ",");
					}
					sb.setLength(Math.max(0, sb.length()-1));
					sb.append(";");
				}
				sb.setLength(Math.max(0, sb.length()-1));
				faces.appendChild(doc.createTextNode(String.valueOf(sb)));
				templateElement.appendChild(faces);

				//Element shapes

				Element shapes = doc.createElement("shapes");

				sb.setLength(0);

				// drop shapes whose points all lie outside the 0..180 area
				for( int j = 0; j < ((TemplateVO)templates.get(i)).shapes.size(); j++) {
					ShapeModel m = ((TemplateVO)templates.get(i)).shapes.get(j);
					boolean outOfBounds = false;
					// One point inside the area on both axes keeps the shape: it clears the flag
					// and stops. A shape is dropped only when every point is outside; for example
					// (200,10) and (-5,50) drop it, while (200,10) and (90,90) keep it. A shape
					// with no points is kept.
					for( int k = 0; k < m.points.size(); k++) {
						PointBezier p = m.points.get(k);
						if(!(p.x > LayoutState.stepBase) && !(p.x < 0) && !(p.y > LayoutState.stepBase) && !(p.y < 0)) {
							outOfBounds = false;
							break;
						}
						outOfBounds = true;
					}
					if(outOfBounds) {
						((TemplateVO)templates.get(i)).shapes.remove(j);
						// Steps back so the element that slid into slot j after removal is still
						// checked.
						j--;
					}
				}

				for( int j = 0; j < ((TemplateVO)templates.get(i)).shapes.size(); j++) {
					Element shape = doc.createElement("shape");

					// Shape text keeps its trailing semicolon; the tokenizer in parseShape skips
					// the empty token this leaves.
					sb = new StringBuilder();
					for( int k = 0; k < ((TemplateVO)templates.get(i)).shapes.get(j).points.size(); k++) {
						sb.append(((TemplateVO)templates.get(i)).shapes.get(j).points.get(k).x);
						sb.append(",");
						sb.append(((TemplateVO)templates.get(i)).shapes.get(j).points.get(k).y);
						sb.append(",");
						sb.append(((TemplateVO)templates.get(i)).shapes.get(j).points.get(k).controlA.x);
						sb.append(",");
						sb.append(((TemplateVO)templates.get(i)).shapes.get(j).points.get(k).controlA.y);
						sb.append(",");
						sb.append(((TemplateVO)templates.get(i)).shapes.get(j).points.get(k).controlB.x);
						sb.append(",");
						sb.append(((TemplateVO)templates.get(i)).shapes.get(j).points.get(k).controlB.y);
						sb.append(";");
					}
					shape.appendChild(doc.createTextNode(String.valueOf(sb)));
					// Attribute names here must match those parseShape reads by name.
					shape.setAttribute("center", ((TemplateVO)templates.get(i)).shapes.get(j).getPosition().x + "," + ((TemplateVO)templates.get(i)).shapes.get(j).getPosition().y);
					shape.setAttribute("type", String.valueOf(((TemplateVO)templates.get(i)).shapes.get(j).shapeType));
					shape.setAttribute("form", String.valueOf(((TemplateVO)templates.get(i)).shapes.get(j).shapeId));
					shape.setAttribute("rotation", String.valueOf(((TemplateVO)templates.get(i)).shapes.get(j).getRotation()));
					shape.setAttribute("scaleX", String.valueOf(((TemplateVO)templates.get(i)).shapes.get(j).getScaleX()));
					shape.setAttribute("scaleY", String.valueOf(((TemplateVO)templates.get(i)).shapes.get(j).getScaleY()));
					shapes.appendChild(shape);
				}
				templateElement.appendChild(shapes);
			}

			try {
				// write the content into xml file
				DOMSource source = new DOMSource(doc);
				StringWriter stringWriter = new StringWriter();
				StreamResult sr = new StreamResult(stringWriter);

				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				transformer.transform(source, sr);

				// Written through the FileHelper created by loadTemplates.
				storage.writeFile(context, "templates.xml", stringWriter.toString());
			} catch (TransformerException tfe) {
				tfe.printStackTrace();
			}

			// Printed even when the transform failed, because that exception is caught just above.
			System.out.println("File saved!");

		} catch(ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public TemplateVO getTemplate(int index) {
		// Returns a new TemplateVO built from the stored one rather than the list element itself.
		return new TemplateVO( (TemplateVO) templates.get(index));
	}

	/**
	 * Each semicolon record needs at least two numbers; x and y come from the first two and extra
	 * numbers are ignored. Fewer throw ArrayIndexOutOfBoundsException, and non-numeric text throws
	 * NumberFormatException. An empty string adds no points.
	 */
	private void parsePoints(TemplateVO template, String str) {
		StringTokenizer tokenizer1 = new StringTokenizer(str, ";");

		while(tokenizer1.hasMoreTokens()) {
			String temp = tokenizer1.nextToken();
			StringTokenizer tokenizer2 = new StringTokenizer(temp, ",");
			float[] a = new float[tokenizer2.countTokens()];
			int j = 0;
			while(tokenizer2.hasMoreTokens()) {
				a[j] = Float.parseFloat(tokenizer2.nextToken());
				j++;
			}
			template.points.add(new PointC(a[0], a[1]));
		}
	}

	private void parseEdges(TemplateVO template, String str) {
		StringTokenizer tokenizer1 = new StringTokenizer(str, ";");

		while(tokenizer1.hasMoreTokens()) {
			String temp1 = tokenizer1.nextToken();
			StringTokenizer tokenizer2 = new StringTokenizer(temp1, ",");
			int[] a = new int[tokenizer2.countTokens()];
			int j = 0;
			while(tokenizer2.hasMoreTokens()) {
				a[j] = Integer.parseInt(tokenizer2.nextToken());
				j++;
			}
			// An edge keeps only its first two indices; "3,4,5" yields the edge 3 to 4.
			template.edges.add(new IndexList().setIndices(new int[] { a[0], a[1] }));
		}
	}

	private void parseFaces(TemplateVO template, String str) {
		StringTokenizer tokenizer1 = new StringTokenizer(str, ";");

		while(tokenizer1.hasMoreTokens()) {
			String temp1 = tokenizer1.nextToken();
			StringTokenizer tokenizer2 = new StringTokenizer(temp1, ",");
			int[] a = new int[tokenizer2.countTokens()];
			int j = 0;
			while(tokenizer2.hasMoreTokens()) {
				a[j] = Integer.parseInt(tokenizer2.nextToken());
				j++;
			}
			// Faces keep every index, so a record may describe a polygon of any size.
			template.faces.add(new Polygon().setIndices(a));
		}
	}

	private void parseShape(TemplateVO template, String str, NamedNodeMap attr) {
		StringTokenizer tokenizer1 = new StringTokenizer(str, ";");

		// Type, form, rotation and scale come from attributes; a missing attribute makes
		// getNamedItem return null, which then throws.
		ShapeModel model = new ShapeModel( Integer.parseInt(attr.getNamedItem("type").getNodeValue()), Integer.parseInt(attr.getNamedItem("form").getNodeValue()));
		model.setRotation(Float.parseFloat(attr.getNamedItem("rotation").getNodeValue()));
		model.setScaleX(Float.parseFloat(attr.getNamedItem("scaleX").getNodeValue()));
		model.setScaleY(Float.parseFloat(attr.getNamedItem("scaleY").getNodeValue()));

		while(tokenizer1.hasMoreTokens()) {
			String temp = tokenizer1.nextToken();
			StringTokenizer tokenizer2 = new StringTokenizer(temp, ",");
			float[] a = new float[tokenizer2.countTokens()];
			int j = 0;
			while(tokenizer2.hasMoreTokens()) {
				a[j] = Float.parseFloat(tokenizer2.nextToken());
				j++;
			}
			// Six numbers per record: anchor x,y, then control A x,y, then control B x,y; for
			// example "10,20,5,20,15,20" anchors at (10,20) with handles at (5,20) and (15,20).
			model.addPoint(new PointBezier(a[0], a[1]).setControlA(a[2], a[3]).setControlB(a[4], a[5]));
		}

		String temp = attr.getNamedItem("center").getNodeValue();
		StringTokenizer tokenizer2 = new StringTokenizer(temp, ",");
		float[] a = new float[tokenizer2.countTokens()];
		int j = 0;
		while(tokenizer2.hasMoreTokens()) {
			a[j] = Float.parseFloat(tokenizer2.nextToken());
			j++;
		}
		model.setOrigin(a[0], a[1]);
		// loadShape runs only after all points and the origin are set.
		model.loadShape();

		template.shapes.add(model);
	}

	private void parseConstraints(TemplateVO template, String str) {
		StringTokenizer tokenizer1 = new StringTokenizer(str, ";");
		// id pairs the n-th constraint record with the n-th point; records beyond the point count
		// are logged and skipped.
		int id = 0;
		while(tokenizer1.hasMoreTokens()) {
			String temp = tokenizer1.nextToken();
			StringTokenizer tokenizer2 = new StringTokenizer(temp, ",");
			float[] a = new float[tokenizer2.countTokens()];
			int j = 0;
			while(tokenizer2.hasMoreTokens()) {
				a[j] = Float.parseFloat(tokenizer2.nextToken());
				j++;
			}
			if(id<template.points.size()) {
				template.points.get(id).setOffset(new PointF(a[0], a[1]));
				id++;
			} else
				DebugLog.log("ERROR TOO MANY CONSTRAINS");
		}
	}

	public List getTemplates() {
		return templates;
	}

	public void setTemplate(TemplateVO template, int index) {
		// Replaces in place; the index must already exist.
		templates.set(index, template);
	}

	public void removeTemplate(int index) {
		// The event is logged before removal, records the size before it, and is logged even when
		// nothing is removed.
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("Position", String.valueOf(index));
		articleParams.put("Total_Templates", String.valueOf(templates.size()));
		FlurryAgent.logEvent("Template_Delete", articleParams);

		// Index 0 is never removed by this method.
		if(index > 0)
			templates.remove(index);
	}

	// snapshots of the collage's cells, newest last, for undo in the collage editor
	public void saveState(ArrayList<DBSet> state) {
		savedStates.add(state);
	}

	public void clearStates() {
		// Also drops any restored snapshot, so a later getRestoredState returns null.
		savedStates.clear();
		restoredState = null;
	}

	// takes the newest snapshot off the list; restoreViews applies it
	public void restore() {
		// An empty stack yields null rather than throwing, so a null restored state means there
		// was nothing to undo.
		restoredState = savedStates.isEmpty() ? null : savedStates.remove(savedStates.size() - 1);
	}

	public ArrayList<DBSet> getRestoredState() {
		return restoredState;
	}

	public boolean canUndo() {
		return !savedStates.isEmpty();
	}

}
