/*
 * Single-method callback the controller invokes when its views need redrawing.
 */
package com.veltazo.totalcollage;

public interface RedrawListener
{
  void onRedraw();
}
