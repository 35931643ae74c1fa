/*
 * Hosts a TemplateView for the template named by the "templateIndex" extra, sized as a square the
 * width of the screen. Mode buttons set the edit mode, which is kept in two static fields. The
 * add-shape button fills a popup list. A pick there switches to shape mode, builds the shape from
 * its list position and adds it to the view. Slider callbacks forward rotation and scale to the
 * view, and OK closes with RESULT_OK only when the view reports that the template was saved.
 */
package com.veltazo.totalcollage;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veltazo.totalcollage.geom.ShapeFactory;
import com.veltazo.totalcollage.geom.ShapeModel;
import com.veltazo.totalcollage.popup.ShapeListPopup;
import com.veltazo.totalcollage.template.TemplateSliders;
import com.veltazo.totalcollage.template.TemplateView;

/**
 * Template editor: split cells with lines, move vertices, remove edges, add shapes
 */
public class ActivityEditTemplate extends AdapterAware {

    // 0 split a cell with a line, 1 move a vertex, 2 remove an edge, 3 shapes
    public static int editMode = 0;
    /**
     * Always holds the same value as editMode, because setMode writes both together.
     */
    public static int mode = 0;
    private TemplateView templateView;
    private TemplateSliders sliders;
    private LinearLayout shapeControls;
    private TextView rotationLabel;
    private ShapeListPopup shapePopup;
    private PopupWindow popupListWindow;
    private ListView popupList;
    /**
     * The order matters: a popup row's position goes straight to ShapeFactory.createShape, so row
     * 0 builds a Triangle and row 8 builds Smoke.
     */
    private String[] shapeMenuItems = {"Triangle", "Rectangle", "Rhombus", "Circle", "Hexagon", "Star", "Balloon", "Lightning", "Smoke"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_template);

        // The width is used for both sides, so the template area is a square, e.g. 1080x1080 on a
        // display 1080 pixels wide.
        int size = getResources().getDisplayMetrics().widthPixels;
        templateView = new TemplateView(ActivityEditTemplate.this, getIntent().getExtras().getInt("templateIndex"));
        ((FrameLayout) findViewById(R.id.fl_template)).addView(templateView, new FrameLayout.LayoutParams(size, size));
        // Must come after templateView is created, because setMode calls its refresh.
        setMode(0);

        shapeControls = (LinearLayout) findViewById(R.id.ll_shape_controls);
        rotationLabel = (TextView) findViewById(R.id.tv_rotation);
        sliders = new TemplateSliders(ActivityEditTemplate.this, shapeControls);

        bindModeButton(R.id.button_mode_cut, 0);
        bindModeButton(R.id.button_mode_move, 1);
        bindModeButton(R.id.button_mode_remove, 2);
        bindModeButton(R.id.button_mode_shapes, 3);

        findViewById(R.id.button_add_shape).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // shapePopup is assigned further down in onCreate; this runs only on a click, by
                // which time it is set.
                shapePopup.loadItems(shapeMenuItems);
            }
        });

        findViewById(R.id.button_delete_shape).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                templateView.deleteCurrentShape();
            }
        });

        findViewById(R.id.button_undo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undo goes back through loadSelection, the counterpart of the syncSelection call
                // in commitTransform.
                templateView.loadSelection();
            }
        });

        findViewById(R.id.button_top_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If saving fails, the editor stays open and no result is set.
                if (templateView.saveTemplate()) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });

        shapePopup = new ShapeListPopup(ActivityEditTemplate.this);
        LinearLayout popupLayout = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popup_list, null);
        // The last argument makes the window focusable; with outside touches enabled and a
        // background set, a tap outside closes it.
        popupListWindow = new PopupWindow(popupLayout, getResources().getDimensionPixelSize(R.dimen.popup_size), LayoutParams.WRAP_CONTENT, true);
        popupListWindow.setOutsideTouchable(true);
        popupListWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), ""));
        popupList = (ListView) popupLayout.findViewById(R.id.popup_list);
        popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Dismisses first, then switches to shape mode so the view has refreshed for mode
                // 3 before the new shape arrives.
                popupListWindow.dismiss();
                setMode(3);
                // pos indexes shapeMenuItems. loadShape prepares the shape before the view
                // receives it.
                ShapeModel shape = ShapeFactory.createShape(pos);
                shape.loadShape();
                templateView.addShape(shape);
            }
        });
    }

    /**
     * value is captured per call, so each button keeps its own mode number.
     */
    private void bindModeButton(int id, final int value) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(value);
            }
        });
    }

    /**
     * Keeps both static fields in step and refreshes the view so it matches the new mode.
     */
    private void setMode(int value) {
        editMode = value;
        mode = value;
        templateView.refresh();
    }

    // shows the shape list popup
    @Override
    public void setAdapter(ArrayAdapter adapter) {
        // Fills the popup list and shows it centred over the template view.
        popupList.setAdapter(adapter);
        popupListWindow.showAtLocation(templateView, Gravity.CENTER, 0, 0);
    }

    public void showShapeControls() {
        // Loads the current shape's rotation and X/Y scale into the sliders. The label shows the
        // rotation truncated, e.g. 45.7 is shown as 45.
        ShapeModel shape = templateView.getCurrentShape();
        sliders.updateSliders(shape.getRotation(), shape.getScaleX(), shape.getScaleY());
        setRotationLabel(String.valueOf((int) shape.getRotation()));
        shapeControls.setVisibility(View.VISIBLE);
    }

    public void hideShapeControls() {
        shapeControls.setVisibility(View.GONE);
    }

    /**
     * These setters only forward live values to the view; nothing becomes an undo step until
     * commitTransform runs.
     */
    public void setShapeRotation(float rotation) {
        templateView.setShapeRotation(rotation);
    }

    public void setRotationLabel(String label) {
        rotationLabel.setText(label);
    }

    public void setShapeScaleX(float x) {
        templateView.setShapeScaleX(x);
    }

    public void setShapeScaleY(float y) {
        templateView.setShapeScaleY(y);
    }

    // a slider was released: keep the shape's transform as an undo step
    public void commitTransform() {
        templateView.syncSelection();
    }
}
