/*
 * Decodes a thumbnail request into a bitmap whose longer side is at most maxSize. The requested
 * box is shrunk proportionally before decoding. For "fit" requests, a result whose sides both
 * exceed maxSize is rescaled again. Fade-in is turned off at construction.
 */
package com.veltazo.totalcollage.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.thumbnail.loader.AsyncImageLoader;
import com.thumbnail.loader.request.ThumbRequest;

public class ScaledBitmapLoader extends AsyncImageLoader {
	Context context;

	private int maxSize = 512;
	
	public ScaledBitmapLoader(Context context, int maxMemory) {
		super(context, maxMemory);
		
		initContext(context);
	}
	
	
	private void initContext(Context context) {
		this.context = context;
		setFadeIn(false);	
	}
	
	@Override
	protected Bitmap decodeRequest(Object data) {
		String path = ((ThumbRequest) data).path;
		Uri uri = ((ThumbRequest) data).uri;
		int maxWidth = ((ThumbRequest) data).width;
		int maxHeight = ((ThumbRequest) data).height;		
		
		// Example with maxSize 512: a 1024x768 request takes this branch, so the height becomes
		// 768*0.5=384 and the width 512. A square request takes the else branch.
		if (maxWidth > maxHeight) {
			if (maxWidth > maxSize) {
				maxHeight = (int) (maxHeight * ((float) maxSize / maxWidth));
				maxWidth = maxSize;
			}
		}
		else {
			if (maxHeight > maxSize) {
				maxWidth = (int) (maxWidth * ((float) maxSize / maxHeight));
				maxHeight = maxSize;
			}
		}
		
		Bitmap bitmap = decodeSampledFile((path == "") ? uri.getPath() : path, maxWidth, maxHeight, getDecodeOptions());
		
		// A missing or zero-sized decode is returned as null.
		if ((bitmap == null) || (bitmap.getWidth() == 0) || (bitmap.getHeight() == 0)) {
			bitmap = null;
		}
		else {
			if ((((ThumbRequest) data).fit) && (bitmap.getWidth() > maxSize) && (bitmap.getHeight() > maxSize)) {
				bitmap = BitmapLoader.scaleBitmap(bitmap, maxSize);
			}
		}
		
		return bitmap;
	}
	
	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}
}
