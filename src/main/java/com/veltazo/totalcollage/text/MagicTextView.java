/*
 * A TextView that paints its text several times per draw: once for each stored shadow, then an
 * outline pass when a stroke colour is set and enabled, then the normal fill on top. Each setter
 * stores its values and requests a redraw.
 */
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
  /**
   * Drawn in list order, each with a full text pass, so n shadows add n extra draws.
   */
  private List<ShadowParams> outerShadows = new ArrayList<ShadowParams>();
  private float strokeWidth;
  /**
   * A null colour skips the outline pass even when strokeEnabled is true.
   */
  private Integer strokeColor;
  private Paint.Join strokeJoin = Paint.Join.MITER;
  private float strokeMiter;
  private boolean strokeEnabled = true;
  /**
   * True only while onDraw runs; invalidate checks it.
   */
  private boolean frozen;

  public MagicTextView(Context context)
  {
    super(context);
  }

  public void addShadow(float radius, float dx, float dy, int color)
  {
    this.outerShadows.add(new ShadowParams(radius, dx, dy, color));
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

  public void setStroke(float width, Integer color, Paint.Join join, float miter)
  {
    this.strokeWidth = width;
    this.strokeColor = color;
    this.strokeJoin = join;
    this.strokeMiter = miter;
    invalidate();
  }

  public void setStrokeEnabled(boolean enabled)
  {
    this.strokeEnabled = enabled;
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
  protected void onDraw(Canvas canvas)
  {
    // the colour swaps below must not schedule another draw
    this.frozen = true;
    int textColor = getCurrentTextColor();
    TextPaint paint = getPaint();
    for (ShadowParams shadow : this.outerShadows)
    {
      paint.setShadowLayer(shadow.radius, shadow.dx, shadow.dy, shadow.color);
      super.onDraw(canvas);
    }
    paint.clearShadowLayer();
    if ((this.strokeEnabled) && (this.strokeColor != null))
    {
      // The outline pass draws the text in strokeColor with STROKE style, using the width, join
      // and miter stored by setStroke.
      setTextColor(this.strokeColor);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(this.strokeWidth);
      paint.setStrokeJoin(this.strokeJoin);
      paint.setStrokeMiter(this.strokeMiter);
      super.onDraw(canvas);
      // Restores FILL style and the original colour so the final pass and later draws use them.
      paint.setStyle(Paint.Style.FILL);
      setTextColor(textColor);
    }
    // Final pass: the fill in the text colour, with no shadow, on top of the rest.
    super.onDraw(canvas);
    this.frozen = false;
  }

  @Override
  public void invalidate()
  {
    // Drops redraw requests while frozen; otherwise the view invalidates as usual.
    if (!this.frozen) {
      super.invalidate();
    }
  }
}
