package com.veltazo.totalcollage.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.thumbnail.loader.PlatformVersion;
import com.thumbnail.loader.PreHoneycombBitmapDrawable;
import com.veltazo.totalcollage.stikers.item.StickerItem;

import java.lang.ref.WeakReference;

/**
 * An asynchronous task that loads a sticker image and sets the image
 * into an image view
 */
class StickerLoadTask extends AsyncTask<Void, Void, Drawable> {

	final StickerLoader loader;		// The StickerLoader used to render the sticker

	private Object sticker;
	private final WeakReference imageViewRef;
	/**
	 * -1 unless the four-argument constructor sets it; handed on to showDrawable.
	 */
	private double tag = -1;
	
    /**
     * Create a new task
     * @param loader the StickerLoader used to render the sticker
     * @param sticker the sticker to load
     * @param view the view to load the image into
     */
	public StickerLoadTask(StickerLoader loader, Object sticker, ImageView view)
	{
		super();
		this.loader = loader;
		this.sticker = sticker;
		this.imageViewRef = new WeakReference<ImageView>(view);
	}
	
	public StickerLoadTask(StickerLoader loader, Object sticker, ImageView view, double tag)
	{
		super();
		this.loader = loader;
		this.sticker = sticker;
		this.tag = tag;
		this.imageViewRef = new WeakReference<ImageView>(view);		
	}
	
	@Override
	protected Drawable doInBackground(Void... params) {
		Drawable drawable = null;
		
		// A paused loader holds the task here; handleCancel's notifyAll wakes it, and the cancel
		// check then lets it leave.
		synchronized (loader.lock) {
	    	while (loader.paused && !isCancelled())
	            try {
	                loader.lock.wait();
	            } catch (InterruptedException e) {}			
		}

		// Unlocked stickers are rendered into a bitmap, locked ones load a picture drawable.
		if (!((StickerItem) sticker).locked) {
			Bitmap bitmap = null;
			if ((bitmap != null) && !isCancelled() && !loader.stopped) {
				;
			}
			else {
				if (!isCancelled() && !loader.stopped) {
					bitmap = loader.renderBitmap(sticker);
				}
			}
			if (bitmap == null) {
				return null;
			}
			else {
				// Older platforms get the bitmap wrapped in PreHoneycombBitmapDrawable.
				if (PlatformVersion.isHoneycombOrLater()) {
	    			drawable = new BitmapDrawable(loader.resources, bitmap);
				}
				else {
					drawable = new PreHoneycombBitmapDrawable(loader.resources, bitmap);
				}	    	
				return drawable;
			}			
		}
		else {
			if (!isCancelled() && !loader.stopped) {
				// Stays null when cancelled or stopped.
				drawable = loader.loadPictureDrawable(sticker);
			}
			return drawable;
		}
	}

	@Override
	protected void onCancelled(Drawable d) {
		handleCancel(d);
	}

	@Override
	protected void onPostExecute(Drawable result) {
		deliverDrawable(result);
	}

	protected void deliverDrawable(Drawable drawable) {
		if (isCancelled() || loader.stopped) {
			drawable = null; // If the task has been cancelled or the loader stopped, drop the drawable
		}
		// Otherwise deliver the drawable to the image view or the listener
		
		ImageView imageView = getImageView();
		// Dropped when null; imageView is null when the view was collected or now belongs to
		// another task.
		if (drawable != null) {
			loader.showDrawable(imageView, drawable, (StickerItem) sticker, tag);
		}
	}	
	
    protected void handleCancel(Drawable d) {
    	super.onCancelled(d);
		synchronized (loader.lock) {
            // Wakes tasks waiting in doInBackground so they see they are cancelled.
            loader.lock.notifyAll();
		}
    }
    
    private ImageView getImageView() {
        ImageView imageView = (ImageView) imageViewRef.get();
        // A reused view points to a newer task; only the task the view still holds gets its image.
        StickerLoadTask viewTask = StickerLoader.getLoadTask(imageView);
        if (this == viewTask) {
            return imageView;
        }
        return null;
    }
}
