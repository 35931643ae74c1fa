package com.veltazo.totalcollage;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): runs the app under Robolectric from its launcher. ActivityMain checks the
 * signing certificate and, under this one, refuses and finishes; behind the check the start does
 * what ActivityMain does on success (LayoutState.initialize, then the template browser) and
 * writes a picture of the browser's screen to target/browser.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Launches ActivityMain from the launcher intent, then builds the browser directly, draws its
     * window and writes it out as a PNG.
     */
    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(EditorTestSupport.context(), ActivityMain.class.getName());
        // setup() runs create, start and resume, so the certificate check has already run when the
        // next line reports its outcome.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, launcher).setup().get();
        System.out.println("ActivityMain: " + (main.isFinishing() ? "finished" : "running")
                + ", started " + shadowOf(main).getNextStartedActivity());

        // Takes ActivityMain's success path by hand, since the check above refuses under the test
        // certificate.
        EditorTestSupport.start();
        ActivityBrowseTemplates browser = Robolectric.buildActivity(ActivityBrowseTemplates.class).setup().get();
        // Idle so the grid is laid out first: the decor view is 0x0 until layout, and createBitmap
        // rejects a zero width or height.
        EditorTestSupport.idle();

        View screen = browser.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // Maven sets basedir for its test runs; without it the path is relative to the working
        // directory.
        File file = new File(System.getProperty("basedir", "."), "target/browser.png");
        // FileOutputStream creates no directories, so target is made first.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Template browser: " + LayoutState.templateManager.getTemplates().size() + " templates, screen written to " + file);
    }
}
