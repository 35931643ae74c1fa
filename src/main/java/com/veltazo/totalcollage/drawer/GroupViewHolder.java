/*
 * Holds the icon and label views of one recycled drawer group row.
 */
package com.veltazo.totalcollage.drawer;

import android.widget.ImageView;
import android.widget.TextView;

class GroupViewHolder {

    ImageView icon;
    TextView label;
}
