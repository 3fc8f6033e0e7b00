/*
 * Keeps app.projectList.selectedIds in step with one playlist row's checkbox, then refreshes the
 * playlist fragment's delete button.
 */
package com.talbebex.recorderplus.adapter;

import android.widget.CompoundButton;

import java.util.HashMap;

class PlaylistItemCheckedListener implements CompoundButton.OnCheckedChangeListener
{
    final PlaylistAdapter adapter;
    private int position;

    PlaylistItemCheckedListener(PlaylistAdapter playlistAdapter, int position)
    {
        adapter = playlistAdapter;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // The id is looked up when the box changes, using the position captured when the row was
        // bound.
        int id = Integer.valueOf(((HashMap) adapter.getItem(position)).get("project_id").toString());
        if (isChecked == true)
        {
            // The contains check keeps each id in the list at most once.
            if (!adapter.app.projectList.selectedIds.contains(id))
            {
                adapter.app.projectList.selectedIds.add(id);
            }
        }
        else
        {
            if (adapter.app.projectList.selectedIds.contains(id))
            {
                // The cast to Integer selects List.remove(Object), so the id value is removed
                // rather than the element at index id.
                adapter.app.projectList.selectedIds.remove((Integer) id);
            }
        }
        // 更新删除按钮字符串
        adapter.playlistFragment.updateDeleteButton();
        if (adapter.app.isTablet)
        {
            adapter.activity.getFragmentManager().findFragmentByTag("PlaylistFragment");
        }
    }
}
