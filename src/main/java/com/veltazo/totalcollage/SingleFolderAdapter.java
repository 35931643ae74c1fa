/*
 * Supplies folder rows to ActivityGallerySingle from three lists (paths, thumbnails and labels)
 * that share one index per folder. Folders arrive through addFolder, which skips a path already
 * present and tells the view to redraw. getView fills a row from the lists, inflating
 * item_gallerylist once per row view and keeping a SingleFolderViewHolder in its tag.
 */
package com.veltazo.totalcollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

class SingleFolderAdapter extends BaseAdapter
{
    final ActivityGallerySingle activity;
    private ArrayList thumbs = new ArrayList();
    private ArrayList paths = new ArrayList();
    private ArrayList labels = new ArrayList();


    public SingleFolderAdapter(ActivityGallerySingle activity)
    {
        this.activity = activity;
    }

    public int getCount()
    {
        return (paths.size());
    }


    /**
     * The stored path ends in a slash, which the duplicate test accounts for. For
     * /storage/Pictures/Trips, the entry is /storage/Pictures/Trips/ and the label is Trips. A
     * null bitmap is accepted and shows as an empty thumbnail.
     */
    public void addFolder(String path, Bitmap bitmap)
    {
        for (final String item : (ArrayList<String>) paths)
        {
            if (item.equals(path + "/")) return;
        }

        paths.add(path + "/");
        thumbs.add(bitmap);
        String foldername = new File(path).getName();
        foldername = foldername.substring(foldername.lastIndexOf("/") + 1);
        labels.add(foldername);
        notifyDataSetChanged();
    }

    /**
     * No item or id is exposed; the clicked folder is read back with getPath.
     */
    public Object getItem(int position)
    {
        return (null);
    }

    // Get the folder's path
    public String getPath(int position)
    {
        return ((String) paths.get(position));
    }

    public long getItemId(int position)
    {
        return (0);
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        SingleFolderViewHolder holder;

        // Only a fresh row is inflated and searched for its child views; a recycled row brings its
        // holder in the tag.
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_gallerylist, parent, false);

            holder = new SingleFolderViewHolder(this);

            holder.thumbView = (ImageView) convertView
                    .findViewById(R.id.thumbView);

            holder.labelView = (TextView) convertView.findViewById(R.id.labelView);
            holder.labelView.setTextColor(Color.WHITE);
            convertView.setTag(holder);


        } else
        {
            holder = (SingleFolderViewHolder) convertView.getTag();

        }

        holder.labelView.setText((CharSequence) labels.get(position));
        holder.labelView.setTypeface(Typeface.DEFAULT);
        holder.thumbView.setImageBitmap((Bitmap) thumbs.get(position));
        holder.thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return convertView;
    }


}
