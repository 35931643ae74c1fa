package com.veltazo.totalcollage;

import android.graphics.Bitmap;

public interface RenderListener
{
  void onStart();
  
  void onBitmap(Bitmap bitmap);
  
  void onUpdate();
}
