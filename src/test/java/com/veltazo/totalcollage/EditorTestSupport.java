package com.veltazo.totalcollage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SeekBar;

import com.android.providers.media.MediaProvider;
import com.thumbnail.loader.request.ThumbRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the editor tests: the start behind the signature check (LayoutState.initialize,
 * the template browser), the editor opened from a tap in the browser, and photos written, put in
 * the media store stand-in and added to the cells as the gallery adds them.
 */
public final class EditorTestSupport {

    private EditorTestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** What ActivityMain does on success; background tasks run at once. */
    public static void start() {
        // currentPanel is static, so a panel left open by an earlier test would carry over without
        // this reset.
        ActivityEditCollage.currentPanel = 0;
        LayoutState.initialize(context());
        // MediaStore inserts in writePhoto go to this provider, under the "media" authority.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // AsyncTasks run on the calling thread, so their results are there when the call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Taps template {@code index} in the browser and opens the editor with the intent it starts. */
    public static ActivityController<ActivityEditCollage> openEditor(int index) {
        ActivityBrowseTemplates browser = Robolectric.buildActivity(ActivityBrowseTemplates.class).setup().get();
        GridView grid = (GridView) browser.findViewById(R.id.gv_templates);
        // The click on a template starts the editor; its intent is read from the browser's shadow.
        shadowOf(grid).performItemClick(index);
        Intent intent = nextStarted(browser).intent;
        ActivityController<ActivityEditCollage> editor = Robolectric.buildActivity(ActivityEditCollage.class, intent).setup();
        // Runs what setup posted to the main looper, such as the cell layout.
        idle();
        return editor;
    }

    /**
     * The activity that the last step started, or null: Robolectric lists each start twice (plain and
     * for result); both copies are taken, so that nothing of it is left for a later read.
     */
    public static ShadowActivity.IntentForResult nextStarted(Activity activity) {
        ShadowActivity.IntentForResult start = shadowOf(activity).getNextStartedActivityForResult();
        // Takes the plain copy of the same start as well, so a later call does not return it
        // again.
        if (start != null) shadowOf(activity).getNextStartedActivity();
        return start;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets worker threads finish: runs the main looper until {@code done} holds, for 20 s at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        idle();
        // At most 1000 rounds of 20 ms, or 20 s. When time runs out it returns without failing,
        // and the caller's assertions report the failure.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /** A photo of one colour, written to a folder and listed in the media store. */
    public static File writePhoto(String folder, String name, int color) throws Exception {
        File file = new File(context().getExternalFilesDir(null), folder + "/" + name);
        // Creates the folder the first time a photo is written to it.
        file.getParentFile().mkdirs();
        Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95; colours may come back slightly off, which near() allows for.
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ContentValues row = new ContentValues();
        // The DATA column holds the file path the gallery lists.
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        context().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    /** A touch on the collage, at a point given in fractions of the work area. */
    public static void touch(ActivityEditCollage editor, int action, float fx, float fy) {
        // The touch view is the first child of the collage view shown in rl_middle.
        View touchView = ((ViewGroup) ((ViewGroup) editor.findViewById(R.id.rl_middle)).getChildAt(0)).getChildAt(0);
        // Down time, event time and meta state are all 0. Fractions are turned into the touch
        // view's pixels.
        MotionEvent event = MotionEvent.obtain(0, 0, action, fx * touchView.getWidth(), fy * touchView.getHeight(), 0);
        touchView.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    public static void tap(ActivityEditCollage editor, float fx, float fy) {
        touch(editor, MotionEvent.ACTION_DOWN, fx, fy);
        touch(editor, MotionEvent.ACTION_UP, fx, fy);
    }

    /** Taps the filled cell at (fx, fy) and picks item {@code item} of the cell menu that opens. */
    public static void cellMenu(ActivityEditCollage editor, float fx, float fy, int item) {
        tap(editor, fx, fy);
        // Picks from the popup that the tap opened.
        shadowOf(editor.popupList).performItemClick(item);
        idle();
    }

    /** The collage as it is drawn on the screen, in the coordinates of the cells' bounds. */
    public static Bitmap drawCollage(ActivityEditCollage editor) {
        View collage = ((ViewGroup) editor.findViewById(R.id.rl_middle)).getChildAt(0);
        Bitmap bitmap = Bitmap.createBitmap(collage.getWidth(), collage.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws into a bitmap the size of the collage view, so its pixels share coordinates with
        // the cells' bounds.
        collage.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Drags a slider to {@code progress} as a user does: start, progress, stop. */
    public static void slide(SeekBar slider, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(slider).getOnSeekBarChangeListener();
        // Start and stop are called around setProgress, so that what the editor does when the drag
        // ends also runs.
        listener.onStartTrackingTouch(slider);
        slider.setProgress(progress);
        listener.onStopTrackingTouch(slider);
        idle();
    }

    /**
     * Taps the empty cell at (fx, fy), which opens the gallery; adds the photos as the gallery does
     * (the first to that cell, the others to the next empty ones), then returns to the editor.
     */
    public static void fillCells(ActivityEditCollage editor, float fx, float fy, File... photos) {
        tap(editor, fx, fy);
        // Kept so the gallery's start can be answered with a result below.
        Intent gallery = nextStarted(editor).intent;
        for (File photo : photos) {
            // Adds each photo with a square request of thumbSize. Idling after each lets its load
            // finish before the next one is added.
            LayoutState.pageManager.addImage(new ThumbRequest(photo.getPath(), 0, LayoutState.thumbSize, LayoutState.thumbSize));
            idle();
        }
        // RESULT_OK with no data; the photos were already added.
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, null);
        idle();
    }

    /** The background panel's gallery button, then the first photo of the first folder in the single gallery. */
    public static ActivityGallerySingle pickBackgroundPhoto(ActivityEditCollage editor) {
        editor.findViewById(R.id.include_bottom_background).findViewById(R.id.button_gallery).performClick();
        Intent intent = nextStarted(editor).intent;
        ActivityGallerySingle gallery = Robolectric.buildActivity(ActivityGallerySingle.class, intent).setup().get();
        idle();
        // Opens the first folder, then taps the first photo in the folder's grid.
        shadowOf(gallery.folderList).performItemClick(0);
        idle();
        shadowOf((AdapterView<?>) gallery.folderView.getChildAt(0)).performItemClick(0);
        idle();
        return gallery;
    }
}
