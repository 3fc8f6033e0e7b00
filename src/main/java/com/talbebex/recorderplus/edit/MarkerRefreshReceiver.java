/*
 * Receives refresh broadcasts for the marker screen and applies each boolean extra on its own. The
 * extras can re-sync the highlighted row, reload the list, clear the selection, or update the
 * delete and select-all buttons.
 */
package com.talbebex.recorderplus.edit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MarkerRefreshReceiver extends BroadcastReceiver {

	final MarkerManageFragment fragment;  
	  
    public MarkerRefreshReceiver(MarkerManageFragment markerfragment) {
    	fragment = markerfragment;
	}

	@Override
	public void onReceive(Context paramContext, Intent paramIntent) {
	    // Intents whose action is not this class's full name are ignored.
	    if (!MarkerRefreshReceiver.class.getName().equals(paramIntent.getAction()))
	    {
	      return;
	    }
	    // The highlighted row is read before any sync. The IS_REFRESH flag then reloads the list
	    // only if the sync left the row unchanged, since a changed row was already refreshed by
	    // syncHeadCursor.
	    int playingPosition = fragment.adapter.playingPosition; 
	    if (paramIntent.getBooleanExtra("refresh_lisetView_onItemClickmarkers", false))
	    {
	    	fragment.needsRefresh = true;
	    	fragment.syncHeadCursor();
	    }
	    if ( paramIntent.getBooleanExtra("IS_REFRESH_LISETVIEW_MARKER", false) && (playingPosition==fragment.adapter.playingPosition))
	    {	
	    	fragment.refreshView();
	    }
	    if (paramIntent.getBooleanExtra("IS_CLEAR_CHOOSE_MARKER_IDXS", false)) { 
	    	fragment.selection.items.clear();
	    	fragment.updateSelectAllButton();
	    }
	    if (paramIntent.getBooleanExtra("IS_REFRESH_BUTTON_MARKER_DELETE", false)) { 
	    	fragment.updateDeleteButton();
	    }		
		if (paramIntent.getBooleanExtra("IS_REFRESH_BUTTON_MARKER_SELECTALLORDESELECTALL", false)) {
			fragment.updateSelectAllButton();
	    }	
	}

}
