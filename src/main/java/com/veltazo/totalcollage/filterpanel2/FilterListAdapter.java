/*
 * Adapts the shared filter manager's entries to list rows: each row is inflated once with its
 * views cached in a holder, and on every bind the manager's thumbnail view for that index is moved
 * into the row at child 0, sized like the selection icon, with the icon shown only when the
 * thumbnail is active.
 */
package com.veltazo.totalcollage.filterpanel2;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltazo.totalcollage.LayoutState;
import com.veltazo.totalcollage.R;
import com.veltazo.totalcollage.template2.RoundMaskView;

public class FilterListAdapter extends BaseAdapter{

	final FilterPanel panel;
	
	public FilterListAdapter(FilterPanel panel) {
		super();
		this.panel = panel;
	}

	@Override
	public int getCount() {
		// The row count is read from the shared manager on each call.
		return LayoutState.filterManager.getItemCount();
	}
	
	@Override
	public Object getItem(int n){
		return null;
	}
	
	@Override
	public long getItemId(int idx) {
		return idx;
	}

	@Override
	public View getView(int idx, View convertView, ViewGroup parent) {
		FilterItemHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.panel.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_filterlist, parent, false);
			holder = new FilterItemHolder(panel);
			holder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_selected);
			holder.shadow = (ImageView) convertView.findViewById(R.id.iv_shadow);
			holder.label = (TextView) convertView.findViewById(R.id.tv_label);
			holder.textShadow = (ImageView) convertView.findViewById(R.id.iv_textshadow);
			convertView.setTag(holder);
		} else {
			holder = (FilterItemHolder) convertView.getTag();
			// A recycled row still holds its previous thumbnail at child 0; removing it keeps two
			// thumbnails from stacking.
			if (((ViewGroup)convertView).getChildAt(0) instanceof RoundMaskView){
				((ViewGroup)convertView).removeViewAt(0);
			}
		}
		ViewGroup.LayoutParams p = holder.selectedIcon.getLayoutParams();
		holder.item = LayoutState.filterManager.getMaskView(idx);
		holder.label.setText(LayoutState.filterManager.getLabel(idx));
		holder.label.setTypeface(Typeface.DEFAULT);
		if (holder.item != null) {
			ViewGroup itemParent = (ViewGroup) holder.item.getParent();
			// A view may have only one parent, so the thumbnail is detached from any row still
			// showing it before it is added here.
			if (itemParent != null){
				itemParent.removeView(holder.item);
			}
			((ViewGroup)convertView).addView(holder.item, 0);
			holder.item.setLayoutParams(p);
			holder.item.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (holder.item.isActive()){
			holder.selectedIcon.setVisibility(ImageView.VISIBLE);
		} else {
			holder.selectedIcon.setVisibility(ImageView.INVISIBLE);
			}
		}
		return convertView;
	}
}
