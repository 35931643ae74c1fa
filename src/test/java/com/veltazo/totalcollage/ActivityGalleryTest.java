package com.veltazo.totalcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import com.android.providers.media.MediaProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityGalleryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        LayoutState.initialize(context);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void addPhoto(String folder, String name) throws Exception {
        File file = new File(context.getFilesDir(), folder + "/" + name);
        file.getParentFile().mkdirs();
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    private ActivityGallery openGallery() {
        ActivityGallery gallery = Robolectric.buildActivity(ActivityGallery.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    @Test
    public void photosInTwoFoldersShowTwoFolders() throws Exception {
        addPhoto("Camera", "a.jpg");
        addPhoto("Camera", "b.jpg");
        addPhoto("Trip", "c.jpg");

        ListView folders = (ListView) openGallery().findViewById(R.id.lv_folders);
        assertEquals(2, folders.getAdapter().getCount());
    }

    @Test
    public void anEmptyMediaStoreSaysSo() {
        openGallery();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No images"));
    }
}
