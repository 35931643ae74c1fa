package com.veltazo.totalcollage;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.thumbnail.loader.request.ThumbRequest;

/**
 * The gallery that picks one photo as the collage's background
 */
public class ActivityGallerySingle extends ActivityGallery {

    // the folder list of this gallery (SingleFolderLoadTask fills it)
    SingleFolderAdapter adapter;

    @Override
    void loadFolders() {
        // This field hides the parent's adapter, which stays null in this class.
        adapter = new SingleFolderAdapter(ActivityGallerySingle.this);
        folderList.setAdapter(adapter);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openFolder(adapter.getPath(position));
            }
        });
        // The strip is hidden and stripController is never made here; addSelected is overridden,
        // so the parent's strip code isn't reached.
        findViewById(R.id.hlv_selected).setVisibility(View.GONE);
        loadTask = new SingleFolderLoadTask(ActivityGallerySingle.this).execute(ActivityGallerySingle.this);
    }

    // the picked photo becomes the background
    @Override
    public void addSelected(ThumbRequest request) {
        LayoutState.backgroundManager.setTile(request);
        // One pick ends the gallery.
        finish();
    }
}
