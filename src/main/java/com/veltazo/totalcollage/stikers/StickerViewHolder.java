/*
 * Per-row holder kept in each row's tag, holding the row's icon views and the sticker view
 * currently bound to it.
 */
package com.veltazo.totalcollage.stikers;

import android.widget.ImageView;

import com.veltazo.totalcollage.template2.RoundMaskView;

class StickerViewHolder
{
    RoundMaskView stickerView;
    ImageView selectedIcon;
    ImageView shadowIcon;
    final StickerPanel panel;

    StickerViewHolder(StickerPanel panel)
    {
        this.panel = panel;
    }
}
