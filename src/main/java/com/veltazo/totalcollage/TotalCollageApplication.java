/*
 * At app start, calls LayoutState.configureFlurry before initializing FlurryAgent with
 * LayoutState.flurryKey.
 */
package com.veltazo.totalcollage;

import android.app.Application;

import com.flurry.android.FlurryAgent;

public class TotalCollageApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LayoutState.configureFlurry(this);
        FlurryAgent.init(this, LayoutState.flurryKey);
    }
}
