/*
 * Feeds the strip of selected pages from the shared LayoutState.pageManager, which holds the
 * count, the selection state and a thumbnail ImageView for each page; the adapter keeps no list of
 * its own. getView moves the page manager's thumb view into the row at index 0, shows the badge
 * for selected pages and wires the close button to remove that page and refresh the strip.
 */
package com.veltazo.totalcollage.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.veltazo.totalcollage.LayoutState;
import com.veltazo.totalcollage.R;

public class SelectedAdapter extends BaseAdapter {
    final SelectedStripController owner;

    public SelectedAdapter(SelectedStripController owner) {
        super();
        this.owner = owner;
    }

    public void removeSelected(int position) {
        LayoutState.pageManager.removeAt(position);
        // owner.adapter is this same adapter, so the strip re-reads the smaller count from
        // pageManager.
        owner.adapter.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return LayoutState.pageManager.getViewCount();
    }

    @Override
    public Object getItem(int position) {
        // Rows are bound by position through pageManager, so no item object is offered.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SelectedHolder holder;
        View rowView;
        if (convertView==null) {
            LayoutInflater inflater = (LayoutInflater) owner.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.item_gallerylistselected, parent, false);
            holder = new SelectedHolder(owner);
            holder.badge = (ImageView)rowView.findViewById(R.id.thumbSelectedView);
            holder.closeButton = (ImageButton)rowView.findViewById(R.id.closeView);
            rowView.setTag(holder);
        } else {
            holder = (SelectedHolder)convertView.getTag();
            rowView=convertView;
            // Thumbs are always inserted at index 0, so a recycled row with more than two children
            // still holds the previous page's thumb there, and it is dropped first.
            if (((ViewGroup)rowView).getChildCount()>2) {
                ((ViewGroup)rowView).removeViewAt(0);
            }
        }

        holder.thumb = LayoutState.pageManager.getThumbView(position);
        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured when the row is bound and is replaced on every rebind.
                owner.adapter.removeSelected(position);
            }
        });

        if (holder.thumb!=null) {
            // An Android view can have only one parent, so the thumb is detached from any other
            // row before it is added here.
            ViewGroup v = (ViewGroup)holder.thumb.getParent();
            if (v != rowView) {
                if (v != null)
                    v.removeView(holder.thumb);

                ((ViewGroup)rowView).addView(holder.thumb,0);
            }
            holder.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);

        }

        if (LayoutState.pageManager.isSelected(position)) {
            holder.badge.setVisibility(View.VISIBLE);

        } else {
            holder.badge.setVisibility(View.INVISIBLE);
        }

        return rowView;
    }
}
