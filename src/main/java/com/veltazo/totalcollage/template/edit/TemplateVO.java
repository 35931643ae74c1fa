/*
 * Holds an editable collage template: points, polygon faces indexed into those points, index-list
 * edges, shape models and a selection index, all as public mutable lists. The copy constructor
 * builds a new instance by calling copy() on every element of the source and then refreshing each
 * copied shape's bounds and path. isSameAs compares two such instances by list sizes, point
 * coordinates and shape transforms. prepareForSave sorts faces by where their vertices lie, so the
 * order comes from geometry rather than insertion order; because Collections.sort is stable, faces
 * that compare equal keep their prior order.
 */
package com.veltazo.totalcollage.template.edit;

import com.veltazo.totalcollage.geom.IndexList;
import com.veltazo.totalcollage.geom.PointC;
import com.veltazo.totalcollage.geom.Polygon;
import com.veltazo.totalcollage.geom.ShapeModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class TemplateVO
{
  public List<PointC> points = new ArrayList();
  public List<Polygon> faces = new ArrayList();
  public List<IndexList> edges = new ArrayList();
  public List<ShapeModel> shapes = new ArrayList();
  /**
   * Starts at -1. The copy constructor carries it over as is, and isSameAs does not compare it.
   */
  public int selectedIndex = -1;
  
  public TemplateVO() {}
  
  public TemplateVO(TemplateVO other)
  {
    // Each list is presized to the source's size. Elements are appended in source order, so an
    // index in a copied face or edge still points at the matching entry of the copied points.
    this.points = new ArrayList(other.points.size());
    this.faces = new ArrayList(other.faces.size());
    this.edges = new ArrayList(other.edges.size());
    this.shapes = new ArrayList(other.shapes.size());
    this.selectedIndex = other.selectedIndex;
    Iterator iterator = other.points.iterator();
    while (iterator.hasNext()) {
      this.points.add(((PointC)iterator.next()).copy());
    }
    iterator = other.faces.iterator();
    while (iterator.hasNext()) {
      this.faces.add(((Polygon)iterator.next()).copy());
    }
    iterator = other.edges.iterator();
    while (iterator.hasNext()) {
      this.edges.add(((IndexList)iterator.next()).copy());
    }
    iterator = other.shapes.iterator();
    while (iterator.hasNext()) {
      this.shapes.add(((ShapeModel)iterator.next()).copy());
    }
    // This loop walks the copies, not the source, so every new shape rebuilds its bounds and path
    // from its own copied state.
    iterator = this.shapes.iterator();
    while (iterator.hasNext())
    {
      ShapeModel shape = (ShapeModel)iterator.next();
      shape.updateBounds();
      shape.updatePath();
    }
  }
  
  /**
   * Faces and edges are compared only by count. Points are compared pairwise in list order, and
   * shapes by position, rotation and both scales, using exact float equality. A point list with
   * the same coordinates in a different order therefore counts as different.
   */
  public boolean isSameAs(TemplateVO other)
  {
    if ((this.points.size() == other.points.size()) && (this.faces.size() == other.faces.size()) && (this.edges.size() == other.edges.size()) && (this.shapes.size() == other.shapes.size()))
    {
      for (int i = 0; i < this.points.size(); i++) {
        if (!this.points.get(i).equals(other.points.get(i).x, other.points.get(i).y)) {
          return false;
        }
      }
      for (int i = 0; i < this.shapes.size(); i++) {
        if ((!this.shapes.get(i).getPosition().equals(other.shapes.get(i).getPosition().x, other.shapes.get(i).getPosition().y)) || (this.shapes.get(i).getRotation() != other.shapes.get(i).getRotation()) || (this.shapes.get(i).getScaleX() != other.shapes.get(i).getScaleX()) || (this.shapes.get(i).getScaleY() != other.shapes.get(i).getScaleY())) {
          return false;
        }
      }
      return true;
    }
    return false;
  }
  
  public void prepareForSave()
  {
    Collections.sort(this.faces, new Comparator()
    {
      @Override
      public int compare(Object first, Object second)
      {
        return compareFacesByPosition((Polygon)first, (Polygon)second);
      }
      
      public int compareFacesByPosition(Polygon first, Polygon second)
      {
        PointC firstTopLeft = first.findTopLeftVertex(TemplateVO.this.points);
        PointC secondTopLeft = second.findTopLeftVertex(TemplateVO.this.points);
        int order;
        // The smaller top-left y sorts first: a face whose top-left vertex has y 10 comes before
        // one with y 20, whatever their x values.
        if (firstTopLeft.y != secondTopLeft.y)
        {
          order = Float.compare(firstTopLeft.y, secondTopLeft.y);
        }
        else
        {
          int firstCount;
          if (firstTopLeft.x != secondTopLeft.x)
          {
            order = Float.compare(firstTopLeft.x, secondTopLeft.x);
          }
          else
          {
            float firstMinX = first.findMinX(TemplateVO.this.points);
            float secondMinX = second.findMinX(TemplateVO.this.points);
            // Reached only when both top-left vertices coincide. The face that reaches further
            // left then goes first.
            if (firstMinX != secondMinX)
            {
              order = Float.compare(firstMinX, secondMinX);
            }
            else
            {
              firstCount = first.countVerticesWithX(firstMinX, TemplateVO.this.points);
              int secondCount = second.countVerticesWithX(secondMinX, TemplateVO.this.points);
              // The arguments are swapped so the face with more vertices on its leftmost x sorts
              // first. Counts 3 and 2 give Float.compare(2, 3), a negative result, which places
              // the first face ahead.
              order = Float.compare(secondCount, firstCount);
            }
          }
        }
        return order;
      }
    });
  }
  
  /**
   * Appends the shape, then scans every shape with the same shapeId, including the one just
   * appended, and copies each match's scale onto the new shape.
   */
  public void addShape(ShapeModel shape)
  {
    this.shapes.add(shape);
    for (int i = 0; i < this.shapes.size(); i++) {
      if (this.shapes.get(i).shapeId == shape.shapeId)
      {
        shape.setScaleX(this.shapes.get(i).getScaleX());
        shape.setScaleY(this.shapes.get(i).getScaleY());
      }
    }
  }
}
