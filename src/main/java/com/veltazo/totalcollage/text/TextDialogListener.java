/*
 * Callback taking one text result: the string, cached font, colour and size.
 */
package com.veltazo.totalcollage.text;

public interface TextDialogListener
{
  void onResult(String text, TypefaceCache font, int textColor, int textSize);
}
