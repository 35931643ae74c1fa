/*
 * Caches the views of one strip row in the row tag, so recycled rows skip findViewById.
 */
package com.veltazo.totalcollage.gallery;

import android.widget.ImageButton;
import android.widget.ImageView;

class SelectedHolder {
    ImageView thumb;
    ImageView badge;
    ImageButton closeButton;
    final SelectedStripController owner;

    SelectedHolder(SelectedStripController owner) {
        this.owner = owner;
    }
}
