/*
 * Mutable data record for one sticker: its path, size, fill color and locked flag, all set by the
 * constructor.
 */
package com.veltazo.totalcollage.stikers.item;

public class StickerItem {
    public String path;
    public int width;
    public int height;
    public int fillColor;
    public boolean locked;

    public StickerItem(String path , int width , int height , int fillColor,boolean locked)   {
        this.path = path;
        this.width = width;
        this.height = height ;
        this.fillColor = fillColor;
        this.locked = locked;
    }
}
