/*
 * Turns a string array into ListItem entries, each holding its array position, and hands an
 * image-based shape adapter to the context. The context must implement AdapterAware.
 */
package com.veltazo.totalcollage.popup;

import android.content.Context;

import com.veltazo.totalcollage.AdapterAware;

import java.util.ArrayList;
import java.util.List;

public class ShapeListPopup {
    Context context;
    private List items;
    // selected item (optional) index
    int selectedIndex = -1;

    public ShapeListPopup(Context context) {
        this.context = context;
    }

    private ShapeListAdapter adapter = null;

    /**
     * Load a list of items.
     * @param items a list of items (array)
     */
    public void loadItems(String[] items) {
        // Reuses the same list on later loads, so the adapter created on the first load keeps
        // seeing the current entries.
        if(this.items == null)
            this.items = new ArrayList();
        else
            this.items.clear();

        for (int i = 0; i < items.length; i++) {
            this.items.add(new ListItem(items[i], i));
        }

        // The adapter is made only once; later loads refill the shared list and pass the same
        // adapter again.
        if(adapter == null)
            adapter = new ShapeListAdapter(this, this.items);

        ((AdapterAware)context).setAdapter(adapter);
    }
}
