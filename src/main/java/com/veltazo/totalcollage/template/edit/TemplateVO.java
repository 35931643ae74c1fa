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
  public int selectedIndex = -1;
  
  public TemplateVO() {}
  
  public TemplateVO(TemplateVO paramTemplateVO)
  {
    this.points = new ArrayList(paramTemplateVO.points.size());
    this.faces = new ArrayList(paramTemplateVO.faces.size());
    this.edges = new ArrayList(paramTemplateVO.edges.size());
    this.shapes = new ArrayList(paramTemplateVO.shapes.size());
    this.selectedIndex = paramTemplateVO.selectedIndex;
    Iterator localIterator = paramTemplateVO.points.iterator();
    while (localIterator.hasNext()) {
      this.points.add(((PointC)localIterator.next()).copy());
    }
    localIterator = paramTemplateVO.faces.iterator();
    while (localIterator.hasNext()) {
      this.faces.add(((Polygon)localIterator.next()).copy());
    }
    localIterator = paramTemplateVO.edges.iterator();
    while (localIterator.hasNext()) {
      this.edges.add(((IndexList)localIterator.next()).copy());
    }
    localIterator = paramTemplateVO.shapes.iterator();
    while (localIterator.hasNext()) {
      this.shapes.add(((ShapeModel)localIterator.next()).copy());
    }
    localIterator = this.shapes.iterator();
    while (localIterator.hasNext())
    {
      ShapeModel localShapeModel = (ShapeModel)localIterator.next();
      localShapeModel.updateBounds();
      localShapeModel.updatePath();
    }
  }
  
  public boolean isSameAs(TemplateVO paramTemplateVO)
  {
    if ((this.points.size() == paramTemplateVO.points.size()) && (this.faces.size() == paramTemplateVO.faces.size()) && (this.edges.size() == paramTemplateVO.edges.size()) && (this.shapes.size() == paramTemplateVO.shapes.size()))
    {
      for (int i = 0; i < this.points.size(); i++) {
        if (!((PointC)this.points.get(i)).equals(((PointC)paramTemplateVO.points.get(i)).x, ((PointC)paramTemplateVO.points.get(i)).y)) {
          return false;
        }
      }
      for (int i = 0; i < this.shapes.size(); i++) {
        if ((!((ShapeModel)this.shapes.get(i)).getPosition().equals(((ShapeModel)paramTemplateVO.shapes.get(i)).getPosition().x, ((ShapeModel)paramTemplateVO.shapes.get(i)).getPosition().y)) || (((ShapeModel)this.shapes.get(i)).getRotation() != ((ShapeModel)paramTemplateVO.shapes.get(i)).getRotation()) || (((ShapeModel)this.shapes.get(i)).getScaleX() != ((ShapeModel)paramTemplateVO.shapes.get(i)).getScaleX()) || (((ShapeModel)this.shapes.get(i)).getScaleY() != ((ShapeModel)paramTemplateVO.shapes.get(i)).getScaleY())) {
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
      public int compare(Object paramAnonymousObject1, Object paramAnonymousObject2)
      {
        return compareEdgesByPosition((Polygon)paramAnonymousObject1, (Polygon)paramAnonymousObject2);
      }
      
      public int compareEdgesByPosition(Polygon paramAnonymousPolygon1, Polygon paramAnonymousPolygon2)
      {
        PointC localPointC1 = paramAnonymousPolygon1.findTopLeftVertex(TemplateVO.this.points);
        PointC localPointC2 = paramAnonymousPolygon2.findTopLeftVertex(TemplateVO.this.points);
        int j;
        if (localPointC1.y != localPointC2.y)
        {
          j = Float.compare(localPointC1.y, localPointC2.y);
        }
        else
        {
          int i;
          if (localPointC1.x != localPointC2.x)
          {
            j = Float.compare(localPointC1.x, localPointC2.x);
          }
          else
          {
            float f1 = paramAnonymousPolygon1.findMinX(TemplateVO.this.points);
            float f2 = paramAnonymousPolygon2.findMinX(TemplateVO.this.points);
            if (f1 != f2)
            {
              j = Float.compare(f1, f2);
            }
            else
            {
              i = paramAnonymousPolygon1.countVerticesWithX(f1, TemplateVO.this.points);
              int k = paramAnonymousPolygon2.countVerticesWithX(f2, TemplateVO.this.points);
              j = Float.compare(k, i);
            }
          }
        }
        return j;
      }
    });
  }
  
  public void addShape(ShapeModel paramShapeModel)
  {
    this.shapes.add(paramShapeModel);
    for (int i = 0; i < this.shapes.size(); i++) {
      if (((ShapeModel)this.shapes.get(i)).shapeId == paramShapeModel.shapeId)
      {
        paramShapeModel.setScaleX(((ShapeModel)this.shapes.get(i)).getScaleX());
        paramShapeModel.setScaleY(((ShapeModel)this.shapes.get(i)).getScaleY());
      }
    }
  }
}
