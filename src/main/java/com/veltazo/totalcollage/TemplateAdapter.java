/*
 * Binds the collage template grid of ActivityBrowseTemplates. Each row's icon comes from
 * LayoutState.templateManager by position, while getItem and getTemplate read the constructor's
 * list, so both must hold the templates in the same order. Every row except position 0 shows a
 * close button. Tapping it records the position in selected and asks the activity to delete.
 * deleteSelected then removes that index from the manager, saves and refreshes the grid.
 */
package com.veltazo.totalcollage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.veltazo.totalcollage.template.edit.TemplateVO;
import com.veltazo.totalcollage.templatebrowser.TemplateIconView;

import java.util.List;

/**
 * Adapter for the grid of collage templates.
 *
 */
class TemplateAdapter extends ArrayAdapter
{

    /**
     * Reassigned on every getView call, so it refers only to the row being bound.
     */
    TemplateViewHolder holder;

    // This activity
    final ActivityBrowseTemplates activity;

    private AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
    private List templateList;


    // The adapter's constructor
    TemplateAdapter(ActivityBrowseTemplates activity, Context context, int layoutResourceId, List templateList)
    {
        super(context, layoutResourceId, templateList);

        this.activity = activity;
        this.templateList = templateList;

    }

    @Override
    public Object getItem(int position)
    {
        return getTemplate(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {

            convertView = createItemView(parent);

            holder = new TemplateViewHolder();
            holder.iconView = (TemplateIconView) convertView.findViewById(R.id.templateIcon);
            holder.closeButton = (ImageView) convertView.findViewById(R.id.close);

            convertView.setTag(holder);


        } else
        {
            holder = (TemplateViewHolder) convertView.getTag();
        }
        // The first template has no close button and so cannot be deleted from the grid.
        if (position == 0)
        {
            holder.closeButton.setVisibility(View.INVISIBLE);
        } else
        {
            holder.closeButton.setVisibility(View.VISIBLE);
        }

        holder.iconView.setTemplateVO(LayoutState.templateManager.getTemplate(position));

        // The listener is set on each bind because recycled rows move between positions and must
        // capture the current one.
        holder.closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                selected = position;
                activity.deleteSelectedTemplate();
            }
        });


        return convertView;
    }


    int selected;

    public void deleteSelected()
    {
        LayoutState.templateManager.removeTemplate(this.selected);

        LayoutState.templateManager.save();
        notifyDataSetChanged();
    }


    private View createItemView(ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.item_collage_template, parent, false);
    }


    public TemplateVO getTemplate(int position)
    {

        TemplateVO result = null;
        // Returns null when no list was given; otherwise the list's own bounds apply.
        if (templateList != null)
        {
            result = (TemplateVO) templateList.get(position);
        }
        return result;
    }

}
