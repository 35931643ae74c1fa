/*
 * A dialog prefilled with LayoutState.textManager's text and the given font, colour and size. Font
 * cycles through the manager's fonts, colour comes from a ColorPickerDialog, and size comes from a
 * 0..100 slider. Edits stay in the dialog's own fields and reach the listener only on OK, as text,
 * font, colour and a size mapped back from the slider. Cancel closes without a callback.
 */
package com.veltazo.totalcollage.text;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import com.veltazo.totalcollage.LayoutState;
import com.veltazo.totalcollage.R;
import com.veltazo.totalcollage.filterpanel.ColorPickerDialog;
import com.veltazo.totalcollage.filterpanel.ColorPickerListener;

// edits the selected text: its words, font, colour and size
public class TextDialog
{
  final Dialog dialog;
  final TextDialogListener listener;
  private View view;
  final EditText textEdit;
  final Button fontButton;
  final Button colorButton;
  final SeekBar sizeSlider;
  /**
   * Replaced with a new TypefaceCache on each font tap, never changed in place; the listener gets
   * the last one.
   */
  TypefaceCache font;
  /**
   * Changes only when a colour is picked; cancelling the picker keeps the old one.
   */
  int color;
  private float minSize;
  private float maxSize;

  public TextDialog(final Context context, TypefaceCache font, int color, int size, final TextDialogListener listener)
  {
    this.listener = listener;
    this.font = font;
    this.color = color;
    // size slider maps 0..100 onto a fifth of the largest text size up to the largest
    this.maxSize = context.getResources().getDimension(R.dimen.text_max_size);
    // For example, a maximum of 100 px gives a minimum of 20 and a range of 80.
    this.minSize = (this.maxSize / 5.0F);
    this.view = LayoutInflater.from(context).inflate(R.layout.dialog_text, null);
    this.dialog = new Dialog(context);
    this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.dialog.setContentView(this.view);
    // Back does not close the dialog; only the OK and cancel buttons do.
    this.dialog.setCancelable(false);
    this.textEdit = ((EditText)this.view.findViewById(R.id.et_text));
    this.textEdit.setText(LayoutState.textManager.getText());
    this.textEdit.setTypeface(font.getTypeface());
    this.textEdit.setTextColor(color);
    this.fontButton = ((Button)this.view.findViewById(R.id.button_font));
    this.fontButton.setTypeface(font.getTypeface());
    this.fontButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Wraps past the last font back to index 0.
        int nextIndex = (TextDialog.this.font.getIndex() + 1) % LayoutState.textManager.getFontCount();
        TextDialog.this.font = new TypefaceCache(nextIndex, LayoutState.textManager.getFont(nextIndex));
        TextDialog.this.fontButton.setTypeface(TextDialog.this.font.getTypeface());
        TextDialog.this.textEdit.setTypeface(TextDialog.this.font.getTypeface());
      }
    });
    this.colorButton = ((Button)this.view.findViewById(R.id.button_textcolor));
    this.colorButton.setBackgroundColor(color);
    this.colorButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        new ColorPickerDialog(context, TextDialog.this.color, new ColorPickerListener()
        {
          @Override
          public void onColorSelected(ColorPickerDialog dialog, int color)
          {
            TextDialog.this.color = color;
            TextDialog.this.colorButton.setBackgroundColor(color);
            TextDialog.this.textEdit.setTextColor(color);
          }

          @Override
          public void onCancelled(ColorPickerDialog dialog)
          {
          }
        }).show();
      }
    });
    this.sizeSlider = ((SeekBar)this.view.findViewById(R.id.slider_textsize));
    // Inverse of the OK mapping: with min 20 and max 100, size 60 gives 40*100/80 = 50. A size
    // outside min..max falls outside 0..100, which SeekBar clamps.
    this.sizeSlider.setProgress(Math.round((size - this.minSize) * 100.0F / (this.maxSize - this.minSize)));
    ((Button)this.view.findViewById(R.id.button_textual_ok)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // For example, progress 50 with range 80 and min 20 gives 0.5*80+20 = 60, rounded to an
        // int.
        int textSize = Math.round(TextDialog.this.sizeSlider.getProgress() / 100.0F * (TextDialog.this.maxSize - TextDialog.this.minSize) + TextDialog.this.minSize);
        if (TextDialog.this.listener != null) {
          // With a null listener, OK only closes the dialog.
          TextDialog.this.listener.onResult(TextDialog.this.textEdit.getText().toString(), TextDialog.this.font, TextDialog.this.color, textSize);
        }
        TextDialog.this.dialog.dismiss();
      }
    });
    ((Button)this.view.findViewById(R.id.button_textual_cancel)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        TextDialog.this.dialog.dismiss();
      }
    });
    // A transparent window background leaves only the layout's own background visible.
    this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
  }

  public void show()
  {
    this.dialog.show();
  }
}
