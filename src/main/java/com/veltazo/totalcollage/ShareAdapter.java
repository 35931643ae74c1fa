/*
 * Shows share targets as label-and-icon rows for the share panel's list. The list it holds is the
 * panel's own list object, so when the panel clears, refills and sorts it and then notifies, the
 * rows follow. getItem returns the ResolveInfo at a position.
 */
package com.veltazo.totalcollage;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

class ShareAdapter extends ArrayAdapter {
    final SharePanel owner;

    private List items = null;
    private PackageManager packageManager = null;

    @Override
    public Object getItem(int position) {
        return getResolveInfo(position);
    }

    ShareAdapter(SharePanel newOwner, PackageManager pm, List items) {
        super(newOwner.context, R.layout.item_share, items);
        owner = newOwner;

        this.packageManager = pm;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound rather than inflated again.
        if (convertView == null) {
            convertView = inflateItemView(parent);
        }

        bindItemView(position, convertView);

        return (convertView);
    }

    private View inflateItemView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        return (inflater.inflate(R.layout.item_share, parent, false));
    }

    private void bindItemView(int position, View row) {
        TextView label = (TextView) row.findViewById(R.id.tv_label);
        // Label and icon are loaded through the package manager each time a row is bound, not
        // stored in the list.
        label.setText(getResolveInfo(position).loadLabel(packageManager));
        //apply the style
        label.setTypeface(Typeface.DEFAULT);

        ImageView icon = (ImageView) row.findViewById(R.id.iv_icon);

        icon.setImageDrawable(getResolveInfo(position).loadIcon(
                packageManager));
    }

    public ResolveInfo getResolveInfo(int position) {
        // Returns null only when the adapter was built with a null list.
        return (items != null ? (ResolveInfo) items.get(position) : null);
    }
}
