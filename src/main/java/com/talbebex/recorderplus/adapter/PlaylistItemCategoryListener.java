/*
 * Opens the category chooser for one playlist row and passes along the row's project_id and
 * prj_type. On tablets it replaces the left pane with a new CategoryManagerFragment tagged
 * CategoryManagerFragment_Choose, which is the tag CategoryChooseAdapter looks up. On handsets it
 * starts CategoryActivity for a result with request code 2. In both cases it then logs an
 * analytics click event.
 */
package com.talbebex.recorderplus.adapter;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talbebex.recorderplus.R;
import com.talbebex.recorderplus.activity.CategoryActivity;
import com.talbebex.recorderplus.edit.CategoryManagerFragment;

import java.util.HashMap;

class PlaylistItemCategoryListener implements View.OnClickListener {
    final PlaylistAdapter adapter;

    @Override
    public void onClick(View v) {
        // Both values must be stored as Integer in the row map, or these casts throw a
        // ClassCastException.
        final int projectId = (Integer) ((HashMap) adapter.getItem(position)).get("project_id");
        final int projectType = (Integer) ((HashMap) adapter.getItem(position)).get("prj_type");
        if (adapter.app.isTablet) {
            FragmentTransaction trans = adapter.activity.getFragmentManager().beginTransaction();
            CategoryManagerFragment fragment = new CategoryManagerFragment();
            Bundle args = new Bundle();
            args.putInt("project_id", projectId);
            args.putInt("prj_type", projectType);
            fragment.setArguments(args);
            trans.replace(R.id.left_pane, fragment, "CategoryManagerFragment_Choose");
            // Putting the transaction on the back stack lets Back bring the previous left pane
            // back.
            trans.addToBackStack("PlaylistFragment");
            trans.commit();
        } else {
            Intent intent = new Intent(adapter.activity, CategoryActivity.class);
            intent.putExtra("project_id", projectId);
            intent.putExtra("prj_type", projectType);
            adapter.activity.startActivityForResult(intent, 2);
            // Called right after startActivityForResult, so the new screen slides up while the
            // current one fades out.
            adapter.activity.overridePendingTransition(R.anim.slide_up, R.anim.fade_out);
        }

        adapter.app.sendEvent("onClick", "项目设置分类", "playlist_item_audioToCategory(项目列表页面)", -1);
    }

    private int position;

    PlaylistItemCategoryListener(PlaylistAdapter adapter, int pos) {
        this.adapter = adapter;
        this.position = pos;
    }
}
