/*
 * Builds a table of image filters from filters.xml and uses it to drive both the filter picker
 * thumbnails and the full-size rendering of the selected collage cell. initialize must run first
 * to set the context and the bitmap loader, then addIndexListener, then loadFilters, which parses
 * the XML, creates one thumbnail view per filter and binds the selected cell. Every load goes
 * through the shared loader, whose callback branches on the mode field set by bindItem, prepare or
 * render, then hands bitmaps to applyFilterAsync. That method runs the filter on a worker thread
 * and returns to the UI thread, where mode again decides whether thumbnails are updated or a
 * listener is notified.
 */
package com.veltazo.totalcollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.thumbnail.loader.request.ThumbRequest;
import com.flurry.android.FlurryAgent;
import com.veltazo.totalcollage.collage.thumb.BitmapHolder;
import com.veltazo.totalcollage.collage.thumb.CollageSetThumb;
import com.veltazo.totalcollage.effect.ChannelCurveFilter;
import com.veltazo.totalcollage.effect.ColorAdjustFilter;
import com.veltazo.totalcollage.effect.ColorOverlayFilter;
import com.veltazo.totalcollage.effect.CopyFilter;
import com.veltazo.totalcollage.effect.ExposureFilter;
import com.veltazo.totalcollage.effect.FilterNode;
import com.veltazo.totalcollage.effect.GradientFilter;
import com.veltazo.totalcollage.effect.LevelsFilter;
import com.veltazo.totalcollage.template2.RoundMaskView;
import com.veltazo.totalcollage.file.FileHelper;
import com.veltazo.totalcollage.filterpanel.blend.OverlayComposite;
import com.veltazo.totalcollage.filterpanel.blend.SoftLightComposite;
import com.veltazo.totalcollage.imageloader.BitmapLoader;
import com.veltazo.totalcollage.imageloader.DrawableConverter;
import com.veltazo.totalcollage.imageloader.Listener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FilterManager {
    Context context;
    private FileHelper xmlHelper;
    private String filterXml;
    /**
     * Filter chains by index; slot 0 is the unfiltered Original and stays null, so the code that
     * applies filters treats index 0 as a plain copy.
     */
    FilterNode[] filters;
    private String[] filterNames;
    private boolean ready;
    private BitmapLoader imageLoader;
    private IndexListener indexListener;
    /**
     * Counts parseFilter recursion levels for the chain being read; loadFilters resets it to 0
     * before each top-level filter.
     */
    private int depth = 0;
    /**
     * Set once the thumbnail-size bitmap of the bound cell has arrived in cachedBitmap; select
     * only re-renders thumbnails from the cache while this is true.
     */
    private boolean cacheEnabled = false;
    /**
     * Records that recycleCache was asked for before the cached bitmap arrived, so the load
     * callback recycles that bitmap on arrival.
     */
    private boolean pending = false;
    /**
     * One RoundMaskView per filter slot, in the same order as filters and filterNames.
     */
    private List thumbViews = new ArrayList();
    /**
     * True from the start of applyFilterAsync until its UI-thread step finishes; select refuses
     * and refresh retries while it is set.
     */
    boolean working = false;
    FilterListener filterListener;
    CollageSetThumb currentItem;
    /**
     * Thumbnail-size bitmap of the bound cell; refreshViews filters a copy of it, so the cache
     * itself is never handed to a filter.
     */
    Bitmap cachedBitmap;
    // Load mode: 1 thumbnail view, 2 full render, 3 and 4 restore/update
    int mode = 1;
    /**
     * Index of the filter in use; -1 until prepare, render, select or loadThumbnails sets it.
     */
    int filterIndex = -1;

    /**
     * Must run before loadFilters, which reads the context stored here. The loader callback below
     * runs after each async load and routes the bitmap by the current mode.
     */
    public void initialize(final Context context) {
        this.context = context;
        imageLoader = new BitmapLoader(context);
        imageLoader.setMaxSize(LayoutState.maxBitmapSize);
        imageLoader.setListener(new Listener() {

            public void onBitmapLoaded(Bitmap bitmap, ThumbRequest request) {
                // Full render: a loaded bitmap is composed into the cell bounds and filtered,
                // while a failed load reports a null bitmap to the listener so the caller still
                // gets an answer.
                if (mode == 2) {
                    if (bitmap != null) {
                        renderFiltered(filterIndex, bitmap);
                    } else {
                        if (filterListener != null) {
                            filterListener.onBitmapReady(null);
                        }
                    }
                } else if (mode == 1) {
                    if (bitmap != null) {
                        setCacheEnabled(true);
                        cachedBitmap = bitmap;
                        // A recycle requested while this load was in flight is carried out now;
                        // cacheEnabled and cachedBitmap are already set, so recycleCache takes its
                        // recycle branch.
                        if (isPending()) {
                            recycleCache();
                        }
                    } else {
                        // Failed thumbnail load: logs an analytics event with the requested width
                        // and height, then shows an error toast.
                        Map params = new HashMap();
                        params.put("Mode", "MODE_VIEW");
                        params.put("Height", String.valueOf(request.height));
                        params.put("Width", String.valueOf(request.width));
                        FlurryAgent.logEvent("Bitmap_Null", params);

                        Toast.makeText(FilterManager.this.context, FilterManager.this.context.getResources().getString(R.string.toast_bitmap_error), Toast.LENGTH_LONG).show();
                    }
                } else if (mode == 3 || mode == 4) {
                    if (bitmap != null) {
                        applyFilterAsync(filterIndex, currentItem.getThumbViews(), bitmap);
                    } else {
                        Map params = new HashMap();
                        params.put("Mode", "MODE_RESTORE||MODE_UPDATE");
                        params.put("Height", String.valueOf(request.height));
                        params.put("Width", String.valueOf(request.width));
                        FlurryAgent.logEvent("Bitmap_Null", params);

                        Toast.makeText(FilterManager.this.context, FilterManager.this.context.getResources().getString(R.string.toast_bitmap_error), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Fills filters and filterNames from index 1, leaving index 0 for the unfiltered Original;
     * five filter elements, for example, give arrays of length six. Each filter's layer child is
     * parsed into a chain, then thumbnails are created and the selected cell is bound, which calls
     * the index listener when a cell is selected, so addIndexListener must come first.
     */
    public void loadFilters() {
        xmlHelper = new FileHelper();
        filterXml = xmlHelper.readFile(context, "filters.xml", true);
        Document filtersDoc = xmlHelper.parseXml(filterXml);
        NodeList filterNodes = filtersDoc.getElementsByTagName("filter");
        filters = new FilterNode[filterNodes.getLength() + 1];
        filterNames = new String[filterNodes.getLength() + 1];
        filterNames[0] = "Original";
        for (int i = 0; i < filterNodes.getLength(); i++) {
            Element elFilter = (Element) filterNodes.item(i);
            filterNames[i + 1] = elFilter.getAttribute("name");
            Node elLayer = xmlHelper.findChildElement("layer", filterNodes.item(i));
            // Resets the recursion counter so each filter's depth starts from its own top layer.
            depth = 0;
            filters[i + 1] = parseFilter(elLayer);
        }
        createThumbViews();
        bindItem(LayoutState.pageManager.getSelectedView());
        // ready turns true only after the thumbnail views exist and the selected cell is bound.
        setReady(true);
    }

    /**
     * Creates the filter for one layer element from its type attribute, applies the optional alpha
     * and blend mode, then recurses into a nested layer and stores the result in parent, so nested
     * XML becomes a linked chain. The recognised types are gradient, curves, fill, contrast, hsb,
     * motionblur and copy.
     */
    public FilterNode parseFilter(Node el) {
        FilterNode currentFilter;
        depth++;
        Element element = (Element) el;
        String type = element.getAttribute("type");
        String blendMode = element.getAttribute("mode");
        String alpha = element.getAttribute("alpha");

        if (type.equals("gradient")) {
            currentFilter = new GradientFilter();
            ((GradientFilter) currentFilter).gradientType = (element.getAttribute("sub"));
            readGradient((GradientFilter) currentFilter, el);
        } else if (type.equals("curves")) {
            currentFilter = new ChannelCurveFilter();
            readCurves((ChannelCurveFilter) currentFilter, el);
        } else if (type.equals("fill")) {
            currentFilter = new ColorOverlayFilter();
            readFill((ColorOverlayFilter) currentFilter, el);
        } else if (type.equals("contrast")) {
            currentFilter = new ColorAdjustFilter();
            readContrast((ColorAdjustFilter) currentFilter, el);
        } else if (type.equals("hsb")) {
            currentFilter = new ExposureFilter();
            readHsb((ExposureFilter) currentFilter, el);
        } else if (type.equals("motionblur")) {
            // The motionblur type is backed by a LevelsFilter, filled by readMotionBlur.
            currentFilter = new LevelsFilter();
            readMotionBlur((LevelsFilter) currentFilter, el);
        } else if (type.equals("copy")) {
            currentFilter = new CopyFilter();
        } else {
            currentFilter = null;
        }

        // Parse alpha and blendMode
        if (!alpha.equals("")) {
            // alpha is optional; when present it is parsed as an integer opacity, otherwise the
            // filter's default opacity stays.
            currentFilter.opacity = Integer.parseInt(alpha);
        }
        // overlay and lighten set a PorterDuff mode, softlight and hardlight set a custom blender
        // (hardlight uses OverlayComposite), normal clears the mode, and any other value keeps the
        // filter's defaults.
        if (blendMode.equals("overlay")) {
            currentFilter.blendMode = PorterDuff.Mode.OVERLAY;
        } else if (blendMode.equals("normal")) {
            currentFilter.blendMode = null;
        } else if (blendMode.equals("softlight")) {
            currentFilter.blender = new SoftLightComposite();
        } else if (blendMode.equals("hardlight")) {
            currentFilter.blender = new OverlayComposite();
        } else if (blendMode.equals("lighten")) {
            currentFilter.blendMode = PorterDuff.Mode.LIGHTEN;
        }

        // Nested layer
        Node nestedLayer = xmlHelper.findChildElement("layer", el);
        // Recursion ends at a layer with no nested layer child; each level adds one to depth.
        if (nestedLayer != null) {
            currentFilter.parent = parseFilter(nestedLayer);
        }

        return currentFilter;
    }

    /**
     * Stores the angle and distance texts, parsed as floats, in gain and lowOffset respectively;
     * parseFloat throws NumberFormatException on text that is not a number.
     */
    private void readMotionBlur(LevelsFilter currentFilter, Node el) {
        Element elNode = (Element) el;
        String angle = xmlHelper.getElementText(elNode, "angle");
        String distance = xmlHelper.getElementText(elNode, "distance");

        currentFilter.gain = Float.parseFloat(angle);
        currentFilter.lowOffset = Float.parseFloat(distance);
    }

    /**
     * Maps hue, saturation and brightness to warmth, tint and exposure on the ExposureFilter, each
     * parsed as a float.
     */
    private void readHsb(ExposureFilter currentFilter, Node el) {
        Element elNode = (Element) el;
        String hue = xmlHelper.getElementText(elNode, "hue");
        String saturation = xmlHelper.getElementText(elNode, "saturation");
        String brightness = xmlHelper.getElementText(elNode, "brightness");

        currentFilter.warmth = Float.parseFloat(hue);
        currentFilter.tint = Float.parseFloat(saturation);
        currentFilter.exposure = Float.parseFloat(brightness);
    }

    /**
     * Stores the contrast text in brightness and the brightness text in saturation of the
     * ColorAdjustFilter.
     */
    private void readContrast(ColorAdjustFilter currentFilter, Node el) {
        Element elNode = (Element) el;
        String contrast = xmlHelper.getElementText(elNode, "contrast");
        String brightness = xmlHelper.getElementText(elNode, "brightness");

        currentFilter.brightness = Float.parseFloat(contrast);
        currentFilter.saturation = Float.parseFloat(brightness);
    }

    /**
     * Color.parseColor accepts #RRGGBB, #AARRGGBB and a set of color names, and throws
     * IllegalArgumentException for anything else.
     */
    private void readFill(ColorOverlayFilter currentFilter, Node el) {
        Element elNode = (Element) el;
        String color = xmlHelper.getElementText(elNode, "color");


        currentFilter.overlayColor = Color.parseColor(color);
    }

    /**
     * Each channel string is a ';'-separated list of points whose x and y are separated by ',';
     * the array holds two floats per point, so every point must have exactly two values.
     */
    private void readCurves(ChannelCurveFilter currentFilter, Node el) {
        Element elNode = (Element) el;
        String redCurve = xmlHelper.getElementText(elNode, "red");
        String greenCurve = xmlHelper.getElementText(elNode, "green");
        String blueCurve = xmlHelper.getElementText(elNode, "blue");

        // countTokens on the ';' split gives the point count, and i runs across all points, so
        // point k lands at 2k and 2k+1: "0,0;128,150;255,255" gives [0,0,128,150,255,255].
        StringTokenizer curveCluster = new StringTokenizer(redCurve, ";");
        currentFilter.redPoints = new float[curveCluster.countTokens() * 2];
        int i = 0;
        while (curveCluster.hasMoreTokens()) {
            String curve = curveCluster.nextToken();
            StringTokenizer point = new StringTokenizer(curve, ",");
            while (point.hasMoreTokens()) {
                String value = point.nextToken();
                currentFilter.redPoints[i] = Float.parseFloat(value);
                i++;
            }
        }

        // Green and blue repeat the red parsing with a fresh tokenizer and i reset to 0.
        curveCluster = new StringTokenizer(greenCurve, ";");
        currentFilter.greenPoints = new float[curveCluster.countTokens() * 2];
        i = 0;
        while (curveCluster.hasMoreTokens()) {
            String curve = curveCluster.nextToken();
            StringTokenizer point = new StringTokenizer(curve, ",");
            while (point.hasMoreTokens()) {
                String value = point.nextToken();
                currentFilter.greenPoints[i] = Float.parseFloat(value);
                i++;
            }
        }

        curveCluster = new StringTokenizer(blueCurve, ";");
        currentFilter.bluePoints = new float[curveCluster.countTokens() * 2];
        i = 0;
        while (curveCluster.hasMoreTokens()) {
            String curve = curveCluster.nextToken();
            StringTokenizer point = new StringTokenizer(curve, ",");
            while (point.hasMoreTokens()) {
                String value = point.nextToken();
                currentFilter.bluePoints[i] = Float.parseFloat(value);
                i++;
            }
        }
    }

    /**
     * Parses comma-separated color and position lists into parallel arrays, one entry per token,
     * plus optional start and end points given as "x,y".
     */
    private void readGradient(GradientFilter currentFilter, Node el) {
        Element elNode = (Element) el;
        String colorData = xmlHelper.getElementText(elNode, "colors");
        String positionData = xmlHelper.getElementText(elNode, "positions");
        String startData = xmlHelper.getElementText(elNode, "start");
        String endData = xmlHelper.getElementText(elNode, "end");

        StringTokenizer tokenizer = new StringTokenizer(colorData, ",");
        currentFilter.gradientColors = new int[tokenizer.countTokens()];
        int i = 0;
        while (tokenizer.hasMoreTokens()) {
            String color = tokenizer.nextToken();
            currentFilter.gradientColors[i] = Color.parseColor(color);
            i++;
        }

        // Positions are read as floats in the order of the colors; the two arrays are sized
        // separately, so they match only when the XML gives equal counts.
        tokenizer = new StringTokenizer(positionData, ",");
        currentFilter.gradientStops = new float[tokenizer.countTokens()];
        i = 0;
        while (tokenizer.hasMoreTokens()) {
            String xVal = tokenizer.nextToken();
            currentFilter.gradientStops[i] = Float.parseFloat(xVal);
            i++;
        }

        // An empty start or end text leaves that point unset; otherwise "0,0.5" yields x 0 and y
        // 0.5, and a text with fewer than two values makes nextToken throw.
        if (!startData.equals("")) {
            tokenizer = new StringTokenizer(startData, ",");
            currentFilter.startPoint = new PointF();
            String xVal = tokenizer.nextToken();
            currentFilter.startPoint.x = Float.parseFloat(xVal);
            String yVal = tokenizer.nextToken();
            currentFilter.startPoint.y = Float.parseFloat(yVal);
        }

        if (!endData.equals("")) {
            tokenizer = new StringTokenizer(endData, ",");
            currentFilter.endPoint = new PointF();
            String xVal = tokenizer.nextToken();
            currentFilter.endPoint.x = Float.parseFloat(xVal);
            String yVal = tokenizer.nextToken();
            currentFilter.endPoint.y = Float.parseFloat(yVal);
        }
    }

    /**
     * Draws the loaded bitmap onto a transparent ARGB_8888 canvas the size of the current cell's
     * rounded-out bounds, placed by fitMatrix, so the output keeps the cell's crop, flip and
     * rotation. The composed image is submitted with the filterIndex field set by render.
     */
    public void renderFiltered(int index, Bitmap bm) {
        CollageSetThumb item = LayoutState.pageManager.getCurrentView();

        Matrix matrix = new Matrix();
        fitMatrix(bm, matrix);

        Rect rBounds = new Rect();
        item.getBounds().roundOut(rBounds);
        Bitmap image = Bitmap.createBitmap(rBounds.width(), rBounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);

        // Erase image data
        canvas.drawColor(Color.TRANSPARENT);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        canvas.drawBitmap(bm, matrix, paint);

        submitBitmap(filterIndex, image);
    }

    /**
     * Builds a matrix that scales the bitmap to cover the cell's display rectangle, shifts it by
     * the view's offset while keeping that rectangle covered, then applies flip and rotation about
     * the center of the bounds.
     */
    private void fitMatrix(Bitmap preview, Matrix matrix) {
        // Build source bounds rectangle from view and image.
        Rect rBounds = new Rect();
        CollageSetThumb view = LayoutState.pageManager.getCurrentView();
        view.getBounds().roundOut(rBounds);

        RectF rDisplay = view.getDisplayBounds();

        float viewWidth = rBounds.width();
        float viewHeight = rBounds.height();
        // Source pixels per display unit on each axis; a 1000x500 bitmap in a 200x200 display
        // gives 5 and 2.5.
        float imageScaleX = preview.getWidth() / rDisplay.width();
        float imageScaleY = preview.getHeight() / rDisplay.height();

        // Dividing by the smaller ratio makes the bitmap cover the display on both axes before the
        // view's own scale multiplies in; in the example 1/2.5 = 0.4, so at view scale 1 the
        // bitmap is drawn 400x200.
        float absScale = (1 / Math.min(imageScaleX, imageScaleY)) * view.getScale();

        // Calculate bitmap offset.
        float translateX = ((viewWidth - (preview.getWidth() * absScale)) / 2) + (((view.getOffsetX() * preview.getWidth()) / imageScaleX));
        float translateY = ((viewHeight - (preview.getHeight() * absScale)) / 2) + (((view.getOffsetY() * preview.getHeight()) / imageScaleY));

        // Keeps the left and top edges of the drawn bitmap from moving inside the display
        // rectangle, measured from the bounds origin.
        if (translateX > rDisplay.left - rBounds.left) translateX = rDisplay.left - rBounds.left;
        if (translateY > rDisplay.top - rBounds.top) translateY = rDisplay.top - rBounds.top;
        // Keeps the right and bottom edges at or beyond the display rectangle; these run after the
        // first pair, so they win when the drawn bitmap is smaller than the display.
        if (translateX < (rDisplay.right - rBounds.left) - (preview.getWidth() * absScale))
            translateX = (rDisplay.right - rBounds.left) - (preview.getWidth() * absScale);
        if (translateY < (rDisplay.bottom - rBounds.top) - (preview.getHeight() * absScale))
            translateY = (rDisplay.bottom - rBounds.top) - (preview.getHeight() * absScale);

        // Offset relative to the bitmap size
        float relativePosX = (translateX - (((rBounds.width() - (preview.getWidth() * absScale)) / 2))) * imageScaleX;
        float relativePosY = (translateY - (((rBounds.height() - (preview.getHeight() * absScale)) / 2))) * imageScaleY;

        relativePosX = relativePosX / preview.getHeight();
        relativePosY = relativePosY / preview.getHeight();

        // A view scale of -1 on an axis mirrors the bitmap and is combined with absScale here.
        matrix.setScale(absScale * view.getScaleX(), absScale * view.getScaleY());
        // Mirroring moves the bitmap into negative coordinates, so the drawn width or height is
        // added back to keep it over the same area.
        matrix.postTranslate(translateX + (view.getScaleX() == -1 ? preview.getWidth() * absScale : 0), translateY + (view.getScaleY() == -1 ? preview.getHeight() * absScale : 0));
        // Rotation is applied last, around the center of the bounds, so it turns the bitmap after
        // it has been placed and mirrored.
        matrix.postRotate(view.getRotation(), viewWidth / 2, viewHeight / 2);
    }

    /**
     * Passes null views; the caller, renderFiltered, runs in mode 2, whose UI step does not touch
     * views.
     */
    public void submitBitmap(int index, Bitmap image) {
        applyFilterAsync(index, null, image);
    }

    /**
     * Re-filters the cached thumbnail into the given views for the chosen index. It does nothing
     * when no cell is selected or while any view still has no drawable, and it filters a mutable
     * copy so the cache stays available for the next selection.
     */
    public void refreshViews(int index, ImageView[] views) {
        if (LayoutState.pageManager.getSelectedView() != null) {
            for (int i = 0; i < views.length; i++) {
                if (views[i].getDrawable() == null) return;
            }
            applyFilterAsync(index, views, cachedBitmap.copy(Bitmap.Config.ARGB_8888, true));
        }
    }

    /**
     * Runs the filter chain on a daemon thread and hands the result to the UI thread, where mode
     * picks the outcome. views must be non-null in modes 1, 3 and 4, and context must be an
     * ActivityEditCollage for the cast to succeed.
     */
    public void applyFilterAsync(final int index, final ImageView[] views, final Bitmap bitmap) {
        // Set before the thread starts and cleared only in the UI step, so select and refresh
        // treat the job as running for its whole span.
        working = true;

        Thread thread = new Thread() {
            public void run() {
                final Bitmap newBmp;
                // A null input yields a null result, which the UI step then sets on the views.
                if (bitmap == null) {
                    newBmp = null;
                } else {
                    // Index 0 is Original and has no filter object, so it is served as a mutable
                    // copy.
                    if (index == 0) {
                        newBmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    } else {
                        newBmp = filters[index].apply(bitmap);
                    }
                }

                ((ActivityEditCollage) context).runOnUiThread(new Runnable() {
                    public void run() {
                        if (mode == 1 || mode == 4) {
                            for (int i = 0; i < views.length; i++) {
                                views[i].setImageBitmap(newBmp);
                                views[i].setWillNotDraw(false);
                                views[i].postInvalidate();
                            }
                        } else if (mode == 2) {
                            // The composed input is recycled and the item unbound before the
                            // listener receives the filtered result.
                            bitmap.recycle();
                            currentItem = null;
                            if (filterListener != null) filterListener.onBitmapReady(newBmp);
                        } else if (mode == 3) {
                            for (int i = 0; i < views.length; i++) {
                                views[i].setImageBitmap(newBmp);
                                views[i].setWillNotDraw(false);
                                views[i].postInvalidate();
                            }
                            if (filterListener != null) filterListener.onComplete();
                        }
                        // Cleared on the UI thread whatever the mode, ending the busy span started
                        // above.
                        working = false;
                    }
                });
            }
        };
        // A daemon thread does not keep the process alive once the non-daemon threads end.
        thread.setDaemon(true);
        thread.start();
    }

    public boolean isReady() {
        return ready;
    }

    public Context getContext() {
        return context;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public int getSelectedIndex() {
        return filterIndex;
    }

    /**
     * Switches the bound cell to filter index and returns true, or returns false and changes
     * nothing while a filter job runs or no cell is bound. Highlights are cleared first, and
     * thumbnails are re-filtered only once the cached bitmap has loaded, but the cell's type is
     * recorded either way.
     */
    public boolean select(int index) {
        boolean processed = false;
        if (!working && currentItem != null) {
            clearActive();

            filterIndex = index;

            ImageView[] views = currentItem.getThumbViews();

            if (isCacheEnabled()) {
                this.refreshViews(index, views);
            }
            currentItem.setType(index);
            processed = true;
        }

        return processed;
    }

    /**
     * Releases the cached thumbnail, or marks it for release when it arrives, then unbinds the
     * cell and clears every thumbnail image.
     */
    public void reset() {
        recycleCache();
        currentItem = null;
        for (int i = 0; i < thumbViews.size(); i++) {
            ((RoundMaskView) thumbViews.get(i)).setImageDrawable(null);
        }
    }

    /**
     * Recycles the cache once it is loaded; otherwise sets pending so the mode 1 load callback
     * recycles the bitmap as soon as it arrives.
     */
    final void recycleCache() {
        if (isCacheEnabled() && cachedBitmap != null) {
            cachedBitmap.recycle();
        } else {
            setPending(true);
        }
    }

    /**
     * Binds view in the given mode (the load callback handles modes 3 and 4 here) and loads its
     * photo at the view's size, capped at maxBitmapSize, so the callback can filter it onto the
     * view's thumb views. A view without a photo completes at once through onComplete.
     */
    public void prepare(CollageSetThumb view, int mode) {
        this.mode = mode;
        this.currentItem = view;
        BitmapHolder photo = view.getBitmapHolder();
        filterIndex = view.getType();
        if (photo != null) {
            ThumbRequest request = new ThumbRequest(
                    photo.getLabel(),
                    photo.getBitmapId(),
                    (int) view.getWidth(),
                    (int) view.getHeight(),
                    LayoutState.maxBitmapSize);
            request.fullRender = false;
            imageLoader.loadAsync(request);
        } else {
            if (filterListener != null) filterListener.onComplete();
        }
    }

    /**
     * Full render: loads the photo at the view's pixel size, capped at maxRenderSize, with
     * fullRender set; the callback composes and filters it and reports through onBitmapReady. The
     * view must have a photo, since the holder is used without a null check.
     */
    public void render(CollageSetThumb view) {
        mode = 2;
        this.currentItem = view;
        BitmapHolder photo = view.getBitmapHolder();
        filterIndex = view.getType();

        ThumbRequest request = new ThumbRequest(
                photo.getLabel(),
                photo.getBitmapId(),
                view.getPixelWidth(),
                view.getPixelHeight(),
                LayoutState.maxRenderSize);
        request.fullRender = true;
        imageLoader.loadAsync(request);
    }

    /**
     * Rebinds the selected cell once no filter job runs, polling every 50 ms until then. Clearing
     * currentItem forces bindItem to reload, because it skips a view equal to the bound one. new
     * Handler() binds to the calling thread's Looper, so the caller's thread needs one.
     */
    public void refresh() {
        if (!working) {
            this.currentItem = null;
            this.bindItem(LayoutState.pageManager.getSelectedView());
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    refresh();
                }
            }, 50);
        }
    }

    /**
     * Switches to thumbnail mode and puts the placeholder on any thumbnail still without an image.
     * For a newly selected view it drops the old cache, clears the cache flags, starts the
     * thumbnail-size load and renders the filter previews from the view's current drawable.
     */
    public void bindItem(CollageSetThumb view) {
        mode = 1;
        for (int i = 0; i < thumbViews.size(); i++) {
            if (((RoundMaskView) thumbViews.get(i)).getDrawable() == null) {
                ((RoundMaskView) thumbViews.get(i)).setImageResource(R.drawable.thumb);
            }
        }

        if (view != null && !view.equals(currentItem)) {
            currentItem = view;
            recycleCache();
            // Both flags are reset after recycleCache, so a pending flag it may just have set does
            // not carry over to the new load.
            setCacheEnabled(false);
            setPending(false);
            BitmapHolder photo = view.getBitmapHolder();

            ThumbRequest request = new ThumbRequest(
                    photo.getLabel(),
                    photo.getBitmapId(),
                    (int) view.getWidth(),
                    (int) view.getHeight(),
                    LayoutState.maxBitmapSize);
            request.fullRender = false;
            imageLoader.loadAsync(request);

            loadThumbnails();
        }
    }

    /**
     * Creates one placeholder thumbnail per filter slot, Original included, so thumbViews indices
     * line up with filters.
     */
    public void createThumbViews() {
        for (int i = 0; i < filters.length; i++) {
            final RoundMaskView thumb = new RoundMaskView(context);
            thumb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumb.setImageResource(R.drawable.thumb);
            thumbViews.add(thumb);
        }
    }

    /**
     * Scales the bound cell's current thumb drawable to thumbnail size and starts one daemon
     * thread per filter to render its preview, marking the thumbnail that matches the cell's type
     * as active. filterIndex becomes that type, or 0 when none matches, and the index listener is
     * told right after the threads start, before they finish.
     */
    public void loadThumbnails() {
        filterIndex = 0;
        int thumbSize = (int) context.getResources().getDimension(R.dimen.roundthumb_size);
        final Bitmap scaled = scaleBitmap(DrawableConverter.toBitmap(currentItem.getThumbView().getDrawable()), thumbSize);

        for (int i = 0; i < filters.length; i++) {
            final RoundMaskView thumb = (RoundMaskView) thumbViews.get(i);
            if (currentItem.getType() == i) {
                thumb.setActive(true);
                filterIndex = i;
            } else {
                thumb.setActive(false);
            }

            final int index = i;
            Thread thread = new Thread() {
                public void run() {
                    final Bitmap newBmp;

                    if (index == 0) {
                        // Each thread filters its own copy of scaled, so no two filters share a
                        // mutable input.
                        newBmp = scaled.copy(Bitmap.Config.ARGB_8888, true);
                    } else {
                        newBmp = filters[index].apply(scaled.copy(Bitmap.Config.ARGB_8888, true));
                    }


                    ((ActivityEditCollage) context).runOnUiThread(new Runnable() {
                        public void run() {
                            thumb.setImageBitmap(newBmp);
                            thumb.setWillNotDraw(false);
                            thumb.postInvalidate();
                        }
                    });
                }
            };
            thread.setDaemon(true);
            thread.start();
        }
        notifyIndexChanged();
    }

    /**
     * Scales by the larger of the two ratios so the shorter side becomes size and the result
     * covers a size square: 400x200 at size 100 gives ratios 0.25 and 0.5, so 0.5 and a 200x100
     * bitmap.
     */
    private Bitmap scaleBitmap(Bitmap srcBitmap, int size) {
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();

        float scaleWidth = ((float) size) / width;
        float scaleHeight = ((float) size) / height;
        float largestScale = (scaleWidth >= scaleHeight) ? scaleWidth : scaleHeight;

        // create a matrix for the manipulation
        Matrix matrix = new Matrix();

        // resize the bit map
        matrix.postScale(largestScale, largestScale);

        // recreate the new Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, width, height, matrix, true);
        return resizedBitmap;
    }

    /**
     * Index 0 returns "Original"; other indices return the name attributes from the XML.
     */
    public String getLabel(int index) {
        return filterNames[index];
    }

    /**
     * Needs addIndexListener to have been called, because indexListener is used without a null
     * check.
     */
    private void notifyIndexChanged() {
        indexListener.onIndexChanged(filterIndex);
    }

    /**
     * Returns the thumbnail for index, or null when index lies outside 0 to the thumbnail count
     * minus one.
     */
    public RoundMaskView getMaskView(int index) {
        RoundMaskView view;
        if (index < thumbViews.size() && index >= 0) {
            view = (RoundMaskView) thumbViews.get(index);
        } else {
            view = null;
        }
        return view;
    }

    /**
     * Holds a single listener; each call replaces the previous one.
     */
    public void addIndexListener(IndexListener indexListener) {
        this.indexListener = indexListener;
    }

    public int getItemCount() {
        return thumbViews.size();
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void clearActive() {
        for (int i = 0; i < thumbViews.size(); i++) {
            ((RoundMaskView) thumbViews.get(i)).setActive(false);
        }
    }

    public void setFilterListener(FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    /**
     * Logs one analytics event per page view with the name of its filter; each view's type must be
     * a valid index into filterNames, where 0 is Original.
     */
    public void commit() {
        int filterType;
        Map params;
        for (int i = 0; i < LayoutState.pageManager.getViews().size(); i++) {
            filterType = ((CollageSetThumb) LayoutState.pageManager.getViews().get(i)).getType();

            params = new HashMap();
            params.put("Name", filterNames[filterType]);
            FlurryAgent.logEvent("Filter_Used", params);
        }
    }
}
