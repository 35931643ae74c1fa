package com.veltazo.totalcollage.stikers.item;

public class StickerItem {
    public String path;
    public int posX;
    public int posY;
    public int type;
    public boolean locked;

    public StickerItem(String path , int x , int y , int type,boolean locked)   {
        this.path = path;
        this.posX = x;
        this.posY = y ;
        this.type = type;
        this.locked = locked;
    }
}
