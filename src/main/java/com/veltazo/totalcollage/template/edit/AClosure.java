package com.veltazo.totalcollage.template.edit;

import com.veltazo.totalcollage.geom.ShapeOption;

import java.util.Comparator;

// Orders shapes by their center along the editor's current axis.
class AClosure
  implements Comparator
{
  final TemplateEditor editor;
  
  AClosure(TemplateEditor editor)
  {
    this.editor = editor;
  }
  
  @Override
  public int compare(Object paramObject1, Object paramObject2)
  {
    return compareSegments((ShapeOption)paramObject1, (ShapeOption)paramObject2);
  }
  
  public int compareSegments(ShapeOption paramSegment1, ShapeOption paramSegment2)
  {
    int i;
    if (this.editor.horizontal) {
      i = Float.compare(paramSegment1.point.x, paramSegment2.point.x);
    } else {
      i = Float.compare(paramSegment1.point.y, paramSegment2.point.y);
    }
    return i;
  }
}
