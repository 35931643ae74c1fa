/*
 * Decodes image files into downsampled bitmaps for ThumbRequest objects, either directly through
 * loadBitmap or in the background through loadAsync. loadAsync starts a LoadTask, which waits on
 * lock while paused is set, calls loadBitmap off the main thread, then hands the result to
 * notifyListener and so to the Listener. decodeFile reads the image bounds first, asks
 * calculateSampleSize for a power-of-two sample size, then decodes. The paused, destroyed and lock
 * fields are shared with LoadTask.
 */
package com.veltazo.totalcollage.imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import com.veltazo.totalcollage.LayoutState;
import com.thumbnail.loader.request.ThumbRequest;

public class BitmapLoader {
    /**
     * Monitor shared with LoadTask: paused tasks wait on it, and a cancelled task calls notifyAll
     * on it.
     */
    final Object lock = new Object();
    protected boolean paused = false;
    /**
     * When set, tasks skip decoding and deliver null.
     */
    boolean destroyed = false;
    protected Resources resources;
    private Context context;
    private Listener listener;
    /**
     * Default bound, used when a request's maxSize is -1.
     */
    private int maxSize = 512;

    public BitmapLoader(Context context) {
        this.context = context;
        resources = context.getResources();
    }

    /**
     * The request must be a ThumbRequest or the casts throw; returns null for a zero target size
     * or a failed decode.
     */
    public Bitmap loadBitmap(Object request) {
        Bitmap bitmap = null;

        String fullName = ((ThumbRequest) request).path;
        Uri uri = ((ThumbRequest) request).uri;
        int width = ((ThumbRequest) request).width;
        int height = ((ThumbRequest) request).height;
        int maxSize = ((ThumbRequest) request).maxSize;
        maxSize = maxSize == -1 ? this.maxSize : maxSize;
        // Only this bound shrinks the requested size, keeping aspect ratio: 2048x1024 with bound
        // 1024 becomes 1024x512.
        if (maxSize == LayoutState.maxBitmapSize) {
            if (width > height) {
                if (width > maxSize) {
                    float ratio = (float) maxSize / width;
                    width = maxSize;
                    height = (int) (height * ratio);
                }
            } else {
                if (height > maxSize) {
                    float ratio = (float) maxSize / height;
                    height = maxSize;
                    width = (int) (width * ratio);
                }
            }
        }

        // Shrinking can round a side to 0: 1000x1 with bound 512 gives height (int)0.512 = 0.
        if (width == 0 || height == 0)
            return null;

        if ("".equals(fullName))
            fullName = uri.getPath();

        // The decode pixel cap comes from LayoutState.maxRenderSize, not from maxSize.
        bitmap = decodeFile(fullName, width, height, ((ThumbRequest) request).fit, LayoutState.maxRenderSize);
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return null;
        }
        // Only when both sides exceed maxSize, so the smaller side becomes maxSize.
        if (((ThumbRequest) request).fit && bitmap.getWidth() > maxSize && bitmap.getHeight() > maxSize)
            bitmap = scaleBitmap(bitmap, maxSize);
        return bitmap;
    }


    /**
     * The first pass fills only outWidth and outHeight without allocating pixels; the second pass
     * decodes with the chosen sample size and returns null if BitmapFactory cannot decode the
     * file.
     */
    public static Bitmap decodeFile(final String filename, int reqWidth, int reqHeight, boolean fit, int maxSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, opts);
        opts.inSampleSize = BitmapLoader.calculateSampleSize(opts, reqWidth, reqHeight, fit, maxSize);
        opts.inJustDecodeBounds = false;
        opts.inMutable = true;
        return BitmapFactory.decodeFile(filename, opts);
    }

    /**
     * Scales uniformly by the larger ratio so the result covers the requested box: 400x200 to
     * 100x100 gives ratios 0.25 and 0.5, picks 0.5, result 200x100.
     */
    public static Bitmap fitBitmap(final Bitmap bitmap, int reqWidth, int reqHeight) {
        Bitmap outbitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // calculate the scale
        float scaleWidth = ((float) reqWidth) / width;
        float scaleHeight = ((float) reqHeight) / height;

        // take maximum of scale
        float resizeScale = scaleWidth >= scaleHeight ? scaleWidth : scaleHeight;

        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        matrix.postScale(resizeScale, resizeScale);

        // create the new Bitmap object
        // the preserve ratio
        outbitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        width = outbitmap.getWidth();
        height = outbitmap.getHeight();

        return outbitmap;
    }


    /**
     * Uses the larger ratio, so the smaller side lands on maxSize: 1000x600 with 512 scales by
     * 0.853 to about 853x512.
     */
    public static Bitmap scaleBitmap(final Bitmap bitmap, int maxSize) {
        Bitmap outbitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // calculate the scale
        float scaleWidth = ((float) maxSize) / width;
        float scaleHeight = ((float) maxSize) / height;

        // take maximum of scale
        float resizeScale = scaleWidth >= scaleHeight ? scaleWidth : scaleHeight;

        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        matrix.postScale(resizeScale, resizeScale);

        // create the new Bitmap object
        // the preserve ratio
        outbitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        width = outbitmap.getWidth();
        height = outbitmap.getHeight();

        return outbitmap;
    }

    /**
     * Returns a power of two, at least 1; each doubling divides the decoded pixel count by four.
     */
    public static int calculateSampleSize(BitmapFactory.Options opts, int reqWidth, int reqHeight, boolean fit, int maxSize) {

        final int height = opts.outHeight;
        final int width = opts.outWidth;
        int inSampleSize = 1;

        // Example 4000x3000 to 500x500: halves are 2000 and 1500, so the loop doubles 1 to 2 to 4
        // and stops because 375 < 500, decoding 1000x750.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.

            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }

            // For non-fit requests the same example gives 750000 pixels against a cap of 500000,
            // so the size doubles to 8, giving 187500 pixels.
            if (!fit) {
                long totalPixels = width * height / inSampleSize / inSampleSize;
                long totalPixelsCap = reqWidth * reqHeight * 2;
                if (totalPixelsCap < 100000) {
                    totalPixelsCap = 100000;
                }

                while (totalPixels > totalPixelsCap) {
                    totalPixels /= 4;
                    inSampleSize *= 2;
                }
            }
        }
        // Applied to every request, even when the requested size needed no downsampling.
        long totalPixels = width * height / inSampleSize / inSampleSize;
        long totalPixelsCap = maxSize * maxSize * 2;
        while (totalPixels > totalPixelsCap) {
            totalPixels /= 4;
            inSampleSize *= 2;
        }

        return inSampleSize;

    }

    /**
     * Each call starts a new task; the result arrives through the listener, not as a return value.
     */
    public void loadAsync(Object request) {
        LoadTask task = new LoadTask(this, request);
        task.execute();
    }

    /**
     * Called on the main thread from LoadTask; null means skipped, cancelled or failed, and with
     * no listener the bitmap is dropped.
     */
    void notifyListener(Bitmap bitmap, ThumbRequest request) {
        if (listener != null) {

            listener.onBitmapLoaded(bitmap, request);

        }
    }

    /**
     * Affects only later requests whose maxSize is -1.
     */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setListener(Listener listener) {
        this.listener = listener;

    }

}
