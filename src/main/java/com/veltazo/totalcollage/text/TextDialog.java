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
  TypefaceCache font;
  int color;
  private float minSize;
  private float maxSize;

  public TextDialog(final Context paramContext, TypefaceCache paramFont, int paramColor, int paramSize, final TextDialogListener paramListener)
  {
    this.listener = paramListener;
    this.font = paramFont;
    this.color = paramColor;
    // size slider maps 0..100 onto a fifth of the largest text size up to the largest
    this.maxSize = paramContext.getResources().getDimension(R.dimen.text_max_size);
    this.minSize = (this.maxSize / 5.0F);
    this.view = LayoutInflater.from(paramContext).inflate(R.layout.dialog_text, null);
    this.dialog = new Dialog(paramContext);
    this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.dialog.setContentView(this.view);
    this.dialog.setCancelable(false);
    this.textEdit = ((EditText)this.view.findViewById(R.id.et_text));
    this.textEdit.setText(LayoutState.textManager.getText());
    this.textEdit.setTypeface(paramFont.getTypeface());
    this.textEdit.setTextColor(paramColor);
    this.fontButton = ((Button)this.view.findViewById(R.id.button_font));
    this.fontButton.setTypeface(paramFont.getTypeface());
    this.fontButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        int i = (TextDialog.this.font.getIndex() + 1) % LayoutState.textManager.getFontCount();
        TextDialog.this.font = new TypefaceCache(i, LayoutState.textManager.getFont(i));
        TextDialog.this.fontButton.setTypeface(TextDialog.this.font.getTypeface());
        TextDialog.this.textEdit.setTypeface(TextDialog.this.font.getTypeface());
      }
    });
    this.colorButton = ((Button)this.view.findViewById(R.id.button_textcolor));
    this.colorButton.setBackgroundColor(paramColor);
    this.colorButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        new ColorPickerDialog(paramContext, TextDialog.this.color, new ColorPickerListener()
        {
          @Override
          public void onColorSelected(ColorPickerDialog paramAnonymousDialog, int paramAnonymousColor)
          {
            TextDialog.this.color = paramAnonymousColor;
            TextDialog.this.colorButton.setBackgroundColor(paramAnonymousColor);
            TextDialog.this.textEdit.setTextColor(paramAnonymousColor);
          }

          @Override
          public void onCancelled(ColorPickerDialog paramAnonymousDialog)
          {
          }
        }).show();
      }
    });
    this.sizeSlider = ((SeekBar)this.view.findViewById(R.id.slider_textsize));
    this.sizeSlider.setProgress(Math.round((paramSize - this.minSize) * 100.0F / (this.maxSize - this.minSize)));
    ((Button)this.view.findViewById(R.id.button_textual_ok)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        int i = Math.round(TextDialog.this.sizeSlider.getProgress() / 100.0F * (TextDialog.this.maxSize - TextDialog.this.minSize) + TextDialog.this.minSize);
        if (TextDialog.this.listener != null) {
          TextDialog.this.listener.onResult(TextDialog.this.textEdit.getText().toString(), TextDialog.this.font, TextDialog.this.color, i);
        }
        TextDialog.this.dialog.dismiss();
      }
    });
    ((Button)this.view.findViewById(R.id.button_textual_cancel)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        TextDialog.this.dialog.dismiss();
      }
    });
    this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
  }

  public void show()
  {
    this.dialog.show();
  }
}
