/*
 * Keeps the list of cell views for a collage layout and routes photos, touch selection, per-cell
 * styling, undo snapshots and the final render through them. Each view owns one or more mask
 * indices (its sets) from the layout's mask list; getCellIndexAt resolves a touch to a mask, maps
 * it to its view, and the pending mode decides whether the touch selects, merges or swaps. Styling
 * calls write to the mask at selectedIndex, which only getCellIndexAt sets, and then ask the
 * editing activity to redraw. Rendering is a callback chain: attachBitmap asks the particle editor
 * for an overlay, whose listener starts renderNext, which hands each photo-bearing cell to the
 * filter manager, whose listener draws it through drawBitmapToView and calls renderNext again
 * until every mask is done. pauseUpdates snapshots the views, and saveState pushes that snapshot
 * into the template manager's undo history.
 */
package com.veltazo.totalcollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.thumbnail.loader.request.ThumbRequest;
import com.thumbnail.loader.listener.OnLoadListener;
import com.veltazo.totalcollage.collage.thumb.BezierMask;
import com.veltazo.totalcollage.collage.thumb.BitmapHolder;
import com.veltazo.totalcollage.collage.thumb.CollageLayout;
import com.veltazo.totalcollage.collage.thumb.CollageSetThumb;
import com.veltazo.totalcollage.collage.thumb.ClipMask;
import com.veltazo.totalcollage.collage.thumb.ColorSizeChange;
import com.veltazo.totalcollage.collage.thumb.Mask;
import com.veltazo.totalcollage.database.DBSet;
import com.veltazo.totalcollage.template2.BezierPath;
import com.veltazo.totalcollage.filterpanel2.BitmapUtils;
import com.veltazo.totalcollage.imageloader.ScaledBitmapLoader;

import java.util.ArrayList;
import java.util.Map;

public class CollageController {
    Context context;
    /**
     * Raw list whose elements are all CollageSetThumb. Its order is the order views were appended,
     * which after merges and splits no longer matches mask order, so mask indices must go through
     * findViewIndexOf.
     */
    ArrayList views = new ArrayList();
    private ScaledBitmapLoader imageLoader;
    private CollageLayout collage = null;
    private CollageSetThumb selectedView;
    /**
     * Mask index of the last hit in getCellIndexAt, or -1 after a miss; every shadow and style
     * accessor treats an out-of-range value as no selection.
     */
    private int selectedIndex;
    /**
     * 0 for a plain mask hit, 1 for a BezierMask or ClipMask hit; reset to -1 on every path of
     * getCellIndexAt except the one that returns a view index.
     */
    private int lastHitType = -1;
    /**
     * Read by getCellIndexAt: 0 merges the touched view into the selected one, 1 swaps them, 2
     * reselects; merge and swap put it back to -1.
     */
    private int mode = -1;
    private boolean tracking = false;
    /**
     * True between pauseUpdates and resumeUpdates; isInteracting reports it.
     */
    private boolean paused;
    private RedrawListener redrawListener;
    /**
     * Mask index currently being rendered; the overlay listener sets it to -1 so the first
     * increment in renderNext lands on mask 0.
     */
    int bitmapCounter = 0;
    private CollageSetThumb currentView;
    private Bitmap workBitmap;
    private Canvas workCanvas;
    /**
     * View index walked by the prepare pass that reload starts and the filter listener's
     * onComplete advances.
     */
    int renderIndex;

    RenderListener callback;
    /**
     * Particle-editor bitmap in work-canvas coordinates, blended into each cell by
     * drawBitmapToView and recycled once the last mask is rendered.
     */
    Bitmap overlayBitmap;
    /**
     * Snapshot taken by pauseUpdates and consumed by saveState; null when no change is pending.
     */
    private ArrayList<DBSet> pendingState;

    public void init(Context context) {
        this.context = context;
        this.imageLoader = new ScaledBitmapLoader(context, 5);
        this.imageLoader.setMaxSize(LayoutState.maxBitmapSize);
        // Each finished load asks the activity to redraw; the context passed to init must be an
        // ActivityEditCollage or this cast throws ClassCastException.
        this.imageLoader.setLoadListener(new OnLoadListener() {
            @Override
            public void onLoaded() {
                ((ActivityEditCollage) CollageController.this.context).redrawCollage(true);
            }
        });
    }

    /**
     * Clears the saved undo states and detaches views from the front until the list is empty.
     */
    public void initialize() {
        this.tracking = false;
        this.mode = -1;
        this.selectedView = null;
        LayoutState.templateManager.clearStates();
        while (this.views.size() > 0)
        {
            ((CollageSetThumb)this.views.get(0)).detachView(true);
            this.views.remove(0);
        }
    }

    public boolean hasBitmaps() {
        boolean found = false;
        for (int i = 0; i < views.size(); i++) {
            if (((CollageSetThumb) views.get(i)).getBitmapHolder() != null) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Requires setCollage first and an empty view list, as initialize leaves it, because the
     * refresh pass reads views 0 to count-1. Each new view owns just the mask with its own index,
     * and thumbs are refreshed only once every view exists.
     */
    public void loadCells() {
        collage.attachContext(context);
        int count = collage.getMasks().size();
        for (int i = 0; i < count; i++) {
            addView(i);
        }
        for (int i = 0; i < count; i++) {
            ((CollageSetThumb) views.get(i)).refreshThumb();
        }
        selectNextEmpty();
    }

    public void addView(int index) {
        CollageSetThumb view = new CollageSetThumb(context);
        views.add(view);
        view.addSet(Integer.valueOf(index));
    }

    /**
     * Does nothing and returns false when some view already holds a photo labelled with this path,
     * or when no view is highlighted. Otherwise the highlighted view gets a holder labelled with
     * the path and carrying the orientation as its bitmap id, the thumb loads into its image view,
     * and the highlight moves on.
     */
    public boolean addImage(ThumbRequest request) {
        boolean queued = false;
        if (!containsImage(request.path)) {
            BitmapHolder bh = new BitmapHolder();
            bh.setLabel(request.path);
            bh.setBitmapId(request.orientation);
            int index = findActiveIndex();
            if (index != -1) {
                ((CollageSetThumb)views.get(index)).setPhoto(bh);
                imageLoader.loadInto(request, new ImageView[]{((CollageSetThumb)views.get(index)).getThumbView()});
                selectNextEmpty();
                queued = true;
            }
        }
        return queued;
    }

    public void updateCells() {
        for (int i = 0; i < views.size(); i++) {
            ((CollageSetThumb) views.get(i)).computeBounds();
            ((CollageSetThumb) views.get(i)).computeBounds();
        }
    }

    /**
     * Counts only views that hold a photo and stores the count as a string.
     */
    public void putPageInfo(Map stats) {
        int count = 0;
        for (int i = 0; i < views.size(); i++) {
            if (((CollageSetThumb) views.get(i)).getBitmapHolder() != null) {
                count++;
            }
        }
        stats.put("Bitmaps_Count", String.valueOf(count));
    }

    /**
     * Views without a photo, or not flagged for redraw, are left untouched; the others are reset
     * before the photo is applied again.
     */
    public void commitViews() {
        for (int i = 0; i < views.size(); i++) {
            if ((((CollageSetThumb) views.get(i)).getBitmapHolder() != null)
                    && (((CollageSetThumb) views.get(i)).isNeedsRedraw())) {
                ((CollageSetThumb) views.get(i)).reset();
                ((CollageSetThumb) views.get(i)).applyPhoto(true);
            }
        }
    }

    public void flattenViews() {
        for (int i = 0; i < views.size(); i++) {
            if (((CollageSetThumb) views.get(i)).getBitmapHolder() != null) {
                ((CollageSetThumb) views.get(i)).requestThumbnail();
                ((CollageSetThumb) views.get(i)).applyPhoto(false);
            }
        }
    }

    public void deselectCurrent() {
        if (selectedView != null) {
            selectedView.release(false);
        }
    }

    public void removeAt(int index) {
        ((CollageSetThumb) views.get(index)).release(false);
    }

    public int getViewCount() {
        return views.size();
    }

    public ImageView getThumbView(int index) {
        return ((CollageSetThumb) views.get(index)).getThumbView();
    }

    /**
     * Compares against the label addImage stores; a view with no holder never matches, and a null
     * path never matches.
     */
    public boolean containsImage(String path) {
        boolean contains = false;
        for (int i = 0; i < views.size(); i++) {
            BitmapHolder photo = ((CollageSetThumb) views.get(i)).getBitmapHolder();
            if ((photo != null) && (photo.getLabel().equals(path))) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Clears the selected flag and selectedView but leaves active highlights, which
     * clearHighlights removes separately.
     */
    public void deselectAll() {
        for (int i = 0; i < views.size(); i++) {
            ((CollageSetThumb) views.get(i)).setSelected(false);
        }
        selectedView = null;
    }

    public void clearHighlights() {
        for (int i = 0; i < views.size(); i++) {
            ((CollageSetThumb) views.get(i)).setActive(false);
        }
    }

    // Moves the highlight to the next empty view after the active one, wrapping around;
    // keeps the current one if every view is filled.
    public void selectNextEmpty() {
        // With no active view the search starts as if view 0 were active, so view 1 is checked
        // first and view 0 last. At least one view must exist, or views.get throws.
        int index = 0;
        for (int i = 0; i < views.size(); i++) {
            if (((CollageSetThumb) views.get(i)).isActive()) {
                index = i;
                break;
            }
        }
        clearHighlights();
        int next = index + 1;
        if (next >= views.size()) {
            next = 0;
        }
        int i = next;
        // Visits next, next+1 and so on, wrapping to 0, and stops at index, so each view is
        // checked once. Example: four views, view 1 active, view 2 filled, view 3 empty, so view 3
        // is highlighted.
        while (true) {
            if (((CollageSetThumb) views.get(i)).getBitmapHolder() == null) {
                ((CollageSetThumb) views.get(i)).setActive(true);
                return;
            }
            if (i == index) {
                break;
            } else {
                i++;
                if (i >= views.size()) {
                    i = 0;
                }
            }
        }
        ((CollageSetThumb) views.get(index)).setActive(true);
    }

    /**
     * Only the active highlight flag changes, not the selected flag; passing false leaves no view
     * highlighted.
     */
    public void setSelected(int index, boolean active) {
        for (int i = 0; i < views.size(); i++) {
            ((CollageSetThumb) views.get(i)).setActive(false);
        }
        ((CollageSetThumb) views.get(index)).setActive(active);
    }

    public boolean isSelected(int index) {
        return ((CollageSetThumb) views.get(index)).isActive();
    }

    /**
     * First highlighted view, or -1 when none is.
     */
    public int findActiveIndex() {
        for (int i = 0; i < views.size(); i++) {
            if (((CollageSetThumb) views.get(i)).isActive()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Parameter is a mask index; returns the position of the view whose set ids contain it, or -1
     * if no view owns it.
     */
    public int findViewIndexOf(int index) {
        for (int i = 0; i < views.size(); i++) {
            CollageSetThumb v = (CollageSetThumb) views.get(i);
            for (int j = 0; j < v.getSetIds().size(); j++) {
                if (((Integer) v.getSetIds().get(j)).intValue() == index) {
                    return i;
                }
            }
        }
        return -1;
    }

    public int getCellIndexAt(float x, float y) {
        selectedIndex = -1;
        // Scans from the last mask down, so where masks overlap the later one in the list wins.
        // Both branches record the hit; only lastHitType differs.
        for (int i = collage.getMasks().size() - 1; i >= 0; i--) {
            Mask mask = (Mask) collage.getMasks().get(i);
            if (mask.containsPoint(x, y, collage.getSpacingFactor())) {
                if (!(mask instanceof BezierMask) && !(mask instanceof ClipMask)) {
                    lastHitType = 0;
                    selectedIndex = i;
                    break;
                } else {
                    lastHitType = 1;
                    selectedIndex = i;
                    break;
                }
            }
        }
        int hitViewIndex = -1;
        if (selectedIndex != -1) {
            // Relies on every mask being owned by some view; otherwise this returns -1 and
            // views.get(-1) throws.
            hitViewIndex = findViewIndexOf(selectedIndex);
            ((CollageSetThumb) views.get(hitViewIndex)).setSelectedSet(selectedIndex);
            // All other views lose both their selected and active flags.
            for (int inactiveIndex = 0; inactiveIndex < views.size(); inactiveIndex++) {
                if (hitViewIndex != inactiveIndex) {
                    ((CollageSetThumb) views.get(inactiveIndex)).setSelected(false);
                    ((CollageSetThumb) views.get(inactiveIndex)).setActive(false);
                }
            }
            // On a first touch, or in mode 2, the hit view becomes the only selected and
            // highlighted view. This is the only path that returns a non-negative result.
            if ((selectedView == null) || (mode == 2)) {
                deselectAll();
                clearHighlights();
                ((CollageSetThumb) views.get(hitViewIndex)).setSelected(true);
                ((CollageSetThumb) views.get(hitViewIndex)).setActive(true);
                selectedView = ((CollageSetThumb) views.get(hitViewIndex));
                return hitViewIndex;
            } else if (mode == 0) {
                mergeViews(selectedView, (CollageSetThumb) views.get(hitViewIndex));
                deselectAll();
                mode = -1;
            } else if (mode == 1) {
                swapViews(selectedView, (CollageSetThumb) views.get(hitViewIndex));
                deselectAll();
                mode = -1;
            }
        }
        // Reached after a miss, a merge or a swap, or an unhandled mode: the highlight moves to an
        // empty view and -1 is returned.
        selectNextEmpty();
        lastHitType = -1;
        return -1;
    }

    /**
     * Writes the value as the border percent of the selected mask; after a miss selectedIndex is
     * -1, so this is a no-op.
     */
    public void setOuterShadow(int stroke) {
        if ((selectedIndex >= 0) && (selectedIndex < collage.getMasks().size())) {
            ((Mask) collage.getMasks().get(selectedIndex)).setBorderPercent(stroke);
            ((ActivityEditCollage) context).redrawCollage(true);
        }
    }

    /**
     * Returns 0 when no mask is selected.
     */
    public float getOuterShadow() {
        return (selectedIndex < 0) || (selectedIndex >= collage.getMasks().size()) ? 0.0F : ((Mask) this.collage.getMasks().get(this.selectedIndex)).getBorderPercent();

    }

    public void setInnerShadow(int shadow) {
        if ((selectedIndex >= 0) && (selectedIndex < collage.getMasks().size())) {
            ((Mask) collage.getMasks().get(selectedIndex)).setShadowPercent(shadow);
            ((ActivityEditCollage) context).redrawCollage(true);
        }
    }

    /**
     * Applies to every mask regardless of selection, then redraws once.
     */
    public void setShadows(int shadow, int border) {
        for (int i = 0; i < collage.getMasks().size(); i++) {
            Mask mask = (Mask) collage.getMasks().get(i);
            mask.setShadowPercent(shadow);
            mask.setBorderPercent(border);
        }
        ((ActivityEditCollage) context).redrawCollage(true);
    }

    public float getInnerShadow() {
        return (this.selectedIndex < 0) || (this.selectedIndex >= this.collage.getMasks().size()) ? 0.0F :
                ((Mask) this.collage.getMasks().get(this.selectedIndex)).getShadowPercent();
    }

    /**
     * Null when no mask is selected.
     */
    public ColorSizeChange getElementPaint() {
        return (this.selectedIndex < 0) || (this.selectedIndex >= this.collage.getMasks().size()) ? null : ((Mask) this.collage.getMasks().get(this.selectedIndex)).getStyle();
    }

    /**
     * Sets the same style on every mask, ignoring the selection.
     */
    public void commitStyle(ColorSizeChange style) {
        for (int i = 0; i < this.collage.getMasks().size(); i++) {
            Mask mask = (Mask) this.collage.getMasks().get(i);
            mask.setStyle(style);
        }
        ((ActivityEditCollage) this.context).redrawCollage(true);
    }

    public void setStyle(ColorSizeChange style) {
        if ((this.selectedIndex >= 0) && (this.selectedIndex < this.collage.getMasks().size())) {
            // A size of 0 is stored as null, which clears the style, so drawBitmapToView draws no
            // outline and drawStroke keeps the width its caller passed.
            if (style.getSize() == 0) {
                style = null;
            }
            ((Mask) this.collage.getMasks().get(this.selectedIndex)).setStyle(style);
            ((ActivityEditCollage) this.context).redrawCollage(true);
        }
    }

    private void swapViews(CollageSetThumb toSwap, CollageSetThumb swappable) {
        if (!toSwap.equals(swappable)) {
            toSwap.reset();
            swappable.reset();

            // Captured before toSwap's holder is overwritten below.
            BitmapHolder photo = toSwap.getBitmapHolder();

            Drawable fromTemp = toSwap.getThumbView().getDrawable();
            toSwap.getThumbView().setImageDrawable(swappable.getThumbView().getDrawable());
            swappable.getThumbView().setImageDrawable(fromTemp);

            // An empty partner empties toSwap through release rather than handing it a null
            // holder; the same rule applies to swappable below.
            if (swappable.getBitmapHolder() == null) {
                toSwap.release(false);
            } else {
                toSwap.setPhoto(swappable.getBitmapHolder());
            }

            if (photo == null) {
                swappable.release(false);
            } else {
                swappable.setPhoto(photo);
            }

            // Each side that now holds a photo is reset and reapplied so it fits its new cell.
            if (toSwap.getBitmapHolder() != null) {
                toSwap.reset();
                toSwap.applyPhoto(true);
            }
            if (swappable.getBitmapHolder() != null) {
                swappable.reset();
                swappable.applyPhoto(true);
            }
        }
    }

    private void mergeViews(CollageSetThumb toSwap, CollageSetThumb swappable) {
        // For two different views, swappable detaches, its mask ids are appended to toSwap, and it
        // leaves the list.
        if (!swappable.equals(toSwap)) {
            swappable.detach();
            for (int i = 0; i < swappable.getSetIds().size(); i++) {
                toSwap.addSet((Integer) swappable.getSetIds().get(i));
            }
            views.remove(swappable);
            return;
        }
        // Merging a view with itself splits its selected set off into a new view.
        if (swappable.getSetIds().size() > 1) {
            // Applies only when the view owns more than one mask. The selected mask leaves this
            // view, and addView appends a new view that owns just that mask.
            swappable.removeSet(Integer.valueOf(swappable.getSelectedSet()));
            addView(swappable.getSelectedSet());
        }
    }

    public ScaledBitmapLoader getThumbLoader() {
        return this.imageLoader;
    }

    public CollageLayout getLayout() {
        return this.collage;
    }

    public void setCollage(CollageLayout collage) {
      this.collage = collage;
    }

    public ArrayList getViews() {
        return this.views;
    }

    /**
     * Clears the paused flag and notifies the redraw listener.
     */
    public void resumeUpdates() {
        this.paused = false;
        if (redrawListener != null) {
            redrawListener.onRedraw();
        }
    }

    public void pauseUpdates() {
        // Snapshots only when going from not paused to paused, so repeated calls during one change
        // keep the state from when it began.
        if (!this.paused) {
            pendingState = getState();
        }
        this.paused = true;
        if (redrawListener != null) {
            redrawListener.onRedraw();
        }
    }

    // the cells as they were when the change began, kept for undo
    public void saveState() {
        // Without a pending snapshot nothing is pushed, so a second call with no new pause adds no
        // duplicate undo entry.
        if (pendingState != null) {
            LayoutState.templateManager.saveState(pendingState);
            pendingState = null;
            ((ActivityEditCollage) context).refreshUndo();
        }
    }

    public void restoreViews() {
        // No-op when the template manager has no restored state.
        if (LayoutState.templateManager.getRestoredState() != null) {
            restoreViews(LayoutState.templateManager.getRestoredState());
            ((ActivityEditCollage) context).redrawCollage(true);
        }
    }

    private ArrayList<DBSet> getState() {
        // One DBSet per view in list order, the shape restoreViews(ArrayList) reads back by
        // position.
        ArrayList<DBSet> state = new ArrayList<DBSet>();
        for (int i = 0; i < views.size(); i++) {
            state.add(new DBSet((CollageSetThumb) views.get(i)));
        }
        return state;
    }

    public void notifyChanged() {
        if (redrawListener != null) {
            redrawListener.onRedraw();
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public CollageSetThumb getSelectedView() {
        return this.selectedView;
    }

    public void setRedrawListener(RedrawListener redrawListener) {
        this.redrawListener = redrawListener;
    }

    public boolean isInteracting() {
        return this.paused;
    }

    public void setSaveListener(RenderListener callback) {
        this.callback = callback;
    }

    public void setTracking(boolean tracking) {
        this.tracking = tracking;
    }

    /**
     * Must run, and setSaveListener must be called, before attachBitmap or reload, because both
     * listeners call callback.
     */
    public void bindListeners() {
        LayoutState.filterManager.setFilterListener(new FilterListener() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                // A non-null result is composited, and drawBitmapToView then calls renderNext
                // itself; null skips this mask. Either way progress is reported afterwards.
                if (bitmap != null) {
                    drawBitmapToView(bitmap);
                } else {
                    renderNext();
                }
                callback.onUpdate();
            }

            @Override
            public void onComplete() {
                // Advances the prepare pass one view at a time and calls onFinish after the last
                // view.
                if (((CollageSetThumb) views.get(renderIndex)).getBitmapHolder() != null) {
                    callback.onUpdate();
                }
                renderIndex++;
                if (renderIndex < views.size()) {
                    LayoutState.filterManager.prepare((CollageSetThumb) views.get(renderIndex), 3);
                } else {
                    callback.onFinish();
                }
            }
        });

        LayoutState.particleEditor.setBitmapListener(new BitmapListener() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                // The overlay arrives first; resetting the counter starts rendering at mask 0.
                overlayBitmap = bitmap;
                callback.onUpdate();
                bitmapCounter = -1;
                renderNext();
            }
        });
    }

    /**
     * Views holding a photo are resized and their thumbnails cleared. Every cell is then drawn
     * onto this bitmap through workCanvas, and requesting the overlay starts the render chain.
     */
    public void attachBitmap(Bitmap workBitmap) {
        for (int i = 0; i < views.size(); i++) {
            if (((CollageSetThumb) views.get(i)).getBitmapHolder() != null) {
                ((CollageSetThumb) views.get(i)).computeSize();
                ((CollageSetThumb) views.get(i)).clearThumbnails();
            }
        }

        this.workBitmap = workBitmap;
        this.workCanvas = new Canvas(this.workBitmap);

        LayoutState.particleEditor.requestBitmap();
    }

    public void renderNext() {
        // Counts masks from the page manager's layout, not the collage field.
        CollageLayout collage = LayoutState.pageManager.getLayout();

        // Advances the counter past masks whose owning view has no photo. Example: three masks and
        // only mask 1's view has a photo; from -1 it stops at 1. The next call reaches 3, stops
        // the loop, and the finished bitmap is delivered. A view owning several masks is rendered
        // once for each mask.
        do {
            bitmapCounter += 1;
            if (bitmapCounter >= collage.getMasks().size()) break;
            this.currentView = (CollageSetThumb) views.get(findViewIndexOf(bitmapCounter));
        } while (
                bitmapCounter < collage.getMasks().size() &&
                        currentView.getBitmapHolder() == null);

        if (bitmapCounter < collage.getMasks().size()) {
            LayoutState.filterManager.render(currentView);
        } else {
            callback.onBitmap(workBitmap);
            overlayBitmap.recycle();
        }
    }

    public CollageSetThumb getCurrentView() {
        return currentView;
    }

    public void reload() {
        // Starts the prepare pass at view 0, so at least one view must exist.
        this.renderIndex = 0;
        LayoutState.filterManager.prepare((CollageSetThumb) views.get(this.renderIndex), 3);
    }

    public void drawBitmapToView(Bitmap bitmap) {
        Paint maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setFilterBitmap(true);
        maskPaint.setDither(true);
        Rect recBounds = new Rect();
        // Rounds the cell's bounds outward to whole pixels; this rectangle places the cell on the
        // work canvas.
        this.currentView.getBounds().roundOut(recBounds);
        Bitmap cellBitmap = BitmapUtils.copyThroughFile(bitmap);
        Canvas cellCanvas;
        // Canvas accepts only a mutable bitmap, so an immutable copy is replaced by a mutable
        // ARGB_8888 one.
        if (!cellBitmap.isMutable()) {
            cellBitmap = cellBitmap.copy(Bitmap.Config.ARGB_8888, true);
            cellCanvas = new Canvas(cellBitmap);
        } else {
            cellCanvas = new Canvas(cellBitmap);
        }
        if (overlayBitmap != null) {
            Paint overlayPaint = new Paint();
            overlayPaint.setAntiAlias(true);
            overlayPaint.setDither(true);
            overlayPaint.setFilterBitmap(true);
            // The source is the cell's area of the overlay and the destination is the whole cell
            // bitmap. Example: bounds (100,50)-(300,250) map to (0,0)-(200,200).
            Rect marginRect = new Rect(recBounds.left, recBounds.top, recBounds.right, recBounds.bottom);
            Rect intersectionRect = new Rect(0, 0, recBounds.width(), recBounds.height());
            Bitmap mask = null;
            // The alpha copy is taken before the ADD blend, so the DST_IN pass afterwards restores
            // the cell's own transparency wherever the photo was transparent.
            if (cellBitmap.hasAlpha()) {
                mask = cellBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
            cellCanvas.drawBitmap(overlayBitmap, marginRect, intersectionRect, overlayPaint);
            if (mask != null) {
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                cellCanvas.drawBitmap(mask, 0.0f, 0.0f, maskPaint);
            }
        }
        // bitmapCounter is the mask renderNext chose for currentView.
        Mask mask = (Mask) getLayout().getMasks().get(bitmapCounter);
        BezierPath cellPath = new BezierPath();
        cellPath.addPath(mask.getPath());
        // Moves the mask path into cell-local coordinates.
        cellPath.offset(-recBounds.left, -recBounds.top);
        Paint paint = new Paint();
        paint.setColor(this.context.getResources().getColor(R.color.appRed));
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.FILL);
        // A filled copy of the mask shape at cell size; only its alpha matters for the DST_IN pass
        // at the draw below.
        Bitmap myBitmap = Bitmap.createBitmap(recBounds.width(), recBounds.height(), Bitmap.Config.ARGB_8888);
        Canvas myCanvas = new Canvas(myBitmap);
        myCanvas.drawPath(cellPath, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        int color = mask.getShadowColor();
        // Drawn onto the cell before it is clipped to the path, so only the part of these strokes
        // inside the mask survives.
        if (color != 0) {
            Paint myPaint = new Paint();
            myPaint.setAntiAlias(true);
            myPaint.setDither(true);
            myPaint.setFilterBitmap(true);
            myPaint.setStyle(Paint.Style.STROKE);
            BezierPath myPath = new BezierPath();
            myPath.addPath(mask.getPath());
            myPath.offset(-recBounds.left, -recBounds.top);
            drawStroke(cellCanvas, myPath, color * 2, 6.0f, myPaint, mask, true);
        }
        // DST_IN keeps cell pixels only where the mask shape was filled.
        cellCanvas.drawBitmap(myBitmap, 0.0f, 0.0f, paint);
        color = mask.getBorderColor();
        // Drawn straight onto the work canvas in work coordinates, shifted right and down by two
        // work-scale units, before the cell is placed over it.
        if (color != 0) {
            Paint myPaint = new Paint();
            myPaint.setAntiAlias(true);
            myPaint.setDither(true);
            myPaint.setFilterBitmap(true);
            myPaint.setStyle(Paint.Style.STROKE);
            BezierPath myPath = new BezierPath();
            myPath.addPath(mask.getPath());
            myPath.offset(2.0f * LayoutState.getWorkScale(), 2.0f * LayoutState.getWorkScale());
            drawStroke(workCanvas, myPath, color * 2, 6.0f, myPaint, mask, false);
        }
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        paint.setXfermode(null);
        // The xfermode was cleared, so the clipped cell is drawn normally at its bounds' top-left.
        workCanvas.drawBitmap(cellBitmap, recBounds.left, recBounds.top, paint);
        // The outline is drawn only when the style size is positive and the view holds a photo;
        // the path is moved back to work coordinates. Example: density 2, size 3, ratio 1 gives a
        // width of 4.
        if ((mask.getStyle() != null) && (currentView.getBitmapHolder() != null)) {
            if (mask.getStyle().getSize() > 0) {
                Paint myPaint = new Paint();
                myPaint.setColor(mask.getStyle().getColor());
                myPaint.setAntiAlias(true);
                myPaint.setDither(true);
                myPaint.setFilterBitmap(true);
                myPaint.setStrokeCap(Paint.Cap.ROUND);
                myPaint.setStyle(Paint.Style.STROKE);
                myPaint.setStrokeWidth((LayoutState.density * mask.getStyle().getSize() * LayoutState.getDensityRatio(context)) / 1.5f);
                cellPath.offset(recBounds.left, recBounds.top);
                workCanvas.drawPath(cellPath, myPaint);
            }
        }
        // Continues the chain with the next mask that has a photo.
        renderNext();
    }

    public void drawStroke(Canvas canvas, Path myPath, int color, float strokeWidth, Paint myPaint,
                           Mask mask, boolean isOffset) {
        // Base ring width is 10 work-scale units, doubled for the offset shadow, and shrinks by a
        // fifth each pass. Example: work scale 1, not offset, so widths are base plus 10, 8, 6, 4
        // and 2, then the loop stops at 0.
        float intermediateStrokeWidth = 10.0f * LayoutState.getWorkScale();
        if (isOffset) {
            intermediateStrokeWidth = intermediateStrokeWidth * 2;
        }
        float delta = intermediateStrokeWidth / 5.0f;
        myPaint.setColor(color);
        // A style, even one of size 0, replaces the passed stroke width with the same formula the
        // outline uses.
        if (mask.getStyle() != null) {
            strokeWidth = (LayoutState.density * mask.getStyle().getSize() * LayoutState.getDensityRatio(context)) / 1.5f;
        }

        // Draws the path repeatedly with shrinking stroke widths.
        while (intermediateStrokeWidth > 0.0f) {
            myPaint.setStrokeWidth(strokeWidth + intermediateStrokeWidth);
            canvas.drawPath(myPath, myPaint);
            intermediateStrokeWidth = intermediateStrokeWidth - delta;
        }
    }

    public void restoreViews(ArrayList setList) {
        // Detaches surplus views from the end until the count matches the snapshot.
        while (setList.size() < views.size()) {
            CollageSetThumb t = (CollageSetThumb) views.get(views.size() - 1);
            t.detach();
            views.remove(t);
        }
        // Views at or past this position were created below, and the loop after it applies their
        // photos.
        int count = views.size();
        // Each added view is seeded with the first item id of its set, so every set added here
        // needs at least one id. Binding by position then overwrites all views.
        while (setList.size() > views.size()) {
            addView(((DBSet) setList.get(views.size())).itemIds.get(0));
        }
        for (int i = 0; i < views.size(); i++) {
            ((CollageSetThumb) views.get(i)).bindSet((DBSet) setList.get(i));
            // a view made again here shows its photo once it is loaded
            if (i >= count && ((CollageSetThumb) views.get(i)).getBitmapHolder() != null) {
                ((CollageSetThumb) views.get(i)).applyPhoto(false);
            }
        }
    }
}
