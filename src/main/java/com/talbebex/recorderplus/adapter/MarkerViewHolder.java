/*
 * Caches the checkbox, thumbnail, description button and text, create-time text, index badge and
 * position-time views of one marker row, so getView can skip findViewById on recycled rows.
 */
package com.talbebex.recorderplus.adapter;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class MarkerViewHolder {
    final MarkerListAdapter adapter;
    CheckBox checkBox;
    ImageView thumb;
    Button setDescriptionButton;
    TextView descriptionText;
    TextView createTimeText;
    Button showIndexButton;
    TextView posTimeText;

    MarkerViewHolder(MarkerListAdapter adapter) {
        this.adapter = adapter;
    }
}
