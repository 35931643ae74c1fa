/*
 * Controls the background panel, a horizontal list of thumbnails plus back, color and gallery
 * buttons. The buttons and list forward their actions to the shared background manager. The
 * manager reports mode changes back through a size listener, which toggles the back button and
 * scrolls the list. The back button's visibility serves as the panel's open state, which
 * collapseIfOpen checks before restoring the main buttons and reloading thumbnails.
 */
package com.veltazo.totalcollage.filterpanel;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.veltazo.totalcollage.LayoutState;
import com.veltazo.totalcollage.R;
import com.veltazo.totalcollage.SizeListener;
import com.veltazo.totalcollage.template2.RoundMaskView;
import com.meetme.android.horizontallistview.HorizontalListView;

//class for interacting with the background panel
public class FilterPanel {
    Context context;
    /**
     * Static, so every panel uses the value read last; scrolling treats each list item as
     * panelHeight wide.
     */
    private static int panelHeight;
    private HorizontalListView backgroundList;
    /**
     * Kept at zero, both as the divider width and in the scroll offset sum.
     */
    private int spacing;

    FilterAdapter adapter;
    Button backButton;
    Button colorButton;
    Button galleryButton;

    public FilterPanel(Context context, LinearLayout backgroundLayout) {
        this.context = context;

        backgroundList = (HorizontalListView) backgroundLayout.findViewById(R.id.hlv_background);
        spacing = 0;
        backgroundList.setDividerWidth(spacing);
        panelHeight = (int) context.getResources().getDimension(R.dimen.filterpannel_height);

        backButton = (Button) backgroundLayout.findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //hide the back button and revert to main buttons
                collapseIfOpen();
            }
        });

        colorButton = (Button) backgroundLayout.findViewById(R.id.button_color);
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //hide the back button
                backButton.setVisibility(View.GONE);

                LayoutState.backgroundManager.showColorPicker();
            }
        });

        galleryButton = (Button) backgroundLayout.findViewById(R.id.button_gallery);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //hide the back button
                backButton.setVisibility(View.GONE);
                LayoutState.backgroundManager.openImageGallery();
            }
        });

        backgroundList.setOnItemClickListener(new HorizontalListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // When the manager accepts the selection, child 0 of the tapped row is the
                // thumbnail FilterAdapter inserted, and it is marked active at once; the refresh
                // below redraws every row's marker.
                if (LayoutState.backgroundManager.selectThumb(position)) {
                    RelativeLayout itemLayout = (RelativeLayout) view;
                    View item = itemLayout.getChildAt(0);
                    ((RoundMaskView) item).setActive(true);
                }

                // The color and gallery buttons stay hidden until collapseIfOpen or
                // showMainButtons restores them.
                colorButton.setVisibility(View.GONE);
                galleryButton.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        });

        LayoutState.backgroundManager.setSizeListener(new SizeListener() {
            @Override
            public void onSizeChanged(int tileItemIndex, int mode) {
                // Mode 0 hides the back button and any other mode shows it; scrollToPosition takes
                // the same mode.
                if (mode == 0)
                    backButton.setVisibility(View.GONE);
                else
                    backButton.setVisibility(View.VISIBLE);

                scrollToPosition(mode);
            }
        });
        setupList();
    }

    /**
     * Returns true only when the back button was visible and the main buttons have now been
     * restored; otherwise nothing changes.
     */
    public boolean collapseIfOpen() {
        boolean wasOpen = false;
        if (backButton.getVisibility() == View.VISIBLE) {
            backButton.setVisibility(View.GONE);
            colorButton.setVisibility(View.VISIBLE);
            galleryButton.setVisibility(View.VISIBLE);
            LayoutState.backgroundManager.reloadThumbs();

            wasOpen = true;
        }
        return wasOpen;
    }

    /**
     * Unlike collapseIfOpen, this resets the buttons without checking state or reloading
     * thumbnails.
     */
    public void showMainButtons() {
        backButton.setVisibility(View.GONE);
        colorButton.setVisibility(View.VISIBLE);
        galleryButton.setVisibility(View.VISIBLE);
    }

    private void setupList() {
        backgroundList.setClipToPadding(true);

        adapter = new FilterAdapter(this);
        backgroundList.setAdapter(adapter);
    }

    public void scrollToPosition(int mode) {
        if (mode == 0) {
            //center the current tile set item
            int leftPadding = (((View) backgroundList.getParent()).getWidth() - backButton.getWidth() * 2) / 2;
            // Subtracting half an item width centers the item rather than its left edge: with 160
            // pixel items, 440 becomes 360.
            leftPadding -= panelHeight / 2;

            // Removing a list margin of 20 leaves 340.
            leftPadding -= (int) context.getResources().getDimension(R.dimen.filterlist_margin);
            // Index times item width, minus that padding: index 5 gives 5 * 160 - 340 = 460 pixels
            // of scroll.
            int itemCenter =
                    (LayoutState.backgroundManager.getTileSetIndex() * panelHeight +
                            LayoutState.backgroundManager.getTileSetIndex() * spacing) - leftPadding;

            backgroundList.scrollTo(itemCenter);
        } else {
            //scroll back to the start
            backgroundList.scrollTo(0);
        }

        //refresh the state of the icon widgets
        adapter.notifyDataSetChanged();
    }
}
