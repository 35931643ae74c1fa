/*
 * Manages the collage background, which is a solid color, a repeating tile from bundled drawables,
 * or a user image. Tile sets come from tiles.xml as parallel lists of tile names and icon names.
 * The thumbnail strip first shows one composed preview per set (mode 0), and choosing one swaps in
 * previews of that set's tiles (mode 1). Picking a tile or an image loads it off the UI thread and
 * passes a drawable to the DrawableListener. applyBackground renders the final work-area bitmap
 * for the BackgroundBitmapListener, requesting images again at export size (mode 2). initLoader
 * must run first, because every load uses its context.
 */
package com.veltazo.totalcollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.thumbnail.loader.request.ThumbRequest;
import com.flurry.android.FlurryAgent;
import com.veltazo.totalcollage.file.FileHelper;
import com.veltazo.totalcollage.imageloader.BitmapLoader;
import com.veltazo.totalcollage.imageloader.DrawableConverter;
import com.veltazo.totalcollage.imageloader.Listener;
import com.veltazo.totalcollage.template2.RoundMaskView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BackgroundManager {
    private boolean loaded; // tile sets loaded
    private boolean dirty;
    private boolean started;
    private int colorIndex;
    private int color;
    /**
     * Mode 0 while set previews are shown, 1 while a set's tile previews are shown, and 2 during
     * export. It decides where image results go and which size limit requestTile uses.
     */
    int mode;
    /**
     * Drawable resource name of the last tile picked through setTileItem; it stays empty until
     * then.
     */
    String currentTileName;
    Context context;
    private BitmapLoader bitmapLoader;
    private FileHelper xmlReader;
    private SizeListener sizeListener;
    BackgroundBitmapListener bitmapListener;
    DrawableListener drawableListener;
    /**
     * One List of tile drawable names per set in tiles.xml, at the same index as its icon name in
     * iconNames.
     */
    private List tileSets;

    /**
     * Last image request passed to setTile; applyBackground requests it again at export size.
     */
    private ThumbRequest currentTile;
    private List iconNames;
    private String tilesXml;
    /**
     * Set whose tiles the previews show. loadedSetIndex follows it only once a tile from that set
     * has loaded, so export and analytics name the tile actually displayed.
     */
    int setIndex;
    int loadedSetIndex;
    /**
     * Index of the selected tile within its set; it is -1 until one is picked.
     */
    private int tileItemIndex;

    /**
     * RoundMaskView previews, in the same order as the sets or tiles they show, so a thumb index
     * is also a set or tile index.
     */
    private List thumbnails;

    /**
     * One of "Color", "Tile" or "Image"; it chooses the branch taken in applyBackground and
     * putBackgroundInfo.
     */
    private String backgroundType;

    /**
     * Starts as a white solid color with no tile chosen; the tile lists stay null until
     * loadTileSets runs.
     */
    public BackgroundManager() {
        colorIndex = 0;
        color = Color.WHITE;
        started = false;
        dirty = false;
        tileItemIndex = -1;
        thumbnails = new ArrayList();
        backgroundType = "Color";
        currentTileName = "";
    }

    /**
     * Stores the context used by every later load and wires the image loader. Its callback turns
     * each loaded image into a bitmap of exactly the requested size.
     */
    public void initLoader(Context context) {
        this.context = context;
        bitmapLoader = new BitmapLoader(context);
        bitmapLoader.setMaxSize(LayoutState.maxBitmapSize);
        bitmapLoader.setListener(new Listener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, ThumbRequest tile) {
                final int width = tile.width;
                final int height = tile.height;
                // A missing or empty result is logged as an analytics event and shown to the user
                // as a toast, and nothing is delivered to a listener.
                if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
                    Map<String, String> flurryParams = new HashMap<String, String>();
                    flurryParams.put("Mode", "BackgroundManager");
                    flurryParams.put("Height", String.valueOf(tile.height));
                    flurryParams.put("Width", String.valueOf(tile.width));
                    FlurryAgent.logEvent("Bitmap_Null", flurryParams);
                    Toast.makeText(BackgroundManager.this.context, BackgroundManager.this.context.getResources().getString(R.string.toast_bitmap_error), Toast.LENGTH_LONG).show();
                    return;
                }
                Bitmap result;
                // An image smaller than the target on either side, or larger on both, goes through
                // fitBitmap. One that matches on one side and is no smaller on the other is
                // cropped as it is.
                if (bitmap.getWidth() < width || bitmap.getHeight() < height || (bitmap.getWidth() > width && bitmap.getHeight() > height)) {
                    result = BitmapLoader.fitBitmap(bitmap, width, height);
                } else {
                    result = bitmap;
                }
                // Center crop: a 1000x800 result with an 800x800 target gives offsets (100, 0).
                // The result must be at least width by height here, or the offsets go negative and
                // createBitmap throws.
                Bitmap croppedBmp = Bitmap.createBitmap(result, (result.getWidth() - width) / 2, (result.getHeight() - height) / 2, width, height, null, true);
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), croppedBmp);
                setBackgroundType("Image");
                // During export the raw bitmap goes to bitmapListener. In display modes a drawable
                // goes to drawableListener with value -1.
                if (mode == 2) {
                    if (bitmapListener != null) {
                        bitmapListener.onBitmapReady(croppedBmp);
                    }
                } else if (drawableListener != null) {
                    drawableListener.onDrawableReady("image", drawable, -1);
                }
            }
        });
    }

    /**
     * Needs initLoader first. Each set element gives an icon attribute and a files child holding
     * comma-separated drawable names; StringTokenizer drops empty entries, so "a,,b" yields two
     * tiles.
     */
    public void loadTileSets() {
        tileSets = new ArrayList();
        iconNames = new ArrayList();
        xmlReader = new FileHelper();
        tilesXml = xmlReader.readFile(context, "tiles.xml", true);
        NodeList nl = xmlReader.parseXml(tilesXml).getElementsByTagName("set");
        for (int i = 0; i < nl.getLength(); i++) {
            Element e = (Element) nl.item(i);
            String iconName = e.getAttribute("icon");
            String tileString = xmlReader.getElementText(e, "files");
            StringTokenizer tokenizer = new StringTokenizer(tileString, ",");
            List currentTileList = new ArrayList();
            while (tokenizer.hasMoreTokens()) {
                String tile = tokenizer.nextToken();
                currentTileList.add(tile);
            }
            tileSets.add(currentTileList);
            iconNames.add(iconName);
        }
        // Builds the set previews right away, so setSizeListener must already have been called.
        loadTileThumbs();
        setLoaded(true);
    }

    /**
     * Loads currentTileName on a daemon thread and delivers the drawable on the UI thread, which
     * needs the context to be an ActivityEditCollage. A tile that fails to load is dropped
     * silently and leaves the type and loadedSetIndex as they were.
     */
    public void loadTileInBackground() {
        Thread t = new Thread() {
            @Override
            public void run() {
                final BitmapDrawable drawable = loadTileDrawable(currentTileName);

                if (drawable != null) {
                    loadedSetIndex = setIndex;
                    ((ActivityEditCollage) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setBackgroundType("Tile");
                            if (drawableListener != null) {
                                drawableListener.onDrawableReady("tile", drawable, -1);
                            }
                        }
                    });

                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /**
     * Resolves the drawable by resource name; an unknown name or any conversion error yields null.
     * The tile is scaled by the work scale, so a 200 px tile with a 600x900 work area (scale
     * 900/1200 = 0.75) becomes 150 px.
     */
    private BitmapDrawable loadTileDrawable(String tileName) {
        float workScale = LayoutState.getWorkScale();
        Bitmap bmp = null;
        try {
            bmp = DrawableConverter.toBitmap(context.getResources()
                    .getDrawable(context.getResources()
                            .getIdentifier(tileName, "drawable", context.getPackageName())));
        } catch (Exception e) {
        }

        // if we received a valid tile
        if (bmp != null) {
            Matrix scale = new Matrix();
            scale.postScale(workScale, workScale);
            Bitmap scaleBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), scale, true);
            Canvas c = new Canvas(scaleBmp);
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), scaleBmp);
            // The bounds cover the work area at its screen offset, and REPEAT tiling fills them
            // with copies of the scaled tile.
            Rect bounds = new Rect(LayoutState.offsetX, LayoutState.offsetY, LayoutState.offsetX + LayoutState.workWidth, LayoutState.offsetY + LayoutState.workHeight);
            drawable.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
            drawable.setBounds(bounds);
            drawable.draw(c);
            return drawable;
        } else {
            return null;
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public int getTileItem() {
        return tileItemIndex;
    }

    /**
     * The index is stored even when out of range, but only an in-range set and tile update
     * currentTileName and start a load.
     */
    public void setTileItem(int which) {
        tileItemIndex = which;
        if (setIndex < tileSets.size()) {
            if (which < ((List) tileSets.get(setIndex)).size()) {
                currentTileName = (String) ((List) tileSets.get(setIndex)).get(which);
                loadTileInBackground();
            }
        }
    }

    public void clearThumbnails() {
        thumbnails.clear();
    }

    /**
     * Asks for the image at work-area size. Export allows up to maxRenderSize and skips the cache,
     * while display caps at maxBitmapSize and caches. The result arrives later in the loader
     * callback.
     */
    private void requestTile(ThumbRequest image) {
        int width = LayoutState.workWidth;
        int height = LayoutState.workHeight;

        int max;
        boolean cache;
        if (mode == 2) { // export
            max = LayoutState.maxRenderSize;
            cache = false;
        } else { // display
            max = LayoutState.maxBitmapSize;
            cache = true;
        }

        ThumbRequest tile = new ThumbRequest(image.path, image.orientation, width, height, max);
        tile.cacheable = cache;
        bitmapLoader.loadAsync(tile);
    }

    /**
     * Switches to mode 1, with one preview per tile of setIndex. Views are added before their
     * bitmaps exist, so the listener can lay them out at once. Each view fills in when its daemon
     * thread posts the bitmap back to the UI thread.
     */
    public void loadImageThumbs() {
        mode = 1;
        thumbnails.clear();

        for (int i = 0; i < ((List) tileSets.get(setIndex)).size(); i++) {
            final String tileName = (String) ((List) tileSets.get(setIndex)).get(i);
            final RoundMaskView view = new RoundMaskView(context);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbnails.add(view);
            Thread t = new Thread() {
                @Override
                public void run() {
                    final Bitmap bitmap = loadRoundThumb(tileName);
                    ((ActivityEditCollage) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                            view.setWillNotDraw(false);
                            view.postInvalidate();
                        }
                    });
                }
            };
            t.setDaemon(true);
            t.start();



        }
        notifyListener();
    }

    /**
     * Builds a preview square roundSize on each side. A tile larger than that on both sides is
     * shrunk with scaleBitmap; otherwise it is repeated across the square, so a 40 px tile at
     * roundSize 96 shows 2.4 copies per row. The else branch needs the resource to be a
     * BitmapDrawable.
     */
    private Bitmap loadRoundThumb(String tileName) {
        int roundSize = (int) context.getResources().getDimension(R.dimen.roundthumb_size);
        Bitmap bitmap = DrawableConverter.toBitmap(context.getResources()
                .getDrawable(context.getResources()
                        .getIdentifier(tileName, "drawable", context.getPackageName())));

        Bitmap output;
        if (bitmap.getWidth() > roundSize && bitmap.getHeight() > roundSize) {
            output = BitmapLoader.scaleBitmap(bitmap, roundSize);

        } else {
            output = Bitmap.createBitmap(roundSize, roundSize, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(output);
            BitmapDrawable box = (BitmapDrawable) context.getResources().getDrawable(context.getResources()
                    .getIdentifier(tileName, "drawable", context.getPackageName()));
            box.setBounds(0, 0, roundSize, roundSize);
            box.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
            box.draw(c);
        }
        return output;

    }

    /**
     * Splits the square into equal vertical bands, one per tile, fills each with its tile
     * repeated, and darkens the right half of each band with a gradient. With roundSize 100 and
     * four tiles each band is 25 px; band 1 spans x 25 to 50 and is shaded from 38 to 50. Integer
     * division can leave a strip at the right unfilled: 98/4 = 24 covers only 96 px. An empty
     * array draws nothing and returns a transparent square.
     */
    private Bitmap composeThumbStrip(String[] tileArray) {
        int roundSize = (int) context.getResources().getDimension(R.dimen.roundthumb_size);
        Bitmap strip = Bitmap.createBitmap(roundSize, roundSize, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(strip);
        for (int j = 0; j < tileArray.length; j++) {
            Bitmap bitmap = DrawableConverter.toBitmap(context.getResources()
                    .getDrawable(context.getResources()
                            .getIdentifier(tileArray[j], "drawable", context.getPackageName())));
            if (bitmap.getWidth() > roundSize && bitmap.getHeight() > roundSize) {
                bitmap = BitmapLoader.scaleBitmap(bitmap, roundSize);
            }

            BitmapDrawable box = new BitmapDrawable(context.getResources(), bitmap);
            box.setBounds((roundSize / tileArray.length) * j, 0, (roundSize / tileArray.length) * j + roundSize / tileArray.length, roundSize);
            box.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
            box.draw(c);
            LinearGradient shade = new LinearGradient((roundSize / tileArray.length) * (j + 1) - roundSize / tileArray.length / 2, 0, (roundSize / tileArray.length) * (j + 1), 0, 0x03000000, 0x99000000, TileMode.CLAMP);
            Paint p = new Paint();
            p.setShader(shade);
            c.drawRect(new RectF((roundSize / tileArray.length) * (j + 1) - roundSize / tileArray.length / 2, 0, (roundSize / tileArray.length) * (j + 1), roundSize), p);

        }

        return strip;
    }

    /**
     * Switches to mode 0, with one preview per set composed from its first four tile names, so
     * every set must list at least four. Views are added in set order, which makes the thumb index
     * equal the set index that selectThumb receives.
     */
    public void loadTileThumbs() {
        mode = 0;
        thumbnails.clear();
        for (int i = 0; i < iconNames.size(); i++) {
            final RoundMaskView view = new RoundMaskView(context);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final String[] tiles = new String[4];
            for (int j = 0; j < 4; j++) {
                final String tileName = (String) ((List) tileSets.get(i)).get(j);
                tiles[j] = tileName;
            }
            Thread t = new Thread() {
                @Override
                public void run() {
                    final Bitmap strip = composeThumbStrip(tiles);
                    ((ActivityEditCollage) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(strip);
                            view.setWillNotDraw(false);
                            view.postInvalidate();
                        }
                    });
                }
            };
            t.setDaemon(true);
            t.start();

            thumbnails.add(view);
        }
        notifyListener();
    }


    /**
     * There is no null check here, so a SizeListener must be set before any preview load.
     */
    private void notifyListener() {
        sizeListener.onSizeChanged(tileItemIndex, mode);
    }

    /**
     * Returns null for any index outside the list, negatives included.
     */
    public RoundMaskView getThumb(int index) {
        if (index >= thumbnails.size() || index < 0) {
            return null;
        }
        return (RoundMaskView) thumbnails.get(index);
    }

    public void setSizeListener(SizeListener s) {
        sizeListener = s;
    }

    public void setListener(DrawableListener s) {
        drawableListener = s;
    }

    public void setBitmapListener(BackgroundBitmapListener l) {
        bitmapListener = l;
    }

    public int getThumbCount() {
        return thumbnails.size();
    }

    public void deactivateAll() {
        for (int i = 0; i < thumbnails.size(); i++) {
            ((RoundMaskView) thumbnails.get(i)).setActive(false);
        }
    }

    public void openImageGallery() {
        ((ActivityEditCollage) context).openSingleGallery();

    }

    public void showColorPicker() {
        ((ActivityEditCollage) context).showBackgroundColorPicker();
    }

    /**
     * In mode 0, which is a set index and the strip switches to that set's tiles. In any other
     * mode it is a tile index within setIndex. Always returns false.
     */
    public boolean selectThumb(int which) {
        if (mode == 0) {
            deactivateAll();
            setIndex = which;
            loadImageThumbs();

        } else {
            setTileItem(which);
            deactivateAll();
        }
        return false;
    }

    public void reloadThumbs() {
        loadTileThumbs();
    }

    public int getColor() {
        return color;
    }

    /**
     * Needs a DrawableListener, because it is called without a null check. The color is passed as
     * the value, with no drawable.
     */
    public void setColor(int value) {
        color = value;
        setBackgroundType("Color");
        drawableListener.onDrawableReady("color", null, value);
    }

    /**
     * Renders the chosen background at full work-area size for bitmapListener. For images this is
     * asynchronous: mode becomes 2 and the export-size result arrives through the loader callback.
     * Mode stays 2 until a preview list is rebuilt, so later image loads also go to
     * bitmapListener.
     */
    public void applyBackground() {
        if (getBackgroundType().equals("Image")) {
            mode = 2;
            requestTile(currentTile);

        } else if (getBackgroundType().equals("Tile")) {
            Bitmap bmp = Bitmap.createBitmap(LayoutState.workWidth, LayoutState.workHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            // Uses loadedSetIndex rather than setIndex, so the tile matches the one last shown
            // even if another set has since been browsed. Here the tile is drawn at its own size,
            // not scaled as in loadTileDrawable.
            String currentTileName = (String) ((List) tileSets.get(loadedSetIndex)).get(tileItemIndex);
            Bitmap tile = DrawableConverter.toBitmap(context.getResources()
                    .getDrawable(context.getResources()
                            .getIdentifier(currentTileName, "drawable", context.getPackageName())));
            BitmapShader tileShader = new BitmapShader(tile, TileMode.REPEAT,
                    TileMode.REPEAT);
            Paint p = new Paint();
            p.setShader(tileShader);
            c.drawRect(0f, 0f, LayoutState.workWidth,
                    LayoutState.workHeight, p);
            if (bitmapListener != null) {
                bitmapListener.onBitmapReady(bmp);
            }

            // solid color background
        } else {
            // The solid color is the fallback for any type other than Image or Tile.
            Bitmap bmp = Bitmap.createBitmap(LayoutState.workWidth, LayoutState.workHeight, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            c.drawColor(color);
            if (bitmapListener != null) {
                bitmapListener.onBitmapReady(bmp);

            }
        }
    }

    public void setTile(ThumbRequest tile) {
        currentTile = tile;
        requestTile(tile);
    }

    public String getBackgroundType() {
        return backgroundType;
    }

    public void setBackgroundType(String value) {
        backgroundType = value;
    }

    public Context getContext() {
        return context;
    }

    public int getTileSetIndex() {
        return setIndex;
    }

    public void setTileSetIndex(int value) {
        setIndex = value;

    }

    /**
     * Stores the tile drawable name under Background_Used for tile backgrounds, and the type
     * string otherwise. Any exception while looking up the name leaves the map unchanged.
     */
    public void putBackgroundInfo(Map map) {
        try {
            String bgName = "";
            String bgType = getBackgroundType();
            if (getBackgroundType().equals("Tile")) {
                bgName = (String) ((List) tileSets.get(loadedSetIndex)).get(tileItemIndex);
            } else {
                bgName = bgType;
            }
            map.put("Background_Used", bgName);
        } catch (Exception e) {
        }
    }

    public ThumbRequest getCurrentTile() {
        return currentTile;
    }

}
