package com.veltazo.totalcollage.templatebrowser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.veltazo.totalcollage.LayoutState;
import com.veltazo.totalcollage.R;
import com.veltazo.totalcollage.geom.Polygon;
import com.veltazo.totalcollage.geom.ShapeModel;
import com.veltazo.totalcollage.template2.BezierPath;
import com.veltazo.totalcollage.template.edit.TemplateVO;

public class TemplateIconView
  extends View
{
  private Paint paint;
  private TemplateVO templateVO;
  private float strokeSize;
  private float viewWidth;
  private float viewHeight;
  
  public TemplateIconView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    init(paramContext);
  }
  
  public TemplateIconView(Context paramContext)
  {
    super(paramContext);
    init(paramContext);
  }
  
  public void init(Context paramContext)
  {
    setEnabled(false);
    this.paint = new Paint();
    this.paint.setColor(getResources().getColor(R.color.appBlue));
    this.strokeSize = getContext().getResources().getDimension(R.dimen.stroke_size_small);
    this.paint.setStrokeWidth(this.strokeSize);
    this.paint.setAntiAlias(true);
    setBackgroundColor(getResources().getColor(R.color.templateBgColor));
  }
  
  @Override
  public void onDraw(Canvas paramCanvas)
  {
    drawTemplate(paramCanvas);
    super.onDraw(paramCanvas);
  }
  
  private void drawTemplate(Canvas paramCanvas)
  {
    paramCanvas.drawColor(getContext().getResources().getColor(R.color.appBgColor));
    this.viewWidth = getWidth();
    this.viewHeight = getHeight();
    BezierPath localBezierPath = new BezierPath();
    localBezierPath.setFillType(Path.FillType.WINDING);
    int i = (int)getContext().getResources().getDimension(R.dimen.thumb_size);
    for (int j = 0; j < this.templateVO.edges.size(); j++)
    {
      Polygon localPolygon = (Polygon)this.templateVO.edges.get(j);
      PointF localPointF1 = (PointF)this.templateVO.points.get(((Integer)localPolygon.indices.get(0)).intValue());
      localBezierPath.moveTo(localPointF1.x * this.viewWidth / LayoutState.stepBase, localPointF1.y * this.viewHeight / LayoutState.stepBase);
      for (int k = 1; k < localPolygon.indices.size(); k++)
      {
        PointF localPointF2 = (PointF)this.templateVO.points.get(((Integer)localPolygon.indices.get(k)).intValue());
        localBezierPath.lineTo(localPointF2.x * this.viewWidth / LayoutState.stepBase, localPointF2.y * this.viewHeight / LayoutState.stepBase);
      }
      localBezierPath.close();
    }
    Paint localPaint = new Paint();
    localPaint.setAntiAlias(true);
    localPaint.setDither(true);
    localPaint.setStyle(Paint.Style.FILL);
    localPaint.setPathEffect(new CornerPathEffect(getContext().getResources().getDimension(R.dimen.template_icon_round_corner)));
    localPaint.setColor(getContext().getResources().getColor(R.color.appBlue));
    paramCanvas.drawPath(localBezierPath, localPaint);
    localPaint.setStrokeWidth(getContext().getResources().getDimension(R.dimen.stroke_size_medium));
    localPaint.setStyle(Paint.Style.STROKE);
    localPaint.setColor(getContext().getResources().getColor(R.color.appBgColor));
    paramCanvas.drawPath(localBezierPath, localPaint);
    Matrix localMatrix = new Matrix();
    localMatrix.setScale(this.viewWidth / LayoutState.stepBase, this.viewHeight / LayoutState.stepBase);
    for (int m = 0; m < this.templateVO.shapes.size(); m++)
    {
      localBezierPath.reset();
      localBezierPath.addPath(((ShapeModel)this.templateVO.shapes.get(m)).path, localMatrix);
      localPaint.setStyle(Paint.Style.FILL);
      localPaint.setPathEffect(new CornerPathEffect(getContext().getResources().getDimension(R.dimen.template_icon_round_corner)));
      localPaint.setColor(getContext().getResources().getColor(R.color.appGreen));
      paramCanvas.drawPath(localBezierPath, localPaint);
      localPaint.setStrokeWidth(getContext().getResources().getDimension(R.dimen.stroke_size_medium));
      localPaint.setStyle(Paint.Style.STROKE);
      localPaint.setColor(getContext().getResources().getColor(R.color.appBgColor));
      paramCanvas.drawPath(localBezierPath, localPaint);
    }
    localPaint.setStrokeWidth(getContext().getResources().getDimension(R.dimen.stroke_size_medium));
    localBezierPath.reset();
    localBezierPath.addRect(0.0F, 0.0F, this.viewWidth, this.viewHeight, Path.Direction.CCW);
    paramCanvas.drawPath(localBezierPath, localPaint);
  }
  
  public void setTemplateVO(TemplateVO paramTemplateVO)
  {
    this.templateVO = paramTemplateVO;
  }
}
