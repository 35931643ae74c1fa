/*
 * Runs the collage editing screen. It builds the toolbars and panels, wires their buttons, and
 * swaps the visible top bar and bottom panel through switchPanel with slide animations. Most
 * editing state lives in the static managers of LayoutState; every panel action rebinds a manager
 * to this activity when it is inactive or owned by another one. The collage is written to
 * CollageDatabase on every pause, and is read back only when the activity is recreated from saved
 * state. One popup list serves both the element action menu and the aspect-ratio menu, and
 * popupMode picks which one applies.
 */
package com.veltazo.totalcollage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltazo.totalcollage.filterpanel.ColorPickerDialog;
import com.veltazo.totalcollage.filterpanel.ColorPickerListener;
import com.veltazo.totalcollage.filterpanel.FilterPanel;
import com.veltazo.totalcollage.collage.CollageView;
import com.veltazo.totalcollage.collage.RootView;
import com.veltazo.totalcollage.collage.thumb.CollageSetThumb;
import com.veltazo.totalcollage.collage.thumb.CollageLayout;
import com.veltazo.totalcollage.collage.thumb.GridCell;
import com.veltazo.totalcollage.collage.TransformControls;
import com.veltazo.totalcollage.collage.SliderPanel;
import com.veltazo.totalcollage.collage.SizePanel;
import com.veltazo.totalcollage.collage.ShadowSliders;
import com.veltazo.totalcollage.database.CollageDatabase;
import com.veltazo.totalcollage.database.DBCollage;
import com.veltazo.totalcollage.database.DBSet;
import com.veltazo.totalcollage.popup.ListPopup;
import com.veltazo.totalcollage.OnIdleListener;
import com.veltazo.totalcollage.spraybrush.SprayBrushDialog;
import com.veltazo.totalcollage.spraybrush.SprayEditDialog;
import com.veltazo.totalcollage.spraybrush.SprayEditDialogListener;
import com.veltazo.totalcollage.spraybrush.SprayPanel;
import com.veltazo.totalcollage.spraybrush.SprayBrushDialogListener;
import com.veltazo.totalcollage.spraybrush.BrushSettings;
import com.veltazo.totalcollage.text.TextController;
import com.veltazo.totalcollage.text.TextDialog;
import com.veltazo.totalcollage.text.TextDialogListener;
import com.veltazo.totalcollage.text.TypefaceCache;
import com.meetme.android.horizontallistview.HorizontalListView;

import java.util.ArrayList;

/**
 * Controlling activity for editing the collage
 */
public class ActivityEditCollage extends AdapterAware {

    /**
     * Static, so every instance shares it and a recreated activity keeps it. 0 means the popup
     * list holds the element action menu and 1 means the aspect-ratio menu; the item-click handler
     * and setAdapter both branch on it.
     */
    public static int popupMode = 1;
    /**
     * Static number of the panel last passed to switchPanel (0 main, 1 save, 2 frame, 3
     * background, 4 stickers, 5 text, 6 spray, 7 adjust, 8 filter, 9 outline, 10 shadow).
     * switchPanel compares against it to avoid replaying slides, and onKeyUp uses it to decide
     * what back does. A new instance starts with whatever value the previous one left.
     */
    public static int currentPanel = 0;
    /**
     * Created on the thread that runs onCreate, so postToast can hand toasts to that thread from
     * any other thread.
     */
    Handler handler;
    CollageView collageView;
    private RootView rootView;
    FrameLayout middlePanel;
    RelativeLayout filtersPanel;
    LinearLayout stickersPanel;
    LinearLayout backgroundPanel;
    LinearLayout sprayPanel;
    LinearLayout bottomAdjustPanel;
    private LinearLayout framePanel;
    /**
     * The top bar currently shown; slideInTop reassigns it only once the outgoing bar's animation
     * ends.
     */
    ViewGroup topPanel;
    /**
     * The bottom panel currently shown. It stays null until playEntryAnimation sets it to the main
     * panel, and slideInBottom starts an animation on it.
     */
    ViewGroup bottomPanel;
    private LinearLayout outlinePanel;
    private LinearLayout shadowPanel;
    private LinearLayout editLayout;
    private RelativeLayout textPanel;
    LinearLayout popupLayout;
    private SliderPanel frameController;
    private TransformControls adjustPanelController;
    SizePanel outlinePanelController;
    ShadowSliders shadowPanelController;
    private com.veltazo.totalcollage.stikers.StickerPanel stickersController;
    private com.veltazo.totalcollage.filterpanel2.FilterPanel filtersController;
    private FilterPanel backgroundController;
    private TextController textController;
    PopupWindow popupListWindow;
    private ListPopup popupMenu;
    /**
     * Filled in place by loadFromDatabase with the stored elements, then handed to
     * pageManager.restoreViews by restoreCollageState.
     */
    ArrayList collageList;
    /**
     * Stored collage settings read together with collageList; restoreCollageState takes the
     * layout, sticker and background values from it.
     */
    DBCollage collageRecord;
    /**
     * True only when the activity was recreated with saved state and the database returned at
     * least one element.
     */
    private boolean hasCollage;
    ListView popupList;
    private SprayPanel sprayController;
    private View backgroundButton;
    private RelativeLayout topEditPanel;
    private RelativeLayout topConfirmPanel;
    private Button resolutionButton;
    private Button frameButton;
    private Button stickerButton;
    private Button textButton;
    private Button sprayButton;
    private Button undoButton;
    private RelativeLayout bottomMainPanel;
    private RelativeLayout savePanel;
    private boolean transitioning = false;
    /**
     * Six-item menu used when the layout has a single mask. It lacks Swap and Combine/Separate, so
     * Remove sits at position 5 here but at 7 in fullMenuItems. The item-click handler tells the
     * two apart by the adapter's count.
     */
    private String[] galleryMenuItems = {"Gallery", "Filter", "Outline", "Shadow", "Adjust", "Remove"};
    private String[] fullMenuItems = {"Gallery", "Filter", "Outline", "Shadow", "Adjust", "Swap", "Combine/Separate", "Remove"};
    /**
     * Aspect ratios offered by the resolution menu. showResolutionMenu lists them in this order,
     * so a clicked position is used directly as resolutionIndex; labels read the column, a colon,
     * then the row.
     */
    private GridCell[] resolutions = new GridCell[]{new GridCell(2, 1), new GridCell(16, 9), new GridCell(3, 2), new GridCell(4, 3), new GridCell(1, 1),
            new GridCell(3, 4), new GridCell(2, 3), new GridCell(9, 16), new GridCell(1, 2)};
    /**
     * Index into resolutions; 4 selects GridCell(1, 1), which is labelled "1:1".
     */
    int resolutionIndex = 4;
    private RelativeLayout topShadowPanel;
    private RelativeLayout topSprayPanel;
    /**
     * Starts as the launching intent's template and is replaced by the stored template index when
     * a saved collage loads.
     */
    private int templateIndex;
    private PopupWindow tipPopup;
    private TextView tipText;
    /**
     * Does nothing on click, but installing it makes each bottom panel clickable. Taps on a
     * panel's background are then consumed instead of reaching the views behind it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Initialize components
     *
     * @param savedInstanceState saved state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // collageList and collageRecord must exist before initViews, because loadFromDatabase
        // fills them in place.
        this.collageList = new ArrayList();
        this.collageRecord = new DBCollage();
        this.handler = new Handler();
        // The launching intent is expected to carry extras with a templateIndex entry.
        this.templateIndex = getIntent().getExtras().getInt("templateIndex");
        this.setContentView(R.layout.activity_edit_collage);
        // Resets the shared LayoutState managers before initViews, which initializes and uses
        // them.
        LayoutState.resetManagers();

        initViews(savedInstanceState);
    }

    private void initViews(Bundle savedInstanceState) {
        rootView = (RootView) findViewById(R.id.rl_main);
        bottomAdjustPanel = (LinearLayout) findViewById(R.id.include_bottom_adjust);
        framePanel = (LinearLayout) findViewById(R.id.include_bottom_frame);
        outlinePanel = (LinearLayout) findViewById(R.id.include_bottom_outline);
        shadowPanel = (LinearLayout) findViewById(R.id.include_bottom_shadow);
        bottomMainPanel = (RelativeLayout) findViewById(R.id.include_bottom_main);
        textPanel = (RelativeLayout) findViewById(R.id.include_bottom_text);
        stickersPanel = (LinearLayout) findViewById(R.id.include_bottom_stickers);
        filtersPanel = (RelativeLayout) findViewById(R.id.include_bottom_filters);
        backgroundPanel = (LinearLayout) findViewById(R.id.include_bottom_background);
        sprayPanel = (LinearLayout) findViewById(R.id.include_bottom_spray);
        savePanel = (RelativeLayout) findViewById(R.id.include_save);

        bottomAdjustPanel.setOnClickListener(clickListener);
        framePanel.setOnClickListener(clickListener);
        outlinePanel.setOnClickListener(clickListener);
        shadowPanel.setOnClickListener(clickListener);
        textPanel.setOnClickListener(clickListener);
        filtersPanel.setOnClickListener(clickListener);
        backgroundPanel.setOnClickListener(clickListener);
        stickersPanel.setOnClickListener(clickListener);
        sprayPanel.setOnClickListener(clickListener);

        topEditPanel = (RelativeLayout) findViewById(R.id.include_top_edit);
        topShadowPanel = (RelativeLayout) findViewById(R.id.include_top_shadow);
        topSprayPanel = (RelativeLayout) findViewById(R.id.include_top_spray);
        topConfirmPanel = (RelativeLayout) findViewById(R.id.include_top_confirm);
        // The edit bar is the starting top bar; the first slideInTop animates this one out.
        topPanel = topEditPanel;

        editLayout = (LinearLayout) findViewById(R.id.ll_edit);

        frameButton = editLayout.findViewById(R.id.button_frame);
        backgroundButton = findViewById(R.id.button_background);
        stickerButton = findViewById(R.id.button_sticker);
        textButton = editLayout.findViewById(R.id.button_text);
        sprayButton = editLayout.findViewById(R.id.button_spray);
        TextView tvShare = savePanel.findViewById(R.id.tv_share);
        tvShare.setTypeface(Typeface.DEFAULT);

        undoButton = findViewById(R.id.button_undo);
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Undo restores the template first, then the page views, then syncs the collage
                // view. The button is disabled once templateManager reports nothing left to undo.
                LayoutState.templateManager.restore();
                LayoutState.pageManager.restoreViews();
                refreshCollage();
                undoButton.setEnabled(LayoutState.templateManager.canUndo());
            }
        });

        resolutionButton = (Button) findViewById(R.id.button_top_resolution);
        resolutionButton.setTypeface(Typeface.DEFAULT);
        // Shows the default entry's label here, e.g. "1:1" for index 4; the menu handler refreshes
        // it on each change.
        updateResolutionLabel();
        resolutionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showResolutionMenu();
            }
        });
        frameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button passes its panel number to switchPanel, which does the preparation
                // and animation.
                switchPanel(2);
            }
        });
        backgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchPanel(3);
            }
        });
        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchPanel(4);
            }
        });
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchPanel(5);
            }
        });
        sprayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchPanel(6);
            }
        });

        ((Button) findViewById(R.id.button_apply)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The apply button in the edit bar opens the adjust panel (7) rather than
                // returning to the main one.
                switchPanel(7);
            }
        });

        ((Button) findViewById(R.id.button_shadow_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shadow bar's OK button selects the shadow panel (10); switchPanel re-reads
                // the shadow values before the panel shows.
                switchPanel(10);
            }
        });

        Button backButton = (Button) findViewById(R.id.button_top_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes through onKeyUp with a null event. The back branch never reads the event,
                // so the null is never dereferenced.
                onKeyUp(KeyEvent.KEYCODE_BACK, null);
            }
        });

        Button shareButton = (Button) findViewById(R.id.button_top_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share enters the save flow (panel 1), which shows the save panel through
                // startSave.
                switchPanel(1);
            }
        });

        Button sprayOkButton = (Button) findViewById(R.id.button_spray_ok);
        sprayOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the spray OK and the top OK buttons go back to the main panel (0).
                switchPanel(0);
            }
        });
        ((Button) findViewById(R.id.button_top_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPanel(0);
            }
        });

        //POPUPS
        LayoutInflater inflater = ((LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE));

        final FrameLayout tipLayout = (FrameLayout) inflater.inflate(R.layout.popup_tip, null);
        // Made non-focusable after construction, so showing a tip leaves input with the activity
        // window.
        tipPopup = new PopupWindow(tipLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        tipPopup.setBackgroundDrawable(new BitmapDrawable(this.getResources(), ""));
        tipPopup.setFocusable(false);
        tipText = (TextView) tipLayout.findViewById(R.id.tt_tip);

        popupMenu = new ListPopup(ActivityEditCollage.this);
        popupLayout = (LinearLayout) inflater.inflate(R.layout.popup_list, null);

        // One popup window serves both menus. It is focusable and outside-touchable, so touches
        // outside the list reach the interceptor below.
        popupListWindow = new PopupWindow(popupLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popupListWindow.setFocusable(true);
        popupListWindow.setOutsideTouchable(true);

        popupListWindow.setBackgroundDrawable(new BitmapDrawable(this.getResources(), ""));

        // ACTION_OUTSIDE arrives because the window is outside-touchable; the interceptor
        // dismisses the window and consumes that event, and any other event passes on to the list.
        popupListWindow.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupListWindow.dismiss();
                    return true;
                } else
                    return false;
            }
        });

        popupList = (ListView) popupLayout.findViewById(R.id.popup_list);

        popupList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Element-menu mode acts on pageManager's currently selected view.
                if (popupMode == 0) {
                    // A count of six means galleryMenuItems is loaded, where Remove is at 5;
                    // otherwise the eight-item menu is in place, where 5 and 6 are Swap and
                    // Combine and Remove is at 7.
                    if (popupList.getAdapter().getCount() == 6) {
                        switch (pos) {
                            case 0:
                                LayoutState.pageManager.getSelectedView().runGalleryIntent();
                                break;
                            case 1:
                                LayoutState.pageManager.getSelectedView().runFilterIntent();
                                break;
                            case 2:
                                LayoutState.pageManager.getSelectedView().runOutlineIntent();
                                break;
                            case 3:
                                LayoutState.pageManager.getSelectedView().runShadowIntent();
                                break;
                            case 4:
                                LayoutState.pageManager.getSelectedView().runAdjustIntent();
                                break;
                            case 5:
                                // Remove calls release(false) on the selected view, then syncs the
                                // collage view so the change shows.
                                LayoutState.pageManager.getSelectedView().release(false);
                                refreshCollage();
                                break;
                        }
                    } else switch (pos) {
                        case 0:
                            LayoutState.pageManager.getSelectedView().runGalleryIntent();
                            break;
                        case 1:
                            LayoutState.pageManager.getSelectedView().runFilterIntent();
                            break;
                        case 2:
                            LayoutState.pageManager.getSelectedView().runOutlineIntent();
                            break;
                        case 3:
                            LayoutState.pageManager.getSelectedView().runShadowIntent();
                            break;
                        case 4:
                            LayoutState.pageManager.getSelectedView().runAdjustIntent();
                            break;
                        case 5:
                            LayoutState.pageManager.getSelectedView().runSwapIntent();
                            break;
                        case 6:
                            LayoutState.pageManager.getSelectedView().runCombineIntent();
                            break;
                        case 7:
                            LayoutState.pageManager.getSelectedView().release(false);
                            refreshCollage();
                            break;
                    }
                } else {
                    // Resolution mode: pos indexes resolutions directly. The collage view is
                    // replaced rather than resized, and built with the same false flag used when
                    // no stored collage exists. The undo button is then re-evaluated.
                    resolutionIndex = pos;
                    updateResolutionLabel();
                    middlePanel.removeView(collageView);
                    collageView = new CollageView(ActivityEditCollage.this, false);
                    collageView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    middlePanel.addView(collageView);
                    refreshUndo();
                }
                // Runs after either mode's action, so any item click closes the list.
                popupListWindow.dismiss();
            }
        });

        // Short-circuit: the database is read only when the activity is recreated from saved
        // state, so a fresh launch never loads the stored collage. This must run before setCollage
        // below, since loadFromDatabase can replace templateIndex.
        hasCollage = savedInstanceState != null && loadFromDatabase();

        // Assigned after the list listener that uses it is installed; the listener reads it only
        // on a later click.
        middlePanel = (FrameLayout) findViewById(R.id.rl_middle);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // The static state is initialized only the first time; later instances reuse it.
        // pageManager is then bound to this activity and given the template's layout.
        if (!LayoutState.initialized)
            LayoutState.initialize(this);

        LayoutState.pageManager.init(this);
        // Uses templateIndex, which loadFromDatabase above may have replaced with the stored one.
        LayoutState.pageManager.setCollage(new CollageLayout(LayoutState.templateManager.getTemplate(templateIndex)));

        // The panel controllers are built after pageManager has a layout, and each one receives
        // its own panel's views.
        filtersController = new com.veltazo.totalcollage.filterpanel2.FilterPanel(this, (HorizontalListView) filtersPanel.findViewById(R.id.hlv_filters));
        backgroundController = new FilterPanel(this, backgroundPanel);
        stickersController = new com.veltazo.totalcollage.stikers.StickerPanel(this, stickersPanel);
        sprayController = new SprayPanel(this, sprayPanel);
        textController = new TextController(this, textPanel);

        // hasCollage tells the new collage view whether a stored collage was loaded.
        collageView = new CollageView(ActivityEditCollage.this, hasCollage);
        collageView.setLayoutParams(p);
        middlePanel.addView(collageView);

        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_bottom_frame);
        frameController = new SliderPanel(this, ll);

        ll = (LinearLayout) findViewById(R.id.ll_bottom_adjust);
        adjustPanelController = new TransformControls(this, ll);

        ll = (LinearLayout) findViewById(R.id.ll_bottom_outline);
        LinearLayout shadowLayout = (LinearLayout) findViewById(R.id.ll_bottom_shadow);

        outlinePanelController = new SizePanel(this, ll);
        shadowPanelController = new ShadowSliders(this, shadowLayout);

        // Whenever the particle editor reports idle, the screen drops back to the main panel.
        LayoutState.particleEditor.setOnIdleListener(new OnIdleListener() {
            @Override
            public void onIdle() {
                switchPanel(0);
            }
        });
        // Kept last, because it sets bottomPanel, which slideInBottom needs on the first panel
        // switch.
        playEntryAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pause writes the current collage, so the stored copy matches the last state before
        // the screen was left.
        saveToDatabase();
    }

    /**
     * Reapplies the collage loaded in initViews to the shared managers: views, layout settings,
     * filters, stickers and background. It does nothing when hasCollage is false. Each manager is
     * reinitialized only if it is not ready or is bound to another context, because the static
     * managers can still hold an earlier activity.
     */
    public void restoreCollageState() {

        if (hasCollage) {
            LayoutState.pageManager.restoreViews(collageList);
            LayoutState.pageManager.getLayout().loadFromDb(collageRecord);
            if (!LayoutState.filterManager.isReady() ||
                    LayoutState.filterManager.getContext() != ActivityEditCollage.this) {
                LayoutState.filterManager.initialize(ActivityEditCollage.this);
                LayoutState.filterManager.loadFilters();
            }
            // Flattening runs after the views and layout settings are restored and the filters are
            // ready.
            LayoutState.pageManager.flattenViews();

            // Stickers are touched only when the record holds any; the particle editor is attached
            // first, then given the stored history and redrawn asynchronously.
            if (collageRecord.stickers.size() > 0) {
                if (!LayoutState.particleEditor.isActive() ||
                        LayoutState.particleEditor.getOwner() != ActivityEditCollage.this) {
                    LayoutState.particleEditor.attach(ActivityEditCollage.this);
                    LayoutState.particleEditor.activate();
                }
                LayoutState.particleEditor.setHistory(collageRecord.stickers);
                LayoutState.particleEditor.runAsyncRedraw();
            }

            if (!LayoutState.backgroundManager.isLoaded() ||
                    (LayoutState.backgroundManager.getContext() != ActivityEditCollage.this)) {
                LayoutState.backgroundManager.initLoader(ActivityEditCollage.this);
                LayoutState.backgroundManager.loadTileSets();
            }

            // backgroundType decides which stored fields apply. "Color" uses backgroundColor;
            // "Tile" uses tileRows as the tile set index and tileColumns as the item index. Any
            // other value treats backgroundTexture as an image requested through ThumbRequest with
            // a second argument of 0.
            if (collageRecord.backgroundType.equals("Color")) {
                LayoutState.backgroundManager.setColor(collageRecord.backgroundColor);
            } else if (collageRecord.backgroundType.equals("Tile")) {
                LayoutState.backgroundManager.setTileSetIndex(collageRecord.tileRows);
                LayoutState.backgroundManager.setTileItem(collageRecord.tileColumns);

            } else {
                com.thumbnail.loader.request.ThumbRequest textureRequest = new com.thumbnail.loader.request.ThumbRequest(collageRecord.backgroundTexture, 0);
                LayoutState.backgroundManager.setTile(textureRequest);
            }
            // The view is synced only after all state above is in place.
            collageView.syncLayout();
        }

    }

    /**
     * Returns early when there is no page manager or layout. Otherwise it builds one DBSet per
     * page view, casting each to CollageSetThumb, plus a DBCollage holding the layout and
     * templateIndex.
     */
    private void saveToDatabase() {
        if (LayoutState.pageManager == null || LayoutState.pageManager.getLayout() == null)
            return;

        ArrayList elementList = new ArrayList();

        for (int i = 0; i < LayoutState.pageManager.getViews().size(); ++i) {
            elementList.add(new DBSet((CollageSetThumb) LayoutState.pageManager.getViews().get(i)));
        }

        DBCollage collectionRecord = new DBCollage(LayoutState.pageManager.getLayout(), templateIndex);

        // Writes only when at least one element exists; with none, the previously stored collage
        // is left untouched. Items are cleared before saving, so the stored copy is replaced
        // rather than appended to.
        if (elementList.size() > 0) {
            CollageDatabase db = new CollageDatabase(this);
            db.openWritable();
            db.clearItems();
            db.saveItems(collectionRecord, elementList);
            db.close();
        }
    }

    /**
     * Fills collageList and collageRecord in place. It returns true only when one or more elements
     * came back, and then adopts the record's template index over the intent's. With no elements
     * it returns false and templateIndex keeps the intent's value.
     */
    private boolean loadFromDatabase() {
        CollageDatabase db = new CollageDatabase(this);
        db.openReadable();
        db.loadItems(collageList, collageRecord);
        db.close();
        if (collageList.size() > 0) {
            templateIndex = collageRecord.collageIndex;
            return true;
        }
        return false;
    }

    /**
     * Show the spray brush settings dialog
     */
    public void showSprayBrushDialog() {
        // The dialog opens on the particle editor's current settings. The defaults it asks for
        // come from resetCurrentSettings. Confirming applies the chosen settings, and cancelling
        // changes nothing.
        SprayBrushDialog dialog = new SprayBrushDialog(this, LayoutState.particleEditor.getCurrentSettings(), new SprayBrushDialogListener() {

            @Override
            public void onCancel(SprayBrushDialog dialog) {
            }

            @Override
            public BrushSettings getDefaults() {
                return LayoutState.particleEditor.resetCurrentSettings();
            }

            @Override
            public void onConfirm(SprayBrushDialog dialog, BrushSettings settings) {
                LayoutState.particleEditor.setSettings(settings);
            }
        });
        dialog.show();
    }

    /**
     * Show the text style dialog
     */
    public void showTextDialog() {
        // Opens only when a text item is selected; otherwise the call does nothing.
        if (LayoutState.textManager.getSelectedText() != null) {
            new TextDialog(ActivityEditCollage.this, LayoutState.textManager.getTextStyle(), LayoutState.textManager.getTextColor(), LayoutState.textManager.getTextSize(), new TextDialogListener() {

                @Override
                public void onResult(String text, TypefaceCache font, int textColor, int textSize) {
                    // Empty text clears when the manager holds text. With existing text, a
                    // non-empty result sets the colour, then the text with its font and size. With
                    // an empty manager, a non-empty result only updates the text, and the dialog's
                    // font, colour and size are unused. Empty text on an empty manager does
                    // nothing.
                    if (text.length() == 0 && !LayoutState.textManager.isEmpty())
                        LayoutState.textManager.clearText();
                    else if (!LayoutState.textManager.isEmpty()) {
                        if (text.length() > 0) {
                            LayoutState.textManager.setColor(textColor);
                            LayoutState.textManager.setText(text, font, textSize);
                        }
                    } else if (text.length() > 0) {
                        LayoutState.textManager.updateText(text);
                    }
                }
            }).show();
        }
    }

    /**
     * Show the color picker
     */
    public void showBackgroundColorPicker() {
        // Opens on the current background colour; a chosen colour replaces it, and cancel leaves
        // it.
        new ColorPickerDialog(this, LayoutState.backgroundManager.getColor(), new ColorPickerListener() {
            @Override
            public void onColorSelected(ColorPickerDialog dialog, int color) {
                LayoutState.backgroundManager.setColor(color);
            }

            @Override
            public void onCancelled(ColorPickerDialog dialog) {
            }
        }).show();
    }

    /**
     * Show the color picker
     */
    public void showOutlineColorPicker() {
        // Opens only when a view is selected. It starts from the element paint's colour, or white
        // when there is no paint.
        if (LayoutState.pageManager.getSelectedView() != null) {
            new ColorPickerDialog(this, LayoutState.pageManager.getElementPaint() != null ? LayoutState.pageManager.getElementPaint().getColor() : Color.WHITE,
                    new ColorPickerListener() {
                        @Override
                        public void onColorSelected(ColorPickerDialog dialog, int color) {
                            // The chosen colour goes to the outline controller rather than
                            // straight to the page manager.
                            outlinePanelController.setColor(color);
                        }

                        @Override
                        public void onCancelled(ColorPickerDialog dialog) {
                        }
                    }).show();
        }
    }

    public void showSprayEditDialog() {
        // The edited settings replace the particle editor's current settings.
        new SprayEditDialog(ActivityEditCollage.this, LayoutState.particleEditor.getCurrentSettings(), new SprayEditDialogListener() {
            @Override
            public void onResult(BrushSettings settings) {
                LayoutState.particleEditor.setSettings(settings);
            }
        }).show();
    }

    /**
     * Reads the "text" extra from the editor's result. Empty text clears; non-empty text is added
     * as a new item when nothing is selected, or else updates the selected item. E.g. "Hi" with no
     * selection leads to addText("Hi").
     */
    private void applyTextResult(Intent result) {
        if (result.getExtras().getString("text").length() == 0)
            LayoutState.textManager.clearText();
        else if (LayoutState.textManager.getSelectedText() == null) {
            if (result.getExtras().getString("text").length() > 0)
                LayoutState.textManager.addText(result.getExtras().getString("text"));
        } else {
            if (result.getExtras().getString("text").length() > 0)
                LayoutState.textManager.updateText(result.getExtras().getString("text"));
        }
    }

    public void openTextEditor() {
        // Request code 2 matches the text case in onActivityResult; the current text goes in under
        // "text".
        Intent intent = new Intent(ActivityEditCollage.this, ActivityEditText.class);
        intent.putExtra("text", LayoutState.textManager.getText());
        startActivityForResult(intent, 2);
    }

    private void ensureSprayReady() {
        // Reattaches only when the editor is inactive or owned by another activity, so reopening
        // the spray panel does not activate it again.
        if (LayoutState.particleEditor.isActive() &&
                LayoutState.particleEditor.getOwner() == ActivityEditCollage.this) return;
        LayoutState.particleEditor.attach(ActivityEditCollage.this);
        LayoutState.particleEditor.activate();
    }

    private void loadBackgroundThumbs() {
        // If the background manager is already loaded for this activity, only the thumbnails
        // reload; otherwise the loader is reinitialized and the tile sets load.
        if (LayoutState.backgroundManager.isLoaded() && (LayoutState.backgroundManager.getContext() == ActivityEditCollage.this)) {
            LayoutState.backgroundManager.loadTileThumbs();
        } else {
            LayoutState.backgroundManager.initLoader(ActivityEditCollage.this);
            LayoutState.backgroundManager.loadTileSets();
        }
    }

    public void showSavePanel() {
        savePanel.setVisibility(View.VISIBLE);
    }

    public void hideSavePanel() {
        // INVISIBLE keeps the panel's layout space; onKeyUp tests this visibility to decide
        // whether back just hides it.
        savePanel.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the save panel, then ensures the background, particle, filter, text, sticker and saver
     * managers are bound to this activity. Any manager that is inactive or owned elsewhere is
     * rebound before imageSaver.show(). The save panel is handed to imageSaver only when the saver
     * is (re)attached.
     */
    private void startSave() {
        showSavePanel();
        if (!LayoutState.backgroundManager.isLoaded() ||
                LayoutState.backgroundManager.getContext() != ActivityEditCollage.this) {
            LayoutState.backgroundManager.initLoader(ActivityEditCollage.this);
            LayoutState.backgroundManager.loadTileSets();
        }
        if (!LayoutState.particleEditor.isActive() ||
                LayoutState.particleEditor.getOwner() != ActivityEditCollage.this) {
            LayoutState.particleEditor.attach(ActivityEditCollage.this);
            LayoutState.particleEditor.activate();
        }
        if (!LayoutState.filterManager.isReady() ||
                LayoutState.filterManager.getContext() != ActivityEditCollage.this) {
            LayoutState.filterManager.initialize(ActivityEditCollage.this);
            LayoutState.filterManager.loadFilters();
        }
        if (!LayoutState.textManager.isActive() ||
                LayoutState.textManager.getOwner() != ActivityEditCollage.this) {
            LayoutState.textManager.attach(ActivityEditCollage.this);
        }
        if (!LayoutState.stickerManager.isActive() ||
                LayoutState.stickerManager.getOwner() != ActivityEditCollage.this) {
            LayoutState.stickerManager.attach(ActivityEditCollage.this);
            LayoutState.stickerManager.load();
        }
        if (!LayoutState.imageSaver.isActive() ||
                LayoutState.imageSaver.getOwner() != ActivityEditCollage.this) {
            LayoutState.imageSaver.attach(ActivityEditCollage.this);
            LayoutState.imageSaver.setPanel(savePanel);
        }
        LayoutState.imageSaver.show();
    }

    private void toggleFilterMode() {
        // Sets mode 2, the same mode that the adjust, outline and shadow panels set. Filters only
        // refresh when already ready for this activity; otherwise they are initialized and loaded.
        LayoutState.pageManager.setMode(2);
        if (LayoutState.filterManager.isReady() &&
                LayoutState.filterManager.getContext() == ActivityEditCollage.this)
            LayoutState.filterManager.refresh();
        else {
            LayoutState.filterManager.initialize(ActivityEditCollage.this);
            LayoutState.filterManager.loadFilters();
        }
    }

    private void toggleStickerMode() {
        // A repeat visit while stickers are already loaded for this activity closes the open
        // folder instead of reloading.
        if (LayoutState.stickerManager.isActive() &&
                LayoutState.stickerManager.getOwner() == ActivityEditCollage.this) {
            LayoutState.stickerManager.closeFolder();
        } else {
            LayoutState.stickerManager.attach(ActivityEditCollage.this);
            LayoutState.stickerManager.load();
        }
    }

    /**
     * Label is column, colon, row of the current entry, e.g. index 4 gives "1:1".
     */
    final void updateResolutionLabel() {
        resolutionButton.setText(resolutions[resolutionIndex].column + ":" +
                resolutions[resolutionIndex].row);
    }

    private void resetCollage() {
        // Commits the views changed by the gallery, then returns to the main panel.
        LayoutState.pageManager.commitViews();
        switchPanel(0);
    }

    public void openGallery() {
        Intent intent = new Intent(ActivityEditCollage.this, ActivityGallery.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Request code 1 leads onActivityResult to resetCollage, whatever the result code.
        startActivityForResult(intent, 1);
    }

    public void openSingleGallery() {
        Intent intent = new Intent(ActivityEditCollage.this, ActivityGallerySingle.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Started without a request code, so onActivityResult never sees its result.
        startActivity(intent);
    }

    public final void startSwap() {
        // Swap sets mode 1 and combine sets mode 0; both redraw with photos (true).
        LayoutState.pageManager.setMode(1);
        redrawCollage(true);
    }

    public final void startCombine() {
        LayoutState.pageManager.setMode(0);
        redrawCollage(true);
    }

    final void clearSelectionAndRefresh() {
        // Clears the current selection and then all selections before a full redraw with photos.
        LayoutState.pageManager.deselectCurrent();
        LayoutState.pageManager.deselectAll();
        redrawCollage(true);
    }

    private void prepareAdjustPanel() {
        // The sliders show the selected view's rotation and scale, and any tip popup is closed
        // before mode 2 is set.
        refreshAdjustPanel();
        dismissTipPopup();
        LayoutState.pageManager.setMode(2);
    }

    private void prepareOutlinePanel() {
        // Returns before setting the mode when nothing is selected or the selection has no bitmap
        // holder. In the latter case switchPanel still slides the outline panel in.
        // prepareShadowPanel below makes the same check.
        if (LayoutState.pageManager.getSelectedView() == null ||
                LayoutState.pageManager.getSelectedView().getBitmapHolder() == null)
            return;

        outlinePanelController.restoreState(LayoutState.pageManager.getElementPaint());

        LayoutState.pageManager.setMode(2);
        redrawCollage(false);
    }

    private void prepareShadowPanel() {
        if (LayoutState.pageManager.getSelectedView() == null ||
                LayoutState.pageManager.getSelectedView().getBitmapHolder() == null)
            return;

        // The shadow sliders receive the outer shadow first, then the inner one.
        shadowPanelController.setShadows(LayoutState.pageManager.getOuterShadow(), LayoutState.pageManager.getInnerShadow());

        LayoutState.pageManager.setMode(2);
        redrawCollage(false);
    }

    /**
     * Handle results from the gallery and the text editor
     */
    @Override
    protected void onActivityResult(int requestCode, int result, Intent data) {
        // Request 1 (gallery) commits the views regardless of result. Request 2 (text) attaches
        // the text manager if needed, because applyTextResult calls it; a cancelled edit with no
        // selected text returns to the main panel.
        switch (requestCode) {
            case 1:
                resetCollage();
                break;
            case 2:
                if (!LayoutState.textManager.isActive() || LayoutState.textManager.getOwner() != ActivityEditCollage.this) {
                    LayoutState.textManager.attach(ActivityEditCollage.this);
                }
                if (result == RESULT_OK) {
                    applyTextResult(data);
                } else if (LayoutState.textManager.getSelectedText() == null) {
                    switchPanel(0);
                }
                break;
        }
        super.onActivityResult(requestCode, result, data);
    }

    public void dismissPopupList() {
        if (popupListWindow.isShowing()) popupListWindow.dismiss();
    }

    public void showCollageMenu() {
        // popupMode is set before loadItems, because both setAdapter and the item-click handler
        // read it.
        popupMode = 0;
        // A layout with one mask gets the six-item menu without Swap and Combine/Separate.
        if (LayoutState.pageManager.getLayout().getMasks().size() == 1)
            popupMenu.loadItems(galleryMenuItems);
        else
            popupMenu.loadItems(fullMenuItems);
    }

    public void showResolutionMenu() {
        popupMode = 1;
        // Labels are built in array order, so list position equals resolutions index when an item
        // is clicked.
        String[] resMenuItems = new String[resolutions.length];
        for (int i = 0; i < resolutions.length; ++i)
            resMenuItems[i] = resolutions[i].column + ":" + resolutions[i].row;
        popupMenu.loadItems(resMenuItems);
    }

    public void refreshAdjustPanel() {
        // Does nothing when no view is selected.
        if (LayoutState.pageManager.getSelectedView() != null) {
            adjustPanelController.updateSliders(LayoutState.pageManager.getSelectedView().getRotation(),
                    LayoutState.pageManager.getSelectedView().getScale());
        }
    }

    /**
     * Runs the chosen panel's preparation, slides panels only when panelNum differs from
     * currentPanel, then redraws without photos and records panelNum. Spray (6) without bitmaps
     * shows a toast and returns, leaving currentPanel unchanged and skipping the redraw. For 7, 9
     * and 10 with nothing selected nothing slides, yet currentPanel still takes the requested
     * number. Text (5) slides in on every call.
     */
    public void switchPanel(int panelNum) {
        switch (panelNum) {
            case 10: //shadow panel
                if (LayoutState.pageManager.getSelectedView() != null) {
                    prepareShadowPanel();
                    if (currentPanel != panelNum)
                        slideInBottom(shadowPanel);
                    if (topPanel != topShadowPanel)
                        slideInTop(topShadowPanel);
                }
                break;
            case 9: //outline panel
                if (LayoutState.pageManager.getSelectedView() != null) {
                    prepareOutlinePanel();
                    if (currentPanel != panelNum)
                        slideInBottom(outlinePanel);
                    // The outline panel reuses the shadow panel's top bar.
                    if (topPanel != topShadowPanel)
                        slideInTop(topShadowPanel);
                }
                break;
            case 8: //filter panel
                if (currentPanel != panelNum) {
                    slideInBottom(filtersPanel);
                    slideInTop(topConfirmPanel);
                }
                toggleFilterMode();
                break;
            case 7: //adjust panel
                if (LayoutState.pageManager.getSelectedView() != null) {
                    prepareAdjustPanel();
                    if (currentPanel != panelNum) {
                        slideInBottom(bottomAdjustPanel);
                        slideInTop(topConfirmPanel);
                    }
                }
                break;
            case 6: //spray panel
                if (!LayoutState.pageManager.hasBitmaps()) {
                    postToast(getResources().getString(R.string.toast_spray_error));
                    return;
                }
                LayoutState.pageManager.deselectAll();
                if (currentPanel != panelNum) {
                    sprayController.prepare();
                    slideInBottom(sprayPanel);
                    slideInTop(topSprayPanel);
                }
                ensureSprayReady();
                break;
            case 5: //text panel
                LayoutState.stickerManager.reset();
                LayoutState.pageManager.deselectAll();
                slideInBottom(textPanel);
                break;
            case 4: //stickers panel
                LayoutState.pageManager.deselectAll();
                if (currentPanel != panelNum) {
                    stickersController.hideControls();
                    slideInBottom(stickersPanel);
                }
                toggleStickerMode();
                break;
            case 3: //background panel
                LayoutState.pageManager.deselectAll();
                if (currentPanel != panelNum) {
                    backgroundController.showMainButtons();
                    slideInBottom(backgroundPanel);
                }
                loadBackgroundThumbs();
                break;
            case 2: //frame panel
                LayoutState.pageManager.deselectAll();
                if (currentPanel != panelNum)
                    slideInBottom(framePanel);
                break;
            case 1:
                LayoutState.stickerManager.reset();
                LayoutState.textManager.stopEditing();
                LayoutState.pageManager.deselectAll();
                // Save (1) changes no bars; the save panel itself is shown by startSave.
                startSave();
                dismissTipPopup();
                break;
            case 0:
                LayoutState.stickerManager.reset();
                LayoutState.textManager.stopEditing();
                LayoutState.pageManager.deselectAll();
                if (currentPanel != panelNum) {
                    slideInBottom(bottomMainPanel);
                    if (topPanel != topEditPanel) {
                        slideInTop(topEditPanel);
                    }
                }
                dismissTipPopup();
                break;
            default:
                break;
        }
        // Every path that reaches here redraws without photos, then records the panel for later
        // comparisons and for back handling.
        redrawCollage(false);
        currentPanel = panelNum;
    }

    /**
     * The old bar slides out over 500 ms while the new one slides in and becomes visible at once.
     * topPanel switches only when the outgoing animation ends, so during that half second
     * switchPanel's checks against topPanel still see the old bar.
     */
    private void slideInTop(final ViewGroup part) {
        //Remove top buttons
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);
        animation.setDuration(500);
        animation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                topPanel.setVisibility(View.GONE);
                topPanel = part;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        topPanel.startAnimation(animation);

        //Add new top buttons
        animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
        animation.setDuration(500);
        part.startAnimation(animation);
        part.setVisibility(View.VISIBLE);
    }

    /**
     * Same pattern as slideInTop for the bottom panel. bottomPanel must already be non-null, and
     * it is reassigned only when the outgoing slide ends.
     */
    private void slideInBottom(final ViewGroup part) {
        //Remove old menu
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
        animation.setDuration(500);
        animation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                bottomPanel.setVisibility(View.GONE);
                bottomPanel = part;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        bottomPanel.startAnimation(animation);

        //Add new menu
        animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        animation.setDuration(500);
        part.startAnimation(animation);
        part.setVisibility(View.VISIBLE);
    }

    /**
     * setAnimation attaches the animations rather than starting them, so the views animate when
     * they are next drawn. The top and bottom run for 1000 ms, and the middle keeps its resource's
     * duration.
     */
    private void playEntryAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
        animation.setDuration(1000);
        topPanel.setAnimation(animation);

        animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        animation.setDuration(1000);
        bottomMainPanel.setAnimation(animation);

        animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        middlePanel.setAnimation(animation);

        bottomPanel = bottomMainPanel;
    }

    final void playExitAnimation() {
        // Stops repeated back presses from restarting the exit. The flag is never cleared, because
        // the activity finishes.
        if (transitioning) return;

        transitioning = true;

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);
        animation.setDuration(1000);
        topPanel.setAnimation(animation);

        animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
        animation.setDuration(1000);
        bottomMainPanel.setAnimation(animation);

        animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        // finish runs when the middle panel's fade ends, so the screen closes only after the exit
        // animation.
        animation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        middlePanel.startAnimation(animation);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean result;

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // On the save panel (1), back returns false without calling super, leaving the event
            // unconsumed here.
            if (currentPanel != 1) {
                // The sticker and background panels first close an open inner level. Only when
                // nothing was open does back go on to leave the panel.
                if (currentPanel == 4) {
                    if (stickersController.closeIfOpen())
                        return true;
                } else if (currentPanel == 3) {
                    if (backgroundController.collapseIfOpen())
                        return true;
                }
                // Any other panel returns to main. On main, a visible save panel is hidden;
                // otherwise the exit animation starts. E.g. back on the frame panel goes to main,
                // and a second back starts the exit.
                if (currentPanel != 0) {
                    switchPanel(0);
                } else if (savePanel.getVisibility() == View.VISIBLE) {
                    hideSavePanel();
                } else {
                    playExitAnimation();
                }

                result = true;
            } else {
                result = false;
            }
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    @Override
    public void finish() {
        // The caller receives RESULT_OK with an empty intent on every path that finishes,
        // including the exit animation.
        setResult(RESULT_OK, new Intent());
        super.finish();
    }

    @Override
    public void setAdapter(ArrayAdapter adapter) {
        // After the first call the list keeps its first adapter and the passed one is only
        // notified, so callers are expected to reuse one adapter whose contents change.
        if (popupList.getAdapter() == null)
            popupList.setAdapter(adapter);
        else
            adapter.notifyDataSetChanged();
        if (popupMode == 0) {
            popupListWindow.setWidth(getResources().getDimensionPixelSize(R.dimen.popup_size));
            popupListWindow.setHeight(LayoutParams.WRAP_CONTENT);
            // Centred with a y offset of -bottom/2 + top/2, which puts it midway between the bars;
            // e.g. a bottom of 200 px and a top of 100 px give -50, half the 100 px height
            // difference.
            popupListWindow.showAtLocation(rootView, Gravity.CENTER, 0, -bottomPanel.getHeight() / 2 + topPanel.getHeight() / 2);
        } else {
            popupListWindow.setWidth(getResources().getDimensionPixelSize(R.dimen.resolutionpopup_size));
            popupListWindow.setHeight(LayoutParams.WRAP_CONTENT);
            // The resolution menu is pinned to the top edge, just below the current top bar.
            popupListWindow.showAtLocation(rootView, Gravity.TOP, 0, topPanel.getHeight());
        }
    }

    public void postToast(final String message) {
        // Posting lets callers on any thread raise a toast on the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ActivityEditCollage.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showTipText(String text) {
        // Tips show only while the adjust panel is the bottom panel. The offset uses the edit
        // bar's height: a bottom of 200 px and an edit bar of 100 px give -50.
        if (bottomPanel.equals(bottomAdjustPanel)) {
            tipPopup.showAtLocation(rootView, Gravity.CENTER, 0, -(bottomPanel.getHeight() - topEditPanel.getHeight()) / 2);
            tipText.setTypeface(Typeface.DEFAULT);
            tipText.setText(text);
        }
    }

    public void dismissTipPopup() {
        if (tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
    }

    public void returnToDefaultMode() {
        // The spray panel stays put; any other panel returns to main.
        if (this.currentPanel != 6) {
            switchPanel(0);
        }
    }

    public GridCell getCurrentResolution() {
        return resolutions[resolutionIndex];
    }

    public void refreshUndo() {
        // Mirrors templateManager.canUndo, as the undo handler does after each restore.
        undoButton.setEnabled(LayoutState.templateManager.canUndo());
    }

    public void refreshCollage() {
        collageView.syncLayout();
    }

    public void showBitmapError() {
        Toast.makeText(ActivityEditCollage.this, getResources().getString(R.string.toast_bitmap_error), Toast.LENGTH_LONG).show();
        // After the error toast, the collage redraws with photos.
        redrawCollage(true);
    }

    public void redrawCollage(boolean redrawPhotos) {
        // The flag is passed through unchanged: true for swap, combine and selection changes,
        // false for panel switches.
        collageView.refresh(redrawPhotos);
    }
}
