package com.veltazo.totalcollage.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.veltazo.totalcollage.R;

import java.util.List;

class ShapeListAdapter extends ArrayAdapter {

    final ShapeListPopup owner;
    private List items;

    ShapeListAdapter(ShapeListPopup popup, List listItems) {
        super(popup.context, R.layout.popup_shapelist_item, R.id.item_description, listItems);
        this.owner = popup;
        this.items = listItems;
    }

    @Override
    public boolean isEnabled(int position) {
        // selectedIndex starts at -1, which matches no row.
        if (position == owner.selectedIndex) {
            return false;
        } else {
            return super.isEnabled(position);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and bindView sets the image every time.
        View view = convertView;
        if (view == null) {
            view = createView(parent);
        }
        bindView(position, view);
        return view;
    }

    private View createView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) owner.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.popup_shapelist_item, parent, false);
    }

    private void bindView(int position, View view) {

        ImageView imageView = (ImageView) view.findViewById(R.id.iv_shape);
        // The image is looked up by the name "ic_shape_" plus the position, so row n shows
        // ic_shape_n and the item text is not shown. getIdentifier returns 0 when no such drawable
        // exists, and getDrawable then throws.
        imageView.setImageDrawable(owner.context.getResources().getDrawable(owner.context.getResources().getIdentifier("ic_shape_" + position, "drawable", owner.context.getPackageName())));
    }

    /**
     * This method returns a ListItem object based on the position within this array from the specified list item.
     * Useful for accessing the list data surrounding this array item.
     *
     * @param index the item index
     *
     * @return the ListItem instance specified by index
     */
    public ListItem getItemAt(int index) {
        // Returns null when items is null; an index out of range throws.
        return (items != null) ? (ListItem) items.get(index) : null;
    }

    @Override
    public Object getItem(int index) {
        return getItemAt(index);
    }
}
