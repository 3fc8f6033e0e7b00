/*
 * Positive button of the marker delete dialog. It deletes every selected marker together with its
 * picture file, saves the project, clears the selection, and then brings the list, buttons, other
 * screens and the paused ticker back in line.
 */
package com.talbebex.recorderplus.edit;

import android.content.DialogInterface;

import java.io.File;

class MarkerDeleteConfirmListener implements DialogInterface.OnClickListener {
	final MarkerManageFragment fragment;
	
	MarkerDeleteConfirmListener(MarkerManageFragment markerfragment) {
		fragment = markerfragment;
    }
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		File f;
		// Sorting ascending and then walking from the last index down means each deletion happens
		// above every index still waiting, e.g. selection [4, 1, 7] is deleted as 7, 4, 1.
		fragment.sortAscending(fragment.selection.items);
		for (int i=fragment.selection.items.size()-1;i>=0;i--) {
			f = new File(fragment.app.objCore.ObjGetMarkerPicPath((Integer)fragment.selection.items.get(i)));
            if (f.exists()) {
               f.delete();
            }          
			fragment.app.objCore.ObjDelMarker((Integer)fragment.selection.items.get(i));
            fragment.app.objCore.ObjEditCommit();
        }
        // The project is saved once, after all deletions and commits, and only then is the
        // selection cleared and the views reloaded from the core.
        fragment.app.saveProject();
		fragment.selection.items.clear();
		fragment.refreshView();
		fragment.updateDeleteButton();
		fragment.updateSelectAllButton();
		fragment.app.broadcastRefresh(3);
		
		fragment.app.broadcastContextMenu(false);
		if (fragment.app.audioState==2) {
			fragment.handler.postDelayed(fragment.playRunnable, 30L);
        }
		fragment.app.sendEvent("onClick","删除标记点","button_marker_delete(标记点管理页面，选择确认)", -1L);
	}	
}
