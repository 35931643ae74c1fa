/*
 * Bitmap helpers: blendWithMode paints an overlay at the origin onto a base bitmap with a paint
 * alpha and an optional Porter-Duff mode, and copyThroughFile rebuilds a bitmap by passing its
 * pixels through a mapped file on external storage.
 */
package com.veltazo.totalcollage.filterpanel2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class BitmapUtils {

	public static Bitmap blendWithMode(Bitmap bm, Bitmap overlay, PorterDuff.Mode mode, int alpha){
		Paint paint = new Paint();
		paint.setAlpha(alpha);
		// With a null mode the paint keeps its default transfer and draws source-over.
		if (mode != null){
			paint.setXfermode(new PorterDuffXfermode(mode));
		}

		// A Canvas needs a mutable bitmap; a mutable input is drawn into and returned directly, so
		// the caller's bitmap changes.
		if (!bm.isMutable()){
			bm = bm.copy(bm.getConfig(), true);
		}
		Canvas canvas = new Canvas(bm);
		canvas.drawBitmap(overlay, 0, 0, paint);
		return bm;
	}

	// Copies the pixels into a new bitmap through a memory-mapped temporary file.
	public static Bitmap copyThroughFile(Bitmap bm){
		File f = new File(Environment.getExternalStorageDirectory() + File.separator + "temp.tmp");
		try (RandomAccessFile file = new RandomAccessFile(f, "rw")){

			int width = bm.getWidth();
			int height = bm.getHeight();
			Bitmap.Config config = bm.getConfig();

			FileChannel channel = file.getChannel();
			MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, bm.getRowBytes() * height);
			bm.copyPixelsToBuffer(map);
			bm = Bitmap.createBitmap(width, height, config);

			// copyPixelsToBuffer advanced the position, so it is rewound before the same bytes are
			// read back.
			map.position(0);
			bm.copyPixelsFromBuffer(map);
			channel.close();
			file.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The temporary file is removed whether or not the copy succeeded.
			f.delete();
		}
		return bm;
	}
}
