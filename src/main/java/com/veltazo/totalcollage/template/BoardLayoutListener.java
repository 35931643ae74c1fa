/*
 * Runs after a layout pass of the template's board view: it sizes the shared LayoutState work area
 * from the board's measured size, stretches the background view to match, refreshes the board's
 * scale, then unregisters itself so it fires only once.
 */
package com.veltazo.totalcollage.template;

import android.os.Build;
import android.view.ViewTreeObserver;

import com.veltazo.totalcollage.LayoutState;

class BoardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final TemplateView templateView;

    BoardLayoutListener(TemplateView view) {
        templateView = view;
    }

    @Override
    public void onGlobalLayout() {
        int width = templateView.boardView.getWidth();
        int height = templateView.boardView.getHeight();
        LayoutState.fitToWindow(width, height, 1.0F);
        // The extra 0.03 enlarges the background a little past the work area; for example,
        // workWidth 900 and width 1000 give a scale of 0.93.
        templateView.backgroundView.setScaleX((float) LayoutState.workWidth / width + 0.03F);
        templateView.backgroundView.setScaleY((float) LayoutState.workHeight / height + 0.03F);
        templateView.boardView.updateScale();
        // API 16 renamed the removal method, so older devices need the deprecated name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            templateView.boardView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            templateView.boardView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
