/*
 * Wires the text panel's buttons to the shared LayoutState.textManager and to the context, which
 * must be an ActivityEditCollage. Font cycles forward; outline and shadow each flip one flag and
 * keep the other. Those three act only when a text is selected. A change listener on the text
 * manager keeps the selected state of the outline and shadow buttons in step.
 */
package com.veltazo.totalcollage.text;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.veltazo.totalcollage.ActivityEditCollage;
import com.veltazo.totalcollage.LayoutState;
import com.veltazo.totalcollage.R;
import com.veltazo.totalcollage.TextChangeListener;

// the bottom text panel: add a text, edit the selected one, its font, outline and shadow
public class TextController
{
  Context context;
  Button addButton;
  Button editButton;
  Button fontButton;
  Button outlineButton;
  Button shadowButton;

  /**
   * The add and edit buttons cast this context to ActivityEditCollage to open its text editor and
   * text dialog.
   */
  public TextController(Context context, RelativeLayout layout)
  {
    this.context = context;
    this.addButton = ((Button)layout.findViewById(R.id.button_text_add));
    this.addButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // with no text selected the entered text is added as a new one
        LayoutState.textManager.stopEditing();
        ((ActivityEditCollage)TextController.this.context).openTextEditor();
      }
    });
    this.editButton = ((Button)layout.findViewById(R.id.button_text_edit));
    this.editButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        ((ActivityEditCollage)TextController.this.context).showTextDialog();
      }
    });
    this.fontButton = ((Button)layout.findViewById(R.id.button_text_font));
    this.fontButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if (LayoutState.textManager.getSelectedText() != null) {
          // Wraps to the first font, e.g. with 4 fonts index 3 goes to 0.
          LayoutState.textManager.setFont((LayoutState.textManager.getFontIndex() + 1) % LayoutState.textManager.getFontCount());
        }
      }
    });
    this.outlineButton = ((Button)layout.findViewById(R.id.button_text_outline));
    this.outlineButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if (LayoutState.textManager.getSelectedText() != null) {
          // Passes the current shadow flag unchanged, so only the outline flips.
          applyStyle(!LayoutState.textManager.isOutlineEnabled(), LayoutState.textManager.isShadowEnabled());
        }
      }
    });
    this.shadowButton = ((Button)layout.findViewById(R.id.button_text_shadow));
    this.shadowButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if (LayoutState.textManager.getSelectedText() != null) {
          applyStyle(LayoutState.textManager.isOutlineEnabled(), !LayoutState.textManager.isShadowEnabled());
        }
      }
    });
    // Button states also follow changes made elsewhere, such as selecting another text.
    LayoutState.textManager.setChangeListener(new TextChangeListener()
    {
      @Override
      public void onTextChanged()
      {
        TextController.this.updateButtons();
      }
    });
  }

  final void applyStyle(boolean outline, boolean shadow)
  {
    // applyColors takes the colours and both flags together, so a toggle re-applies the current
    // colours with the new flags.
    LayoutState.textManager.applyColors(LayoutState.textManager.getColors(), outline, shadow);
    updateButtons();
  }

  final void updateButtons()
  {
    // A selected button shows that its effect is on for the current text.
    this.outlineButton.setSelected(LayoutState.textManager.isOutlineEnabled());
    this.shadowButton.setSelected(LayoutState.textManager.isShadowEnabled());
  }
}
