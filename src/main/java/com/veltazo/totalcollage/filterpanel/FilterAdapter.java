/*
 * Supplies the rows of the horizontal background list, one for each thumbnail view the background
 * manager holds. Each row is an inflated item layout into which the manager's own thumbnail view
 * is moved at child index 0, beneath the selected marker. FilterPanel's click handler reads that
 * child back.
 */
package com.veltazo.totalcollage.filterpanel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.veltazo.totalcollage.LayoutState;
import com.veltazo.totalcollage.R;
import com.veltazo.totalcollage.template2.RoundMaskView;

public class FilterAdapter extends BaseAdapter {
    final FilterPanel owner;
    public FilterAdapter(FilterPanel newOwner) {
        super();
        owner = newOwner;
    }

    public int getCount() {
        return LayoutState.backgroundManager.getThumbCount();
    }

    public Object getItem(int position) {
        // Rows are built from getThumb(position), so no item object is exposed.
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        View v = view;
        ViewHolder viewHolder;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) owner.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.item_bglist, viewGroup, false);
            viewHolder = new ViewHolder(owner);

            viewHolder.selectedIcon = (ImageView) v.findViewById(R.id.iv_selected);
            viewHolder.shadowIcon = (ImageView) v.findViewById(R.id.iv_shadow);

            //attach holder to the view
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();

            // A recycled row still holds the thumbnail of its earlier position at index 0, which
            // is removed before the new one is inserted.
            ViewGroup layout = (ViewGroup) v;
            if (layout.getChildAt(0) instanceof RoundMaskView) {
                layout.removeViewAt(0);
            }
        }

        // get layout parameter reference
        ViewGroup.LayoutParams params = viewHolder.selectedIcon.getLayoutParams();

        //attach current bitmap as a child of the view
        viewHolder.background = LayoutState.backgroundManager.getThumb(position);
        // When getThumb returns null, the row gets no thumbnail and the selected icon keeps its
        // previous visibility.
        if (viewHolder.background != null) {
            // Reusing the selected icon's layout params gives the thumbnail the same size and
            // placement rules.
            viewHolder.background.setLayoutParams(params);
            ViewGroup parent = (ViewGroup) viewHolder.background.getParent();

            // A view can have only one parent, so the thumbnail is detached from any row that
            // showed it before.
            if (parent != null)
                parent.removeView(viewHolder.background);

            ((ViewGroup) v).addView(viewHolder.background, 0);
            viewHolder.background.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The selected icon mirrors the thumbnail's active state.
            if (viewHolder.background.isActive())
                viewHolder.selectedIcon.setVisibility(View.VISIBLE);
            else
                viewHolder.selectedIcon.setVisibility(View.INVISIBLE);
        }

        return v;
    }
}
