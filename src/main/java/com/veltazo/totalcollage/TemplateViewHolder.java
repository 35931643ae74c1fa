package com.veltazo.totalcollage;

import android.widget.ImageView;

import com.veltazo.totalcollage.templatebrowser.TemplateIconView;

/**
 * Template viewHolder used for efficient array adapter for templates
 */
public class TemplateViewHolder
{
    public ImageView closeButton;
    public TemplateIconView iconView;
}
