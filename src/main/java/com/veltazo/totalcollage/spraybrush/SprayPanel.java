/*
 * Binds the spray panel's set list, brush button and undo button to the shared
 * LayoutState.particleEditor. That editor holds the sets, the current index and the undo state.
 * The list's adapter reads the count, icons and selection straight from the editor, so every
 * change is followed by notifyDataSetChanged, as the tap handler and prepare do.
 */
package com.veltazo.totalcollage.spraybrush;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltazo.totalcollage.LayoutState;
import com.veltazo.totalcollage.OnDoneListener;
import com.veltazo.totalcollage.R;
import com.veltazo.totalcollage.template2.RoundMaskView;
import com.meetme.android.horizontallistview.HorizontalListView;

// the bottom spray panel: pick a particle set, its brush, undo the last stroke
public class SprayPanel {

	Context context;
	private HorizontalListView setList;
	private BaseAdapter adapter;

	public SprayPanel(Context context, LinearLayout sprayLayout) {
		this.context = context;
		setList = (HorizontalListView) sprayLayout.findViewById(R.id.hlv_spray);
		// Zero divider width places the set icons edge to edge.
		setList.setDividerWidth(0);

		Button brushButton = (Button) sprayLayout.findViewById(R.id.button_brush);
		brushButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutState.particleEditor.showBrushDialog();
			}
		});

		Button undoButton = (Button) sprayLayout.findViewById(R.id.button_spray_undo);
		undoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutState.particleEditor.undo();
			}
		});

		setList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				// a tap on the selected set edits its brush
				if (position == LayoutState.particleEditor.getCurrentSetIndex()) {
					// The brush button calls showBrushDialog; a second tap on the current set
					// calls showBrushEditDialog instead.
					LayoutState.particleEditor.showBrushEditDialog();
				} else {
					LayoutState.particleEditor.setCurrentSetIndex(position);
				}
				// Both branches change what the rows show, so the list redraws either way.
				adapter.notifyDataSetChanged();
			}
		});

		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return LayoutState.particleEditor.getSetCount();
			}

			@Override
			public Object getItem(int position) {
				// Rows read everything by position from the editor, so no item object is returned.
				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row still holds its previous icon at child 0. That icon is removed so
				// each row ends up with exactly one RoundMaskView, rebuilt on every bind.
				View row = convertView;
				if (row == null) {
					row = LayoutInflater.from(SprayPanel.this.context).inflate(R.layout.item_bglist, parent, false);
				} else if (((ViewGroup) row).getChildAt(0) instanceof RoundMaskView) {
					((ViewGroup) row).removeViewAt(0);
				}
				// The selection marker's layout params are reused for the icon, so both occupy the
				// same place in the row.
				ImageView selectedIcon = (ImageView) row.findViewById(R.id.iv_selected);

				RoundMaskView icon = new RoundMaskView(SprayPanel.this.context);
				icon.setImageResource(LayoutState.particleEditor.getSetIcon(position));
				icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Only the current set's icon is active, and the marker below is visible only for
				// that row.
				icon.setActive(position == LayoutState.particleEditor.getCurrentSetIndex());
				((ViewGroup) row).addView(icon, 0, selectedIcon.getLayoutParams());

				selectedIcon.setVisibility(icon.isActive() ? View.VISIBLE : View.INVISIBLE);
				return row;
			}
		};
		setList.setAdapter(adapter);
	}

	// called when the panel opens; the sets may still be loading
	public void prepare() {
		// Redraws the list when loading finishes later. The immediate notify below covers sets
		// that are already loaded.
		LayoutState.particleEditor.setOnDoneListener(new OnDoneListener() {
			@Override
			public void onDone() {
				adapter.notifyDataSetChanged();
			}
		});
		adapter.notifyDataSetChanged();
	}
}
