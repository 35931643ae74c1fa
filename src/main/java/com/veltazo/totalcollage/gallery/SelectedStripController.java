/*
 * Binds the horizontal list of selected pages to a SelectedAdapter and keeps the active page
 * scrolled to the middle. A tap selects the tapped page in LayoutState.pageManager and recenters
 * the list. Construction centers once immediately and again 100 ms later.
 */
package com.veltazo.totalcollage.gallery;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.veltazo.totalcollage.LayoutState;
import com.veltazo.totalcollage.R;
import com.meetme.android.horizontallistview.HorizontalListView;

public class SelectedStripController {
    Context context;
    SelectedAdapter adapter;
    private HorizontalListView listView;
    private int dividerWidth;
    private static int thumbSize;

    public SelectedStripController(Context context, HorizontalListView listView) {
        this.context = context;
        this.listView = listView;

        dividerWidth = (int)context.getResources().getDimension(R.dimen.list_divider_width);
        this.listView.setDividerWidth(dividerWidth);

        thumbSize = (int)context.getResources().getDimension(R.dimen.thumb_size);

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!LayoutState.pageManager.isSelected(position)) {
                    LayoutState.pageManager.setSelected(position, true);
                } else {
                    LayoutState.pageManager.setSelected(position, true);
                }
                centerSelection(true);
            }
        });

        setupList();
        centerSelection(true);
        // Before the first layout the parent width can still be 0, so the delayed call repeats the
        // centering with real sizes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                centerSelection(true);
            }
        }, 100);

    }

    private void setupList() {
        listView.setClipToPadding(true);
        adapter = new SelectedAdapter(this);
        listView.setAdapter(adapter);
    }

    public void centerSelection(boolean animate) {
        int posX = 0;
        if (animate) {
            // Gives the offset that places one thumb in the middle of the parent, less the list
            // margin; for example parent 1000, thumb 200 and margin 20 give 500 - 100 - 20 = 380.
            posX = ((View)listView.getParent()).getWidth()/2 - thumbSize/2 - (int)context.getResources().getDimension(R.dimen.filterlist_margin);
            // Adds half of the dividers that fit across the parent; with divider 10, 1000 / 200 /
            // 2 * 10 = 25, so posX becomes 405.
            posX = (int) ((float)((View)listView.getParent()).getWidth()/thumbSize/2f*dividerWidth + posX);
            // scroll so that the selected thumb ends up centered
            posX = LayoutState.pageManager.findActiveIndex()*thumbSize + LayoutState.pageManager.findActiveIndex()*dividerWidth - posX;
            // With active index 3 the scroll is 3 * 200 + 3 * 10 - 405 = 225.
            listView.scrollTo(posX);
        }
        // Runs even without animation, so badge visibility is redrawn for the new selection.
        adapter.notifyDataSetChanged();
    }

}
