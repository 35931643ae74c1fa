/*
 * Holds app-wide static state: the shared manager instances, memory-based size limits, the
 * geometry of the collage work area and the positions used for grid snapping. initialize must run
 * first, since it creates the managers, derives the limits and builds the default step positions.
 * fitToWindow or applyZoom then set the work area size and offsets, and computeScales derives the
 * scale factors from those against the base size. resetManagers swaps in fresh per-collage
 * managers while keeping the controller, saver and analytics objects.
 */
package com.veltazo.totalcollage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.DisplayMetrics;

import com.analytics.Analytics;
import com.veltazo.util.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.security.auth.x500.X500Principal;

public class LayoutState {
    public static String flurryKey = "YOUR_FLURRY_API_KEY";
    public static int maxBitmapSize;
    public static int maxRenderSize;
    public static int maxTextureSize;
    public static int thumbSize;
    public static int minSpacing = 50;
    public static TemplateManager templateManager;
    public static CollageController pageManager;
    public static FilterManager filterManager;
    public static BackgroundManager backgroundManager;
    public static ParticleEditor particleEditor;
    public static CollageTextManager textManager;
    public static StickerManager stickerManager;
    public static ImageSaver imageSaver;
    public static Analytics analytics;
    public static float overlapDistance = 10.0f;
    public static float snapRadius = 10.0f;
    /**
     * Length of the span that buildStepPositions divides into snap positions.
     */
    public static int stepBase = 180;
    public static ArrayList<Float> stepPositions;
    /**
     * Base layout size; fitToWindow and applyZoom reset it so its longer side is 720.
     */
    public static int baseWidth = 720;
    public static int baseHeight = 720;
    /**
     * Longer side of the work area after applyZoom; getWorkScale and getDensityRatio divide by it.
     */
    private static int referenceSize = 1200;
    public static boolean snapToGrid = true;
    public static boolean visible = true;
    public static float handleSize = 4.0f;
    public static int workAreaMargin;
    public static float widthScale;
    public static float heightScale;
    private static float baseOffset = 0.0f;
    /**
     * Work area size in pixels, set by fitToWindow or applyZoom; the offsets place it in the
     * window.
     */
    public static int workWidth = 0;
    public static int workHeight = 0;
    public static int offsetX = 0;
    public static int offsetY = 0;
    /**
     * Offsets saved by applyZoom before it zeroes the current ones; fitToWindow clears them.
     */
    public static int lastOffsetX = 0;
    public static int lastOffsetY = 0;
    public static float density;
    public static float textSize;
    public static boolean debugSigned = false;
    public static long lastTime = 0;
    public static boolean enabled = false;
    public static boolean loaded = false;
    public static boolean initialized = false;
    public static int maxMemoryMb;
    public static float fitScale;

    /**
     * Subject name of the standard Android debug signing certificate.
     */
    private static final X500Principal debugCertPrincipal = new X500Principal("CN=Android Debug,O=Android,C=US");

    public static void initialize(Context context) {

        thumbSize = (int) context.getResources().getDimension(R.dimen.thumb_size);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // dynamic limits
        long maxMemory = Runtime.getRuntime().maxMemory();
        // The limits depend on the heap cap. Under 512 MB, for example 256 MB, textures are 512,
        // bitmaps 640 and renders 1200; otherwise they are 1024, 800 and 2048. The bitmap limit is
        // also capped at the screen width, giving 480 on a 480 px wide screen.
        maxMemoryMb = (int) (maxMemory / (1024L * 1024L));
        maxTextureSize = (maxMemoryMb < 512) ? 512 : 1024;
        maxBitmapSize = (maxMemoryMb < 512) ? 640 : 800;
        if (maxBitmapSize > displayMetrics.widthPixels) {
            maxBitmapSize = displayMetrics.widthPixels;
        }
        maxRenderSize = (maxMemoryMb < 512) ? 1200 : 2048;

        templateManager = new TemplateManager();
        pageManager = new CollageController();
        filterManager = new FilterManager();
        backgroundManager = new BackgroundManager();
        particleEditor = new ParticleEditor();
        textManager = new CollageTextManager();
        stickerManager = new StickerManager();
        imageSaver = new ImageSaver();
        analytics = new Analytics();

        templateManager.init(context);

        density = context.getResources().getDisplayMetrics().density;
        // Handle and text sizes are given in dp here and converted to pixels by the density.
        handleSize = 4.0f * density;
        textSize = 14.0f * density;

        workAreaMargin = context.getResources().getDimensionPixelSize(R.dimen.workarea_margin);
        
        // Default to 6 steps
        buildStepPositions(6);

        // Called only after every manager field has been assigned.
        pageManager.bindListeners();
        imageSaver.setupCallbacks();

        initialized = true;
    }

    // debug-signed builds get a dummy Flurry key
    public static void configureFlurry(Context context) {

        if (isDebugSigned(context)) {
            flurryKey = "0";
            DebugLog.log("FLURRY_KEY", flurryKey);
        }
    }

    /**
     * True when any signing certificate's subject equals the debug principal. A missing package or
     * a certificate that cannot be parsed gives false.
     */
    private static boolean isDebugSigned(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            for (Signature signature : signatures) {
                InputStream inputStream = new ByteArrayInputStream(signature.toByteArray());
                X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(inputStream);
                if (cert.getSubjectX500Principal().equals(debugCertPrincipal)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (CertificateException e) {
            return false;
        }
        return false;
    }

    /**
     * Replaces the per-collage managers outright. Analytics, the controller and the saver are
     * created only when missing, and then listeners are rebound as in initialize.
     */
    public static void resetManagers() {
        filterManager = new FilterManager();
        backgroundManager = new BackgroundManager();
        particleEditor = new ParticleEditor();
        textManager = new CollageTextManager();
        stickerManager = new StickerManager();
        if (analytics == null) {
            analytics = new Analytics();
        }
        if (pageManager == null) {
            pageManager = new CollageController();
        }
        if (imageSaver == null) {
            imageSaver = new ImageSaver();
        }
        pageManager.bindListeners();
        imageSaver.setupCallbacks();
    }

    /**
     * A basis of 7 or more gains two extra steps, so 7 becomes 9. Positions run from 0 to stepBase
     * inclusive in basis + 1 entries: basis 6 gives 0, 30, ..., 180, and basis 7 gives ten
     * positions 20 apart.
     */
    public static void buildStepPositions(int basis) {
        if (basis >= 7) {
            basis += 2;
        }
        snapToGrid = true;
        stepPositions = new ArrayList();
        float stepSize = (float) stepBase / basis;
        for (int i = 0; i < basis + 1; i++) {
            stepPositions.add(i * stepSize);
        }
    }

    // returns -1 for no snap
    public static float snapToStep(float value, float threshold) {
        // Finds the nearest position, keeping the first one on a tie, and snaps only when it is
        // strictly closer than threshold. With steps every 30, value 47 is 13 from 60, so
        // threshold 15 returns 60 and threshold 10 returns -1.
        float bestDelta = stepBase;
        float snapped = stepPositions.get(0);
        for (int j = 0; j < stepPositions.size(); j++) {
            float delta = Math.abs(stepPositions.get(j) - value);
            if (bestDelta > delta) {
                snapped = stepPositions.get(j);
                bestDelta = delta;
            }
        }
        return (threshold > bestDelta) ? snapped : -1;
    }

    /**
     * With a 600x900 work area over a 720x720 base, widthScale is 0.83, heightScale 1.25 and
     * fitScale 600/720 = 0.83.
     */
    public static void computeScales() {
        widthScale = (float) workWidth / baseWidth;
        heightScale = (float) workHeight / baseHeight;
        fitScale = (float) Math.min(workWidth, workHeight) / Math.min(baseWidth, baseHeight);
    }

    /**
     * Treats zoom as the width-to-height ratio and sizes the work area so its longer side is
     * referenceSize. Zoom 1.5 gives a 720x480 base and a 1200x800 work area; zoom 0.75 gives a
     * 540x720 base and 900x1200. The current offsets are saved before they are zeroed.
     */
    public static void applyZoom(float zoom) {
        float width;
        float height;
        if (zoom > 1.f) {
            baseWidth = 720;
            baseHeight = (int) (baseWidth / zoom);
            width = referenceSize;
            height = (int) (referenceSize / zoom);
        } else {
            baseHeight = 720;
            baseWidth = (int) (baseHeight * zoom);
            height = referenceSize;
            width = (int) (referenceSize * zoom);
        }
        workWidth = (int) width;
        workHeight = (int) height;
        lastOffsetX = offsetX;
        lastOffsetY = offsetY;
        offsetX = 0;
        offsetY = 0;
    }

    /**
     * Fits the largest rectangle of the given aspect inside the window less its margins, then
     * centers it. For a 1080x1920 window, 40 px margins and aspect 1, the free area is 1000x1840
     * with ratio 0.54. The width fills it, and the height becomes 1840 x 0.54 / 1 = 1000, so the
     * offsets come out as 40 and 460.
     */
    public static void fitToWindow(int width, int height, float aspect) {

        if (aspect > 1.f) {
            baseWidth = 720;
            baseHeight = (int) (baseWidth / aspect);
        } else {
            baseHeight = 720;
            baseWidth = (int) (baseHeight * aspect);
        }

        float currentRatio = ((float) (width - workAreaMargin * 2) / (height - workAreaMargin * 2));
        float fitWidth;
        float fitHeight;
        // When the free area is relatively taller than the target, width is the limit, and
        // freeHeight x currentRatio / aspect reduces to freeWidth / aspect.
        if (currentRatio <= aspect) {
            fitWidth = width - workAreaMargin * 2;
            fitHeight = (float) (height - workAreaMargin * 2) * currentRatio / aspect;
        } else {
            fitHeight = height - workAreaMargin * 2;
            fitWidth = (float) (width - workAreaMargin * 2) * aspect / currentRatio;
        }
        workWidth = (int) fitWidth;
        workHeight = (int) fitHeight;
        offsetX = (width - workWidth) / 2;
        offsetY = (height - workHeight) / 2;
        lastOffsetX = 0;
        lastOffsetY = 0;
    }

    // ratio of the reference size to the screen width
    public static float getDensityRatio(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A 1080 px wide screen gives 1200 / 1080 = 1.11.
        return (float) referenceSize / (float) metrics.widthPixels;
    }

    // larger work area side relative to the reference size
    public static float getWorkScale() {
        // After applyZoom the longer side equals referenceSize, so this is 1.0. After fitToWindow
        // it follows the window, for example 1000 / 1200 = 0.83.
        int maxSize = workWidth > workHeight ? workWidth : workHeight;
        return (float) maxSize / referenceSize;
    }
}
