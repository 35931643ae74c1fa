/*
 * A background FolderLoadTask lists the photo folders. A tap hides the list and shows that
 * folder's photos in a GalleryFolderView laid over it. A picked photo goes to
 * LayoutState.pageManager and the strip of cells recentres. The loading task reports messages
 * through showMessage. Back steps from a folder to the list, and from the list out of the
 * activity, cancelling the load. ActivityGallerySingle overrides loadFolders and addSelected to
 * change the folder source and what a pick does.
 */
package com.veltazo.totalcollage;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.thumbnail.loader.request.ThumbRequest;
import com.veltazo.totalcollage.gallery.GalleryFolderView;
import com.veltazo.totalcollage.gallery.SelectedStripController;

/**
 * Photo folders of the media store, a folder's photos in a grid; a tapped photo fills the
 * collage's active empty cell, the strip shows the cells
 */
public class ActivityGallery extends TrackedActivity {

    FolderAdapter adapter;
    int thumbSize;
    ListView folderList;
    GalleryFolderView folderView;
    AsyncTask loadTask;
    private SelectedStripController stripController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        thumbSize = getResources().getDimensionPixelSize(R.dimen.thumb_size);
        folderList = (ListView) findViewById(R.id.lv_folders);
        folderView = new GalleryFolderView(ActivityGallery.this);
        // Starts hidden; openFolder and onBackPressed swap it with the folder list.
        folderView.setVisibility(View.GONE);
        ((FrameLayout) findViewById(R.id.fl_gallery)).addView(folderView);

        loadFolders();
    }

    /**
     * Package-private and overridable so a subclass can supply its own adapter and task. Here it
     * also sets up the strip and starts loading.
     */
    void loadFolders() {
        adapter = new FolderAdapter(ActivityGallery.this);
        folderList.setAdapter(adapter);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openFolder(adapter.getPath(position));
            }
        });
        stripController = new SelectedStripController(ActivityGallery.this, (HorizontalListView) findViewById(R.id.hlv_selected));
        // The task gets this activity as its argument. Its handle is kept in loadTask so back can
        // cancel it.
        loadTask = new FolderLoadTask(ActivityGallery.this).execute(ActivityGallery.this);
    }

    final void openFolder(String path) {
        folderList.setVisibility(View.GONE);
        folderView.setVisibility(View.VISIBLE);
        folderView.loadFolder(path);
    }

    // a photo of the grid was tapped
    public void addSelected(ThumbRequest request) {
        LayoutState.pageManager.addImage(request);
        // Recentres the strip after the image has been added, so the strip reflects the new state.
        stripController.centerSelection(true);
    }

    // called from the folder loading task
    public void showMessage(final String message) {
        // Posted to the UI thread because a Toast must be shown from the main thread, and the task
        // calls this from elsewhere.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ActivityGallery.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // back from a folder returns to the folder list, else to the editor
    @Override
    public void onBackPressed() {
        if (folderView.getVisibility() == View.VISIBLE) {
            // Frees the open folder's thumbnails before hiding it; another folder loads its own
            // through loadFolder.
            folderView.recycleThumbs();
            folderView.setVisibility(View.GONE);
            folderList.setVisibility(View.VISIBLE);
        } else {
            // cancel(true) also interrupts the task's thread if it is still running.
            loadTask.cancel(true);
            super.onBackPressed();
        }
    }
}
