/*
 * Saves the edited collage as a JPEG and reports progress on a share panel. attach must run before
 * setPanel, and setupCallbacks before show. show fixes the step count, logs the save, resizes the
 * editor and starts the background render. The registered listeners then carry the work from the
 * background bitmap to page drawing to sticker export, where saveBitmap writes the file. The page
 * listener's onFinish shows the share targets, or an error toast when savedUri ended up null.
 */
package com.veltazo.totalcollage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.veltazo.totalcollage.collage.thumb.CollageSetThumb;
import com.veltazo.totalcollage.collage.thumb.GridCell;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ImageSaver {
    private boolean ready;
    private int stepsDone;
    /**
     * Zero until computeTotalSteps runs, which must happen before any advanceProgress call so the
     * progress ratio has a nonzero divisor.
     */
    private int totalSteps = 0;

    Context context;
    Bitmap bitmap;
    Canvas canvas;
    SharePanel sharePanel;
    /**
     * Set before writing and reset to null when compression fails or throws, so later code treats
     * null as a failed save.
     */
    Uri savedUri;

    public void attach(Context context) {
        this.context = context;
        ready = true;
    }

    public void setPanel(RelativeLayout saveLayout) {
        // Uses the context stored by attach, so attach must be called first.
        sharePanel = new SharePanel(context, saveLayout);
    }

    public void show() {
        sharePanel.showSaving();

        computeTotalSteps();

        //log image save
        Map<String, String> params = new HashMap<String, String>();

        // Each manager adds its own entries to the same map, which becomes the parameter set of
        // the timed save event.
        LayoutState.pageManager.putPageInfo(params);
        LayoutState.particleEditor.putParticleInfo(params);
        LayoutState.stickerManager.putStickerInfo(params);
        LayoutState.backgroundManager.putBackgroundInfo(params);

        LayoutState.filterManager.commit();

        FlurryAgent.logEvent("Image_Save", params, true);

        // The editor is resized to the export resolution before the render starts; saveBitmap
        // undoes this through restoreEditor.
        prepareEditor();

        //start all save tasks
        LayoutState.backgroundManager.applyBackground();
    }

    public void saveBitmap(Bitmap bitmap) {
        //compute the file location in the Pictures directory.
        String baseDir = Environment.getExternalStorageDirectory()
                .toString();
        String savePath = baseDir + "/Pictures/TotalCollage";
        // Devices reporting the brand "generic" write to a fixed shared path instead of the
        // Pictures folder on external storage.
        if (Build.BRAND.equals("generic"))
            savePath = "/mnt/shared/port";

        File saveDirectory = new File(savePath);

        //create the directory if it doesn't exist yet
        saveDirectory.mkdirs();

        //create a file for the current image
        String timeStamp = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss", Locale.US).format(new Date());
        // The timestamp has second resolution, so two saves in the same second get the same name
        // and the older file is replaced.
        String imageFileName = "TotalCollage_" + timeStamp + ".jpg";
        File imageFile = new File(saveDirectory, imageFileName);
        savedUri = Uri.fromFile(imageFile);
        //delete old file if it exists, and compress our bitmap into it
        if (imageFile.exists()) {
            imageFile.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(imageFile);
            try {
                // Quality 98 of 100; a false return marks the save as failed, but the stream is
                // still flushed and closed.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 98, fos)) {
                    savedUri = null;
                }
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            savedUri = null;
        }

        //recycle the collage bitmap
        bitmap.recycle();

        // Progress advances whether or not the write succeeded, so a failed write still counts as
        // a finished step.
        advanceProgress();
        //index the image with the system, if it was written
        if (savedUri != null) {
            // The media scanner broadcast makes the new file visible to gallery apps; it is
            // skipped when savedUri is null.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(imageFile);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        }

        restoreEditor();
    }

    public boolean isActive() {
        return ready;
    }

    public Context getOwner() {
        return context;
    }

    public void drawBitmap(Bitmap b) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // An identity matrix draws b unscaled at the canvas origin; canvas exists only after
        // onBitmapReady, so this must not run before the background bitmap arrives.
        canvas.drawBitmap(b, new Matrix(), paint);
    }

    public void setupCallbacks() {
        LayoutState.backgroundManager.setBitmapListener(new BackgroundBitmapListener() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                // The background bitmap becomes the export target: pages draw onto it through
                // canvas, and stickers receive it afterwards.
                ImageSaver.this.bitmap = bitmap;
                canvas = new Canvas(ImageSaver.this.bitmap);
                LayoutState.pageManager.attachBitmap(bitmap);
                advanceProgress();
            }
        });

        LayoutState.stickerManager.setChangeListener(new StickerChangeListener() {
            @Override
            public void onExportFinished() {
                advanceProgress();
                saveBitmap(bitmap);
            }
        });

        LayoutState.pageManager.setSaveListener(new RenderListener() {
            @Override
            public void onFinish() {
                ((ActivityEditCollage) context).switchPanel(0);

                FlurryAgent.endTimedEvent("Image_Save");

                //prepare the share panel, or tell that the image could not be written
                if (savedUri != null) {
                    sharePanel.showSaved(savedUri);
                } else {
                    ((ActivityEditCollage) context).hideSavePanel();
                    ((ActivityEditCollage) context).postToast(context.getString(R.string.toast_save_error));
                }
                if (!LayoutState.visible) {
                    LayoutState.analytics.flush();
                }
                //unblock UI
                ((ActivityEditCollage) context).redrawCollage(true);
            }

            @Override
            public void onBitmap(Bitmap bitmap) {
                drawBitmap(bitmap);
                // Passes the whole collage bitmap, not the page bitmap just drawn, to the sticker
                // manager.
                LayoutState.stickerManager.setBitmap(ImageSaver.this.bitmap);
            }

            @Override
            public void onUpdate() {
                advanceProgress();
            }
        });
    }

    public void computeTotalSteps() {
        sharePanel.setProgress(0);
        totalSteps = 4;
        stepsDone = 0;
        // Four fixed steps plus two for each page view holding a bitmap; with three such views the
        // total is 10, so each advanceProgress adds 10 percent.
        for (int i = 0; i < LayoutState.pageManager.getViews().size(); i++) {
            if (((CollageSetThumb) LayoutState.pageManager.getViews().get(i)).getBitmapHolder() != null)
                totalSteps = totalSteps + 2;
        }
    }

    public void advanceProgress() {
        stepsDone++;
        // Float division then truncation: 3 of 10 steps gives 30, and 1 of 4 gives 25.
        int progress = (int) (((float) stepsDone / totalSteps) * 100);
        sharePanel.setProgress(progress);
    }

    public void prepareEditor() {
        GridCell gridCell = ((ActivityEditCollage) context).getCurrentResolution();
        // Casting column to float avoids integer division, so a 3 by 2 cell gives a zoom of 1.5
        // rather than 1.
        LayoutState.applyZoom((float) gridCell.column / gridCell.row);
        LayoutState.computeScales();
        LayoutState.pageManager.getLayout().refresh();
        LayoutState.pageManager.updateCells();

        LayoutState.pageManager.notifyChanged();
    }

    public void restoreEditor() {
        //refresh the activity
        ((ActivityEditCollage) context).refreshCollage();
        LayoutState.particleEditor.runAsyncRedraw();
        LayoutState.pageManager.reload();
    }
}
