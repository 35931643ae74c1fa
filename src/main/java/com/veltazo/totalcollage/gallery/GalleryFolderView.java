/*
 * Shows, as a grid, thumbnails of the images that sit directly in one folder, found through the
 * MediaStore image table. The constructor sizes the grid from the screen width and the thumb
 * dimensions. loadFolder empties the ThumbAdapter, queries the table, wraps each row as a
 * ThumbRequest and then calls setupGrid, which binds the adapter and passes taps to the hosting
 * activity's addSelected. recycleThumbs hands the bitmaps of the cells on screen back to
 * ScaledBitmapLoader.
 */
package com.veltazo.totalcollage.gallery;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.thumbnail.loader.request.ThumbRequest;
import com.veltazo.totalcollage.ActivityGallery;
import com.veltazo.totalcollage.R;
import com.veltazo.totalcollage.imageloader.ScaledBitmapLoader;
import com.veltazo.util.DebugLog;

/**
 * The grid of thumbs displaying the content of a folder.
 */
public class GalleryFolderView extends FrameLayout {

    /**
     * Static, so every instance overwrites it with the thumb_size dimension when it is
     * constructed.
     */
    private static int thumbSize;
    private GridView gridView;
    private String folderPath = "/storage/sdcard0/Pictures/inet/";
    ThumbAdapter adapter;
    ActivityGallery activity;
    private int columns;
    private int padding;

    public GalleryFolderView(Context context) {
        super(context);
        gridView = new GridView(context);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The view must be created with an ActivityGallery as its context, since any other context
        // fails this cast.
        activity = (ActivityGallery)getContext();
        padding = (int)getResources().getDimension(R.dimen.thumb_padding);
        thumbSize = (int)getResources().getDimension(R.dimen.thumb_size);
        // Counts the cells that fit with padding between them, adding one extra padding for the
        // missing trailing gap; for example width 1080, padding 8 and thumb 200 give 1088 / 208 =
        // 5 columns.
        columns = (getResources().getDisplayMetrics().widthPixels+padding) / (thumbSize+padding);
        // The width left over per column becomes the spacing; with the numbers above, 1088 / 5 -
        // 200 = 17 pixels, used both horizontally and vertically.
        int paddingX = (getResources().getDisplayMetrics().widthPixels+padding)/columns - thumbSize;
        gridView.setHorizontalSpacing(paddingX);
        gridView.setVerticalSpacing(paddingX);
        gridView.setNumColumns(columns);
        addView(gridView);

        adapter = new ThumbAdapter(this, getContext());
    }

    /**
     * Populates the grid
     */
    public void loadFolder(String path) {
        adapter.clear();
        final String[] columns = {
                MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.ORIENTATION};
        // Doubling single quotes keeps the path valid inside the quoted SQL literal built below.
        folderPath = path.replace("'", "''"); // prepare for SQL
        folderPath += "%";

        // The first pattern matches everything under the folder, and the second drops anything
        // with a further slash; for path /a/b/, /a/b/x.jpg passes and /a/b/c/y.jpg is excluded.
        String where = MediaStore.Images.Media.DATA + " LIKE '" + folderPath + "' AND " +
                MediaStore.Images.Media.DATA + " NOT LIKE '" + folderPath + "/%'"; // pictures directly in this folder
        Cursor imagecursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, where, null, null);

        // On a null or empty result only a toast is shown, and because the adapter was already
        // cleared the grid shows nothing.
        if (imagecursor == null || imagecursor.getCount() == 0)
        {
            Toast.makeText(getContext(), "No images found inside the folder", Toast.LENGTH_SHORT).show();
            if (imagecursor != null)
                imagecursor.close();
        }
        else
        {
            while (imagecursor.moveToNext())
            {
                Uri uri = Uri.parse(imagecursor.getString(imagecursor
                        .getColumnIndex(MediaStore.Images.Media.DATA)));
                // Requested thumbnails are square at two thirds of thumb_size, so 300 pixels gives
                // 200.
                int thumbnailWidth = (int) (getResources().getDimension(R.dimen.thumb_size)/1.5f);
                int thumbnailHeight = thumbnailWidth;
                int orientation = imagecursor.getInt(imagecursor
                        .getColumnIndex(MediaStore.Images.Media.ORIENTATION));
                ThumbRequest thumb = new ThumbRequest(uri, orientation, thumbnailWidth, thumbnailHeight);
                thumb.path = imagecursor.getString(imagecursor.getColumnIndex(MediaStore.Images.Media.DATA));
                adapter.add(thumb);
                DebugLog.log("add");
            }
            imagecursor.close();

            // Runs after every non-empty load, binding the adapter and click listener again each
            // time.
            setupGrid();

        }
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    private void setupGrid() {
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    ThumbRequest request = (ThumbRequest) adapter.getItem(position);
                    activity.addSelected(request);
                }
            }
        );
    }

    /**
     * Recycles the thumbnails of the visible grid cells.
     */
    public void recycleThumbs() {
        // Only cells currently on screen are children of the GridView, and each must be a
        // RelativeLayout whose first child is the ImageView, or the casts throw.
        for (int i = 0; i < gridView.getChildCount(); i++) {
            ImageView view = (ImageView) ((RelativeLayout)gridView.getChildAt(i)).getChildAt(0);
            ScaledBitmapLoader.recycle(view);
        }
    }
}
