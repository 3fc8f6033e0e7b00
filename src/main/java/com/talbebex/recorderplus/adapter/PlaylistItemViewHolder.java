/*
 * Caches the views of one playlist row: name, create time, checkbox, thumbnail, category and share
 * buttons, and duration. It also holds the project id last bound to the row.
 */
package com.talbebex.recorderplus.adapter;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class PlaylistItemViewHolder {
    final PlaylistAdapter adapter;
    int projectId;
    TextView nameText;

    PlaylistItemViewHolder(PlaylistAdapter adapter) {
        this.adapter = adapter;
    }

    TextView createTimeText;
    CheckBox checkBox;
    ImageView thumbnail;
    Button categoryButton;
    Button shareButton;
    TextView durationText;
}
