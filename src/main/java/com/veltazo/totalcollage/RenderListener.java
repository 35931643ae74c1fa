package com.veltazo.totalcollage;

import android.graphics.Bitmap;

public abstract interface RenderListener
{
  public abstract void onStart();
  
  public abstract void onBitmap(Bitmap paramBitmap);
  
  public abstract void onUpdate();
}
