/*
 * Caches one filter row's views, stored on the row as its tag so the adapter can reuse them.
 */
package com.veltazo.totalcollage.filterpanel2;

import android.widget.ImageView;
import android.widget.TextView;

import com.veltazo.totalcollage.template2.RoundMaskView;

class FilterItemHolder{
	ImageView shadow, selectedIcon, textShadow;
	TextView label;
	RoundMaskView item;
	final FilterPanel panel;
	
	FilterItemHolder(FilterPanel panel){
		this.panel = panel;
	}
}
