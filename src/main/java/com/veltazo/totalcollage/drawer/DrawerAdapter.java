/*
 * Feeds an animated expandable list whose groups are DrawerItem objects; each group's children are
 * the String list stored in the children map under that group object. Group rows are recycled
 * through a GroupViewHolder kept in the view tag. Child rows are inflated anew on every call,
 * using one layout and icon for group 0 and another for all later groups. Ids are plain positions,
 * so they are declared unstable.
 */
package com.veltazo.totalcollage.drawer;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltazo.totalcollage.R;
import com.veltazo.util.DebugLog;
import com.idunnololz.widgets.AnimatedExpandableListView;

import java.util.HashMap;
import java.util.List;

public class DrawerAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter{


	private List groups;
	/**
	 * Keyed by the group objects themselves; every group must have an entry, or the lookups in
	 * getChild and getRealChildrenCount get null and throw.
	 */
	private HashMap children;
	private Context context;
	
	/**
	 * Holds the last holder created or reused; it is only used inside the view methods.
	 */
	GroupViewHolder groupHolder;
	ChildViewHolder childHolder;	
	
	public DrawerAdapter(Context context, List groups, HashMap children) {
	    this.context = context;
	    this.groups = groups;
	    this.children = children;
	   }
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
	    return ((List)children.get(groups.get(groupPosition))).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
	    return childPosition;
	}

	@Override
	public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
	        ViewGroup parent) {

		DebugLog.log("getRealChildView", groupPosition);

	   LayoutInflater inflater = (LayoutInflater) context
		      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		   // convertView is ignored: each child row gets a fresh holder and layout, so the tag is
		   // set but never read back here.
		   childHolder = new ChildViewHolder();

		   if(groupPosition == 0){
			   convertView = inflater.inflate(R.layout.item_drawer_inner, parent, false);
		   }else{
			   convertView = inflater.inflate(R.layout.item_drawer_inner2, parent, false);
		   }
		   childHolder.icon = (ImageView)convertView.findViewById(R.id.icon);
		   childHolder.label = (TextView)convertView.findViewById(R.id.label);

	       // store the holder with the view.
	       convertView.setTag(childHolder);
	    
	    // Children are expected to be Strings; any other type throws ClassCastException here.
	    final String child = (String) getChild(groupPosition, childPosition);
	    
	    childHolder.label.setText(child);
	    childHolder.label.setTypeface(Typeface.DEFAULT);

		if(groupPosition == 0) {
			childHolder.icon.setImageResource(R.drawable.freepik);
		}else{
			childHolder.icon.setImageResource(R.drawable.ic_facestation);
		}

		
	    return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
	    return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
	    return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
	    return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
	        ViewGroup parent) {
		// A new row is inflated and tagged only when none is offered for reuse; otherwise the
		// holder stored in the tag is reused.
		if (convertView == null) {
		      LayoutInflater inflater = (LayoutInflater) context
		    		    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		      convertView = inflater.inflate(R.layout.item_drawer, parent, false);
		      groupHolder = new GroupViewHolder();

		      groupHolder.icon = (ImageView)convertView.findViewById(R.id.icon);
		      groupHolder.label = (TextView)convertView.findViewById(R.id.label);

		      convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupViewHolder) convertView.getTag();
			}

			// Every group must be a DrawerItem for these casts to work.
			groupHolder.icon.setImageResource(((DrawerItem)groups.get(groupPosition)).iconRes);
		    groupHolder.label.setText(((DrawerItem)groups.get(groupPosition)).label);
		    groupHolder.label.setTypeface(Typeface.DEFAULT);

	    return convertView;
	}

	@Override
	public boolean hasStableIds() {
	    return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
	    return true;
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
	    return ((List)children.get(groups.get(groupPosition))).size();
	}
}
