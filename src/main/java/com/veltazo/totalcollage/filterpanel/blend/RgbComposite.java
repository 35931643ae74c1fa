package com.veltazo.totalcollage.filterpanel.blend;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Base class for per-pixel blends. Subclasses only supply blendPixel, and compose handles
 * unpacking, the opacity fade and writing the output.
 */
public abstract class RgbComposite {

    /**
     * Value within [0,1] : 0 means full transparency, 1 means full opaque.
     */
    protected float alpha;

    /**
     * Constructor of the RgbComposite class.
     * No transparency.
     */
    public RgbComposite() {
        this(1.0f);
    }

    /**
     * Constructor of the RgbComposite class.
     *
     * @param alpha Value within [0,1] : 0 means full transparency, 1 means full opaque.
     */
    public RgbComposite(float alpha) {
        // The range is checked only here. A subclass no-arg constructor implicitly calls super(),
        // which takes the 1.0 path.
        if ((alpha < 0) || (alpha > 1)) {
            throw new IllegalArgumentException(
                    "RGBComposite: alpha must be between 0 and 1");
        }
        this.alpha = alpha;
    }

    @Override
    public int hashCode() {
        // Equal alpha gives equal bits, which keeps hashCode consistent with equals.
        return Float.floatToIntBits(this.alpha);
    }

    /**
     * Functionally two RGBComposites are equal if they have the same alpha.
     *
     * @param obj Object to be checked for equality.
     * @return true if the RGBComposite and the provided object are equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean equal = false;
        // The concrete subclass is ignored, so different blend modes with the same alpha compare
        // equal.
        if (obj instanceof RgbComposite) {
            RgbComposite that = (RgbComposite) obj;
            if (this.alpha == that.alpha) {
                equal = true;
            }
        }
        return equal;
    }

    /**
     * Blend two pixels and store the result. This method is called
     * by the compose method for each pixel.
     *
     * @param color1 components of the first pixel
     * @param color2 components of the second pixel
     * @param result receives the blended components
     */
    public abstract void blendPixel(final int[] color1, final int color2[], final int[] result);

    static int multiplyChannel(int channel1, int channel2) {
        // Integer approximation of round(a * b / 255). For example, 255 * 255 gives 255, and 128 *
        // 128 gives 64.
        return ((channel1 * channel2) + 128 + (((channel1 * channel2) + 128) >> 8)) >> 8;
    }

    /**
     * Compose two images.
     *
     * @param image1 source : first image to compose together. The resulting
     *               image is an image that is as small as the smaller bounding
     *               rectangle of image1 and image2.
     * @param image2 destination : second image.
     */
    public void compose(Bitmap image1, Bitmap image2, Bitmap out, int opacity) {
        // image2 is never drawn on. A faded ARGB_8888 copy is drawn with the paint alpha instead,
        // which scales the alpha of image2 by opacity / 255.
        if (opacity < 255) {
            Paint paint = new Paint();
            Bitmap faded = Bitmap.createBitmap(image2.getWidth(), image2.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(faded);
            paint.setAlpha(opacity);
            canvas.drawBitmap(image2, 0, 0, paint);
            image2 = faded;
        }
        int iw1 = image1.getWidth();
        int ih1 = image1.getHeight();
        int iw2 = image2.getWidth();
        int ih2 = image2.getHeight();

        // Only the overlapping top-left w x h region is blended. out must be mutable and at least
        // w x h in size.
        int w = Math.min(iw1, iw2);
        int h = Math.min(ih1, ih2);

        int[] result = new int[4];
        int[] color1 = new int[4];
        int[] color2 = new int[4];

        int[] colorsQ = new int[w];
        int[] colorsP = new int[w];
        image1.getPixels(colorsP, 0, w, 0, 0, w, 1);
        for (int y = 0; y < h; y++) {
            image1.getPixels(colorsP, 0, w, 0, y, w, 1);
            image2.getPixels(colorsQ, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++) {
                int combined = colorsP[x];
                // Unpacks ARGB into [r, g, b, a], so alpha sits at index 3. This is the order that
                // blendPixel reads.
                color1[0] = (combined >> 16) & 0xFF;
                color1[1] = (combined >> 8) & 0xFF;
                color1[2] = (combined) & 0xFF;
                color1[3] = (combined >> 24) & 0xFF;

                combined = colorsQ[x];
                color2[0] = (combined >> 16) & 0xFF;
                color2[1] = (combined >> 8) & 0xFF;
                color2[2] = (combined) & 0xFF;
                color2[3] = (combined >> 24) & 0xFF;

                blendPixel(color1, color2, result);

                // Components are shifted without masking, so blendPixel must keep every value in
                // 0..255 to avoid bleeding into neighbouring channels.
                int combinedResult = (result[3]) << 24;
                combinedResult |= (result[0]) << 16;
                combinedResult |= (result[1]) << 8;
                combinedResult |= (result[2]) & 0xFF;
                // The row buffer of image2 is reused for output. colorsQ[x] has already been read
                // for this x.
                colorsQ[x] = combinedResult;
            }
            out.setPixels(colorsQ, 0, w, 0, y, w, 1);
        }
    }
}
