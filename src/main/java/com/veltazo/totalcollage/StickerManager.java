/*
 * Reads sticker sets from stickers.xml, shows them as round thumbnails, and places a chosen
 * sticker on the collage as a movable, resizable view. The thumbs list holds either one thumbnail
 * per set (viewMode 0) or one per file of the open set (viewMode 1), and selectItem moves between
 * the two through folderIndex and stickerIndex. Images come from a StickerLoader whose callback,
 * set in attach, turns each delivered drawable into a ResizableStickerView added to the render
 * view. attach must run before load, and the folder listener and render view must be set before
 * thumbnails are built or stickers placed, since both are used without null checks.
 */
package com.veltazo.totalcollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.flurry.android.FlurryAgent;
import com.veltazo.totalcollage.collage.CollageRenderView;
import com.veltazo.totalcollage.template2.RoundMaskView;
import com.veltazo.totalcollage.file.FileHelper;
import com.veltazo.totalcollage.imageloader.LoadListener;
import com.veltazo.totalcollage.imageloader.StickerLoader;
import com.veltazo.totalcollage.stikers.ResizableStickerView;
import com.veltazo.totalcollage.stikers.item.StickerItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StickerManager {

	private FileHelper storage;
	private StickerLoader imageLoader;
	private boolean loaded;
	/**
	 * Parallel lists with one entry per set element, in file order: folderFiles holds each set's
	 * list of file names, folderIcons its icon name.
	 */
	private List folderFiles, folderIcons;
	private String stickerXml;
	private Context context;
	/**
	 * folderIndex picks the open set; stickerIndex picks a file within it.
	 */
	private int folderIndex, stickerIndex;
	private CollageRenderView collageView;

	//folder-sticker view mode
	private int viewMode = 0;
	/**
	 * Round thumbnail views on offer, rebuilt on each mode change; a position here is a set index
	 * in mode 0 and a file index in mode 1.
	 */
	private List thumbs = new ArrayList();
	/**
	 * Sticker whose handles are shown; null after reset.
	 */
	private ResizableStickerView selectedSticker = null;

	private FolderChangeListener folderListener;
	private StickerChangeListener changeListener;

	/**
	 * Must run before load or any display call, because it supplies the context and creates the
	 * loader; every image the loader delivers through this callback becomes a new sticker on the
	 * canvas.
	 */
	public void attach(Context c) {
		this.context = c;

		imageLoader = new StickerLoader(context);
		imageLoader.setListener(new LoadListener() {
			@Override
			public void onImageLoaded(Drawable drawable, StickerItem item, double tag) {
				addStickerView(drawable, item);
			}
		});
	}

	/**
	 * Rebuilds both lists from scratch, so calling it again replaces earlier sets rather than
	 * appending to them.
	 */
	public void load() {
		folderFiles = new ArrayList();
		folderIcons = new ArrayList();

		storage = new FileHelper();
		stickerXml = storage.readFile(context, "stickers.xml", true);

		Document doc = storage.parseXml(stickerXml);
		NodeList sets = doc.getElementsByTagName("set");

		for( int i=0; i<sets.getLength(); i++) {
			Element e = (Element) sets.item(i);

			String icon = e.getAttribute("icon");
			String content = storage.getElementText(e, "files");

			// The files text is split on commas with empty tokens skipped; for example
			// "a.png,b.png" yields two files, and empty text yields an empty set.
			StringTokenizer tokenizer = new StringTokenizer(content, ",");
			List files = new ArrayList();
			while(tokenizer.hasMoreTokens()) {
				files.add(tokenizer.nextToken());
			}

			folderFiles.add(files);
			folderIcons.add(icon);
		}

		// Starts in folder mode and notifies the folder listener, so that listener must be set
		// before load.
		loadFolderThumbs();
		setLoaded(true);
	}

	/**
	 * Builds one thumbnail per file of the set at folderIndex, in file order, so list positions
	 * match stickerIndex values.
	 */
	public void loadStickerThumbs() {
		viewMode = 1;
		thumbs.clear();
		// Thumbnail edge in pixels from the dimension resource, requested as both width and
		// height.
		int size = (int) context.getResources().getDimension(R.dimen.roundthumb_size);
		for(int i=0; i< ((List)folderFiles.get(folderIndex)).size(); i++) {
			String icon = (String) ((List)folderFiles.get(folderIndex)).get(i);
			RoundMaskView rmv = new RoundMaskView(context);
			rmv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			rmv.setScaleType(ScaleType.CENTER_CROP);
			thumbs.add(rmv);
			StickerItem item = new StickerItem(icon, size, size, context.getResources().getColor(R.color.midGray), false);
			imageLoader.display(item, rmv);
		}

		notifyFolderChanged();
	}

	/**
	 * Requests the chosen file at LayoutState.maxTextureSize on a transparent background with no
	 * target view; placing it on the canvas is left to the callback set in attach.
	 */
	public void loadSelectedSticker() {
		String sticker = (String) ((List)folderFiles.get(folderIndex)).get(stickerIndex);
		StickerItem item = new StickerItem(sticker, LayoutState.maxTextureSize, LayoutState.maxTextureSize, Color.TRANSPARENT, true);
		imageLoader.display(item, null);
	}

	public void loadStickerImage(ImageView view, StickerItem item) {
		imageLoader.display(item, view);
	}

	public void addStickerView(Drawable drawable, StickerItem item) {
		// Filtering and dithering smooth the image when the sticker is scaled or rotated.
		drawable.setFilterBitmap(true);
		drawable.setDither(true);

		ImageView sticker = new ImageView(context);
		sticker.setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);
		sticker.setScaleType(ScaleType.MATRIX);
		sticker.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// This scale type replaces the MATRIX one set two lines above.
		sticker.setScaleType(ScaleType.CENTER_CROP);
		sticker.setImageDrawable(drawable);

		// Separate images for the rotate, delete, flip and send-back handles that the sticker view
		// receives.
		ImageView rotateView = new ImageView(context);
		rotateView.setImageResource(R.drawable.btn_rotate_normal);

		ImageView deleteView = new ImageView(context);
		deleteView.setImageResource(R.drawable.btn_delete_normal);

		ImageView flipView = new ImageView(context);
		flipView.setImageResource(R.drawable.btn_flip_normal);

		ImageView sendBack = new ImageView(context);
		sendBack.setImageResource(R.drawable.btn_sendback_normal);

		ResizableStickerView rsv = new ResizableStickerView( context, sticker, rotateView, deleteView, flipView, sendBack);

		rsv.setData(item);
		// Records the set the sticker came from; putStickerInfo reports it later.
		rsv.setFolderIndex(folderIndex);
		collageView.addView(rsv);
		// The new sticker becomes the selected one, which hides the previous one's handles.
		setSelectedSticker(rsv);
	}

	/**
	 * Thumbnail order follows folderIcons, so a position here is a set index for selectItem.
	 */
	public void loadFolderThumbs() {
		viewMode = 0;
		thumbs.clear();
		int size = (int) context.getResources().getDimension(R.dimen.roundthumb_size);
		for(int i=0; i< folderIcons.size(); i++) {
			String icon = (String) folderIcons.get(i);
			RoundMaskView rmv = new RoundMaskView(context);
			rmv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			rmv.setScaleType(ScaleType.CENTER_CROP);

			StickerItem item = new StickerItem(icon, size, size, context.getResources().getColor(R.color.midGray), false);
			imageLoader.display(item, rmv);
			thumbs.add(rmv);
		}

		notifyFolderChanged();
	}

	/**
	 * In folder mode the position opens that set and swaps the thumbnails to its files; in sticker
	 * mode it places that file on the canvas and stays in sticker mode. Example: in mode 0,
	 * position 2 sets folderIndex to 2 and switches to mode 1. Always returns false.
	 */
	public boolean selectItem(int position) {
		if(viewMode == 0) {
			deactivateThumbs();
			folderIndex = position;
			loadStickerThumbs();
		} else {
			setStickerIndex(position);
			deactivateThumbs();
		}
		return false;
	}

	public void deactivateThumbs() {
		for(int i=0; i< thumbs.size(); i++)
			((RoundMaskView)thumbs.get(i)).setActive(false);
	}

	/**
	 * Returns to folder mode; folderIndex keeps its value.
	 */
	public void closeFolder() {
		loadFolderThumbs();
	}

	public void clearThumbs() {
		thumbs.clear();
	}

	public void setStickerIndex(int index) {
		stickerIndex = index;
		loadSelectedSticker();
	}

	public Context getOwner() {
		return context;
	}

	public boolean isActive() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	private void notifyFolderChanged() {
		// Passes stickerIndex, not folderIndex, as the selection, together with the mode just
		// entered.
		folderListener.onFolderChanged(stickerIndex, viewMode);
	}

	public RoundMaskView getItemView(int index) {
		// Returns null for any position outside thumbs instead of throwing.
		return index < thumbs.size() && index >= 0? (RoundMaskView) thumbs.get(index): null;
	}

	public int getItemCount() {
		return thumbs.size();
	}

	public void setFolderChangeListener(FolderChangeListener folderListener) {
		this.folderListener = folderListener;
	}

	public void setRenderView(CollageRenderView collageRenderView) {
		this.collageView = collageRenderView;
	}

	public ResizableStickerView getSelectedSticker() {
		return selectedSticker;
	}

	//deletes selected sticker
	public void removeSelectedSticker() {
		// Only detaches the view; selectedSticker still refers to it until reset or another
		// selection replaces it.
		collageView.removeView(selectedSticker);
	}

	/**
	 * Ends any text editing and hides the old selection's handles before switching, then restarts
	 * the render view's preview.
	 */
	public void setSelectedSticker(ResizableStickerView selectedSticker) {
		LayoutState.textManager.stopEditing();
		if(this.selectedSticker != null)
			this.selectedSticker.setHandlesGone();
		this.selectedSticker = selectedSticker;
		collageView.startPreview();
	}

	public void reset() {
		if(selectedSticker != null)
		selectedSticker.setHandlesGone();
		selectedSticker = null;

		// Preview restarts only once the render view has a non-zero size, that is, after layout.
		if(collageView.getWidth() > 0 && collageView.getHeight() > 0)
			collageView.startPreview();
	}

	public void setBitmap(Bitmap export) {
		// Hands the target bitmap to the render view's export; finishExport is the matching
		// completion path.
		collageView.startExport(export);
	}

	public void finishExport() {
		// Null-checked, so an export may finish with no listener registered.
		if(changeListener != null)
			changeListener.onExportFinished();
	}

	public void setChangeListener(StickerChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	public int getSelectedPosition() {
		// Returns the open set's index.
		return folderIndex;
	}

	public void putStickerInfo(Map<String, String> articleParams) {
		// Counts all children minus two; for example five children report three stickers.
		articleParams.put("Stickers_Count", String.valueOf(collageView.getChildCount()-2));
		for(int i=0; i< collageView.getChildCount(); i++) {
			// Only sticker views are logged, one Sticker_Folder event each, carrying the set index
			// stored when the sticker was added.
			if(collageView.getChildAt(i) instanceof ResizableStickerView) {
				Map<String, String> paramsSticker = new HashMap<String, String>();
				paramsSticker.put("Index", String.valueOf(((ResizableStickerView) collageView.getChildAt(i)).getFolderIndex()));
				FlurryAgent.logEvent("Sticker_Folder", paramsSticker);
			}
		}
	}

	public CollageRenderView getContainer() {
		return collageView;
	}

}
