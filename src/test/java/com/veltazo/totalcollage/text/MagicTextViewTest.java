package com.veltazo.totalcollage.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagicTextViewTest {

    private static int[] draw(MagicTextView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 100);
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] counts = new int[3]; // fill (black), outline (red), shadow (blue)
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 200; x++) {
                int p = bitmap.getPixel(x, y);
                if (Color.alpha(p) < 128) continue;
                if (Color.red(p) < 60 && Color.green(p) < 60 && Color.blue(p) < 60) counts[0]++;
                else if (Color.red(p) > 180 && Color.blue(p) < 80) counts[1]++;
                else if (Color.blue(p) > 180 && Color.red(p) < 80) counts[2]++;
            }
        }
        return counts;
    }

    @Test
    public void outlineAndShadowAreDrawnAroundTheTextUntilTurnedOff() {
        MagicTextView view = new MagicTextView(RuntimeEnvironment.getApplication());
        view.setText("HI");
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60);
        view.setTextColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        int[] plain = draw(view);
        assertTrue(plain[0] > 100);
        assertEquals(0, plain[1]);
        assertEquals(0, plain[2]);

        view.setStroke(6, Color.RED, Paint.Join.MITER, 10);
        view.addShadow(2, 20, 0, Color.BLUE);
        int[] styled = draw(view);
        assertTrue(styled[0] > 50);
        assertTrue(styled[1] > 100);
        assertTrue(styled[2] > 100);

        view.setStrokeEnabled(false);
        view.clearShadows();
        int[] off = draw(view);
        assertEquals(plain[0], off[0]);
        assertEquals(0, off[1]);
        assertEquals(0, off[2]);
    }
}
