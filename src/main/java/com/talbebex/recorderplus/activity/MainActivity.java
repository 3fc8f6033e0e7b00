package com.talbebex.recorderplus.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.talbebex.recorderplus.MainApplication;
import com.talbebex.recorderplus.R;
import com.talbebex.recorderplus.edit.EditFragment;
import com.talbebex.recorderplus.edit.PlaylistFragment;
import com.talbebex.recorderplus.obj.ObjCore;

import java.io.File;

/**
 * The main screen: the project list and the edit page. Phones show them as two ActionBar tabs over
 * a ViewPager (page 0 the list, page 1 the edit page); tablets show the list in left_pane beside
 * the edit page. Which layout was inflated decides app.isTablet.
 */
public class MainActivity extends Activity implements OnClickListener {
	public static final String TAG = "MainActivity";

	public MainApplication app;
	public TabPagerAdapter pagerAdapter;

	// 导出
	public String exportPath;
	public ExportResultHandler exportHandler;
	public AacEncodeTask encodeTask;
	public ProgressDialog progressDialog;

	// 编辑未完成时，editContinueTask 在 editHandler 上继续执行
	public Handler editHandler;
	public EditContinueTask editContinueTask;
	/**
	 * AnimationHandler: message 100 animates headerView and panelView, message 101 starts
	 * recording. ScrollTask also posts scrollStopRunnable on it.
	 */
	public Handler handler;
	/**
	 * The same task as editContinueTask: a scroll that ends with an edit pending carries the edit
	 * on. A second run after the edit is done does nothing.
	 */
	public Runnable scrollStopRunnable;

	public View headerView;
	public View panelView;

	/**
	 * The edit page's views draw only while this is true, that is while the activity is resumed.
	 */
	public boolean isDrawEnabled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MainApplication.getInstance();
		setContentView(R.layout.activity_main);
		// Only the tablet layout (layout-sw600dp) has left_pane.
		app.isTablet = findViewById(R.id.left_pane) != null;

		handler = new AnimationHandler(this);
		editHandler = new Handler();
		editContinueTask = new EditContinueTask();
		editContinueTask.setActivity(this);
		scrollStopRunnable = editContinueTask;
		exportHandler = new ExportResultHandler(this);
		encodeTask = new AacEncodeTask(this);

		headerView = findViewById(R.id.main_header);
		panelView = findViewById(R.id.main_panel);
		findViewById(R.id.button_settings).setOnClickListener(this);

		if (app.isTablet) {
			findViewById(R.id.button_main_record).setOnClickListener(new StartRecordClickListener(this));

			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.left_pane, new PlaylistFragment(), "PlaylistFragment");
			transaction.replace(R.id.right_pane, new EditFragment(), "EditFragment");
			transaction.commit();
		} else {
			ActionBar actionBar = getActionBar();
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			ViewPager pager = (ViewPager) findViewById(R.id.handset_mainActivityLayout);
			// The adapter must exist before addTab: selecting the first tab moves the pager.
			pagerAdapter = new TabPagerAdapter(this, this, pager);
			pagerAdapter.addTab(actionBar.newTab().setText(R.string.main_tab_projects), PlaylistFragment.class, null);
			pagerAdapter.addTab(actionBar.newTab().setText(R.string.main_tab_edit), EditFragment.class, null);
		}

		app.sendScreenView(TAG);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isDrawEnabled = true;
	}

	/**
	 * The open project is saved whenever the screen goes, so markers and edits are kept.
	 */
	@Override
	protected void onPause() {
		isDrawEnabled = false;
		app.saveProject();
		super.onPause();
	}

	/**
	 * A back press with fragments on the back stack (tablet panes) pops them. Otherwise the first
	 * press sets app.backPressedOnce and BackPressResetTask clears it two seconds later; a second press within
	 * that time leaves.
	 */
	@Override
	public void onBackPressed() {
		if (getFragmentManager().getBackStackEntryCount() > 0) {
			super.onBackPressed();
		} else if (app.backPressedOnce) {
			finish();
		} else {
			app.backPressedOnce = true;
			Toast.makeText(this, R.string.main_press_back_again, Toast.LENGTH_SHORT).show();
			handler.postDelayed(new BackPressResetTask(this), 2000);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_settings:
			startActivity(new Intent(this, SetActivity.class));
			overridePendingTransition(R.anim.slide_up, R.anim.fade_out);
			app.sendEvent("onClick", "进入设置页面", "button_settings(主页面)", -1);
			break;
		}
	}

	/**
	 * Stops playback, hides the context menu, then the header and panel animate (100) and the
	 * recording starts once they have moved (101).
	 */
	public void startRecord() {
		if (app.audioState == 2) {
			app.stopPlayback();
		}
		app.broadcastContextMenu(true);
		handler.sendEmptyMessage(100);
		handler.sendEmptyMessageDelayed(101, 500);
	}

	public void copy() {
		startEdit(app.objCore.ObjEditCopyRange());
	}

	public void cut() {
		startEdit(app.objCore.ObjEditCutRange());
	}

	public void paste() {
		startEdit(app.objCore.ObjEditPaste());
	}

	/**
	 * Called by CustomContextMenu when ObjDelMarker left an edit pending (mode other than 3).
	 */
	public void continueEdit(int mode) {
		startEdit(mode);
	}

	/**
	 * An edit that returned a mode other than 3 is unfinished: the mode is stored and
	 * EditContinueTask carries it on until the engine returns 3.
	 */
	private void startEdit(int mode) {
		if (mode != ObjCore.EDIT_DONE) {
			app.setEditState(mode);
			editHandler.removeCallbacks(editContinueTask);
			editHandler.post(editContinueTask);
		}
		refreshViews();
	}

	/**
	 * Redraws the edit page's views (waveform, ruler, meter) during a drag or an edit. The buttons
	 * follow through the refresh broadcast (RefreshReceiver) once an edit is done.
	 */
	public void refreshViews() {
		updateDisplay();
		findViewById(R.id.vuView).invalidate();
	}

	/**
	 * Redraws the waveform and the ruler after the page or the head cursor moved.
	 */
	public void updateDisplay() {
		findViewById(R.id.enyEditView).invalidate();
		findViewById(R.id.timerShaftView).invalidate();
	}

	/**
	 * Called after a pinch changed the page range.
	 */
	public void onPageRangeChanged() {
		updateDisplay();
	}

	/**
	 * The progress dialog of an AAC export. ExportResultHandler sets its progress (message 0) and
	 * dismisses it; its cancel button stops the export and deletes the file.
	 */
	public void showProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle(R.string.main_exporting);
		progressDialog.setMax(100);
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.Cancel), new ExportCancelListener(this));
		progressDialog.show();
	}

	/**
	 * A send intent for the exported file, or null when the file is missing.
	 */
	public Intent getSharedIntent(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("audio/aac");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		return intent;
	}
}
