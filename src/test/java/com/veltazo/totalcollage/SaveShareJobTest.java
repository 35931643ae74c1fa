/*
 * Runs the collage editor through its save and share path under Robolectric with native graphics.
 * Each test opens the two-column template, edits it through the real buttons, dialogs and list
 * clicks, and then presses share. save() follows the media-scanner broadcast to the written file
 * and decodes it, and assertColour samples the decoded JPEG at fractional points. The tests cover
 * the pixel contents and the share intent, a second save after the first file is deleted, and the
 * error path when the target folder cannot be created.
 */
package com.veltazo.totalcollage;

import static com.veltazo.totalcollage.EditorTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.meetme.android.horizontallistview.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The share button saves the collage as a JPEG in Pictures/TotalCollage and offers it to the apps that take one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveShareJobTest {

    /**
     * Set by save(): the file named in the last scanner broadcast and its decoded bitmap, which
     * assertColour reads.
     */
    private ActivityEditCollage editor;
    private File saved;
    private Bitmap jpeg;

    @Before
    public void openTheTwoColumnTemplate() {
        // openEditor(1) opens the template at index 1, which gives the two cells that the tests
        // fill at x 0.25 and 0.75.
        start();
        editor = openEditor(1).get();
    }

    private void click(int id) {
        // The click is followed by idle so that work the click posts to the main looper has run
        // before the next step looks at views.
        editor.findViewById(id).performClick();
        idle();
    }

    // the share button; the file is the one handed to the media scanner once the share panel shows
    private void save() throws InterruptedException {
        click(R.id.button_top_share);
        View shareList = editor.findViewById(R.id.rl_share);
        // Saving runs asynchronously, so the test waits for the share panel to appear and then
        // asserts, which fails clearly if the wait timed out.
        await(() -> shareList.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, shareList.getVisibility());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The newest broadcast is taken, so after a second save this is the second file and not
        // the first.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        saved = new File(scan.getData().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pictures/TotalCollage"), saved.getParentFile());
        // The name has the form TotalCollage_ followed by two-digit, two-digit and four-digit date
        // fields, then two-digit time fields, with a .jpg suffix.
        assertTrue(saved.getName().matches("TotalCollage_\\d\\d-\\d\\d-\\d{4}_\\d\\d-\\d\\d-\\d\\d\\.jpg"));
        jpeg = BitmapFactory.decodeFile(saved.getPath());
    }

    // the JPEG's colour at a point given in fractions of its size
    private void assertColour(int colour, float fx, float fy) {
        // JPEG compression shifts colours slightly, so the sum of the red, green and blue
        // differences only has to stay under 24. A pixel at 0,250,5 therefore still matches pure
        // green: 0 + 5 + 5 = 10.
        int pixel = jpeg.getPixel((int) (fx * jpeg.getWidth()), (int) (fy * jpeg.getHeight()));
        assertTrue(fx + "," + fy + ": " + Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.red(colour))
                + Math.abs(Color.green(pixel) - Color.green(colour)) + Math.abs(Color.blue(pixel) - Color.blue(colour)) < 24);
    }

    @Test
    public void theJpegHasTheRatioCellsColourStickerAndTextAndGoesToTheTappedApp() throws Exception {
        click(R.id.button_top_resolution);
        // Ratio item 1 makes the saved JPEG 1200 wide and 1200 × 9 / 16 = 675 high, as the checks
        // after save() expect.
        shadowOf(editor.popupList).performItemClick(1); // 16:9
        idle();
        fillCells(editor, 0.25f, 0.5f, writePhoto("Cam", "green.jpg", Color.GREEN), writePhoto("Cam", "blue.jpg", Color.BLUE));

        click(R.id.button_background);
        editor.findViewById(R.id.include_bottom_background).findViewById(R.id.button_color).performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        View field = picker.findViewById(R.id.ambilwarna_viewSatBri);
        // A touch at the right edge and top row of the saturation and brightness square chooses
        // full saturation and full brightness.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, field.getWidth(), 0, 0)); // red
        picker.findViewById(R.id.button_textual_ok).performClick();
        idle();

        click(R.id.button_sticker);
        AdapterView<?> stickers = (AdapterView<?>) editor.findViewById(R.id.hlv_stickers);
        shadowOf(stickers).performItemClick(1);
        idle();
        shadowOf(stickers).performItemClick(0); // the heart, in the middle
        idle();

        click(R.id.button_text);
        click(R.id.button_text_add);
        // The text entry activity is built from the intent the editor started, and its result is
        // handed back with receiveResult, because Robolectric does not return activity results by
        // itself.
        Intent intent = shadowOf(editor).getNextStartedActivity();
        ActivityEditText entry = Robolectric.buildActivity(ActivityEditText.class, intent).setup().get();
        ((EditText) entry.findViewById(R.id.et_text)).setText("Hello");
        entry.onBackPressed();
        shadowOf(editor).receiveResult(intent, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
        idle();

        // A made-up app is registered for ACTION_SEND with image/jpeg in the default category, so
        // the share list built after saving holds exactly that one entry.
        ComponentName app = new ComponentName("com.example.send", "com.example.send.Send");
        IntentFilter takesJpeg = new IntentFilter(Intent.ACTION_SEND, "image/jpeg");
        takesJpeg.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(editor.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(editor.getPackageManager()).addIntentFilterForActivity(app, takesJpeg);

        save();
        assertEquals(1200, jpeg.getWidth());
        assertEquals(675, jpeg.getHeight());
        assertColour(Color.GREEN, 0.25f, 0.25f);
        assertColour(Color.BLUE, 0.75f, 0.75f);
        // The y fraction of 0.15 lies above the heart sticker, so this point shows the red
        // background between the two cells.
        assertColour(Color.RED, 0.5f, 0.15f); // between the cells, above the heart
        assertColour(Color.RED, 0.01f, 0.5f);
        assertColour(0xFFE53935, 0.5f, 0.62f); // the heart, below the text
        int white = 0;
        // Counts near-white pixels along row 310, across x 420 to 780, the middle 30 percent of
        // the 1200 width. More than 30 of them show that the text was drawn into the JPEG.
        for (int x = 420; x < 780; x++) white += Color.red(jpeg.getPixel(x, 310)) > 230 && Color.blue(jpeg.getPixel(x, 310)) > 230 ? 1 : 0;
        assertTrue(white > 30); // the text's letters

        // the progress bar is full and the editor is back at screen size
        View savePanel = editor.findViewById(R.id.include_save);
        assertEquals(100, ((ProgressBar) savePanel.findViewById(R.id.progress_bar)).getProgress());
        // After saving, currentPanel goes back to 0, and the on-screen collage at a quarter of the
        // work width, half its height, is still green. This shows the editor left the 1200 by 675
        // output size and went back to screen size.
        assertEquals(0, ActivityEditCollage.currentPanel);
        int left = drawCollage(editor).getPixel(LayoutState.offsetX + LayoutState.workWidth / 4, LayoutState.offsetY + LayoutState.workHeight / 2);
        assertTrue(Color.green(left) > 230 && Color.red(left) < 30);

        ListView apps = (ListView) editor.findViewById(R.id.lv_share);
        assertEquals(1, apps.getAdapter().getCount());
        // Tapping the single entry must start ACTION_SEND aimed at that component, with type
        // image/jpeg and the saved file's URI as the stream extra.
        shadowOf(apps).performItemClick(0);
        Intent sent = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(app, sent.getComponent());
        assertEquals("image/jpeg", sent.getType());
        assertEquals(Uri.fromFile(saved), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        savePanel.findViewById(R.id.button_back).performClick();
        // The back button hides the save panel with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, savePanel.getVisibility());
    }

    @Test
    public void aBackgroundPhotoAndACellsFilterAreSavedAndASecondSaveWorks() throws Exception {
        // Written before the cell photos, so it is the gallery's first folder and photo and
        // pickBackgroundPhoto picks it.
        writePhoto("Beach", "sea.jpg", 0xFF2070C0); // the gallery's first folder and photo
        fillCells(editor, 0.25f, 0.5f, writePhoto("Cam", "gray.jpg", 0xFF808080), writePhoto("Cam", "gray2.jpg", 0xFF808080));
        // Opens the right cell's menu and picks item 1, which leads to the filter list.
        cellMenu(editor, 0.75f, 0.5f, 1);
        HorizontalListView filters = (HorizontalListView) editor.findViewById(R.id.hlv_filters);
        filters.performItemClick(filters.getChildAt(1), 1, 1); // "Warm"
        // Filtering runs in the background, and the OK click must wait until filterManager is no
        // longer working.
        await(() -> !LayoutState.filterManager.working);
        click(R.id.button_top_ok);

        click(R.id.button_background);
        pickBackgroundPhoto(editor);

        save();
        assertEquals(1200, jpeg.getWidth());
        assertEquals(1200, jpeg.getHeight());
        assertColour(0xFF808080, 0.25f, 0.5f);
        // The warm filter turns the right cell's grey 808080 into about 96846E. The centre point
        // between the cells shows the background photo's blue.
        assertColour(0xFF96846E, 0.75f, 0.5f);
        assertColour(0xFF2070C0, 0.5f, 0.5f);

        // The first file is deleted before a second save. The second save must write a new file
        // with the filter and background still applied, which save() checks through the newest
        // broadcast.
        editor.findViewById(R.id.include_save).findViewById(R.id.button_back).performClick();
        saved.delete();
        save();
        assertColour(0xFF96846E, 0.75f, 0.5f);
        assertColour(0xFF2070C0, 0.5f, 0.5f);
    }

    @Test
    public void aJpegThatCannotBeWrittenIsNeitherScannedNorOfferedButTold() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures/TotalCollage");
        folder.getParentFile().mkdirs();
        // An ordinary file at the folder's path means the folder cannot be created, so writing the
        // JPEG fails.
        new FileOutputStream(folder).close(); // a file where the folder should be
        fillCells(editor, 0.25f, 0.5f, writePhoto("Cam", "green.jpg", Color.GREEN));

        click(R.id.button_top_share);
        // On failure the editor goes back to panel 0, and the test waits for that in place of the
        // share panel.
        await(() -> ActivityEditCollage.currentPanel == 0);
        assertEquals(0, ActivityEditCollage.currentPanel);
        // No scanner broadcast was sent, the share list and save panel stay hidden, and the only
        // sign of the failure is the save-error toast.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.rl_share).getVisibility());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.include_save).getVisibility());
        assertEquals(editor.getString(R.string.toast_save_error), ShadowToast.getTextOfLatestToast());
    }
}
