/*
 * Exercises the collage editor's text tools on template 0: adding text through ActivityEditText,
 * turning the outline and shadow off, changing words, font and colour in the style dialog, and
 * moving, rotating and deleting through the text's handles. Each result is judged by drawing the
 * collage and comparing every pixel with a bitmap drawn before any text existed. Changed pixels
 * are sorted by colour into outline, shadow and black counts, and the selected text's frame and
 * handles are hidden while drawing so that only the text's own ink counts.
 */
package com.veltazo.totalcollage;

import static com.veltazo.totalcollage.EditorTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.veltazo.totalcollage.text.ResizableTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextJobTest {

    private ActivityEditCollage editor;
    private Bitmap blank;

    @Before
    public void openTheTextPanel() {
        start();
        editor = openEditor(0).get();
        // Drawn before the text panel opens and before any text exists; every later pixel
        // comparison is made against it.
        blank = drawCollage(editor);
        click(R.id.button_text);
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        idle();
    }

    private View collage() {
        return ((ViewGroup) editor.findViewById(R.id.rl_middle)).getChildAt(0);
    }

    // the add button opens the text entry; back hands the typed text to the editor
    private void add(String text) {
        click(R.id.button_text_add);
        // The add button starts ActivityEditText; its intent is captured and the activity is built
        // from it by hand.
        Intent intent = shadowOf(editor).getNextStartedActivity();
        ActivityEditText entry = Robolectric.buildActivity(ActivityEditText.class, intent).setup().get();
        ((EditText) entry.findViewById(R.id.et_text)).setText(text);
        // Back sets the entry's result, which is then delivered to the editor as the system would
        // deliver it.
        entry.onBackPressed();
        shadowOf(editor).receiveResult(intent, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
        idle();
    }

    // the collage without the selected text's frame and handles, which show only while it is selected
    private Bitmap drawText() {
        ResizableTextView text = LayoutState.textManager.getSelectedText();
        if (text == null) return drawCollage(editor);
        Drawable frame = text.getMagicView().getBackground();
        // The frame's alpha and the handles are restored after drawing, so later touches and draws
        // still find them.
        frame.setAlpha(0);
        showHandles(text, View.INVISIBLE);
        Bitmap now = drawCollage(editor);
        frame.setAlpha(255);
        showHandles(text, View.VISIBLE);
        return now;
    }

    private static void showHandles(ViewGroup text, int visibility) {
        for (int i = 0; i < text.getChildCount(); i++)
            if (text.getChildAt(i) instanceof ImageView) text.getChildAt(i).setVisibility(visibility);
    }

    // pixels changed from the empty collage: count, left, top, right, bottom, blue (outline), grey (shadow), black
    private int[] drawn() {
        Bitmap now = drawText();
        // Bounds start inverted (min at width and height, max at -1), so the first changed pixel
        // sets them; with no change the count stays 0.
        int[] d = {0, now.getWidth(), now.getHeight(), -1, -1, 0, 0, 0};
        for (int y = 0; y < now.getHeight(); y++)
            for (int x = 0; x < now.getWidth(); x++) {
                int p = now.getPixel(x, y);
                if (p == blank.getPixel(x, y)) continue;
                int r = Color.red(p), b = Color.blue(p);
                d[0]++;
                d[1] = Math.min(d[1], x); d[2] = Math.min(d[2], y);
                d[3] = Math.max(d[3], x); d[4] = Math.max(d[4], y);
                // Blue over red by more than 80 counts as outline; red and blue within 25 of each
                // other with red under 200 count as shadow, or black when red is under 60. For
                // example r 40, b 50 is black and r 120, b 130 is shadow.
                if (b > r + 80) d[5]++;
                else if (Math.abs(r - b) < 25 && r < 200) d[r < 60 ? 7 : 6]++;
            }
        return d;
    }

    // the edit button's style dialog with the given words
    private Dialog styleDialog(String text) {
        click(R.id.button_text_edit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_text)).setText(text);
        return dialog;
    }

    private static void ok(Dialog dialog) {
        dialog.findViewById(R.id.button_textual_ok).performClick();
        idle();
    }

    // a finger on the collage, as the screen hands it on: to the text and its handles first
    private void drag(float x, float y, float toX, float toY) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++)
            collage().dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], i == 0 ? x : toX, i == 0 ? y : toY, 0));
        idle();
    }

    @Test
    public void addedTextIsDrawnWithAnOutlineAndShadowThatTheButtonsTurnOff() {
        // An empty entry changes no pixel and sets currentPanel back to 0, while "Hello" below
        // leaves it at 5.
        add("");
        assertEquals(0, drawn()[0]);
        assertEquals(0, ActivityEditCollage.currentPanel);

        click(R.id.button_text);
        add("Hello");
        int[] d = drawn();
        assertEquals(5, ActivityEditCollage.currentPanel);
        assertTrue(d[5] > 50 && d[6] > 20);
        // The text's changed pixels are centred on the collage to within 10 pixels.
        assertEquals(collage().getWidth() / 2f, (d[1] + d[3]) / 2f, 10);

        click(R.id.button_text_outline);
        d = drawn();
        assertEquals(0, d[5]);
        assertTrue(d[6] > 20);
        click(R.id.button_text_shadow);
        // With the outline and shadow both off, the drawing matches the blank collage pixel for
        // pixel.
        assertEquals(0, drawn()[0]);
        click(R.id.button_text_outline);
        d = drawn();
        assertTrue(d[5] > 50);
        assertEquals(0, d[6]);
    }

    @Test
    public void theStyleDialogChangesWordsFontAndColourAndEmptyTextRemovesIt() {
        add("Hello");
        int[] hello = drawn();
        ok(styleDialog("Hi"));
        int[] hi = drawn();
        // "Hi" must draw less than two thirds as wide as "Hello".
        assertTrue(hi[3] - hi[1] < (hello[3] - hello[1]) * 2 / 3);

        Bitmap before = drawCollage(editor);
        Dialog dialog = styleDialog("Hi");
        dialog.findViewById(R.id.button_font).performClick();
        ok(dialog);
        assertFalse(drawCollage(editor).sameAs(before));
        // Changing the font leaves no black pixels; only the colour change below adds them.
        assertEquals(0, drawn()[7]);
        // new words keep the chosen font's box: drawn whole
        ok(styleDialog("Rain & Sun"));
        int[] rain = drawn();
        // The drawn width may fall up to 3 pixels short of the paint's measured width of the new
        // words.
        assertTrue(rain[3] - rain[1] + 3 >= LayoutState.textManager.getSelectedText().getMagicView().getPaint().measureText("Rain & Sun"));

        dialog = styleDialog("Hi");
        dialog.findViewById(R.id.button_textcolor).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        View satBri = picker.findViewById(R.id.ambilwarna_viewSatBri);
        // A touch at x 0 on the bottom edge of the saturation/brightness panel picks a darkness
        // the test then expects as black letters.
        satBri.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, satBri.getMeasuredHeight(), 0));
        ok(picker);
        ok(dialog);
        assertTrue(drawn()[7] > 50); // black letters

        // Saving empty words removes the text, so nothing is drawn and no text is selected.
        ok(styleDialog(""));
        assertEquals(0, drawn()[0]);
        assertNull(LayoutState.textManager.getSelectedText());
    }

    @Test
    public void theHandlesMoveRotateAndDeleteTheText() {
        add("Hello");
        int[] d = drawn();
        ViewGroup text = LayoutState.textManager.getSelectedText();
        // The drag target lies 30 right of and 40 below the text's centre, and it starts at that
        // centre.
        float cx = (d[1] + d[3]) / 2f + 30, cy = (d[2] + d[4]) / 2f + 40;
        drag(cx - 30, cy - 40, cx, cy);
        int[] moved = drawn();
        assertEquals(d[1] + 30, moved[1], 2);
        assertEquals(d[2] + 40, moved[2], 2);
        // After moving, the text is still wider than twice its height, so it has not turned.
        assertTrue(moved[3] - moved[1] > 2 * (moved[4] - moved[2]));

        View rotate = text.getChildAt(4);
        float hx = (rotate.getLeft() + rotate.getRight()) / 2f, hy = (rotate.getTop() + rotate.getBottom()) / 2f;
        // Turns the handle's offset from the centre a quarter turn: (dx, dy) becomes (-dy, dx), so
        // dx 100, dy -20 goes to (20, 100).
        drag(hx, hy, cx - (hy - cy), cy + (hx - cx)); // a quarter turn around the centre
        int[] turned = drawn();
        assertTrue(turned[4] - turned[2] > 2 * (turned[3] - turned[1]));

        // Children 3 and 4 of the text are taken by index as the delete and rotate handles.
        View delete = text.getChildAt(3);
        drag(delete.getLeft() + 24, delete.getTop() + 24, delete.getLeft() + 24, delete.getTop() + 24);
        // After the delete handle is tapped, nothing differs from the blank collage and
        // currentPanel is back at 0.
        assertEquals(0, drawn()[0]);
        assertEquals(0, ActivityEditCollage.currentPanel);
    }
}
