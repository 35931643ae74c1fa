/*
 * Caches one background row's thumbnail, selected marker and shadow views so FilterAdapter can
 * reuse rows.
 */
package com.veltazo.totalcollage.filterpanel;

import android.widget.ImageView;

import com.veltazo.totalcollage.template2.RoundMaskView;

class ViewHolder {
    RoundMaskView background;
    ImageView selectedIcon;
    ImageView shadowIcon;
    final FilterPanel owner;

    ViewHolder(FilterPanel newOwner) {
        owner = newOwner;
    }
}
