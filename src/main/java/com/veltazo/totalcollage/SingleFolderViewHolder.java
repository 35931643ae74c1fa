/*
 * Caches the thumbnail and label views of one ActivityGallerySingle folder row, stored in the
 * row's tag.
 */
package com.veltazo.totalcollage;

import android.widget.ImageView;
import android.widget.TextView;

class SingleFolderViewHolder
{
    ImageView thumbView;
    TextView labelView;

    final SingleFolderAdapter adapter;

    SingleFolderViewHolder(SingleFolderAdapter adapter)
    {
        this.adapter = adapter;
    }
}
