/*
 * Shows the stored templates in a grid. A tap opens the collage editor and a long press opens the
 * template editor; both pass the grid position as the "templateIndex" extra. A button toggles a
 * side drawer that has two fixed groups. When the template editor returns, the grid adapter
 * refreshes so edited or new templates appear.
 */
package com.veltazo.totalcollage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.idunnololz.widgets.AnimatedExpandableListView;
import com.veltazo.totalcollage.drawer.DrawerAdapter;
import com.veltazo.totalcollage.drawer.DrawerItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Home screen: the grid of collage templates and the drawer
 */
public class ActivityBrowseTemplates extends TrackedActivity {

    private GridView templateGrid;
    private TemplateAdapter templateAdapter;
    private AnimatedExpandableListView drawerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_templates);

        templateGrid = (GridView) findViewById(R.id.gv_templates);
        // The adapter reads the list from LayoutState.templateManager, and the grid position
        // passed on below serves as the index into that list.
        templateAdapter = new TemplateAdapter(this, this, R.layout.item_collage_template, LayoutState.templateManager.getTemplates());
        templateGrid.setAdapter(templateAdapter);

        // a tap opens the template in the collage editor
        templateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ActivityBrowseTemplates.this, ActivityEditCollage.class);
                intent.putExtra("templateIndex", position);
                startActivity(intent);
            }
        });

        // a long press opens it in the template editor (template 0 makes a new one)
        templateGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ActivityBrowseTemplates.this, ActivityEditTemplate.class);
                intent.putExtra("templateIndex", position);
                // Starting for a result makes onActivityResult run when the template editor
                // closes; request code 1 is not checked there.
                startActivityForResult(intent, 1);
                return true;
            }
        });

        // Raw collections are used here. The DrawerItem objects themselves are the map keys, so
        // each child list is found by the same instance that was added to groups.
        ArrayList groups = new ArrayList();
        groups.add(new DrawerItem("Credits", R.drawable.freepik, 0));
        groups.add(new DrawerItem("More apps", R.drawable.ic_facestation, 1));
        HashMap children = new HashMap();
        children.put(groups.get(0), Arrays.asList("Icons made by Freepik"));
        children.put(groups.get(1), Arrays.asList("FaceStation"));

        drawerList = (AnimatedExpandableListView) findViewById(R.id.elv_drawer);
        drawerList.setAdapter(new DrawerAdapter(this, groups, children));

        findViewById(R.id.button_drawer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the drawer between VISIBLE and GONE; GONE also gives its layout space back
                // to the grid.
                drawerList.setVisibility(drawerList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
    }

    // the X of a template was tapped: delete it
    void deleteSelectedTemplate() {
        templateAdapter.deleteSelected();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes whatever the request or result code, so an editor closed without saving also
        // redraws the grid.
        templateAdapter.notifyDataSetChanged();
        super.onActivityResult(requestCode, resultCode, data);
    }
}
