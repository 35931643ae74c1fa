/*
 * Inflates the app's layout resources inside a fixed 320 by 470 frame and checks that each one
 * measures to a nonzero width. It then checks that the views the activity code looks up by id
 * exist with the expected widget classes, visibility and slider ranges. The inflate helper gives
 * each check a fresh, laid out tree. The find helper turns a missing id or a wrong class into a
 * failed assertion rather than a cast error.
 */
package com.veltazo.totalcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.veltazo.totalcollage.collage.RootView;
import com.veltazo.totalcollage.templatebrowser.TemplateIconView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import yuku.ambilwarna.AmbilWarnaKotak;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /**
     * Wraps the layout in a FrameLayout so that its root layout_width and layout_height attributes
     * are read as FrameLayout params. The root is then measured and laid out exactly as it would
     * be in a 320 by 470 window, so measured sizes and child positions can be asserted.
     */
    private View inflate(int layout) {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View root = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        parent.addView(root);
        // EXACTLY specs give the frame a fixed size. Children that match the parent therefore get
        // 320 or 470 and not zero.
        parent.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 320, 470);
        return root;
    }

    /**
     * A missing id gives a null view. isInstance is false for null, so the assertion also reports
     * absent views, and its message names the id and the class that was expected.
     */
    private static <T> T find(View parent, int id, Class<T> type) {
        View view = parent.findViewById(id);
        assertTrue("id " + id + " is a " + type.getSimpleName(), type.isInstance(view));
        return type.cast(view);
    }

    @Test
    public void everyInflatedLayoutLaysOutWithTheViewsTheCodeCasts() {
        int[] layouts = { R.layout.activity_main, R.layout.popup_tip, R.layout.popup_list, R.layout.popup_list_item,
                R.layout.popup_shapelist_item, R.layout.dialog_color_buttons, R.layout.dialog_spray_brush,
                R.layout.item_share, R.layout.item_bglist, R.layout.item_filterlist, R.layout.item_collage_template,
                R.layout.item_gallerylist, R.layout.item_gallerygrid, R.layout.item_gallerylistselected,
                R.layout.item_drawer, R.layout.item_drawer_inner, R.layout.item_drawer_inner2 };
        // A layout whose root measures to zero width in a 320 wide frame would not show, so every
        // listed layout must lay out to a positive width.
        for (int layout : layouts)
            assertTrue(inflate(layout).getMeasuredWidth() > 0);

        assertTrue(inflate(R.layout.popup_tip) instanceof FrameLayout);
        find(inflate(R.layout.popup_list), R.id.popup_list, ListView.class);

        // The colour picker dialog's views are the ones a colour picker widget casts by id. The
        // cursor and target must sit in a RelativeLayout because their placement is done through
        // those layout params.
        View picker = inflate(R.layout.dialog_color_buttons);
        find(picker, R.id.ambilwarna_viewSatBri, AmbilWarnaKotak.class);
        assertTrue(find(picker, R.id.ambilwarna_viewHue, View.class).getMeasuredHeight() > 0);
        assertTrue(find(picker, R.id.ambilwarna_cursor, ImageView.class).getLayoutParams() instanceof RelativeLayout.LayoutParams);
        assertTrue(find(picker, R.id.ambilwarna_target, ImageView.class).getLayoutParams() instanceof RelativeLayout.LayoutParams);
        find(picker, R.id.ambilwarna_viewContainer, ViewGroup.class);

        // Each slider id is looked up in a newly inflated brush dialog. All four spray brush
        // sliders run from 0 to 100.
        for (int id : new int[] { R.id.slider_size, R.id.slider_sizevariation, R.id.slider_rotationvariation, R.id.slider_spread })
            assertEquals(100, find(inflate(R.layout.dialog_spray_brush), id, SeekBar.class).getMax());

        // Background and filter list items share one shape: a RelativeLayout root as wide as the
        // filter panel is high, which makes a square tile, with a selection image and a shadow
        // image.
        for (int layout : new int[] { R.layout.item_bglist, R.layout.item_filterlist }) {
            View item = inflate(layout);
            assertTrue(item instanceof RelativeLayout);
            // getDimension returns a float, and getDimension below truncates it to an int so that
            // it matches the integer measured width.
            assertEquals(getDimension(R.dimen.filterpannel_height), item.getMeasuredWidth());
            find(item, R.id.iv_selected, ImageView.class);
            find(item, R.id.iv_shadow, ImageView.class);
        }
        find(inflate(R.layout.item_collage_template), R.id.templateIcon, TemplateIconView.class);

        ViewGroup grid = (ViewGroup) inflate(R.layout.item_gallerygrid);
        // thumbView must be the first child of the grid item, not just present somewhere in it.
        assertTrue(grid instanceof RelativeLayout && grid.getChildAt(0) == grid.findViewById(R.id.thumbView));

        ViewGroup selected = (ViewGroup) inflate(R.layout.item_gallerylistselected);
        // The selected gallery item holds exactly two children, one of them the close button.
        assertEquals(2, selected.getChildCount());
        find(selected, R.id.closeView, ImageButton.class);
    }

    private int getDimension(int id) {
        return (int) RuntimeEnvironment.getApplication().getResources().getDimension(id);
    }

    /**
     * Inflates the collage editor screen and checks that each bottom and top panel is present,
     * that only the main edit bar and the main bottom bar start visible, and that each panel has
     * the sliders and buttons the editor uses.
     */
    @Test
    public void editorLayoutHoldsEachPanelOnceWithItsControls() {
        View root = inflate(R.layout.activity_edit_collage);
        assertTrue(root instanceof RootView && root.getId() == R.id.rl_main);
        assertTrue(find(root, R.id.rl_middle, FrameLayout.class).getMeasuredHeight() > 0);

        // RelativeLayout panels: only include_top_edit and include_bottom_main are VISIBLE at
        // start. Every other one must be hidden, either GONE or INVISIBLE.
        int[] relative = { R.id.include_top_edit, R.id.include_top_shadow, R.id.include_top_spray, R.id.include_top_confirm,
                R.id.include_bottom_main, R.id.include_bottom_filters, R.id.include_bottom_text, R.id.include_save };
        for (int id : relative)
            assertEquals(id == R.id.include_top_edit || id == R.id.include_bottom_main,
                    find(root, id, RelativeLayout.class).getVisibility() == View.VISIBLE);
        // LinearLayout panels all start GONE, so they take no space until a tool opens them.
        int[] linear = { R.id.include_bottom_frame, R.id.include_bottom_adjust, R.id.include_bottom_outline,
                R.id.include_bottom_shadow, R.id.include_bottom_background, R.id.include_bottom_stickers, R.id.include_bottom_spray };
        for (int id : linear)
            assertEquals(View.GONE, find(root, id, LinearLayout.class).getVisibility());

        // Each row lists the include id, the inner LinearLayout id and then that panel's slider
        // ids. The loop below begins at index 2 for that reason.
        int[][] sliders = { { R.id.include_bottom_frame, R.id.ll_bottom_frame, R.id.slider_corner, R.id.slider_margin, R.id.slider_zoom },
                { R.id.include_bottom_adjust, R.id.ll_bottom_adjust, R.id.slider_rotate, R.id.slider_scale },
                { R.id.include_bottom_outline, R.id.ll_bottom_outline, R.id.slider_size },
                { R.id.include_bottom_shadow, R.id.ll_bottom_shadow, R.id.slider_inner_shadow, R.id.slider_outer_shadow } };
        for (int[] panel : sliders) {
            // The search is scoped to the include because ids such as slider_size and button_color
            // occur in more than one panel. findViewById returns the first match in tree order, so
            // a search from the root could find another panel's view.
            LinearLayout ll = find(root.findViewById(panel[0]), panel[1], LinearLayout.class);
            for (int i = 2; i < panel.length; i++)
                assertEquals(100, find(ll, panel[i], SeekBar.class).getMax());
        }
        find(root.findViewById(R.id.ll_bottom_adjust), R.id.button_fliphorizontal, Button.class);
        find(root.findViewById(R.id.ll_bottom_adjust), R.id.button_flipvertical, Button.class);
        find(root.findViewById(R.id.ll_bottom_outline), R.id.button_color, Button.class);

        // The frame, text and spray buttons must be children of ll_edit. The buttons in the next
        // loop have ids that occur once, so a search from the root is enough.
        View edit = find(root, R.id.ll_edit, LinearLayout.class);
        for (int id : new int[] { R.id.button_frame, R.id.button_text, R.id.button_spray })
            find(edit, id, Button.class);
        for (int id : new int[] { R.id.button_background, R.id.button_sticker, R.id.button_undo, R.id.button_top_resolution,
                R.id.button_apply, R.id.button_shadow_ok, R.id.button_top_back, R.id.button_top_share, R.id.button_spray_ok, R.id.button_top_ok })
            find(root, id, Button.class);

        find(root.findViewById(R.id.include_bottom_filters), R.id.hlv_filters, HorizontalListView.class);
        // button_back and button_color recur across panels, so each one is looked up inside its
        // own include.
        View background = root.findViewById(R.id.include_bottom_background);
        find(background, R.id.hlv_background, HorizontalListView.class);
        for (int id : new int[] { R.id.button_back, R.id.button_color, R.id.button_gallery })
            find(background, id, Button.class);
        View stickers = root.findViewById(R.id.include_bottom_stickers);
        find(stickers, R.id.hlv_stickers, HorizontalListView.class);
        find(stickers, R.id.iv_separator, ImageView.class);
        find(stickers, R.id.button_back, Button.class);

        // The save panel holds the share status text, progress bar, app list and back button that
        // the save job updates.
        View save = root.findViewById(R.id.include_save);
        find(save, R.id.tv_share, TextView.class);
        find(save, R.id.rl_share, RelativeLayout.class);
        find(save, R.id.tv_status, TextView.class);
        find(save, R.id.progress_bar, ProgressBar.class);
        find(save, R.id.lv_share, ListView.class);
        find(save, R.id.button_back, Button.class);
    }
}
