/*
 * Backs the category management list. Each row shows a checkbox, an icon, the name with its
 * project count, and a rename button. Checked state comes from selectedTypes of the fragment
 * tagged CategoryManagerFragment_Manager. That fragment is looked up once in the constructor, so
 * it must be attached before this adapter is built. Checkbox changes go to
 * CategoryCheckChangeListener and rename taps go to CategoryRenameClickListener, both of which
 * read this adapter's items, fragment, holder and app fields. The category with type 0 is shown
 * without a checkbox or rename button.
 */
package com.talbebex.recorderplus.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbebex.recorderplus.MainApplication;
import com.talbebex.recorderplus.R;
import com.talbebex.recorderplus.edit.CategoryManagerFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryManageAdapter extends BaseAdapter {

    private String tag = "CategoryListAdapter_Manager";
    CategoryManagerFragment fragment;
    ArrayList items;
    MainApplication app;
    /**
     * Package-visible and overwritten on each getView call; CategoryRenameClickListener reads the
     * rename button id from it.
     */
    CategoryManageViewHolder holder;
    Activity activity;
    private LayoutInflater inflater;

    public CategoryManageAdapter(Activity activity, ArrayList items) {
        this.items = items;
        this.app = MainApplication.getInstance();
        this.activity = activity;
        fragment = (CategoryManagerFragment) activity.getFragmentManager().findFragmentByTag("CategoryManagerFragment_Manager");
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_categorylist, null);
            holder = new CategoryManageViewHolder(this);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.category_CheckBox);
            holder.icon = (ImageView) convertView.findViewById(R.id.category_fileimg);
            holder.nameText = (TextView) convertView.findViewById(R.id.category_fileName);
            holder.renameButton = (Button) convertView.findViewById(R.id.category_reName);
            convertView.setTag(holder);
        } else {
            holder = (CategoryManageViewHolder) convertView.getTag();
        }
        HashMap map = (HashMap) items.get(position);
        if (map != null) {
            int iconIdx = (Integer) map.get("category_iconidx");
            holder.type = (Integer) map.get("category_type");

            boolean isSelected = false;
            // A row counts as checked when its type appears anywhere in the fragment's
            // selectedTypes.
            for (int markerID : (ArrayList<Integer>) fragment.selectedTypes) {
                if (holder.type == markerID) {
                    isSelected = true;
                    break;
                }
            }
            // The old listener is removed first; otherwise setChecked on a recycled box would fire
            // the previous row's listener and add or remove that row's type.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(isSelected);
            // The new listener is bound to this position, so later user toggles update the type of
            // the row now shown.
            holder.checkBox.setOnCheckedChangeListener(new CategoryCheckChangeListener(this, position));

            holder.icon.setImageDrawable(holder.icon.getResources().getDrawable(app.getCategoryIconRes(iconIdx)));

            // For example, a category named Home with a prj_count_id of 5 is shown as Home(5).
            String name = (String) map.get("category_name")
                    + "(" + ((Integer) map.get("prj_count_id")).intValue() + ")";
            holder.nameText.setText(name);

            // Type 0 can be neither selected nor renamed from this list, and it gets the
            // choose-list background instead of the manager background.
            if (holder.type == 0) {
                holder.renameButton.setVisibility(View.INVISIBLE);
                holder.checkBox.setVisibility(View.INVISIBLE);

                app.setBackgroundRes(convertView, R.drawable.category_choose_list_bg);
            } else {
                holder.renameButton.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.VISIBLE);

                app.setBackgroundRes(convertView, R.drawable.category_manager_list_bg);

                // Only renamable rows get a rename listener, bound to the row's position.
                holder.renameButton.setOnClickListener(new CategoryRenameClickListener(this, position));
            }
        }

        return convertView;
    }
}
