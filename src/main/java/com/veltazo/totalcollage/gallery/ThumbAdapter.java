/*
 * Supplies the folder grid's cells from a list of ThumbRequest items and reuses rows through a
 * ThumbHolder kept in the view tag. The thumbnail loader from LayoutState.pageManager is asked for
 * an image only when a cell's request differs from the one it last loaded, so binding the same
 * request again does not reload it.
 */
package com.veltazo.totalcollage.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.thumbnail.loader.request.ThumbRequest;
import com.veltazo.totalcollage.LayoutState;
import com.veltazo.totalcollage.R;

class ThumbAdapter extends ArrayAdapter {
    final GalleryFolderView folder;

    public ThumbAdapter(GalleryFolderView folder, Context context) {
        // Resource id 0 is never used for inflation, because getView inflates item_gallerygrid
        // itself.
        super(context, 0);
        this.folder = folder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThumbHolder holder;
        View rowView;

        if (convertView == null) {
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.item_gallerygrid, null);
            holder = new ThumbHolder(folder);
            holder.thumb = (ImageView) rowView.findViewById(R.id.thumbView);
            rowView.setTag(holder);
        } else {
            holder = (ThumbHolder) convertView.getTag();
            rowView=convertView;
        }

        ThumbRequest requestThumb = (ThumbRequest)getItem(position);

        holder.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The comparison uses ThumbRequest.equals; a fresh holder has no request and always loads.
        if (holder.request == null || !holder.request.equals(requestThumb)) {
            LayoutState.pageManager.getThumbLoader().load(requestThumb, new ImageView[]{holder.thumb});
            holder.request = requestThumb;
        }
        return rowView;
    }
}
