/*
 * Callbacks for the render chain: progress, finished collage bitmap, and pass completion.
 */
package com.veltazo.totalcollage;

import android.graphics.Bitmap;

public interface RenderListener
{
  void onFinish();
  
  void onBitmap(Bitmap bitmap);
  
  void onUpdate();
}
