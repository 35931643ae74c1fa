/*
 * Holds the settings that apply to the whole collage as a Serializable record, which
 * CollageDatabase stores as its first row and restores through copyFrom. The no-argument
 * constructor leaves the field defaults in place. The layout constructor reads the given
 * CollageLayout and the static managers on LayoutState, so those managers must exist when it runs.
 */
package com.veltazo.totalcollage.database;

import android.graphics.Color;
import android.graphics.Matrix;
import android.view.View;

import com.veltazo.totalcollage.LayoutState;
import com.veltazo.totalcollage.collage.thumb.CollageLayout;
import com.veltazo.totalcollage.stikers.ResizableStickerView;

import java.io.Serializable;
import java.util.ArrayList;

public class DBCollage implements Serializable {

    public float borderWidth = 0;
    public float cornerRadius = 8f;
    public float shadowRadius = 16;

    public int collageIndex = 0;

    public ArrayList stickers = new ArrayList<>();


    public String backgroundType = "Color"; // Color, Tile or texture.
    public String backgroundTexture = "";

    public int backgroundColor = Color.WHITE;

    public int tileColumns = 0;
    public int tileRows = 0;

    public DBCollage() {

    }

    public DBCollage(CollageLayout collage, int index) {
        borderWidth = collage.getCornerPercent();
        cornerRadius = collage.getSpacing();
        shadowRadius = collage.getScale();

        collageIndex = index;

        {
            // stickers is replaced by the particle editor's history only when the editor is active
            // and its history is non-empty; otherwise it stays the empty list.
            if (LayoutState.particleEditor.isActive() && LayoutState.particleEditor.getHistory() != null && LayoutState.particleEditor.getHistory().size() > 0) {
                this.stickers = LayoutState.particleEditor.getHistory();
            }
        }

        backgroundType = LayoutState.backgroundManager.getBackgroundType();

        // Only the field for the matched type is set and the rest keep their defaults. Any type
        // other than the two tested here falls through to the texture path.
        if (backgroundType == "Tile") {
            this.tileColumns = LayoutState.backgroundManager.getTileItem();
            this.tileRows = LayoutState.backgroundManager.getTileSetIndex();
        } else if (backgroundType == "Color") {
            this.backgroundColor = LayoutState.backgroundManager.getColor();
        } else {
            this.backgroundTexture = LayoutState.backgroundManager.getCurrentTile().path;
        }


        // Returns here unless the sticker container is active and holds more than two children.
        // The loop below starts at index 2, so the first two children are never visited.
        if (!LayoutState.stickerManager.isActive() || LayoutState.stickerManager.getContainer().getChildCount() <= 2) {
            return;
        }
        for (int i = 2; i < LayoutState.stickerManager.getContainer().getChildCount(); i++) {
            View v = LayoutState.stickerManager.getContainer().getChildAt(i);
            if (v instanceof ResizableStickerView) {
                Matrix m = ((ResizableStickerView) v).getMatrix();
                float[] values = new float[9];
                m.getValues(values);

            }

        }
    }

    /**
     * Copies field by field. The stickers list reference is shared with other, not duplicated.
     */
    public void copyFrom(DBCollage other) {
        this.borderWidth = other.borderWidth;
        this.cornerRadius = other.cornerRadius;
        this.shadowRadius = other.shadowRadius;
        this.collageIndex = other.collageIndex;
        this.stickers = other.stickers;
        this.backgroundType = other.backgroundType;
        this.backgroundTexture = other.backgroundTexture;
        this.backgroundColor = other.backgroundColor;
        this.tileColumns = other.tileColumns;
        this.tileRows = other.tileRows;
    }



}
