/*
 * Handles a tap on a category icon. It shows the category's name in the title bar, makes the
 * category's type the selected category and clears the selected project ids. It then refreshes the
 * playlist fragment's delete button, project list and category strip.
 */
package com.talbebex.recorderplus.adapter;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.talbebex.recorderplus.R;
import com.talbebex.recorderplus.edit.PlaylistFragment;

public class CategoryIconClickListener implements View.OnClickListener {

    private String name;
    private int type;
    final CategoryIconAdapter adapter;

    public CategoryIconClickListener(CategoryIconAdapter adapter, String name, int type) {
        this.adapter = adapter;
        this.name = name;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        ((TextView) adapter.activity.findViewById(R.id.title_name)).setText(name);
        PlaylistFragment playlistFragment;
        // On tablets the playlist fragment is found by its tag; on handsets it is page 0 of the
        // main ViewPager.
        if (adapter.app.isTablet) {
            playlistFragment = (PlaylistFragment) adapter.activity.getFragmentManager().findFragmentByTag("PlaylistFragment");
        } else {
            ViewPager viewPager = (ViewPager) adapter.activity.findViewById(R.id.handset_mainActivityLayout);
            playlistFragment = (PlaylistFragment) adapter.activity.pagerAdapter.getFragment(viewPager, 0);
        }

        adapter.app.projectList.selectedCategory = type;
        // Clearing the ids before refreshing keeps selections made under the previous category
        // from carrying into the new one.
        adapter.app.projectList.selectedIds.clear();
        playlistFragment.updateDeleteButton();
        playlistFragment.refreshProjects();
        playlistFragment.refreshCategories();
    }
}
