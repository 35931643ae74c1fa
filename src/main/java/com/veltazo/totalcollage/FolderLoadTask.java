/*
 * Scans the external image store in the background and turns it into a list of folders, each with
 * one thumbnail. doInBackground walks the MediaStore cursor and takes each image's parent
 * directory. For the first usable image of each new folder it scales a thumbnail and publishes the
 * folder. onProgressUpdate then runs on the UI thread and adds the folder to the activity's
 * adapter. execute must receive the ActivityGallery as its first argument for the finishing check,
 * while the field supplies the content resolver and thumbSize.
 */
package com.veltazo.totalcollage;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.veltazo.totalcollage.imageloader.ThumbnailUtils;
import com.veltazo.util.DebugLog;

import java.io.File;
import java.util.ArrayList;

class FolderLoadTask extends AsyncTask
{


    final ActivityGallery activity;


    FolderLoadTask(ActivityGallery activity)
    {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        ActivityGallery activity = (ActivityGallery) params[0];
        ArrayList path_list = new ArrayList();
        String last_path = "";
        Bitmap bmp_primary = null;
        Bitmap bmp_secondary = null;
        String path = null;
        String parent = null;
        Cursor cursor = null;
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
        // Requests only the id and file path of each image; the cursor is closed on the early
        // return and after the loop.
        cursor = this.activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "", null, null);
        if (cursor == null || cursor.getCount() == 0)
        {
            if (cursor != null) cursor.close();
            this.activity.showMessage("No images found on SD Card");
            return null;
        }

        int total_count = cursor.getCount();

        for (int i = 0; i < total_count; i++)
        {

            if (activity != null && !activity.isFinishing())
            {
                if (cursor.moveToPosition(i))
                {
                    // Here we get the absolute path of the picture
                    path = cursor.getString(cursor.getColumnIndex(projection[1]));
                    File pathFile = new File(path);
                    parent = pathFile.getParent();

                    // Each folder is published once, with the first picture found in it
                    if (parent != null && !last_path.equals(parent) && !path_list.contains(parent) && !isCancelled())
                    {
			            	/* Get the thumbnails */
                        long imageId = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        // Tries the MediaStore mini thumbnail first and falls back to
                        // createThumbnail on the file at thumbSize.
                        bmp_primary = MediaStore.Images.Thumbnails.getThumbnail(this.activity.getContentResolver(), imageId, MediaStore.Images.Thumbnails.MINI_KIND, null);
                        if (bmp_primary == null)
                        {
                            // Decode a thumbnail from the file
                            bmp_primary = ThumbnailUtils.createThumbnail(new File(path), this.activity.thumbSize);
                        }
                        if (bmp_primary != null) bmp_primary = ThumbnailUtils.applyExifRotation(bmp_primary, path);

                        if (bmp_primary != null)
                        {
                            bmp_secondary = null;
                            float aspectRatio = 0;
                            // Scales so that the shorter side equals thumbSize. With thumbSize
                            // 100, a 400x200 image (ratio 2) becomes 200x100, and a 200x400 image
                            // (ratio 0.5) becomes 100x200.
                            aspectRatio = (float) bmp_primary.getWidth() / (float) bmp_primary.getHeight();

                            try
                            {
                                if (aspectRatio > 1)
                                {
                                    bmp_secondary = Bitmap.createScaledBitmap(bmp_primary, (int) ((float) this.activity.thumbSize * aspectRatio), this.activity.thumbSize, true);
                                } else
                                    bmp_secondary = Bitmap.createScaledBitmap(bmp_primary, this.activity.thumbSize, (int) ((float) this.activity.thumbSize / aspectRatio), true);
                            } catch (Exception e)
                            {
                                // Scaling failed; the folder is published without a thumbnail
                            }
                            // createScaledBitmap can return its source, so the source is recycled
                            // only when it is not the bitmap being published. If scaling threw,
                            // the folder is published with a null bitmap.
                            if (bmp_primary != bmp_secondary)
                                bmp_primary.recycle();
                            path_list.add(parent);
                            publishProgress(parent, bmp_secondary);
                            // Consecutive images from one folder stop at the last_path check
                            // before the path_list search. For a/1.jpg, a/2.jpg and b/3.jpg, only
                            // a and b are published.
                            last_path = parent;

                        } else
                        {
                            // A failed thumbnail keeps the folder out of path_list, so a later
                            // image from that folder gets another attempt.
                            last_path = "error";
                        }
                    }

                }
            }

            // Checked once per image so that cancellation stops the scan and still closes the
            // cursor.
            if (isCancelled())
            {
                DebugLog.log("AsyncTask", isCancelled());
                break;
            }

        }
        if (cursor != null) cursor.close();
        return null;
    }

    @Override
    public void onProgressUpdate(Object... pathAndBitmap)
    {

        final String path = (String) pathAndBitmap[0];
        Bitmap bitmap = (Bitmap) pathAndBitmap[1];

        // Runs on the UI thread, where the adapter's lists are changed.
        if (path != null)
            activity.adapter.addFolder(path, bitmap);

    }


    @Override
    protected void onPostExecute(Object params)
    {
    }
}
