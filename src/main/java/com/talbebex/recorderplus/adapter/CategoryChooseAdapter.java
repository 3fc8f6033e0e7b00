/*
 * Backs a single-choice category list in which each row shows a category icon and the category's
 * name with its project count. Each row also has a radio button that is checked only when the
 * row's type equals selectedType of the fragment tagged CategoryManagerFragment_Choose. Views are
 * recycled through a CategoryChooseViewHolder stored in the row view's tag. The fragment is looked
 * up again on every getView call, so it must already be attached under that tag when the list
 * draws.
 */
package com.talbebex.recorderplus.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talbebex.recorderplus.MainApplication;
import com.talbebex.recorderplus.R;
import com.talbebex.recorderplus.edit.CategoryManagerFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryChooseAdapter extends BaseAdapter {

    private String tag = "LvButtonAdapter";
    private MainApplication app;
    private LayoutInflater inflater;
    private ArrayList items;
    private Activity activity;
    /**
     * Shared across getView calls, so it only ever refers to the row bound most recently.
     */
    private CategoryChooseViewHolder holder;

    public CategoryChooseAdapter(Activity activity, ArrayList items) {
        this.items = items;
        this.app = MainApplication.getInstance();
        this.activity = activity;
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
            convertView = inflater.inflate(R.layout.item_categorylist_choose, null);
            holder = new CategoryChooseViewHolder(this);
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.category_choose_radioButton);
            // The radio button ignores taps, so its checked state changes only when getView
            // rebinds the row from fragment.selectedType.
            holder.radioButton.setClickable(false);
            holder.icon = (ImageView) convertView.findViewById(R.id.category_fileimg);
            holder.nameText = (TextView) convertView.findViewById(R.id.category_fileName);
            convertView.setTag(holder);
        } else {
            holder = (CategoryChooseViewHolder) convertView.getTag();
        }

        HashMap map = (HashMap) this.items.get(position);
        // A null entry is skipped, and the view is returned without being rebound.
        if (map != null) {

            holder.type = (Integer) map.get("category_type");
            CategoryManagerFragment fragment = (CategoryManagerFragment) activity.getFragmentManager().findFragmentByTag("CategoryManagerFragment_Choose");
            // Both branches set the state, so a recycled row never keeps the check mark of the row
            // it showed before.
            if (holder.type == fragment.selectedType) {
                holder.radioButton.setChecked(true);
            } else {
                holder.radioButton.setChecked(false);
            }

            int iconIdx = (Integer) map.get("category_iconidx");
            holder.icon.setImageDrawable(holder.icon.getResources().getDrawable(app.getCategoryIconRes(iconIdx)));

            // For example, a category named Work with a prj_count_id of 3 is shown as Work(3).
            String name = (String) map.get("category_name")
                    + "(" + ((Integer) map.get("prj_count_id")).intValue() + ")";
            holder.nameText.setText(name);
        }

        return convertView;
    }
}
