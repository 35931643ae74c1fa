/*
 * Shows the text from the "text" extra in an editable field and returns the edited text, also as
 * "text", with RESULT_OK.
 */
package com.veltazo.totalcollage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Full-screen entry of the collage's text
 */
public class ActivityEditText extends TrackedActivity {

    private EditText textInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text);

        textInput = (EditText) findViewById(R.id.et_text);
        textInput.setText(getIntent().getExtras().getString("text"));

        findViewById(R.id.button_textual_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                // Returns the field's current content as it stands, which may be an empty string.
                result.putExtra("text", textInput.getText().toString());
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    // back hands the entered text back as OK does
    @Override
    public void onBackPressed() {
        // Going through the OK button gives one exit path, so leaving this screen always returns a
        // result.
        findViewById(R.id.button_textual_ok).performClick();
    }
}
