/*
 * Caches the radio button, icon and name views of one inflated choose-list row, plus the category
 * type last bound to it.
 */
package com.talbebex.recorderplus.adapter;

import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

class CategoryChooseViewHolder {
    final CategoryChooseAdapter adapter;

    CategoryChooseViewHolder(CategoryChooseAdapter adapter) {
        this.adapter = adapter;
    }

    int type;
    RadioButton radioButton;
    TextView nameText;
    ImageView icon;
}
