/*
 * Activity base class whose setAdapter hook accepts an ArrayAdapter and ignores it.
 */
package com.veltazo.totalcollage;

import android.widget.ArrayAdapter;

public class AdapterAware extends TrackedActivity
{

    public void setAdapter(ArrayAdapter adapter)
    {

    }
}
