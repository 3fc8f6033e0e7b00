/*
 * Backs a strip of category icons built from a layout supplied by the caller. Each bind sets the
 * icon from category_iconidx and attaches a CategoryIconClickListener that carries the row's name
 * and type. It then chooses the selected or normal tab background by comparing that type with
 * app.projectList.selectedCategory. A click changes that shared selection, so rows bound after the
 * refresh move the highlight to the new category.
 */
package com.talbebex.recorderplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talbebex.recorderplus.MainApplication;
import com.talbebex.recorderplus.R;
import com.talbebex.recorderplus.activity.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

import junit.framework.Assert;

public class CategoryIconAdapter extends BaseAdapter {
    private String tag = "Category_iconListViewAdapter";

    private ArrayList items;
    /**
     * Only the first entry is read; it must be the id of the ImageView inside the layout.
     */
    private int[] viewIds;
    private int layoutId;
    MainApplication app;
    MainActivity activity;
    private LayoutInflater inflater;
    private CategoryIconViewHolder holder;

    public CategoryIconAdapter(MainActivity activity, ArrayList list, int layoutId, int[] viewIds) {
        this.activity = activity;
        this.app = MainApplication.getInstance();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = list;
        this.layoutId = layoutId;
        this.viewIds = viewIds;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView != null) {
            holder = (CategoryIconViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(this.layoutId, null);
            holder = new CategoryIconViewHolder(this);
            holder.icon = (ImageView) convertView.findViewById(this.viewIds[0]);
            convertView.setTag(holder);
        }

        HashMap map = (HashMap) this.items.get(position);
        // A null entry fails this assertion instead of being skipped, as it is in the other
        // category adapters.
        Assert.assertTrue(map != null);

        holder.type = (Integer) map.get("category_type");
        int iconIdx = (Integer) map.get("category_iconidx");
        holder.icon.setImageDrawable(activity.getResources().getDrawable(MainApplication.getInstance().getCategoryIconRes(iconIdx)));

        String name = (String) map.get("category_name");
        // A new listener is set on every bind, so a recycled view never keeps the name and type of
        // an earlier row.
        convertView.setOnClickListener(new CategoryIconClickListener(this, name, holder.type));

        // Both branches set a background, so a recycled icon loses the highlight once it no longer
        // shows the selected category.
        if (app.projectList.selectedCategory == holder.type) {
            MainApplication.getInstance()
                    .setBackgroundRes(holder.icon, R.drawable.recorder_list_catagory_tab_selectedbg);
        } else {
            MainApplication.getInstance()
                    .setBackgroundRes(holder.icon, R.drawable.recorder_list_catagory_tab_bg);
        }
        return convertView;
    }
}
