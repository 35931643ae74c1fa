/*
 * Drives the horizontal sticker strip, its back button and its separator, all working against the
 * static LayoutState.stickerManager. Tapping a row asks the manager to select that position, marks
 * the row's sticker active when selection succeeds, then rebinds the list. The manager reports
 * folder changes through a listener: cell 0 hides the back button and separator, and any other
 * cell shows them. In both cases the strip is re-scrolled. The back button's visibility serves as
 * the open-folder flag, so closeIfOpen only closes a folder while that button is visible.
 */
package com.veltazo.totalcollage.stikers;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.veltazo.totalcollage.FolderChangeListener;
import com.veltazo.totalcollage.LayoutState;
import com.veltazo.totalcollage.R;
import com.veltazo.totalcollage.template2.RoundMaskView;
import com.meetme.android.horizontallistview.HorizontalListView;

public class StickerPanel{
    Context context;
    HorizontalListView stickerList;
    StickerAdapter adapter;
    /**
     * Static, so each new panel overwrites the value for all instances; the scroll formula treats
     * it as the width of one item.
     */
    private static int itemSize;
    Button backButton;
    ImageView separator;
    /**
     * Passed to the list so the divider term in the scroll formula matches the list's real
     * spacing.
     */
    private int dividerWidth;

    public StickerPanel(Context ctx, LinearLayout rootLayout)
    {
        context = ctx;
        stickerList = (HorizontalListView)rootLayout.findViewById(R.id.hlv_stickers);
        separator = (ImageView)rootLayout.findViewById(R.id.iv_separator);

        dividerWidth = 0;
        stickerList.setDividerWidth(dividerWidth);

        itemSize = (int)context.getResources().getDimension(R.dimen.filterpannel_height);
        backButton = (Button)rootLayout.findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerList.scrollTo(0);
                closeIfOpen();
            }
        });
        stickerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                // The cast relies on the adapter having put the sticker view at index 0 of a
                // RelativeLayout row.
                if(LayoutState.stickerManager.selectItem(position)) {
                    ((RoundMaskView) ((RelativeLayout) v).getChildAt(0)).setActive(true);
                }
                // Rebinds every row so each selection icon matches the new active states.
                adapter.notifyDataSetChanged();

            }});

        LayoutState.stickerManager.setFolderChangeListener(new FolderChangeListener() {

            @Override
            public void onFolderChanged(int folder, int cell) {
                if (cell == 0) {
                    backButton.setVisibility(View.GONE);
                    separator.setVisibility(View.GONE);
                }
                else {
                    backButton.setVisibility(View.VISIBLE);
                    separator.setVisibility(View.VISIBLE);
                }
                scrollToSticker(cell);
            }
        });
        setupAdapter();
    }

    public boolean closeIfOpen() {
        boolean wasOpen = false;
        // Visibility of the back button is the only record kept here of whether a folder is open.
        if (backButton.getVisibility() == View.VISIBLE) {
            separator.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            LayoutState.stickerManager.closeFolder();
            wasOpen = true;
        }
        return wasOpen;
    }

    public void hideControls() {
        backButton.setVisibility(View.GONE);
        separator.setVisibility(View.GONE);
    }

    private void setupAdapter()
    {
        stickerList.setClipToPadding(true);

        adapter = new StickerAdapter(this);
        stickerList.setAdapter(adapter);
    }

    public void scrollToSticker(int sticker) {
        if (sticker == 0) {
            // Scroll so that the selected item sits in the middle of the visible list
            int middlePoint = ((View)stickerList.getParent()).getWidth()/2;
            Resources resources = context.getResources();
            int margin = (int) resources.getDimension(R.dimen.filterlist_margin);
            int centeredOffset = middlePoint - itemSize/2 - margin;
            stickerList.scrollTo(LayoutState.stickerManager.getSelectedPosition() * itemSize + LayoutState.stickerManager.getSelectedPosition() * dividerWidth - centeredOffset);
        }
        else {
            // Inside a folder, the strip starts again from its first item.
            stickerList.scrollTo(0);
        }

        adapter.notifyDataSetChanged();
    }
}
