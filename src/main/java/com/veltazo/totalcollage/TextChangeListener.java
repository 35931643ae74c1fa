/*
 * Callback that CollageTextManager fires after a different text item becomes selected.
 */
package com.veltazo.totalcollage;

public interface TextChangeListener
{

    void onTextChanged();
}
