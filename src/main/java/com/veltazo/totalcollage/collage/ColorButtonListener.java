/*
 * Click handler that opens the outline color picker through the SizePanel it was given.
 */
package com.veltazo.totalcollage.collage;

import android.view.View;

class ColorButtonListener  implements View.OnClickListener {
    final SizePanel panel;

    ColorButtonListener(SizePanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.openColorPicker();
    }

}
