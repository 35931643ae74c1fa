/*
 * Manages the text overlays of a collage. It creates text items inside the render view, tracks the
 * one selected for editing, and reads or changes its text, size, colors, shadow and outline flags,
 * and font. attach must run first, because it stores the context and builds the font list, and
 * setRenderView must run before any text is added, selected or cleared. Selecting a text hides the
 * previous item's controls, syncs the font index to the new item's typeface, notifies the change
 * listener and restarts the preview; stopEditing clears the selection. Several accessors need a
 * selected text, while getText, getColors, setFont and applyColors also work with none.
 */
package com.veltazo.totalcollage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;

import com.veltazo.totalcollage.collage.CollageRenderView;
import com.veltazo.totalcollage.text.ResizableTextView;
import com.veltazo.totalcollage.text.TypefaceCache;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class CollageTextManager
{

    private Context context;
    private CollageRenderView renderView;
    /**
     * Set by attach and reported by isActive; nothing here resets it.
     */
    private boolean ready = false;
    /**
     * The selected text item, or null when none is selected; only selectText and stopEditing
     * change it.
     */
    private ResizableTextView textView;
    /**
     * Filled by attach with 26 entries: index 0 is Typeface.DEFAULT, followed by the asset fonts.
     * fontIndex and getFont index into this list.
     */
    private List fonts;
    /**
     * Position in fonts of the selected text's typeface; stays 0 when that typeface is not in the
     * list.
     */
    private int fontIndex = 0;
    private TextChangeListener listener;


    /**
     * Must run before getFont, addText or getFontCount, since fonts stays null until loadFonts
     * runs.
     */
    public void attach(Context context)
    {
        this.context = context;
        ready = true;
        loadFonts();
    }

    public Typeface getFont(int index)
    {
        return (Typeface) this.fonts.get(index);
    }


    /**
     * Rebuilds the list on each call. The order of these adds fixes every font index, so
     * reordering them changes which typeface any stored index maps to.
     */
    private void loadFonts()
    {
        fonts = new ArrayList();
        fonts.add(Typeface.DEFAULT);
        fonts.add(Typeface.createFromAsset(this.context.getAssets(), "fonts/Lilly__.ttf"));
        fonts.add(Typeface.createFromAsset(this.context.getAssets(), "fonts/desyrel.ttf"));
        fonts.add(Typeface.createFromAsset(this.context.getAssets(), "fonts/KomikaTitle.ttf"));
        fonts.add(Typeface.createFromAsset(this.context.getAssets(), "fonts/Pacifico.ttf"));
        fonts.add(Typeface.createFromAsset(this.context.getAssets(), "fonts/Sniglet-ExtraBold.otf"));
        fonts.add(Typeface.createFromAsset(this.context.getAssets(), "fonts/Risque-Regular.otf"));
        fonts.add(Typeface.createFromAsset(this.context.getAssets(), "fonts/DancingScript-Regular.otf"));
        fonts.add(Typeface.createFromAsset(this.context.getAssets(), "fonts/BubblegumSans-Regular.otf"));
        fonts.add(Typeface.createFromAsset(this.context.getAssets(), "fonts/aftermat.ttf"));
        fonts.add(Typeface.createFromAsset(this.context.getAssets(), "fonts/comic_andy.ttf"));
        fonts.add(Typeface.createFromAsset(this.context.getAssets(), "fonts/courbi.ttf"));
        fonts.add(Typeface.createFromAsset(this.context.getAssets(), "fonts/entplain.ttf"));
        fonts.add(Typeface.createFromAsset(this.context.getAssets(), "fonts/exagger8.ttf"));
        fonts.add(Typeface.createFromAsset(this.context.getAssets(), "fonts/freaktur.ttf"));
        fonts.add(Typeface.createFromAsset(this.context.getAssets(), "fonts/GoodDog.ttf"));
        fonts.add(Typeface.createFromAsset(this.context.getAssets(), "fonts/KittyKatt.ttf"));
        fonts.add(Typeface.createFromAsset(this.context.getAssets(), "fonts/licostrg.ttf"));
        fonts.add(Typeface.createFromAsset(this.context.getAssets(), "fonts/monkphon.ttf"));
        fonts.add(Typeface.createFromAsset(this.context.getAssets(), "fonts/pneumati.ttf"));
        fonts.add(Typeface.createFromAsset(this.context.getAssets(), "fonts/Precious.ttf"));
        fonts.add(Typeface.createFromAsset(this.context.getAssets(), "fonts/QarmicsansAbridged.ttf"));
        fonts.add(Typeface.createFromAsset(this.context.getAssets(), "fonts/whipsnap.ttf"));
        fonts.add(Typeface.createFromAsset(this.context.getAssets(), "fonts/PTC75F.ttf"));
        fonts.add(Typeface.createFromAsset(this.context.getAssets(), "fonts/PTF75F.ttf"));
        fonts.add(Typeface.createFromAsset(this.context.getAssets(), "fonts/PTM75F.ttf"));
    }

    public void setRenderView(CollageRenderView renderView)
    {
        this.renderView = renderView;
    }

    /**
     * Returns an empty string when nothing is selected, so isEmpty needs no null check.
     */
    public String getText()
    {
        String result = "";
        if (this.textView != null) result = this.textView.getText();
        return result;
    }

    /**
     * Builds a text item at size 40 with the default typeface, centered and black, plus rotate,
     * delete and send-back icons. It adds the item to the render view and selects it, which on a
     * first selection also switches the panel.
     */
    public void addText(String text)
    {
        AutofitTextView textView = new AutofitTextView(context);
        textView.setTextSize(40);
        textView.setText(text);
        textView.setTypeface(Typeface.DEFAULT);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextColor(Color.BLACK);
        ImageView rotateView = new ImageView(context);
        rotateView.setImageResource(R.drawable.btn_rotate_normal);
        ImageView deleteView = new ImageView(context);
        deleteView.setImageResource(R.drawable.btn_delete_normal);
        ImageView sendbackView = new ImageView(context);
        sendbackView.setImageResource(R.drawable.btn_sendback_normal);
        ResizableTextView result = new ResizableTextView(context, textView, rotateView, deleteView, sendbackView);
        renderView.addView(result);
        selectText(result);
    }

    /**
     * Empty input is ignored, so this path never blanks the text; a text must be selected.
     */
    public void updateText(String text)
    {
        if(text.length() != 0){
            this.textView.setText(text);
        }
    }

    /**
     * Size is applied in pixels, the unit getTextSize returns, so values read with getTextSize and
     * getTextStyle can be passed back unchanged. The font goes through setFont so that fontIndex
     * follows it.
     */
    public void setText(String text, TypefaceCache font, int size)
    {
        textView.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        setFont(font.getIndex());
        textView.setText(text);
    }

    public boolean isEmpty()
    {
        return getText().length() == 0;
    }

    /**
     * With no selection this still reports the last index held.
     */
    public TypefaceCache getTextStyle()
    {
        return new TypefaceCache(fontIndex, getFont(fontIndex));
    }

    public int getTextColor()
    {
        // With no selection this is the appBlue default from getColors.
        return getColors()[0];
    }

    public int getTextSize()
    {
        // The inner size is in pixels; the cast drops the fraction, so 52.5 becomes 52.
        return (int) textView.getTextView().getTextSize();
    }

    /**
     * Replaces only the first color and re-applies the style with the current shadow and outline
     * flags, so the other colors and both flags are kept.
     */
    public void setColor(int color)
    {
        int[] colors = getColors();
        colors[0] = color;
        textView.applyStyle(colors, textView.isShadowEnabled(), textView.isOutlineEnabled());
    }

    public boolean isActive()
    {
        return ready;
    }

    public Context getOwner()
    {
        return this.context;
    }

    public ResizableTextView getSelectedText()
    {
        return textView;
    }

    /**
     * When nothing is selected the defaults are appBlue, white and black. Element 0 is what
     * getTextColor and setColor treat as the text color.
     */
    public int[] getColors()
    {
        int[] result;
        if (textView != null)
        {
            result = textView.getColors();
        } else
        {
            result = new int[]{context.getResources().getColor(R.color.appBlue), Color.WHITE, Color.BLACK};

        }


        return result;


    }


    /**
     * Takes outline before shadow but passes them to applyStyle shadow first, as setColor does.
     * Does nothing when no text is selected.
     */
    public void applyColors(int[] colors, boolean outline, boolean shadow)
    {
        if (textView != null)
        {
            textView.applyStyle(colors, shadow, outline);
        }



    }


    /**
     * Removes the selected item from the render view and returns the editing activity to panel 0;
     * the context must be an ActivityEditCollage.
     */
    public void clearText()
    {

        renderView.removeView(textView);
        ((ActivityEditCollage) context).switchPanel(0);
    }


    public void selectText(ResizableTextView selected)
    {
        // A null selection means nothing has been selected since creation or since the last
        // stopEditing, which opens panel 5; otherwise the previous item only loses its controls.
        if (this.textView == null)
        {
            //If first time only
            ((ActivityEditCollage) context).switchPanel(5);
        } else
        {
            textView.hideControls();
        }

        textView = selected;
        // Reset before the lookup so that an unlisted typeface reports index 0, not the previous
        // item's index.
        fontIndex = 0;
        updateFontIndex();
        // Notified after the font index is synced, so a listener reading getFontIndex sees the new
        // item's value.
        if (listener != null)
            listener.onTextChanged();
        textView.showMagicView();


        renderView.startPreview();
    }

    public void stopEditing()
    {
        if (textView != null)
        {
            textView.hideControls();
        }
        textView = null;

        // Restarts the preview only once the render view has a nonzero size.
        if (this.renderView.getWidth() > 0 && this.renderView.getHeight() > 0)
            this.renderView.startPreview();
    }

    public int getFontCount()
    {
        return fonts.size();
    }

    /**
     * Performs a linear equals search over fonts and leaves fontIndex unchanged when the typeface
     * is null or not found. Requires a selected text.
     */
    public void updateFontIndex()
    {
        Typeface current = textView.getTypeFace();

        if (current != null)
        {
            for (int i = 0; i < fonts.size(); i++)
            {
                Typeface font = (Typeface) fonts.get(i);
                if (current.equals(font))
                {
                    fontIndex = i;
                    break;
                }
            }

        }

    }

    public int getFontIndex()
    {
        return fontIndex;
    }

    /**
     * Does nothing without a selection, so fontIndex changes only when a typeface is applied.
     */
    public void setFont(int index)
    {
        if (this.textView != null)
        {
            fontIndex = index;
            textView.setTypeface(getFont(index));
        }

    }

    public boolean isOutlineEnabled()
    {
        return textView.isOutlineEnabled();
    }

    public boolean isShadowEnabled()
    {
        return textView.isShadowEnabled();

    }



    /**
     * Holds a single listener; a later call replaces it, and null turns notification off.
     */
    public void setChangeListener(TextChangeListener listener)
    {
        this.listener = listener;
    }


}
