package com.veltazo.totalcollage.imageloader;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;
import com.veltazo.totalcollage.stikers.item.StickerItem;

public class StickerLoader {

	private Bitmap placeholder;

	protected Resources resources;
	
	final Object lock = new Object();
	
	protected boolean paused = false;	
	
	boolean stopped = false;
	
	private LoadListener listener;
	
    /**
     * Create a new StickerLoader.  
     * @param context the context whose resources are used by this loader
     */
	public StickerLoader(Context context)
	{
		resources = context.getResources();
	}
	
	/**
	 * Parses the sticker's SVG asset at its natural size and returns null if the asset cannot be
	 * read or parsed.
	 */
	public PictureDrawable loadPictureDrawable(Object sticker) {
		AssetManager am = resources.getAssets();
		String path = ((StickerItem) sticker).path;
		SVG parsed;
		try {
			parsed = SVG.getFromAsset(am, path);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return new PictureDrawable(parsed.renderToPicture());
			
	}
	
	/**
	 * Renders the SVG into a width x height bitmap filled with fillColor. The picture keeps its
	 * aspect ratio, fits inside and is centered. Returns null if the asset fails to parse.
	 */
	public Bitmap renderBitmap(Object sticker) {
		
		
		String path = ((StickerItem) sticker).path;
		int width = ((StickerItem) sticker).width;
		int height = ((StickerItem) sticker).height;

		AssetManager am = resources.getAssets();
		
		SVG parsed;
		try {
			parsed = SVG.getFromAsset(am, path);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		int fill = ((StickerItem) sticker).fillColor;
		Picture picture = parsed.renderToPicture();
		float aspectRatio = (float) picture.getWidth()/picture.getHeight();
		float targetRatio = (float) width/height;
		
		// Fit the picture inside the target. E.g. a 200x100 picture into 100x100 has aspectRatio 2
		// > 1, so it is drawn 100x50, 25 pixels from the top.
		int pictureWidth = (int) (aspectRatio > targetRatio ? width : height * aspectRatio);
		int pictureHeight = (int) (aspectRatio > targetRatio ? width / aspectRatio : height);
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(fill);
		Rect position = new Rect((width-pictureWidth)/2, (height-pictureHeight)/2, (width+pictureWidth)/2, (height+pictureHeight)/2);
		c.drawPicture(picture, position);
			
		return b;		
	}
	
    /**
     * Schedule a new image to be loaded
     * @param sticker the sticker to load
     * @param imageView the ImageView to load the image into
     * @param tag the value passed on to the listener with the image
     */
	public void displayWithTag(Object sticker, ImageView imageView, double tag)
	{
		// The view holds the task drawable before the task runs, so getLoadTask(imageView) returns
		// this task while it loads.
		StickerLoadTask task = new StickerLoadTask(this, sticker, imageView, tag); // Create a new task
		TaskDrawable taskDrawable = new TaskDrawable(resources, placeholder, task); // Create a task drawable linked to the task
	
	    // If we have an image view, attach the task drawable to it. 
		if (imageView != null) {
			imageView.setImageDrawable(taskDrawable);
		}
		
		task.execute(); // Run the task
	}
	
    /**
     * Schedule a new image to be loaded
     * @param sticker the sticker to load
     * @param imageView the ImageView to load the image into
     */
	public void display(Object sticker, ImageView imageView)
	{
		// Same as displayWithTag, but without a tag.
		StickerLoadTask task = new StickerLoadTask(this, sticker, imageView); // Create a new task
		TaskDrawable taskDrawable = new TaskDrawable(resources, placeholder, task); // Create a task drawable linked to the task		
	    // If we have an image view, attach the task drawable to it. 
		if (imageView != null) {
			imageView.setImageDrawable(taskDrawable);
		}
		task.execute(); // Run the task
	}
	
	/**
	 * Gets the currently running task for the given view. 
	 *  
	 * If there is no task assigned to the view, this method returns null
	 * @param imageView the image view to search for a task
	 * @return either null or the LoadTask being executed for the given view
	 */
	static StickerLoadTask getLoadTask(ImageView imageView)
	{
	    if (imageView != null) // If there is an image view
	    {
	        Drawable drawable = imageView.getDrawable(); // Get its drawable
	        if (drawable instanceof TaskDrawable) // If it's a TaskDrawable
	        {
	            TaskDrawable taskDrawable = (TaskDrawable)drawable; // Cast it and return the loading task
	            return taskDrawable.getTask();
	        }
	    }
	    return null; // Otherwise return null
	}

	/**
	 * When a view is given it always takes the drawable and the listener is not called. Otherwise
	 * the listener is told only for locked stickers.
	 */
	final void showDrawable(ImageView imageView, Drawable drawable, StickerItem sticker, double tag)
	{
		if (imageView != null) {
			imageView.setImageDrawable(drawable);
			return;
		}
			
		if (listener != null && sticker.locked) {
			listener.onImageLoaded(drawable, sticker, tag);
		}
	}

    /**
     * Set the LoadListener used to display a loaded image
     * @param listener the LoadListener
     */
	public void setListener(LoadListener listener)
	{
		this.listener = listener;
	}	
}
