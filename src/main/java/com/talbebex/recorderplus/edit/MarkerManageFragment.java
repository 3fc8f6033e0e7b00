/*
 * Lists the project's markers, read from app.objCore into one HashMap per marker, and lets the
 * user select rows for deletion, jump to a marker and, on phones, start or stop playback.
 * loadMarkers clears and refills the same markers list that initListView gave the adapter, and
 * refreshView repeats that before notifying the adapter. Button clicks arrive in onClick; row
 * clicks, dialog buttons, the first layout and refresh broadcasts go through small listener
 * classes that reach back into this fragment's package-visible fields. While playing, playRunnable
 * is posted on handler; onDestroyView cancels it.
 */
package com.talbebex.recorderplus.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbebex.recorderplus.MainApplication;
import com.talbebex.recorderplus.R;
import com.talbebex.recorderplus.activity.MarkerManageActivity;
import com.talbebex.recorderplus.adapter.MarkerListAdapter;
import com.talbebex.recorderplus.audio.AudioConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import junit.framework.Assert;

/**
 * Screen listing a project's markers with multi-select delete and, on phones, a play/pause button;
 * app.audioState 2 is handled as playing and 0 as stopped.
 */
public class MarkerManageFragment extends Fragment implements View.OnClickListener {

   /**
    * Set in onCreate; almost every other method dereferences it, so they must not run earlier.
    */
   MainApplication app;
   public MarkerManageFragment() {
   }

   /**
    * One HashMap per marker with keys MARKERIDX, MARKER_SHOWIDX, MARKER_DESCRIPTION,
    * MARKER_PICPATH, MARKER_POS and MARKER_POS_TIME, in core marker order.
    */
   public ArrayList markers;
   /**
    * selection.items holds Integer marker indices (MARKERIDX values) picked for deletion.
    */
   public MarkerSelection selection = new MarkerSelection(this);
   MarkerListAdapter adapter;
   private MarkerRefreshReceiver refreshReceiver;
   public RefreshHandler handler= new RefreshHandler(this);

   private View rootView;
   private Button goBackButton, deleteButton,selectAllButton;
   ListView listView;
   private TextView headCursorTimeView;
   private MarkerManageActivity activity;

   private ImageButton playButton;
   private TextView titleView;
   public PlaybackTicker playRunnable = new PlaybackTicker(this);

   /**
    * When true, the next syncHeadCursor scans from row 0 instead of from the highlighted row.
    * Clicks, delete and play set it, and it is cleared once a marker containing the head cursor is
    * found.
    */
   public Boolean needsRefresh= true;


   @Override
   public void onCreate(Bundle savedInstanceState) {
       app = MainApplication.getInstance();
       refreshReceiver = new MarkerRefreshReceiver(this);
       // Registered here and unregistered in onDestroy, so refresh broadcasts reach this fragment
       // for its whole life.
       app.receivers.registerReceiver(refreshReceiver);
       app.sendScreenView("MarkerManageFragment");
       if (!app.isTablet)
       {
    	   activity = (MarkerManageActivity) getActivity();
       }
       super.onCreate(savedInstanceState);
   }

 
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, 
           Bundle savedInstanceState) {

       // Inflate the layout for this fragment
       rootView = inflater.inflate(R.layout.fragment_marker_manage, container, false);
       
       // Every init call looks up its views in rootView, so the layout must be inflated first. The
       // play button and head-cursor time are set up only on phones.
       initListView();
       initGoBackButton();
       initDeleteButton();
       initTitleBar();
       if (!app.isTablet)
       {
           initPlayButton();
           updateHeadCursorTime();
       }
       // If the screen is built while audio is playing, the ticker resumes after 30 ms, the same
       // delay the dialog listeners use.
       if (app.audioState==2)
          handler.postDelayed(playRunnable,30);
       return rootView;
   } 
   
   @Override
   public void onResume() {
       super.onResume();
   }

   @Override
   public void onStart() {
       super.onStart();
   }

   @Override
   public void onPause() {
       super.onPause();
   }
   
   @Override
   public void onStop() {
       super.onStop();
   }

   @Override
   public void onDestroy() {
       app.receivers.unregisterReceiver(refreshReceiver);
       // On tablets, leaving marker management pops the back stack up to and including the
       // "PlaylistFragment" entry and lets the EditFragment refresh its marker button.
       if (app.isTablet)
       {
           FragmentManager manager = getFragmentManager();
           manager.popBackStack("PlaylistFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);

           EditFragment fragment = (EditFragment) manager.findFragmentByTag("EditFragment");
           fragment.updateMarkerButton();
           
       }
       super.onDestroy();
   }
   
   @Override
   public void onDestroyView() {
       // Cancels any queued tick before the views it touches are destroyed.
       handler.removeCallbacks(playRunnable);
       super.onDestroyView();
   }
   
   /**
    * Linear scan comparing MARKER_PICPATH strings exactly; rows with no path are skipped. Returns
    * -1 when nothing matches or markers is still null.
    */
   public int indexOfPicPath(String picPath) {
      Object marker;
      if (markers!=null)
      {
	      int cnt = markers.size();
	      for (int i=0;i<cnt;i++)
	      {
	         marker = ((HashMap)markers.get(i)).get("MARKER_PICPATH");
	         if (marker!=null && marker.toString().compareTo(picPath)==0)
	            return i;
	      }
      }
      return -1;
   }
  
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
       File f;
       Activity activity;
       String picturePath, sourcePath;
       int markerRow, pos;
       switch (requestCode)
       {
       // Request 100 uses app.pendingPhotoPath. A result that is not OK falls through to super,
       // and so does a match whose row is on screen. A match whose row is off screen, or a path
       // that matches no marker, returns without calling super.
       case 100: 
       {    
    	  activity = getActivity();
          if (resultCode == Activity.RESULT_OK)
          {
             // Reload the picture of the marker that uses this file
             picturePath = app.pendingPhotoPath;
             sourcePath = adapter.buildSourcePath(picturePath);
             
             markerRow = indexOfPicPath(picturePath);
             if (markerRow!=-1)
             {
	             // The file at picturePath is deleted and its bitmap dropped from the loader cache
	             // before displayImage is asked to fill the row from sourcePath.
	             f = new File(picturePath);
	             if (f.exists()){ 
			         f.delete();         
			     }
	               
	             app.imageLoader.cache.removeBitmap(picturePath);
	             
	             // Converts an adapter index into a child index among the rows on screen, e.g. markerRow
	             // 12, first visible 10, 0 headers gives child 2.
	             pos = markerRow-(listView.getFirstVisiblePosition() -
	                     listView.getHeaderViewsCount());
	             // Only rows currently on screen have child views, so an off-screen marker row
	             // gets no image update here.
	             if (pos>=0 && pos<listView.getChildCount())
	             {
	                 View view = listView.getChildAt(pos);
	                 ImageView localImageView = (ImageView)view.findViewById(R.id.imageView_markerlist_img);
	                 app.imageLoader.displayImage(sourcePath, picturePath, localImageView);
	                 break;
	             }
	             Log.w("MarkerManageFragment","Unable to get view for desired position, because it's not being displayed on screen.");
             }
             return;
          }
          break;
       }          

       }
       super.onActivityResult(requestCode, resultCode, data);
   }

   private void initListView() {
       
       // loadMarkers must run before the adapter is built, so the adapter receives the list object
       // that later refreshes refill.
       listView = (ListView)rootView.findViewById(R.id.lisetView_marker);
       loadMarkers(markers);
       adapter = new MarkerListAdapter(getActivity(), markers);
       listView.setAdapter(adapter);
       listView.setOnItemClickListener(new MarkerItemClickListener(this));
       ViewTreeObserver observer = listView.getViewTreeObserver();
       // The layout listener refreshes the list once after the first layout and then removes
       // itself.
       if (observer.isAlive())
          observer.addOnGlobalLayoutListener(
        		  new ListLayoutListener(this));         
   }

   public void refreshView()
   {
  	 
  	 loadMarkers(markers);
  	 adapter.notifyDataSetChanged();
   }
   
   /**
    * Finds the marker whose span holds the head cursor and highlights that row. Marker i holds the
    * cursor when its position is at or before the cursor and the next marker's is after it, or
    * when i is the last marker. For example, with markers at 0, 1000 and 5000 samples and the
    * cursor at 3000, row 1 is chosen. The list refreshes and scrolls only when the highlighted row
    * changes.
    */
   public void syncHeadCursor()
   {
     long headCursor = app.objCore.ObjGetHeadCursor();
     int cntMarker = app.objCore.ObjGetMarkerCnt();
     long markerpos;
     int firstpos;
     for (int i=(needsRefresh?0:adapter.playingPosition);i<cntMarker;i++)
     {  
        markerpos = app.objCore.ObjGetMarkerPos(i);
       
        // A head cursor before the first marker highlights no row, which is marked with
        // playingPosition -10.
        if (i==0 && markerpos>headCursor)
        {
           if (adapter.playingPosition!=-10)
           {
              adapter.playingPosition=-10;     
              refreshView();
              firstpos = adapter.playingPosition;
       	      // While playing, the list jumps so the highlighted row sits up to three rows below
       	      // the top. Row 7 selects row 4, and rows 2 and 1 select row 0.
       	      if (firstpos-3 >= 0 ) {
       	         firstpos = firstpos-3;
       	      } else if (firstpos-2 == 0) {
       	         firstpos = firstpos-2;
       	      } else if (firstpos-1 == 0) {
       	         firstpos = firstpos-1;
       	      }
              if (app.audioState!=2)  
                 listView.smoothScrollToPosition(adapter.playingPosition); 
              else  	    	  
            	 listView.setSelection(firstpos);
           }
           break;
        }
        // i+1 is read only when i is not the last marker, because the || stops at i==cntMarker-1.
        if (markerpos<=headCursor && (i==cntMarker-1 || 
           headCursor<app.objCore.ObjGetMarkerPos(i+1)))
        {
           if (adapter.playingPosition!=i)
           {
              adapter.playingPosition=i;   	     
              refreshView();
              firstpos = adapter.playingPosition;
       	      if (firstpos-3 >= 0 ) {
       	         firstpos = firstpos-3;
       	      } else if (firstpos-2 == 0) {
       	         firstpos = firstpos-2;
       	      } else if (firstpos-1 == 0) {
       	         firstpos = firstpos-1;
       	      }
              if (app.audioState!=2)  
               listView.smoothScrollToPosition(adapter.playingPosition);
              else
               listView.setSelection(firstpos);
           }
           needsRefresh = false;
           break;
        } 
     }
   }
   
   
   /**
    * With nothing selected the delete button is dimmed to 0.1 alpha and made unclickable; any
    * selection restores it.
    */
   public void updateDeleteButton() {
	   if (selection.items.size()>0) {          
		   deleteButton.setClickable(true);
		   deleteButton.setAlpha(1.0f);
		} else {
		   deleteButton.setAlpha(0.1f);
		   deleteButton.setClickable(false);
		}
   }

   /**
    * Only audioState 0 and 2 change the icon; any other state leaves the current background.
    */
   final void updatePlayButton() {
      switch (app.audioState) {
         case 0: {
          	app.setBackgroundRes(playButton, R.drawable.marker_prj_info_play_pressed);
            break;
         }
         case 2: {
      	 	app.setBackgroundRes(playButton, R.drawable.marker_prj_info_pause_pressed);
            break;
         }
      }
   }

   public void updateSelectAllButton() {
  	if (selection.items.size()>0) {  
  		selectAllButton.setText(getString(R.string.DeselectAll));
  	} else {
  		selectAllButton.setText(getString(R.string.SelectAll));
  	}
   }
      
   public void updateHeadCursorTime()
   {
	   long elapsedms;
	   long elapsedSeconds;
	   int elapsedHours, elapsedMinutes, elapsedSec, elapsedMSec;
       if (headCursorTimeView == null)
    	   headCursorTimeView = (TextView)rootView.findViewById(R.id.prj_HeadCursor_time);
       if (headCursorTimeView != null) {
          // Sample position is converted to milliseconds and shown as H:MM:SS:mmm. For example,
          // 3,725,045 ms gives 1 h, 2 min, 5 s and 45 ms, displayed as "1:02:05:045". The multiply
          // by 1000 happens before the divide, so sub-second precision is kept.
          elapsedms = app.objCore.ObjGetHeadCursor()*1000/AudioConfig.sampleRate;
          elapsedSeconds = elapsedms/1000;
          elapsedHours = (int) (elapsedSeconds/3600);
          elapsedMinutes = (int) ((elapsedSeconds%3600) / 60);
          elapsedSec = (int) (elapsedSeconds%60);
          elapsedMSec = (int) (elapsedms%1000);
   	      String timeText = "";
   	      if (elapsedMinutes<10)
    	    timeText = elapsedHours+":"+"0"+elapsedMinutes;
   	      else
    	    timeText = elapsedHours+":"+elapsedMinutes;
          if (elapsedSec<10)
    	    timeText = timeText+":0"+elapsedSec;
          else
    	    timeText = timeText+":"+elapsedSec;
          if (elapsedMSec<10)
    	    timeText = timeText+":00"+elapsedMSec;
          else
            if (elapsedMSec<100)
              timeText = timeText+":0"+elapsedMSec;
            else
              timeText = timeText+":"+elapsedMSec;
          headCursorTimeView.setText(timeText);
       }
   }

   /**
    * The parameter is not read; the method works on this.markers, creating it once and then
    * clearing it. A null project leaves the list empty.
    */
   private void loadMarkers(ArrayList markers) {
	      if (this.markers == null) {
	    	  this.markers = new ArrayList();
	      } else {
	    	  this.markers.clear();
	      }
	      if (!app.objCore.ObjIsNullPrj())
	      {   
	          for (int i=0;i<app.objCore.ObjGetMarkerCnt();i++) {
	             HashMap hashmap = new HashMap();
	             hashmap.put("MARKERIDX", i);
	             hashmap.put("MARKER_SHOWIDX", app.objCore.ObjGetMarkerShowIdx(i));
	             String description = app.objCore.ObjGetMarkerDescription(i);
	             // Null or empty descriptions are replaced by the localized no_description text,
	             // so every row has a description.
	             if (description==null || "".equals(description))
	             {
	                description = getResources().getString(R.string.no_description);
	             }
	             hashmap.put("MARKER_DESCRIPTION", description);
	             hashmap.put("MARKER_PICPATH",app.objCore.ObjGetMarkerPicPath(i));
	             long markerPos = app.objCore.ObjGetMarkerPos(i);
	             hashmap.put("MARKER_POS", markerPos);
	             
	             // Whole seconds only, formatted H.MM.SS; 3725 seconds gives "1.02.05".
	             long markerSeconds = markerPos/AudioConfig.sampleRate;             
	     	     int hours = (int) (markerSeconds/3600);
	     	     int secondsInHour = (int)(markerSeconds%3600);
	     	     int minutes = (int) (secondsInHour/60);
	     	     int seconds = (int) (secondsInHour%60); 
	     	     
	     	     hashmap.put("MARKER_POS_TIME", String.format("%d.%02d.%02d", hours,minutes,seconds));
	             
	             this.markers.add(hashmap);
	          }
	      }
   }

   private void initGoBackButton() {
       goBackButton = (Button)rootView.findViewById(R.id.button_goBack);
       if (app.isTablet)
       {
           goBackButton.setVisibility(View.GONE);
       }
       else
       {
           goBackButton.setOnClickListener(this);
       }
   }

   private void initDeleteButton() {
       deleteButton = (Button)rootView.findViewById(R.id.button_marker_delete);
       deleteButton.setOnClickListener(this);
       updateDeleteButton();
   }

   private void initPlayButton() {
	   playButton = (ImageButton)rootView.findViewById(R.id.recorder_play);
       playButton.setOnClickListener(this);
       updatePlayButton();
   }

   private void initTitleBar() {
       titleView = (TextView)rootView.findViewById(R.id.title_name);
       titleView.setText(getString(R.string.markerManage));
       selectAllButton = (Button)rootView.findViewById(R.id.title_button);
       selectAllButton.setBackgroundResource(R.drawable.recorder_playlist_button_delete_bg_pressed);
       selectAllButton.setText(getString(R.string.SelectAll));
       selectAllButton.setOnClickListener(this);
   }

   /**
    * Builds one label per selected index, in selection order, for the delete dialog's item list.
    */
   private String[] toDescriptionArray(ArrayList items) {
      String[] array = new String[items.size()];

      for (int i=0;i<items.size();i++) {
         array[i] = describeMarker(((Integer)items.get(i)).intValue());
      }
      return array;
   }

   /**
    * Finds the row whose MARKERIDX equals id and returns its show index with its description, e.g.
    * "3(intro)". A show index of -1 is shown as "A". The assert fails if no row matches.
    */
   private String describeMarker(int id) {
      String desc = null;

      for (HashMap hashmap : (ArrayList<HashMap>) markers) {
     	 if(hashmap.get("MARKERIDX").equals(id))  
      	 {
      	    desc = hashmap.get("MARKER_SHOWIDX").toString();
      	    if ("-1".equals(desc)) {
              desc = "A";
            }
      	    desc = desc +"("+hashmap.get("MARKER_DESCRIPTION")+")";
      	    break;
      	 }
      }
      Assert.assertTrue(desc!=null);
      return desc; 
   }

   @Override
   public void onClick(View v) {
      long selBegin, selEnd,projectLen;
      long headCursor;
	   switch (v.getId()) {
	      case R.id.button_goBack: {
	    	 MarkerManageActivity activity = (MarkerManageActivity) this.getActivity();
	         activity.goBack();
	         app.sendEvent("onClick","返回上一页面","onBackPressed(标记点管理页面，返回按钮)", -1L);

	         break;
	      }

	      case R.id.button_marker_delete: {
	         // The ticker is paused while the dialog is open. The dialog cannot be cancelled, so
	         // only its OK or Cancel button closes it, and both resume the ticker if audio is
	         // playing.
	         if (app.audioState==2) {
	        	 handler.removeCallbacks(playRunnable);
	         }
	         AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	         builder.setTitle(getResources().getString(R.string.delete_inquiry));
	         builder.setItems(toDescriptionArray(selection.items), null);
	         // 确定按钮
	         builder.setPositiveButton(getResources().getString(R.string.OK), new MarkerDeleteConfirmListener(this));
	         builder.setNegativeButton(getResources().getString(R.string.Cancel), new MarkerDeleteCancelListener(this));
	         builder.setCancelable(false);
	         // 显示窗口
	         builder.show();
	         
	         // Set when the dialog opens, whichever button is then chosen.
	         needsRefresh = true;
	         
	         app.sendEvent("onClick","删除标记点","button_marker_delete(标记点管理页面，点击删除按钮，弹出选择确认选项)", -1L);
	         break;
	      }
	      case R.id.title_button: {
	    	 // Toggles the selection: any selection clears it, while an empty one selects every
	    	 // listed marker index.
	    	 if (selection.items.size()>0) {
	          	 selection.items.clear();
	          	 app.sendEvent("onClick","取消选择所有标记点","button_marker_SelectAllOrDeselectAll(标记点管理页面)", -1L);
	         } else {
	        	 for (int i=0;i<markers.size();i++) {
	        		 selection.items.add(Integer.valueOf(((HashMap)markers.get(i)).get("MARKERIDX").toString()));
	        	 }
	          	 app.sendEvent("onClick","全选所有标记点","button_marker_SelectAllOrDeselectAll(标记点管理页面)", -1L);
	         }	 
	         refreshView();
	         updateSelectAllButton();
	         updateDeleteButton();
	         break;
	      }	      
	      case R.id.recorder_play: {
	    	  selBegin = app.objCore.ObjGetSelectedBegin();
	          selEnd = app.objCore.ObjGetSelectedEnd();
	          projectLen = app.objCore.ObjGetPrjLen();
	          headCursor = app.objCore.ObjGetHeadCursor();
	    	  
	    	  // Only states 2 (stop) and 0 (start) act; other audioState values do nothing.
	    	  switch (app.audioState) {
	              case 2: {
	                  app.stopPlayback();
	                  app.setBackgroundRes(playButton, R.drawable.marker_prj_info_play_pressed);
	                  handler.removeCallbacks(playRunnable);
	                  app.sendEvent("onClick","停止播放录音","recorder_play(标记点管理页面)", -1L);
                      
	            	  break;
	              }	              
	              case 0: {
	            	needsRefresh = true;
	            	// With a selection, playback starts from the head cursor if it lies inside the
	            	// selection, otherwise from its start. For example, selection 1000 to 5000
	            	// with the cursor at 6000 starts at 1000. With no selection, a cursor at or
	            	// past the project end rewinds to 0.
	            	if (selBegin!=selEnd)
	            	{ 
	            	   if (headCursor>=selBegin && headCursor<selEnd)
	            	   {
	            	   }
	            	   else
	            	   {
	            		   headCursor = selBegin;
	            		   app.objCore.ObjSetHeadCursor(headCursor);
	            	   }	            		
	                }
	            	else
	            	{
	            		if (headCursor>=projectLen)
	            		{
	            			headCursor = 0;
	                        app.objCore.ObjSetHeadCursor(headCursor);
	            		}
	            	}		            	
	            	app.startPlayback(headCursor, selBegin, selEnd);
	            	app.setBackgroundRes(playButton, R.drawable.marker_prj_info_pause_pressed);
	            	// Removing before posting keeps only one ticker chain queued.
	            	handler.removeCallbacks(playRunnable);
	            	handler.post(playRunnable);
	            	app.sendEvent("onClick","播放录音","recorder_play(标记点管理页面)", -1L);
	            	break;
	              }
	          }
	          break;
	      }
	   }
   }

   /**
    * In-place bubble sort of Integer indices, stopping early after a pass with no swaps; [5, 2, 9]
    * becomes [2, 5, 9]. The delete confirm listener relies on the ascending order.
    */
   final void sortAscending(ArrayList items) {
      for (int i=0;i<items.size()-1; i++) {
         boolean sorted = true;
         for (int j = 0; j<items.size()-i-1; j++) {
            if (((Integer)items.get(j)).compareTo((Integer)items.get(j+1))>0) {
               Integer tmp = (Integer)items.get(j);
               
               items.set(j,items.get(j+1));
               items.set(j+1, tmp);
               sorted = false;
            }
         }
         if (sorted) break;
      }
   }
}
