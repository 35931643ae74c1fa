package com.veltazo.totalcollage.template;

import android.view.MotionEvent;
import android.view.View;

class TemplateViewClosure2 implements View.OnTouchListener {

    final TemplateView templateView;

    TemplateViewClosure2(TemplateView view) {
        templateView = view;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        this.templateView.handleTouch(event);
        return true;
    }
}
