/*
 * Builds a StickerManager outside any activity, loads the folder list and then one folder's
 * stickers, and checks each item's thumbnail. A thumbnail passes when its corner pixel is the
 * midGray resource colour and its centre pixel has the colour expected for that item. AsyncTask
 * work is forced to run inline, so thumbnails are in place once the main looper has been drained.
 */
package com.veltazo.totalcollage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickersXmlTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void assertThumb(StickerManager stickers, int index, int colour) {
        // Drains the main looper first, so thumbnail work posted back to it has reached the item
        // view before its drawable is read.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap thumb = ((BitmapDrawable) stickers.getItemView(index).getDrawable()).getBitmap();
        assertEquals(context.getResources().getColor(R.color.midGray), thumb.getPixel(0, 0));
        assertEquals(colour, thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2));
    }

    @Test
    public void eachFolderAndStickerThumbShowsItsSvgOnGray() {
        // Runs AsyncTask work on the calling thread instead of a pool, so load() and selectItem()
        // need no waiting on other threads.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StickerManager stickers = new StickerManager();
        stickers.attach(context);
        stickers.setFolderChangeListener(new FolderChangeListener() {
            @Override
            public void onFolderChanged(int folder, int cell) {
            }
        });
        stickers.load();
        assertEquals(2, stickers.getItemCount());
        assertThumb(stickers, 1, 0xFF8E24AA);

        // Selecting item 0 of the folder list opens that folder, so the count and thumbnails
        // checked afterwards are its stickers: three of them.
        stickers.selectItem(0);
        int[] colours = { 0xFFE53935, 0xFF43A047, 0xFFFDD835 };
        assertEquals(colours.length, stickers.getItemCount());
        for (int i = 0; i < colours.length; i++)
            assertThumb(stickers, i, colours[i]);
    }
}
