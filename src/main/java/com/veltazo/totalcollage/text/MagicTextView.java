package com.veltazo.totalcollage.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

// text drawn with outer shadows, then an outline, then the fill
public class MagicTextView
  extends TextView
{
  private List<ShadowParams> outerShadows = new ArrayList<ShadowParams>();
  private float strokeWidth;
  private Integer strokeColor;
  private Paint.Join strokeJoin = Paint.Join.MITER;
  private float strokeMiter;
  private boolean strokeEnabled = true;
  private boolean frozen;

  public MagicTextView(Context paramContext)
  {
    super(paramContext);
  }

  public void addShadow(float paramRadius, float paramDx, float paramDy, int paramColor)
  {
    this.outerShadows.add(new ShadowParams(paramRadius, paramDx, paramDy, paramColor));
    invalidate();
  }

  public void clearShadows()
  {
    this.outerShadows.clear();
    invalidate();
  }

  public List<ShadowParams> getOuterShadows()
  {
    return this.outerShadows;
  }

  public void setStroke(float paramWidth, Integer paramColor, Paint.Join paramJoin, float paramMiter)
  {
    this.strokeWidth = paramWidth;
    this.strokeColor = paramColor;
    this.strokeJoin = paramJoin;
    this.strokeMiter = paramMiter;
    invalidate();
  }

  public void setStrokeEnabled(boolean paramBoolean)
  {
    this.strokeEnabled = paramBoolean;
    invalidate();
  }

  public boolean getStrokeEnabled()
  {
    return this.strokeEnabled;
  }

  public float getStrokeWidth()
  {
    return this.strokeWidth;
  }

  public Integer getStrokeColor()
  {
    return this.strokeColor;
  }

  @Override
  protected void onDraw(Canvas paramCanvas)
  {
    // the colour swaps below must not schedule another draw
    this.frozen = true;
    int textColor = getCurrentTextColor();
    TextPaint paint = getPaint();
    for (ShadowParams shadow : this.outerShadows)
    {
      paint.setShadowLayer(shadow.radius, shadow.dx, shadow.dy, shadow.color);
      super.onDraw(paramCanvas);
    }
    paint.clearShadowLayer();
    if ((this.strokeEnabled) && (this.strokeColor != null))
    {
      setTextColor(this.strokeColor.intValue());
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(this.strokeWidth);
      paint.setStrokeJoin(this.strokeJoin);
      paint.setStrokeMiter(this.strokeMiter);
      super.onDraw(paramCanvas);
      paint.setStyle(Paint.Style.FILL);
      setTextColor(textColor);
    }
    super.onDraw(paramCanvas);
    this.frozen = false;
  }

  @Override
  public void invalidate()
  {
    if (!this.frozen) {
      super.invalidate();
    }
  }
}
