/*
 * Forwards particle-editor rectangle changes to one MaskedImageView. When the view has a mask and
 * the changed rectangle overlaps its bounds, the view recomputes its rects and redraws.
 */
package com.veltazo.totalcollage.collage;

import android.graphics.RectF;

import com.veltazo.totalcollage.RectFListener;

class MaskedImageRectListener implements RectFListener {
    final MaskedImageView maskedImageView;

    MaskedImageRectListener(MaskedImageView maskedImageView) {
        this.maskedImageView = maskedImageView;
    }

    @Override
    public void onRect(RectF rect) {
        if (maskedImageView.mask != null) {
            RectF rectF = new RectF(maskedImageView.bounds);

            // Either rectangle containing the other, or any overlap, triggers the refresh; a
            // rectangle fully apart is ignored.
            if (rectF.contains(rect) || rect.contains(rectF) || RectF.intersects(rect, rectF)) {

                maskedImageView.refreshRects();
                maskedImageView.invalidate();
            }
        }
    }
}
