/*
 * Computes an overlay blend per channel: dark channels (0 to 127) of the first pixel are doubled
 * and multiplied, lighter ones are screened, and the result is mixed back toward the first pixel
 * by the second pixel's alpha.
 */
package com.veltazo.totalcollage.filterpanel.blend;

public class OverlayComposite extends RgbComposite {

    /**
     * Constructor for OverlayComposite.
     */
    public OverlayComposite() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void blendPixel(int[] color1, int color2[], int[] result) {
        int r1 = color1[0];
        int r2 = color2[0];
        int g1 = color1[1];
        int g2 = color2[1];
        int b1 = color1[2];
        int b2 = color2[2];
        int a1 = color1[3];
        int a2 = color2[3];

        int r;
        // Example r1 = 200, r2 = 100: multiplyChannel(110, 155) gives 67, so r = 188.
        if (r1 > 127) {
            r = 255 - multiplyChannel(2 * (255 - r1), 255 - r2);
        } else {
            r = multiplyChannel(2 * r1, r2);
        }

        int g;
        if (g1 > 127) {
            g = 255 - multiplyChannel(2 * (255 - g1), 255 - g2);
        } else {
            g = multiplyChannel(2 * g1, g2);
        }

        int b;
        if (b1 > 127) {
            b = 255 - multiplyChannel(2 * (255 - b1), 255 - b2);
        } else {
            b = multiplyChannel(2 * b1, b2);
        }

        // a2 = 255 gives weight 0, so only the blend remains; a2 = 0 keeps color1 unchanged.
        float baseWeight = 1 - ((float) a2) / 255;

        result[0] = (int) (baseWeight * r1 + (1 - baseWeight) * r);
        result[1] = (int) (baseWeight * g1 + (1 - baseWeight) * g);
        result[2] = (int) (baseWeight * b1 + (1 - baseWeight) * b);
        result[3] = Math.min(255, color1[3] + color2[3]
                - ((color1[3] * color2[3]) / 255));

    }

}
