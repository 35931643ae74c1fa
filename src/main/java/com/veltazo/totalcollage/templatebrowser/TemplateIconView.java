/*
 * Draws a thumbnail of a TemplateVO: faces filled in the app blue and shapes filled in the app
 * green, each outlined in the background color. Every coordinate is divided by
 * LayoutState.stepBase and multiplied by the view's width or height, so a point at half of
 * stepBase lands at the middle of that axis. setTemplateVO must be called before the first draw,
 * because onDraw reaches drawTemplate, which reads the template without a null check.
 */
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
  
  public TemplateIconView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context);
  }
  
  public TemplateIconView(Context context)
  {
    super(context);
    init(context);
  }
  
  public void init(Context context)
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
  public void onDraw(Canvas canvas)
  {
    drawTemplate(canvas);
    super.onDraw(canvas);
  }
  
  private void drawTemplate(Canvas canvas)
  {
    canvas.drawColor(getContext().getResources().getColor(R.color.appBgColor));
    // The size is read on every draw, so the thumbnail follows layout changes without extra calls.
    this.viewWidth = getWidth();
    this.viewHeight = getHeight();
    BezierPath path = new BezierPath();
    // With WINDING, overlapping faces of the same orientation fill as one region.
    path.setFillType(Path.FillType.WINDING);
    for (int j = 0; j < this.templateVO.faces.size(); j++)
    {
      Polygon face = this.templateVO.faces.get(j);
      // Each face needs at least one index. Its first vertex starts a new subpath and close()
      // joins the last vertex back to it, so all faces share one path and are filled in one call.
      PointF firstPoint = this.templateVO.points.get(face.indices.get(0));
      path.moveTo(firstPoint.x * this.viewWidth / LayoutState.stepBase, firstPoint.y * this.viewHeight / LayoutState.stepBase);
      for (int k = 1; k < face.indices.size(); k++)
      {
        PointF point = this.templateVO.points.get(face.indices.get(k));
        path.lineTo(point.x * this.viewWidth / LayoutState.stepBase, point.y * this.viewHeight / LayoutState.stepBase);
      }
      path.close();
    }
    Paint iconPaint = new Paint();
    iconPaint.setAntiAlias(true);
    iconPaint.setDither(true);
    iconPaint.setStyle(Paint.Style.FILL);
    // The corner effect rounds every vertex of the filled faces by the template_icon_round_corner
    // dimension.
    iconPaint.setPathEffect(new CornerPathEffect(getContext().getResources().getDimension(R.dimen.template_icon_round_corner)));
    iconPaint.setColor(getContext().getResources().getColor(R.color.appBlue));
    canvas.drawPath(path, iconPaint);
    // Stroking the same path in the background color leaves a gap along every face edge, which
    // visually separates adjacent faces.
    iconPaint.setStrokeWidth(getContext().getResources().getDimension(R.dimen.stroke_size_medium));
    iconPaint.setStyle(Paint.Style.STROKE);
    iconPaint.setColor(getContext().getResources().getColor(R.color.appBgColor));
    canvas.drawPath(path, iconPaint);
    Matrix scaleMatrix = new Matrix();
    // Shape paths are stored in template units, so this matrix applies the same width and height
    // factors that were used for the face vertices.
    scaleMatrix.setScale(this.viewWidth / LayoutState.stepBase, this.viewHeight / LayoutState.stepBase);
    for (int m = 0; m < this.templateVO.shapes.size(); m++)
    {
      // The one BezierPath is reused: reset drops the faces, or the previous shape, before each
      // shape's path is copied in through the matrix.
      path.reset();
      path.addPath(this.templateVO.shapes.get(m).path, scaleMatrix);
      iconPaint.setStyle(Paint.Style.FILL);
      iconPaint.setPathEffect(new CornerPathEffect(getContext().getResources().getDimension(R.dimen.template_icon_round_corner)));
      iconPaint.setColor(getContext().getResources().getColor(R.color.appGreen));
      canvas.drawPath(path, iconPaint);
      iconPaint.setStrokeWidth(getContext().getResources().getDimension(R.dimen.stroke_size_medium));
      iconPaint.setStyle(Paint.Style.STROKE);
      iconPaint.setColor(getContext().getResources().getColor(R.color.appBgColor));
      canvas.drawPath(path, iconPaint);
    }
    // At this point the style is still STROKE and the color is the background color, so this draws
    // a frame of that color along the view's border. The same corner effect rounds its corners.
    iconPaint.setStrokeWidth(getContext().getResources().getDimension(R.dimen.stroke_size_medium));
    path.reset();
    path.addRect(0.0F, 0.0F, this.viewWidth, this.viewHeight, Path.Direction.CCW);
    canvas.drawPath(path, iconPaint);
  }
  
  /**
   * Stores the reference only and does not invalidate, so the new template appears on the next
   * draw.
   */
  public void setTemplateVO(TemplateVO templateVO)
  {
    this.templateVO = templateVO;
  }
}
