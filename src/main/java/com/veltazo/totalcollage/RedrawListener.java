package com.veltazo.totalcollage;

public abstract interface RedrawListener
{
  public abstract void onRedraw();
}
