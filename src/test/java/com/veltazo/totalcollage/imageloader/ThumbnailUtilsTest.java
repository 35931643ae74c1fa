/*
 * Checks ThumbnailUtils on a 400 by 200 JPEG whose EXIF orientation marks it as turned 90 degrees:
 * createThumbnail decodes it small, applyExifRotation turns the result upright, and an empty file
 * gives no thumbnail.
 */
package com.veltazo.totalcollage.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aFolderThumbnailIsDecodedSmallAndTurnedUpright() throws Exception {
        File photo = folder.newFile("photo.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        Bitmap thumb = ThumbnailUtils.createThumbnail(photo, 50);
        // With 50 asked for, the 400 by 200 photo comes back 100 by 50, a quarter on each side, so
        // its shorter side meets the request.
        assertEquals(100, thumb.getWidth());
        assertEquals(50, thumb.getHeight());
        Bitmap upright = ThumbnailUtils.applyExifRotation(thumb, photo.getPath());
        // The 90 degree tag swaps width and height: 100 by 50 becomes 50 by 100.
        assertEquals(50, upright.getWidth());
        assertEquals(100, upright.getHeight());

        // A zero-byte file does not decode, and the result is null rather than an exception.
        assertNull(ThumbnailUtils.createThumbnail(folder.newFile("empty.jpg"), 50));
    }
}
