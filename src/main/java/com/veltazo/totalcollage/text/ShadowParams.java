/*
 * One shadow's blur radius, x/y offset and colour, as passed to Paint.setShadowLayer.
 */
package com.veltazo.totalcollage.text;

// one outer shadow of a MagicTextView
public class ShadowParams
{
  public float radius;
  public float dx;
  public float dy;
  public int color;

  public ShadowParams(float radius, float dx, float dy, int color)
  {
    this.radius = radius;
    this.dx = dx;
    this.dy = dy;
    this.color = color;
  }
}
