/*
 * Forwards every touch on the view it is attached to into TemplateView.handleTouch and always
 * reports the event as consumed.
 */
package com.veltazo.totalcollage.template;

import android.view.MotionEvent;
import android.view.View;

class BackgroundTouchListener implements View.OnTouchListener {

    final TemplateView templateView;

    BackgroundTouchListener(TemplateView view) {
        templateView = view;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        this.templateView.handleTouch(event);
        return true;
    }
}
