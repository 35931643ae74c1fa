/*
 * Base activity that logs a Page_View event on every start, named by the concrete subclass's
 * simple class name.
 */
package com.veltazo.totalcollage;

import android.app.Activity;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class TrackedActivity extends Activity {
    @Override
    protected void onStart() {
        super.onStart();

        // log the event
        Map<String, String> params = new HashMap<String, String>();
        params.put("Page_Name", this.getClass().getSimpleName());
        FlurryAgent.logEvent("Page_View", params);
    }
}
