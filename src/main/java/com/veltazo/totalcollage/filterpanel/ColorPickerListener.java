package com.veltazo.totalcollage.filterpanel;

/**
 * One of these methods is called when the OK or Cancel button closes the dialog.
 */
public interface ColorPickerListener {
    //user chose a color, color integer passed as argument
    public void onColorSelected(ColorPickerDialog dialog, int color);

    //user cancelled the dialog with no changes
    public void onCancelled(ColorPickerDialog dialog);
}
