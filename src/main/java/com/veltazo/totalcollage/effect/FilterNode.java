package com.veltazo.totalcollage.effect;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;

import com.veltazo.totalcollage.filterpanel2.BitmapUtils;
import com.veltazo.totalcollage.filterpanel.blend.RgbComposite;

/**
 * Each node works on the output of its parent chain, so apply recurses up to the root on every
 * call.
 */
public abstract class FilterNode {

    public FilterNode parent; /// The filter node that makes up the next level down the tree
    public PorterDuff.Mode blendMode; /// mode used to blend this layer onto the parent layer
    public int opacity = 255; /// opacity of this layer where 255 = fully visible and 0 = invisible
    public RgbComposite blender = null; /// Used for advanced composite modes.


    protected abstract Bitmap process(Bitmap input);



    public Bitmap apply(Bitmap input){

        Bitmap output;

        if (parent == null){ // easy, there is no blend, just apply this filter
            output = process(input);
        } else {
            // When the opacity is 255 and the node is not a gradient, this node's result replaces
            // the parent output, and blendMode and blender are ignored.
            output = this instanceof GradientBase || this.opacity !=255 ? applyWithComposite(input) : process(parent.apply(input)); //if gradient or transparent, blend. Otherwise, don't waste resources blending.
        }


        return output;
    }

    private Bitmap applyWithComposite(Bitmap input){
        Bitmap output;
        // The parent chain runs once, and its result is both the input to process and the base
        // that gets blended.
        Bitmap base = parent.apply(input);
        if (blender == null ) {
            output = BitmapUtils.blendWithMode(base, process(base), blendMode, opacity);
        }else{
            output = process(base);
            // compose writes into output, so output must be a mutable bitmap.
            if (!output.isMutable()) output = output.copy(Bitmap.Config.ARGB_8888, true);
            blender.compose(base, output, output, opacity);
        }
        return output;
    }
}
