/*
 * An ImageView that shows its image clipped to a rounded square. onDraw draws the image into an
 * offscreen layer, paints the mask shape into a reused bitmap of the view's size and composites
 * that bitmap with DST_IN, which keeps only the image pixels under the mask. The mask is fixed at
 * construction from the roundthumb_size dimension, and active is only stored and returned.
 */
package com.veltazo.totalcollage.template2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.widget.ImageView;

import com.veltazo.totalcollage.R;

public class RoundMaskView extends ImageView {
    private boolean active;
    private Paint paint;
    private PorterDuffXfermode maskMode;
    private Path maskPath;
    private Bitmap buffer;
    private int bufferWidth;
    private int bufferHeight;


    public RoundMaskView(Context context) {
        super(context);
        setWillNotDraw(false);
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.appBlue));
        paint.setStrokeWidth(context.getResources().getDimension(R.dimen.stroke_size_small));
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap( true );
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.FILL);
        maskMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        maskPath = new Path();
        maskPath.setFillType(Path.FillType.WINDING);
        int roundthumb_size = (int)context.getResources().getDimension(R.dimen.roundthumb_size);
        // The corner radius is one eighth of the side, so a 160-pixel thumb gets 20-pixel corners.
        maskPath.addRoundRect(new RectF(0,0,roundthumb_size,roundthumb_size), roundthumb_size/8f,roundthumb_size/8f, Path.Direction.CW);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The separate layer limits the DST_IN erase to this view's own pixels, and restoreToCount
        // below merges the result back onto the canvas.
        int layer = canvas.saveLayer(0,0,getWidth(), getHeight(), null, Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        super.onDraw(canvas);
        int bufferW = getWidth();
        int bufferH = getHeight();
        // Bitmap.createBitmap rejects zero sizes, so an unmeasured view still gets a 1 by 1
        // buffer.
        if (bufferW<1) bufferW=1;
        if (bufferH<1) bufferH=1;

        // The buffer is allocated on the first draw, since the stored sizes start at 0, and again
        // on any resize; otherwise the old buffer is cleared for reuse.
        if (bufferW!=bufferWidth || bufferH != bufferHeight) {
            buffer = Bitmap.createBitmap(bufferW, bufferH, Bitmap.Config.ARGB_8888);
            bufferWidth = bufferW;
            bufferHeight = bufferH;
        } else
            buffer.eraseColor(Color.TRANSPARENT);
        // draw mask into buffer
        Canvas bufferCanvas = new Canvas(buffer);
        // Only the mask's alpha matters for DST_IN, so the paint color does not show in the
        // result.
        bufferCanvas.drawPath(maskPath, paint);

        // keep only the part of the image covered by the mask
        paint.setXfermode(maskMode);
        canvas.drawBitmap(buffer,0,0,paint);
        // restore paint mode
        paint.setXfermode(null);

        canvas.restoreToCount(layer);
    }

    public void setActive(boolean active) {
        this.active = active;
    }
    public boolean isActive() {
        return active;
    }
}
