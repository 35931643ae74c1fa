package com.veltazo.totalcollage.imageloader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

/**
 * A specialized Drawable class that links to a LoadTask so that the task can easily
 * be accessed from the drawable. 
 */
class TaskDrawable extends Drawable {
    private final WeakReference taskRef; // Use weak references to allow task GC

    /**
     * The resources and bitmap are not kept. This drawable draws nothing and only carries the link
     * to the task.
     */
    public TaskDrawable(Resources resources, Bitmap bitmap, StickerLoadTask loadTask)
    {
        // Set the weak reference to the task
        taskRef = new WeakReference<StickerLoadTask>(loadTask);
    }

	@Override
	public void setAlpha(int alpha) {
		
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	@Override
	public void draw(Canvas canvas) {
		
	}
	
    /**
     * Returns null once the task has been garbage collected.
     */
    public StickerLoadTask getTask()
    {
    	return (StickerLoadTask) taskRef.get();
    }
}
