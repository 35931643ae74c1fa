/*
 * Holds the icon and label views of one inflated drawer child row.
 */
package com.veltazo.totalcollage.drawer;

import android.widget.ImageView;
import android.widget.TextView;

class ChildViewHolder {

    ImageView icon;
    TextView label;

}
