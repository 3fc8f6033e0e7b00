/*
 * Caches the icon view of one category strip item, plus the category type last bound to it.
 */
package com.talbebex.recorderplus.adapter;

import android.widget.ImageView;

class CategoryIconViewHolder {
    final CategoryIconAdapter adapter;
    int type;
    ImageView icon;

    CategoryIconViewHolder(CategoryIconAdapter adapter) {
        this.adapter = adapter;
    }
}
