/*
 * Caches a folder row's thumbnail and label views, kept as the row view's tag for reuse.
 */
package com.veltazo.totalcollage;

import android.widget.ImageView;
import android.widget.TextView;

class FolderViewHolder
{
    ImageView thumbView;
    TextView labelView;

    final FolderAdapter adapter;

    FolderViewHolder(FolderAdapter adapter)
    {
        this.adapter = adapter;
    }
}
