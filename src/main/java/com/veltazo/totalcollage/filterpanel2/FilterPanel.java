/*
 * Wires a horizontal list to the shared filter manager: a click selects a filter and marks its
 * row's thumbnail active, and each change of the selected index scrolls the list so the selected
 * item sits near the centre. The item width is taken as the panel height dimension.
 */
package com.veltazo.totalcollage.filterpanel2;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.veltazo.totalcollage.IndexListener;
import com.veltazo.totalcollage.LayoutState;
import com.veltazo.totalcollage.R;
import com.veltazo.totalcollage.template2.RoundMaskView;
import com.meetme.android.horizontallistview.HorizontalListView;

public class FilterPanel {
	
	/**
	 * Static, so the value set by the most recently constructed panel is used by every instance.
	 */
	private static int panelHeight;

	Context context;
	private HorizontalListView listView;
	private int dividerWidth;

	FilterListAdapter adapter;
	
	public FilterPanel(Context context, HorizontalListView listView) {
		this.context = context;
		this.listView = listView;
		dividerWidth = 0;
		this.listView.setDividerWidth(dividerWidth);
		panelHeight = (int) context.getResources().getDimension(R.dimen.filterpannel_height);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id){
				if (position != LayoutState.filterManager.getSelectedIndex() && LayoutState.filterManager.select(position)){
					// Child 0 is the thumbnail, since the adapter inserts it there.
					RoundMaskView currentImageMask = (RoundMaskView) ((RelativeLayout)view).getChildAt(0);
					currentImageMask.setActive(true);
				}
				adapter.notifyDataSetChanged();
			}
		});
		setupList();
		LayoutState.filterManager.addIndexListener(new IndexListener() {			
			@Override
			public void onIndexChanged(int idx) {
				scrollToSelected();				
			}
		});
	}
	
	private void setupList(){
		listView.setClipToPadding(true);
		adapter = new FilterListAdapter(this);	
		listView.setAdapter(adapter);
	}
	
	public void scrollToSelected(){
		int centerOffset = 0;
		if (listView.getParent() != null){
			// Example: parent width 1080, panelHeight 200 and margin 20 give 540 - 100 - 20 = 420.
			centerOffset = (((View)listView.getParent()).getWidth() / 2  - panelHeight / 2) - (int) context.getResources().getDimension(R.dimen.filterlist_margin);
		}
		
		// With no divider, index 5 scrolls to 5 × 200 - 420 = 580.
		listView.scrollTo(LayoutState.filterManager.getSelectedIndex() * panelHeight + LayoutState.filterManager.getSelectedIndex() * dividerWidth - centerOffset);
		adapter.notifyDataSetChanged();
	}

}
