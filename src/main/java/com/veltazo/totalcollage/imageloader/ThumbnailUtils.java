package com.veltazo.totalcollage.imageloader;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

public class ThumbnailUtils {

    // decodes a small copy of the picture, its short side near size; null when the file can't be decoded
    public static Bitmap createThumbnail(File file, int size) {
        return BitmapLoader.decodeFile(file.getAbsolutePath(), size, size, true, size);
    }

    // turns the bitmap upright as the picture's EXIF orientation says, recycling the original when rotated
    public static Bitmap applyExifRotation(Bitmap bitmap, String path) {
        int degrees;
        try {
            // A missing tag reads as normal, so the bitmap comes back as it is.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    // All other values, mirrored ones included, leave the bitmap unchanged.
                    return bitmap;
            }
        } catch (IOException e) {
            // Unreadable EXIF leaves the bitmap unchanged too.
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // 90 or 270 degrees swaps the sides: 4000x3000 comes back as 3000x4000.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the source itself; only a separate original is recycled, so the
        // passed bitmap must not be used after a rotation.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
