package com.talbebex.recorderplus.adapter;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the checkbox, icon, name and rename button views of one management row, plus the category
 * type last bound to it.
 */
class CategoryManageViewHolder {
    final CategoryManageAdapter adapter;
    int type;
    CheckBox checkBox;
    ImageView icon;
    TextView nameText;
    Button renameButton;

    CategoryManageViewHolder(CategoryManageAdapter adapter) {
        this.adapter = adapter;
    }
}
