package com.talbebex.recorderplus.edit;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talbebex.recorderplus.MainApplication;
import com.talbebex.recorderplus.R;
import com.talbebex.recorderplus.activity.CategoryActivity;
import com.talbebex.recorderplus.activity.MainActivity;
import com.talbebex.recorderplus.activity.MarkerManageActivity;
import com.talbebex.recorderplus.customView.CustomContextMenu;
import com.talbebex.recorderplus.customView.EnyEditView;
import com.talbebex.recorderplus.customView.TimerShaftView;
import com.talbebex.recorderplus.customView.VuView;

/**
 * The edit page: ruler, waveform with its context menu, VU meter, the help tip and the play,
 * record, markers and category buttons. Page 1 of the phone pager, the right pane on a tablet.
 * As a Runnable it is the playback ticker: while playing it redraws the page every 30 ms.
 */
public class EditFragment extends Fragment implements View.OnClickListener, Handler.Callback, Runnable {

	MainApplication app;
	/**
	 * what 101: show the selection tip; 103: the selection tip is done.
	 */
	public Handler handler = new Handler(this);

	private View rootView;
	private TextView helpTipText;
	private TimerShaftView timerShaftView;
	private EnyEditView enyEditView;
	private CustomContextMenu contextMenu;
	private VuView vuView;
	private ImageButton playButton;
	private Button markersButton;
	private Button categoryButton;

	private RefreshReceiver refreshReceiver;
	private ContextMenuReceiver contextMenuReceiver;
	// Ticker runs in a row that saw no playback
	private int idleCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		app = MainApplication.getInstance();
		rootView = inflater.inflate(R.layout.fragment_edit, container, false);

		helpTipText = (TextView) rootView.findViewById(R.id.edit_helpTip);
		timerShaftView = (TimerShaftView) rootView.findViewById(R.id.timerShaftView);
		enyEditView = (EnyEditView) rootView.findViewById(R.id.enyEditView);
		contextMenu = (CustomContextMenu) rootView.findViewById(R.id.customContextMenu);
		vuView = (VuView) rootView.findViewById(R.id.vuView);

		playButton = (ImageButton) rootView.findViewById(R.id.button_edit_play);
		playButton.setOnClickListener(this);
		View recordButton = rootView.findViewById(R.id.button_edit_record);
		// On a tablet the record button sits in the main screen's header.
		if (app.isTablet) {
			recordButton.setVisibility(View.GONE);
		} else {
			recordButton.setOnClickListener(this);
		}
		markersButton = (Button) rootView.findViewById(R.id.button_edit_markers);
		markersButton.setOnClickListener(this);
		categoryButton = (Button) rootView.findViewById(R.id.button_edit_category);
		categoryButton.setOnClickListener(this);

		refreshReceiver = new RefreshReceiver(this);
		app.receivers.registerReceiver(refreshReceiver);
		contextMenuReceiver = new ContextMenuReceiver(contextMenu);
		app.receivers.registerReceiver(contextMenuReceiver);

		app.sendScreenView("EditFragment");
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshViews();
		showHelpTip();
	}

	/**
	 * The phone pager calls this when the edit page comes into view.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser && isAdded() && rootView != null) {
			refreshViews();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onDestroyView() {
		handler.removeCallbacks(this);
		app.receivers.unregisterReceiver(refreshReceiver);
		app.receivers.unregisterReceiver(contextMenuReceiver);
		super.onDestroyView();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 101: // 提示选区
		case 103: // 选区提示完成
			// The help flags are already updated, so the tip follows them.
			showHelpTip();
			break;
		}
		return true;
	}

	/**
	 * Redraws the page, sets the buttons, and keeps the ticker going while playing.
	 */
	public void refreshViews() {
		enyEditView.invalidate();
		timerShaftView.invalidate();
		vuView.invalidate();
		updatePlayButton();
		updateMarkerButton();
		updateCategoryButton();
		if (app.audioState == 2) {
			handler.removeCallbacks(this);
			handler.post(this);
		}
	}

	/**
	 * The playback ticker. It ends after ten runs in a row without playback, which also covers the
	 * time the play service takes to start, then refreshes the page once more.
	 */
	@Override
	public void run() {
		if (app.audioState == 2) {
			idleCount = 0;
			enyEditView.invalidate();
			timerShaftView.invalidate();
			vuView.invalidate();
			handler.postDelayed(this, 30);
		} else if (++idleCount < 10) {
			handler.postDelayed(this, 30);
		} else {
			idleCount = 0;
			refreshViews();
		}
	}

	public void updatePlayButton() {
		playButton.setEnabled(!app.objCore.ObjIsNullPrj());
		switch (app.audioState) {
		case 0:
			app.setBackgroundRes(playButton, R.drawable.marker_prj_info_play_pressed);
			break;
		case 2:
			app.setBackgroundRes(playButton, R.drawable.marker_prj_info_pause_pressed);
			break;
		}
	}

	/**
	 * The button shows the open project's marker count.
	 */
	public void updateMarkerButton() {
		int count = 0;
		if (!app.objCore.ObjIsNullPrj()) {
			count = app.objCore.ObjGetMarkerCnt();
		}
		markersButton.setText(getString(R.string.edit_markers, count));
	}

	/**
	 * The button shows the open project's category icon; it is off with no project open.
	 */
	public void updateCategoryButton() {
		categoryButton.setEnabled(!app.objCore.ObjIsNullPrj());
		int iconIdx = app.getProjectIconRes(app.currentProjectId);
		categoryButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(app.getCategoryIconRes(iconIdx)), null, null);
	}

	/**
	 * Shows the tip of the first help step still open in apphelp (record, head cursor, selection),
	 * or hides it when none is.
	 */
	public void showHelpTip() {
		if (app.helpInfo.get("helprec") == 1) {
			helpTipText.setText(R.string.edit_help_record);
			helpTipText.setVisibility(View.VISIBLE);
		} else if (app.helpInfo.get("helpHeadCursor") == 1) {
			helpTipText.setText(R.string.edit_help_head_cursor);
			helpTipText.setVisibility(View.VISIBLE);
		} else if (app.helpInfo.get("helpSelected") == 1) {
			helpTipText.setText(R.string.edit_help_selected);
			helpTipText.setVisibility(View.VISIBLE);
		} else {
			helpTipText.setVisibility(View.GONE);
		}
	}

	/**
	 * Moves the head cursor to the marker at pos and scrolls the page there, keeping the zoom. As
	 * on the phone's markers page, playback restarts from the marker, and a selection is kept only
	 * while playing with the marker inside it.
	 */
	public void seekToMarker(long pos) {
		boolean playing = app.audioState == 2;
		if (playing) {
			app.stopPlayback();
		}
		app.objCore.ObjSetHeadCursor(pos);
		long selBegin = app.objCore.ObjGetSelectedBegin();
		long selEnd = app.objCore.ObjGetSelectedEnd();
		if (!playing || selBegin == selEnd || pos < selBegin || pos >= selEnd) {
			app.objCore.ObjUpdateRangeByPos(pos, true);
			app.objCore.ObjUpdateRangeByPos(pos, false);
		}
		if (playing) {
			app.startPlayback(pos, app.objCore.ObjGetSelectedBegin(), app.objCore.ObjGetSelectedEnd());
		}

		// The marker goes to the middle of the page, within the project.
		long range = app.objCore.ObjGetPageRange();
		long position = Math.min(Math.max(0, pos - range / 2), app.objCore.ObjGetPrjLen() - range);
		enyEditView.animateTo(position, range);
	}

	@Override
	public void onClick(View v) {
		app.broadcastContextMenu(true);
		MainActivity activity = (MainActivity) getActivity();
		switch (v.getId()) {
		case R.id.button_edit_play:
			switch (app.audioState) {
			case 2:
				app.stopPlayback();
				app.setBackgroundRes(playButton, R.drawable.marker_prj_info_play_pressed);
				app.sendEvent("onClick", "停止播放录音", "recorder_play(编辑页面)", -1);
				break;
			case 0:
				long selBegin = app.objCore.ObjGetSelectedBegin();
				long selEnd = app.objCore.ObjGetSelectedEnd();
				long headCursor = app.objCore.ObjGetHeadCursor();
				// With a selection, play from the head cursor when it is inside it, else from its
				// start. Without one, a head cursor at the end starts again from 0.
				if (selBegin != selEnd) {
					if (headCursor < selBegin || headCursor >= selEnd) {
						headCursor = selBegin;
						app.objCore.ObjSetHeadCursor(headCursor);
					}
				} else if (headCursor >= app.objCore.ObjGetPrjLen()) {
					headCursor = 0;
					app.objCore.ObjSetHeadCursor(headCursor);
				}
				app.startPlayback(headCursor, selBegin, selEnd);
				app.setBackgroundRes(playButton, R.drawable.marker_prj_info_pause_pressed);
				idleCount = 0;
				handler.removeCallbacks(this);
				handler.post(this);
				app.sendEvent("onClick", "播放录音", "recorder_play(编辑页面)", -1);
				break;
			}
			break;

		case R.id.button_edit_record:
			activity.startRecord();
			app.sendEvent("onClick", "录音", "startRecord(手机)", -1);
			break;

		case R.id.button_edit_markers:
			if (app.isTablet) {
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				// MarkerManageFragment pops back to "PlaylistFragment" when it goes.
				transaction.addToBackStack("PlaylistFragment");
				transaction.setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out, R.animator.card_flip_left_in,
						R.animator.card_flip_left_out);
				transaction.replace(R.id.left_pane, new MarkerManageFragment(), "MarkerManageFragment");
				transaction.commit();
			} else {
				startActivity(new Intent(activity, MarkerManageActivity.class));
				activity.overridePendingTransition(R.anim.slide_up, R.anim.fade_out);
			}
			app.sendEvent("onClick", "进入标记点管理", "button_markers(编辑页面)", -1);
			break;

		case R.id.button_edit_category:
			int projectType = app.getProjectType(app.currentProjectId);
			// As PlaylistItemCategoryListener: the chooser for the open project.
			if (app.isTablet) {
				FragmentTransaction trans = getFragmentManager().beginTransaction();
				CategoryManagerFragment fragment = new CategoryManagerFragment();
				Bundle args = new Bundle();
				args.putInt("project_id", app.currentProjectId);
				args.putInt("prj_type", projectType);
				fragment.setArguments(args);
				trans.replace(R.id.left_pane, fragment, "CategoryManagerFragment_Choose");
				trans.addToBackStack("PlaylistFragment");
				trans.commit();
			} else {
				Intent intent = new Intent(activity, CategoryActivity.class);
				intent.putExtra("project_id", app.currentProjectId);
				intent.putExtra("prj_type", projectType);
				activity.startActivityForResult(intent, 2);
				activity.overridePendingTransition(R.anim.slide_up, R.anim.fade_out);
			}
			app.sendEvent("onClick", "项目设置分类", "button_category(编辑页面)", -1);
			break;
		}
	}
}
