/*
 * Computes a soft-light blend per channel as (255 - c1) times the multiply term plus c1 times the
 * screen term, each product scaled back to 0..255 by multiplyChannel, then mixes it with the first
 * pixel by the second pixel's alpha.
 */
package com.veltazo.totalcollage.filterpanel.blend;

public class SoftLightComposite extends RgbComposite {

    /**
     * Constructor for SoftLightComposite.
     */
    public SoftLightComposite() {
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

        // Example r1 = 128, r2 = 255: the multiply term gives 64 and the screen term gives 128, so
        // the channel is 192.
        int resultRed = (multiplyChannel((255 - r1), multiplyChannel(r1, r2))
                + multiplyChannel(r1, (255 - multiplyChannel((255 - r1), (255 - r2)))));

        int resultGreen = (multiplyChannel((255 - g1), multiplyChannel(g1, g2))
                + multiplyChannel(g1, (255 - multiplyChannel((255 - g1), (255 - g2)))));

        int resultBlue = (multiplyChannel((255 - b1), multiplyChannel(b1, b2))
                + multiplyChannel(b1, (255 - multiplyChannel((255 - b1), (255 - b2)))));

        float blend = a2 / 255.0f;
        float diffblend = 1f - blend;

        result[0] = (int) (diffblend * r1 + blend * resultRed);
        result[1] = (int) (diffblend * g1 + blend * resultGreen);
        result[2] = (int) (diffblend * b1 + blend * resultBlue);
        // Alpha is a2 plus the share of a1 that a2 does not cover, capped at 255.
        result[3] = (int) Math.min(255f, (diffblend * a1 + a2));
    }

}
