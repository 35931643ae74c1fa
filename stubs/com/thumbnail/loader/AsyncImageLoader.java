/*
 * Stand-in for the image loader base of the outside image loader library: decodes a request off
 * the UI thread (subclasses' decodeRequest) and shows it in the given ImageViews.
 */
package com.thumbnail.loader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.thumbnail.loader.listener.OnLoadListener;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class AsyncImageLoader {

    private static final int FADE_IN_TIME = 200;

    // The task that each view waits for; only touched on the UI thread.
    private static final Map<ImageView, Task> tasks = new WeakHashMap<ImageView, Task>();

    private final Resources resources;
    private boolean fadeIn = true;
    private OnLoadListener loadListener;

    // maxMemory: the share of memory for a bitmap cache; this loader keeps none.
    public AsyncImageLoader(Context context, int maxMemory) {
        resources = context.getResources();
    }

    /** Decodes the image of a request; runs off the UI thread. */
    protected abstract Bitmap decodeRequest(Object data);

    /** Fades loaded images in, or not. */
    public void setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    /** The decode options for decodeSampledFile. */
    protected BitmapFactory.Options getDecodeOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        return options;
    }

    /** Decodes a file, sampled down by powers of two to no less than reqWidth x reqHeight. */
    public static Bitmap decodeSampledFile(String filename, int reqWidth, int reqHeight, BitmapFactory.Options options) {
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        int sampleSize = 1;
        while (options.outWidth / 2 / sampleSize > reqWidth && options.outHeight / 2 / sampleSize > reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filename, options);
    }

    public void setLoadListener(OnLoadListener listener) {
        loadListener = listener;
    }

    /** Loads the request's image into the views; a view given to a later load drops this one. */
    public void load(Object data, ImageView[] views) {
        Task task = new Task(data, views);
        for (ImageView view : views) {
            Task previous = tasks.put(view, task);
            if (previous != null && !tasks.containsValue(previous)) {
                previous.cancel(false);
            }
        }
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void loadInto(Object data, ImageView[] views) {
        load(data, views);
    }

    /** Cancels the view's pending load and releases its image. */
    public static void recycle(ImageView view) {
        Task task = tasks.remove(view);
        if (task != null && !tasks.containsValue(task)) {
            task.cancel(false);
        }
        view.setImageDrawable(null);
    }

    private class Task extends AsyncTask<Void, Void, Bitmap> {
        private final Object data;
        private final ImageView[] views;

        Task(Object data, ImageView[] views) {
            this.data = data;
            this.views = views;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return isCancelled() ? null : AsyncImageLoader.this.decodeRequest(data);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            for (ImageView view : views) {
                if (tasks.get(view) != this) {
                    continue;
                }
                tasks.remove(view);
                if (bitmap != null) {
                    show(view, new BitmapDrawable(resources, bitmap));
                }
            }
            if (loadListener != null) {
                loadListener.onLoaded();
            }
        }

        private void show(ImageView view, Drawable drawable) {
            if (fadeIn) {
                TransitionDrawable transition = new TransitionDrawable(new Drawable[]{new ColorDrawable(Color.TRANSPARENT), drawable});
                view.setImageDrawable(transition);
                transition.startTransition(FADE_IN_TIME);
            } else {
                view.setImageDrawable(drawable);
            }
        }
    }
}
