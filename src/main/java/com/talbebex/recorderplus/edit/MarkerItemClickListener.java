/*
 * Handles a tap on a marker row. The tapped row is highlighted and needsRefresh is set so the next
 * syncHeadCursor scans from row 0. On tablets the EditFragment found by tag is moved to the
 * marker; on phones the head cursor is moved to the marker, and playback that was running is
 * stopped and restarted from there.
 */
package com.talbebex.recorderplus.edit;

import android.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;

import com.talbebex.recorderplus.activity.MainActivity;

import java.util.HashMap;

class MarkerItemClickListener implements AdapterView.OnItemClickListener {
	final MarkerManageFragment fragment;
	
	MarkerItemClickListener(MarkerManageFragment markerfragment) {
		fragment = markerfragment;
    }
	
	@Override //仅用于标记点跳转
    public void onItemClick(AdapterView parent, View view, int position,
            long id) {
    	int visibleCnt;
    	fragment.needsRefresh = true;
        
        HashMap map = (HashMap )(fragment.markers.get(position));                  
      	fragment.adapter.playingPosition  = position;
      	fragment.refreshView();

      	fragment.app.running = false;
      	if (fragment.app.isTablet)  
   	    {
   	    	FragmentManager manager = fragment.getFragmentManager();
   	    	EditFragment editFragment = (EditFragment)manager.findFragmentByTag("EditFragment");
   	    	editFragment.seekToMarker(fragment.app.objCore.ObjGetMarkerPos(position));
   	    	editFragment.refreshViews();
   	    	
   	    	MainActivity activity = (MainActivity)fragment.getActivity();
   	    	fragment.app.broadcastContextMenu(true);
   	    	   	    	
   	    }
   	    else
   	    {
   	      // visibleCnt is reused as a flag: 1 when playback was running and has been stopped here,
   	      // so it must be restarted below, and 0 otherwise.
   	      visibleCnt = fragment.app.audioState;
      	  if (visibleCnt==2)
      	  {
      	     fragment.handler.removeCallbacks(fragment.playRunnable);
             visibleCnt=1;
             fragment.app.stopPlayback();
      	  }
      	  else
      	     visibleCnt=0;
      	  long pos=fragment.app.objCore.ObjGetMarkerPos(position);
      	  fragment.app.objCore.ObjSetHeadCursor(pos);
      	  long selbegin = fragment.app.objCore.ObjGetSelectedBegin();
          long selend = fragment.app.objCore.ObjGetSelectedEnd();
      	  // The range is updated around the marker unless playback is resuming inside an existing
      	  // selection. For example, selection 1000 to 5000 with the marker at 3000 while playing
      	  // keeps the selection. With the marker at 6000, or with no selection, the range is
      	  // updated.
      	  if (visibleCnt==0 || selbegin==selend || pos<selbegin || pos>=selend)
      	  {
      	     fragment.app.objCore.ObjUpdateRangeByPos(pos,true);
      	     fragment.app.objCore.ObjUpdateRangeByPos(pos,false);
      	  }
      	  // Selection bounds are read again because the range calls above may have changed them,
      	  // and playback restarts at the marker within them.
      	  if (visibleCnt==1)
            {
           	    selbegin = fragment.app.objCore.ObjGetSelectedBegin();
                selend = fragment.app.objCore.ObjGetSelectedEnd();
            	fragment.app.startPlayback(pos, selbegin, selend);
              fragment.handler.post(fragment.playRunnable); 	            	
              fragment.app.sendEvent("onClick","播放录音","recorder_play(MarkerPage)", -1L);	            	
            }
        	fragment.updateHeadCursorTime();
   	    }
    }
}
