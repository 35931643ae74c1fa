/*
 * Compares crossing points by x when the editor's horizontal flag is set, and by y otherwise, so a
 * sort puts them in order along that axis.
 */
package com.veltazo.totalcollage.template.edit;

import com.veltazo.totalcollage.geom.ShapeOption;

import java.util.Comparator;

// Orders crossings by their point along the editor's current axis.
class CrossingComparator
  implements Comparator
{
  final TemplateEditor editor;
  
  CrossingComparator(TemplateEditor editor)
  {
    this.editor = editor;
  }
  
  @Override
  public int compare(Object first, Object second)
  {
    return compareCrossings((ShapeOption)first, (ShapeOption)second);
  }
  
  public int compareCrossings(ShapeOption first, ShapeOption second)
  {
    int order;
    // The flag is read on every compare. For example, (3,9) sorts before (5,1) on the horizontal
    // axis but after it on the vertical axis.
    if (this.editor.horizontal) {
      order = Float.compare(first.point.x, second.point.x);
    } else {
      order = Float.compare(first.point.y, second.point.y);
    }
    return order;
  }
}
