package com.veltazo.totalcollage.text;

import android.graphics.Typeface;

// a font of CollageTextManager's font list: its index there and the loaded typeface
public class TypefaceCache
{
  private final int index;
  private final Typeface typeface;

  /**
   * index must be the font's position in the manager's list, because the dialog's font button
   * cycles on from it.
   */
  public TypefaceCache(int index, Typeface typeface)
  {
    this.index = index;
    this.typeface = typeface;
  }

  public int getIndex()
  {
    return this.index;
  }

  public Typeface getTypeface()
  {
    return this.typeface;
  }
}
