/*
 * Flattens the sticker and text overlays stacked above it into one bitmap: either a preview buffer
 * shown as the backdrop, or a caller-supplied export bitmap scaled to the work size. Children 0
 * and 1 are a backdrop view and a transparent touch catcher, and overlays start at index 2.
 * startPreview or startExport resets index and count and calls advance, which takes one overlay at
 * a time. Stickers are requested from StickerLoader and drawn in its callback, text is drawn at
 * once, and each draw calls advance again until finished. The selected sticker or text is skipped,
 * and each pass gets a fresh randomId so late loads from an older pass are dropped.
 */
package com.veltazo.totalcollage.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltazo.totalcollage.ActivityEditCollage;
import com.veltazo.totalcollage.LayoutState;
import com.veltazo.totalcollage.imageloader.LoadListener;
import com.veltazo.totalcollage.imageloader.StickerLoader;
import com.veltazo.totalcollage.stikers.ResizableStickerView;
import com.veltazo.totalcollage.stikers.item.StickerItem;
import com.veltazo.totalcollage.text.MagicTextView;
import com.veltazo.totalcollage.text.ResizableTextView;
import com.veltazo.totalcollage.text.ShadowParams;

public class CollageRenderView extends RelativeLayout {
	private ResizableTextView currentText;
	private boolean finished;
	/**
	 * MODE_PREVIEW or MODE_EXPORT; drawSticker reads it to decide on export scaling, and advance
	 * reads it to choose how to finish.
	 */
	private int mode;
	
	private static final int MODE_PREVIEW = 0;
	private static final int MODE_EXPORT = 1;
	private int index;
	private int count;
	private View backdrop;
	private View touchView;
	private Bitmap backBuffer;
	private StickerLoader renderer;
	/**
	 * A new random value for each pass; StickerLoader hands it back with every loaded image.
	 */
	protected double randomId;
	private Paint bitmapPaint;
	/**
	 * 1 in preview; in export, the ratio of work width to on-screen work-area width, applied to
	 * text.
	 */
	private float textScale;
	private ResizableStickerView currentSticker;

	public CollageRenderView(Context context) {
		super(context);
		
		backdrop = new View(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		backdrop.setLayoutParams(params);
		backdrop.setBackgroundColor(Color.TRANSPARENT);
		
		touchView = new View(context);
		touchView.setLayoutParams(params);
		touchView.setBackgroundColor(Color.TRANSPARENT);
		
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setDither(true);
		bitmapPaint.setFilterBitmap(true);
		
		addView(backdrop);
		addView(touchView);
		
		touchView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches reach this view only when no overlay above it took them. A down press
				// first clears a selected sticker, otherwise ends text editing and switches to
				// panel 0, and is consumed; anything else returns false and passes on.
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					if (LayoutState.stickerManager.getSelectedSticker() != null){
						LayoutState.stickerManager.reset();
						return true;
					} else {
						if (LayoutState.textManager.getSelectedText() != null){
							LayoutState.textManager.stopEditing();
							((ActivityEditCollage) getContext()).switchPanel(0);
							return true;
						}
					}	
				}

				
				return false;
			}
			
		});
		
		renderer = new StickerLoader(context);
		renderer.setListener(new LoadListener(){

			@Override
			public void onImageLoaded(Drawable img, StickerItem item, double rId) {
				// ignore results from an earlier render pass
				if (rId == randomId){
					drawSticker(img, item);
				}
			}
			
			});
	}

	
	protected void drawSticker(Drawable img, StickerItem item) {
		
		// Drawn at intrinsic size; position and transform come from the sticker's bounds and
		// matrix below.
		img.setBounds(new Rect(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight()));
		canvas.save();
		if (mode == MODE_EXPORT){
			Matrix scaler = new Matrix();
			// Example: workWidth 1200, view width 720 and lastOffsetX 60 give scale 1200/600 = 2;
			// the translate then maps view x 60 to 0 and x 660 to 1200, so the on-screen work area
			// fills the export bitmap.
			float scale = (float) LayoutState.workWidth / (getWidth() - LayoutState.lastOffsetX*2);
			scaler.setScale(scale, scale);
			scaler.postTranslate(-LayoutState.lastOffsetX * scale, -LayoutState.lastOffsetY * scale);
			canvas.concat(scaler);
		}
		canvas.translate(currentSticker.getStickerBounds().left, 
				currentSticker.getStickerBounds().top);
		canvas.concat(currentSticker.getStickerMatrix());
		img.draw(canvas);
		canvas.restore();
		// currentSticker is still the item advance requested, because only one load is in flight
		// per pass; stickers that are not selected drop their image once drawn.
		if (currentSticker != LayoutState.stickerManager.getSelectedSticker()) currentSticker.clearImage();
		if (!finished) advance();
	
	}

	public void drawTextToBitmap( Bitmap bitmap, MagicTextView text, float scale ) {
		
		Canvas canvas = new Canvas(bitmap);
		Rect bounds = new Rect();
		canvas.save();
		// Text is drawn at 75% about the bitmap centre, leaving a margin inside the bitmap.
		canvas.scale(0.75f, 0.75f, canvas.getWidth()/2, canvas.getHeight() /2);
		int textColor = text.getCurrentTextColor();
		text.getPaint().getTextBounds(text.getText().toString(), 0, text.getText().length(), bounds);
		// Compound assignment truncates back to int: left 3 with scale 2.5 becomes 7, not 7.5.
		bounds.left *= scale;
		bounds.top *= scale;
		bounds.right *= scale;
		bounds.bottom *= scale;
		Paint paint = new Paint();
		paint.setTextSize(text.getTextSize()*scale);
		paint.setTypeface(text.getTypeface());
		paint.setColor(textColor);
		paint.setStyle(Style.FILL);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		//---------draw re-styled text----------------
		
		for (ShadowParams shadow : text.getOuterShadows()) {
			// One draw per outer shadow, each with its own blur, offset and colour scaled by the
			// same factor. Each pass is centred horizontally by the measured width, with the
			// baseline a quarter of the height below centre, both shifted back by half the stroke
			// width.
			paint.setShadowLayer(shadow.radius*scale, shadow.dx*scale, shadow.dy*scale, shadow.color);
			canvas.drawText(text.getText().toString(), 
					canvas.getWidth() / 2f - bounds.width() / 2f - text.getStrokeWidth()*scale / 2f, 
							canvas.getHeight() / 2f + bounds.height() / 4f - text.getStrokeWidth()*scale / 2f,
							paint);
		}
		
		// Clearing the shadow layer keeps the stroke and fill passes from repeating the last
		// shadow.
		paint.setShadowLayer(0, 0, 0, 0);

		// The stroke is drawn before the fill, so the fill covers its inner half.
		if (text.getStrokeColor() != null && text.getStrokeEnabled()){
			paint.setColor(text.getStrokeColor());
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(text.getStrokeWidth()*scale);
			canvas.drawText(text.getText().toString(), 
					canvas.getWidth() / 2f - bounds.width() / 2f - text.getStrokeWidth()*scale / 2f, 
							canvas.getHeight() / 2f + bounds.height() / 4f - text.getStrokeWidth()*scale / 2f,
							paint);
		}

		paint.setTextSize(text.getTextSize()*scale);
		paint.setTypeface(text.getTypeface());
		paint.setColor(textColor);

		paint.setStyle(Style.FILL);

		canvas.drawText(text.getText().toString(), 
				canvas.getWidth() / 2f - bounds.width() / 2f - text.getStrokeWidth()*scale / 2f, 
						canvas.getHeight() / 2f + bounds.height() / 4f - text.getStrokeWidth()*scale / 2f,
						paint);
		
		canvas.restore();

	}	

	public void drawText( ResizableTextView text, float scale ){
		
		TextView textView = text.getTextView();
		// The bitmap is sized to the text view times scale; a view of zero width or height makes
		// createBitmap throw.
		Bitmap image = Bitmap.createBitmap((int)(textView.getWidth()*scale), (int)(textView.getHeight()*scale), Bitmap.Config.ARGB_8888);
		drawTextToBitmap(image, text.getMagicView(), scale);
		
		Matrix matrix = new Matrix();
		// Rotates about the bitmap centre, then moves the bitmap to the view's position, measured
		// from the work-area offset and scaled.
		matrix.postRotate(text.getMagicView().getRotation(), image.getWidth()/2, image.getHeight() / 2);
		matrix.postTranslate(textView.getLeft()*scale - LayoutState.lastOffsetX*scale, 
				textView.getTop()*scale - LayoutState.lastOffsetY*scale);
		canvas.drawBitmap(image, matrix, bitmapPaint);
		if (currentText != LayoutState.textManager.getSelectedText()) currentText.hideMagicView();
		// Text is drawn synchronously, so this advance recurses; a long run of text items deepens
		// the call stack accordingly.
		if (!finished) advance();

}

	private Canvas canvas;

	public void startExport(Bitmap export) {
		mode = MODE_EXPORT;
		
		randomId = Math.random();
		// Same ratio drawSticker builds, e.g. 1200 / (720 - 2*60) = 2.
		textScale = (float) LayoutState.workWidth / (getWidth() - LayoutState.lastOffsetX*2);
		canvas = new Canvas(export);
		// Overlays are the children after backdrop and touchView.
		count = getChildCount() - 2;
		index = 0;
		advance();
		
	}

	public void startPreview() {

		randomId = Math.random();
		mode = MODE_PREVIEW;
		textScale = 1;
		// The selected sticker cannot be moved while the buffer is built; advance enables it again
		// when the preview finishes.
		if (LayoutState.stickerManager.getSelectedSticker() != null) LayoutState.stickerManager.getSelectedSticker().setMoveEnabled(false);
		// Allocated at view size on every preview, so the view must already have a non-zero size.
		backBuffer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		canvas = new Canvas(backBuffer);
		count = getChildCount() - 2;
		index = 0;
		advance();

	}
	
	private void advance() {
		finished = false;
		boolean sticker = false;
		//advance if there is another item else mark as finished and clean up.
		if (index < count){
			// Any overlay that is not a ResizableStickerView is cast to ResizableTextView.
			if (getChildAt(index + 2) instanceof ResizableStickerView){
				currentSticker = (ResizableStickerView) getChildAt(index + 2);
				sticker = true;
				index++;
			} else {
				currentText = (ResizableTextView)getChildAt(index + 2);
				sticker = false;
				index++;
			}
		} else {
			finished = true;
			
		}
		
		if (finished){
			if (mode == MODE_PREVIEW){
				// The finished buffer becomes the backdrop's drawable, beneath touchView and the
				// live overlays.
				BitmapDrawable d = new BitmapDrawable(getContext().getResources(), backBuffer);
				backdrop.setBackgroundDrawable(d);
				if (LayoutState.stickerManager.getSelectedSticker() != null) LayoutState.stickerManager.getSelectedSticker().setMoveEnabled(true);
			} else {
				LayoutState.stickerManager.finishExport();
			}
		} else if (sticker) {
			if (currentSticker != LayoutState.stickerManager.getSelectedSticker()) {
				// Drawing continues in the loader callback, which checks randomId before calling
				// drawSticker.
				renderer.displayWithTag(currentSticker.getData(), null, randomId);
			} else {
				//don't draw the selected sticker. continue running down the line.
				advance();
			}
		} else {
			if (currentText != LayoutState.textManager.getSelectedText()) {
				drawText(currentText, textScale);
			} else {
				advance();
			}
		}
		
	}


	//brings every overlay except the given view to the front
	public void bringToFrontExcept(View sticker) {
		// Starting at 2 leaves backdrop and touchView at the bottom; bringChildToFront moves a
		// child to the end of the list, shifting the later ones down one index while the loop
		// runs.
		for (int i = 2; i < getChildCount(); i++){
			if (getChildAt(i) != sticker) {
				this.bringChildToFront(getChildAt(i));
			}
		}
		
	}
}
