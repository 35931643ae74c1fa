/*
 * Supplies the rows of the sticker strip, taking the row count and each row's sticker view from
 * the shared LayoutState.stickerManager. A row is inflated once from item_bglist, and its holder
 * is kept in the row's tag so recycled rows skip the view lookups. On every bind, the manager's
 * view for that position is detached from any earlier parent, inserted as child 0 of the row, and
 * given the selection icon's size. The selection icon is then shown only when that sticker reports
 * itself active.
 */
package com.veltazo.totalcollage.stikers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.veltazo.totalcollage.LayoutState;
import com.veltazo.totalcollage.R;
import com.veltazo.totalcollage.template2.RoundMaskView;

public class StickerAdapter extends BaseAdapter{
    final StickerPanel panel;

    public StickerAdapter(StickerPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public int getCount() {
        return LayoutState.stickerManager.getItemCount();
    }

    @Override
    public Object getItem(int position) {
        // No item objects are exposed; getView looks each row's content up from the manager by
        // position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = null;
        StickerViewHolder vh = null;
        if(convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) panel.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.item_bglist, parent, false);
            vh = new StickerViewHolder(panel);
            vh.selectedIcon = (ImageView)row.findViewById(R.id.iv_selected);
            vh.shadowIcon = (ImageView)row.findViewById(R.id.iv_shadow);
            row.setTag(vh);
        }
        else
        {
            row = convertView;
            vh = (StickerViewHolder)row.getTag();
            // Drop the sticker view left over from the recycled row
            if (((ViewGroup)row).getChildAt(0) instanceof RoundMaskView) {
                ((ViewGroup)row).removeViewAt(0);
            }
        }

        // The sticker reuses the selection icon's layout params so it fills the same box as the
        // overlay drawn on top of it.
        ViewGroup.LayoutParams lp = vh.selectedIcon.getLayoutParams();
        vh.stickerView = LayoutState.stickerManager.getItemView(position);

        if (vh.stickerView != null) {

            // A view may have only one parent, and the manager's view can still be attached to
            // another row after scrolling or recycling; adding it without this removal would throw
            // IllegalStateException.
            ViewGroup p = (ViewGroup)vh.stickerView.getParent();
            if (p != null) {
                p.removeView(vh.stickerView);
            }

            ((ViewGroup)row).addView(vh.stickerView, 0);

            vh.stickerView.setLayoutParams(lp);
            vh.stickerView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // INVISIBLE rather than GONE keeps the icon's space in the row, so the layout does not
            // shift when the selection changes.
            if (vh.stickerView.isActive()) {
                vh.selectedIcon.setVisibility(View.VISIBLE);
            }
            else {
                vh.selectedIcon.setVisibility(View.INVISIBLE);
            }
        }

        return row;
    }

}
