/*
 * Tests ScaledBitmapLoader by writing 400 by 300 PNGs of a single colour to the cache folder and
 * loading them into ImageViews. The loader reports each finished load through its listener, which
 * adds to loads. awaitLoads polls that count while running the main looper. One test checks how
 * far the image is sampled down and that every view in a request gets the same bitmap; the other
 * checks that an older request for a view is dropped when a newer one follows.
 */
package com.veltazo.totalcollage.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.thumbnail.loader.request.ThumbRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScaledBitmapLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Raised by the load listener, and read only after the main looper has been idled.
     */
    private int loads;

    private String writeImage(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private ScaledBitmapLoader loader() {
        ScaledBitmapLoader loader = new ScaledBitmapLoader(context, 5);
        loader.setLoadListener(() -> loads++);
        return loader;
    }

    private void awaitLoads(int count) throws InterruptedException {
        for (int i = 0; i < 500 && loads < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if fewer loads arrive within about 5 s, and also if more than count have landed by
        // the time the loop stops.
        assertEquals(count, loads);
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void aRequestedFileIsLoadedSampledDownIntoEveryView() throws Exception {
        ImageView first = new ImageView(context);
        ImageView second = new ImageView(context);
        loader().loadInto(new ThumbRequest(writeImage("red.png", Color.RED), 0, 100, 100),
                new ImageView[]{first, second});
        awaitLoads(1);
        // A 400 px wide image requested at 100 by 100 is expected back 200 wide, sampled down by 2
        // and not to the 100 that was asked for.
        assertEquals(200, shown(first).getWidth());
        assertEquals(Color.RED, shown(first).getPixel(10, 10));
        // Both views share one decoded bitmap, and the request counts as a single load.
        assertEquals(shown(first), shown(second));
    }

    @Test
    public void aViewShowsOnlyTheLastImageRequestedForIt() throws Exception {
        ImageView view = new ImageView(context);
        ScaledBitmapLoader loader = loader();
        loader.load(new ThumbRequest(writeImage("red.png", Color.RED), 0, 400, 300), new ImageView[]{view});
        // a gallery request names its file by uri
        Uri blue = Uri.fromFile(new File(writeImage("blue.png", Color.BLUE)));
        // Both requests target the same view; only the second, named by file uri, should reach it.
        loader.load(new ThumbRequest(blue, 0, 400, 300), new ImageView[]{view});
        awaitLoads(1); // the first load is dropped
        assertEquals(Color.BLUE, shown(view).getPixel(10, 10));
    }
}
