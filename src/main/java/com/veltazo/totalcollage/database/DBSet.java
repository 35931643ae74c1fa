/*
 * Serializable record of one collage set, built from a CollageSetState and saved by
 * CollageDatabase as a row after the collage.
 */
package com.veltazo.totalcollage.database;

import com.veltazo.totalcollage.collage.thumb.CollageSetState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DBSet implements Serializable  {


    public String name = "";
    public int variant = 0;
    public List<Integer> itemIds = new ArrayList<Integer>();

    public int layout = 0;
    public float spacing = 0.0F;
    public float scaleX = 1.0F;
    public float scaleY = 1.0F;
    public float scale = 1.0F;
    public float offsetX = 0.0F;
    public float offsetY = 0.0F;
    public double ratio = 0.0D;

    public DBSet(CollageSetState set) {

        // Copies the ids into a new list, so later changes to the state's own list do not reach
        // this record.
        itemIds = new ArrayList<Integer>(set.getSetIds().size());
        for(Integer id : set.getSetIds()){
            itemIds.add(id);
        }

        // Without a bitmap holder, name and variant keep "" and 0.
        if(set.getBitmapHolder() != null){
            this.name = set.getBitmapHolder().getLabel();
            this.variant = set.getBitmapHolder().getBitmapId();
        }



        layout  = set.getType();
        spacing = set.getRotation();
        scaleX = set.getScaleX();
        scaleY = set.getScaleY();
        scale = set.getScale();
        offsetX = set.getOffsetX();
        offsetY = set.getOffsetY();
        ratio = set.getRotationRadians();
    }

}
