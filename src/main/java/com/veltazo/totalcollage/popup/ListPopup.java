package com.veltazo.totalcollage.popup;

import android.content.Context;

import com.veltazo.totalcollage.AdapterAware;

import java.util.ArrayList;
import java.util.List;

public class ListPopup {
    Context context;
    private List items;
    // selected item (optional) index
    int selectedIndex = -1;

    public ListPopup(Context context) {
        this.context = context;
    }

    private ListAdapter adapter = null;

    /**
     * Sets the selected index.  The item at this index will appear disabled.  Optional.
     *
     * @param index
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    /**
     * Load a list of items.
     * @param items a list of items (array)
     */
    public void loadItems(String[] items) {
        // Clears and reuses the same list because the adapter made on the first load holds this
        // list.
        if(this.items == null)
            this.items = new ArrayList();
        else
            this.items.clear();

        for (int i = 0; i < items.length; i++) {
            this.items.add(new ListItem(items[i], i));
        }

        // The adapter is created only once. The context must implement AdapterAware, or the cast
        // throws ClassCastException.
        if(adapter == null)
            adapter = new ListAdapter(this, this.items);

        ((AdapterAware)context).setAdapter(adapter);
    }
}
