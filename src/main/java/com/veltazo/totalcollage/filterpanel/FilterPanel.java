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

//class for interacting with the filter panel
public class FilterPanel {
    Context context;
    private static int panelHeight;
    private HorizontalListView filterList;
    private int spacing;

    FilterAdapter adapter;
    Button backButton;
    Button colorButton;
    Button galleryButton;

    public FilterPanel(Context context, LinearLayout filterLayout) {
        this.context = context;

        filterList = (HorizontalListView) filterLayout.findViewById(R.id.hlv_background);
        spacing = 0;
        filterList.setDividerWidth(spacing);
        panelHeight = (int) context.getResources().getDimension(R.dimen.filterpannel_height);

        backButton = (Button) filterLayout.findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //hide the back button and revert to main buttons
                collapseIfOpen();
            }
        });

        colorButton = (Button) filterLayout.findViewById(R.id.button_color);
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //hide the back button
                backButton.setVisibility(View.GONE);

                LayoutState.backgroundManager.showColorPicker();
            }
        });

        galleryButton = (Button) filterLayout.findViewById(R.id.button_gallery);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //hide the back button
                backButton.setVisibility(View.GONE);
                LayoutState.backgroundManager.openImageGallery();
            }
        });

        filterList.setOnItemClickListener(new HorizontalListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                if (LayoutState.backgroundManager.selectThumb(position)) {
                    RelativeLayout itemLayout = (RelativeLayout) view;
                    View item = itemLayout.getChildAt(0);
                    ((RoundMaskView) item).setActive(true);
                }

                colorButton.setVisibility(View.GONE);
                galleryButton.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        });

        LayoutState.backgroundManager.setSizeListener(new SizeListener() {
            @Override
            public void onSizeChanged(int width, int height) {
                if (height == 0)
                    backButton.setVisibility(View.GONE);
                else
                    backButton.setVisibility(View.VISIBLE);

                scrollToPosition(height);
            }
        });
        setupList();
    }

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

    public void showMainButtons() {
        backButton.setVisibility(View.GONE);
        colorButton.setVisibility(View.VISIBLE);
        galleryButton.setVisibility(View.VISIBLE);
    }

    private void setupList() {
        filterList.setClipToPadding(true);

        adapter = new FilterAdapter(this);
        filterList.setAdapter(adapter);
    }

    public void scrollToPosition(int position) {
        if (position == 0) {
            //center the current tile set item
            int leftPadding = (((View) filterList.getParent()).getWidth() - backButton.getWidth() * 2) / 2;
            leftPadding -= panelHeight / 2;

            leftPadding -= (int) context.getResources().getDimension(R.dimen.filterlist_margin);
            int itemCenter =
                    (LayoutState.backgroundManager.getTileSetIndex() * panelHeight +
                            LayoutState.backgroundManager.getTileSetIndex() * spacing) - leftPadding;

            filterList.scrollTo(itemCenter);
        } else {
            //scroll back to the start
            filterList.scrollTo(0);
        }

        //refresh the state of the icon widgets
        adapter.notifyDataSetChanged();
    }
}
