/*
 * Shows the project list with a row of category icons above it, and handles selecting projects,
 * deleting the selected ones and opening category management. onCreateView builds the title bar,
 * category grid, project list, delete button and disk-space labels in that order, and refresh()
 * later rebuilds them all from the database. The selection lives in app.projectList.selectedIds,
 * and the category filter lives in app.projectList.selectedCategory, where -1 means all projects.
 * Deletion runs confirmDelete, then the dialog, then ProjectDeleteConfirmListener, then a handler
 * message to PlaylistHandler, which calls back here for file and row removal. The listener,
 * handler and receiver classes in this package read this fragment's package-visible fields
 * directly.
 */
package com.talbebex.recorderplus.edit;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talbebex.recorderplus.MainApplication;
import com.talbebex.recorderplus.R;
import com.talbebex.recorderplus.activity.CategoryActivity;
import com.talbebex.recorderplus.activity.MainActivity;
import com.talbebex.recorderplus.adapter.CategoryIconAdapter;
import com.talbebex.recorderplus.adapter.PlaylistAdapter;
import com.talbebex.recorderplus.obj.ObjCore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import junit.framework.Assert;

/**
 * 列表分页或平板界面左边是项目列表，上方是分类图标列表GridView
 *
 */
public class PlaylistFragment extends Fragment implements View.OnClickListener {

	/**
	 * Rows as HashMaps keyed "project_id", "prjname", "prjfile", "project_photograph" and so on.
	 * loadProjects clears and refills this same instance instead of replacing it, and the adapter
	 * is built with that instance.
	 */
	public ArrayList projects;
	public ListView projectList;

	public PlaylistAdapter projectAdapter;
	/**
	 * Its first entry is always a made-up "all projects" entry of type -1, followed by one entry
	 * per database category. loadCategories reuses this instance.
	 */
	private ArrayList categories;
	private CategoryIconAdapter categoryAdapter;
	private GridView categoryGrid;
	private Button deleteButton;
	private TextView totalSpaceText;
	private TextView availableSpaceText;
	
	// 当前选中项目的直接索引
	public int selectedPosition;
	private View rootView;
	private TextView titleText;
	private Button titleButton;
	
	/**
	 * Created and registered only on tablets, and onDestroy unregisters it under the same
	 * condition.
	 */
	private ProjectChangeReceiver receiver;
	
	private String tag = "PlaylistFragment";
	/**
	 * Built with the fragment, so it is bound to the Looper of the thread that constructs this
	 * fragment.
	 */
	PlaylistHandler handler = new PlaylistHandler(this);
	MainActivity activity;
	MainApplication app;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Every init step below reads app, so it must be set first.
		app = MainApplication.getInstance();
		
		rootView = inflater.inflate(R.layout.fragment_playlist_main, container, false);
		if (rootView == null) {
		}
		// Must be assigned before initCategoryGrid, because loadCategories reads string resources
		// through it.
		activity = (MainActivity) getActivity();

		initTitleBar();

		if (rootView == null) {
		}
		// The grid and its adapter must exist before the project list's layout listener fires,
		// because refreshProjects can call refreshCategories.
		initCategoryGrid();

		initProjectList();

		if (app.isTablet) {
			receiver = new ProjectChangeReceiver(this);
			app.receivers.registerReceiver(receiver);
		}

		if (rootView == null) {
		}
		// initProjectList has just cleared selectedIds, so the delete button starts faded and
		// unclickable.
		initDeleteButton();

		initDiskSpace();

		app.sendScreenView(tag);

		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// On phones, navigation item 1 is selected on every resume unless the edit state is EDIT_DONE.
		int mode = MainApplication.getInstance().getEditState();
		if (!app.isTablet) {
			if (mode != ObjCore.EDIT_DONE) {
				getActivity().getActionBar().setSelectedNavigationItem(1);
			}
		}
		// Reloads everything on each resume, which also drops any checked selection.
		refresh();
	}

	/**
	 * 分页界面切入该界面时会经历该方法
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// refresh uses app and the views set in onCreateView, and the isAdded check skips calls
		// that arrive while the fragment is not attached.
		if (isVisibleToUser && isAdded()) {
			refresh();
			// selectedPosition was just recomputed by loadProjects inside refresh.
			projectList.smoothScrollToPosition(selectedPosition); // 滚动到当前项目位置
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * 刷新项目列表
	 */
	public void refresh() {
		// The selection is cleared first, so the final updateDeleteButton sees an empty set and
		// disables the button.
		app.projectList.selectedIds.clear();
		updateTitle();
		refreshCategories();
		refreshProjects();
		updateDeleteButton();
		updateDiskSpace();
	}

	/**
	 * 刷新项目列表
	 */
	public void refreshProjects() {
		// If the chosen category now has no rows, for example after its last project was deleted,
		// the filter falls back to -1 (all projects), the icon row is rebuilt and the list is
		// loaded again.
		if (loadProjects().size() == 0) {
			app.projectList.selectedCategory = -1;
			refreshCategories();
			loadProjects();
		}
		// The adapter's list was refilled in place, so notifying the adapter is enough to redraw
		// it.
		projectAdapter.notifyDataSetChanged();
	}

	/**
	 * 刷新分类图标表
	 */
	public void refreshCategories() {
		// Here the column count equals the full category count with no cap, and the container gets
		// 54dp of width per icon. With 4 categories, that is four times dpToPx(54), and all icons
		// sit in one row.
		categories = loadCategories(); // 刷新categories数据结构
		// 调整GridView结构视图
		ViewGroup.LayoutParams param = new FrameLayout.LayoutParams(app.dpToPx(54 ) * categories.size(), ViewGroup.LayoutParams.WRAP_CONTENT);
		((LinearLayout) rootView.findViewById(R.id.Layout_GridView)).setLayoutParams(param);
		categoryGrid.setNumColumns(categories.size());
		categoryAdapter.notifyDataSetChanged(); // 通知适配器更新列表
		categoryGrid.invalidate();
	}

	/**
	 * 刷新删除按钮
	 */
	public void updateDeleteButton() {
		// Requires a non-null set. The junit Assert throws AssertionFailedError otherwise.
		Assert.assertTrue(app.projectList.selectedIds != null);
		// With no selection the button is drawn at 0.1 alpha and ignores clicks, and any positive
		// count enables it.
		switch (app.projectList.selectedIds.size()) {
		case 0:
			deleteButton.setAlpha(0.1f);
			deleteButton.setClickable(false);
			break;
		default:
			deleteButton.setClickable(true);
			deleteButton.setAlpha(1f);
			break;
		}
	}

	/**
	 * 刷新磁盘空间
	 */
	public void updateDiskSpace() {
		// Measures the partition holding Environment.getDataDirectory(), not external storage.
		File root = Environment.getDataDirectory();
		StatFs sf = new StatFs(root.getPath());
		float blockSize = sf.getBlockSize();
		float blockCount = sf.getBlockCount();
		float availCount = sf.getAvailableBlocks();

		// Multiplying in float keeps block count times block size from overflowing int. For
		// example, a 4096-byte block size with 1,000,000 free blocks gives 4,000,000 KB, which is
		// about 3.81 GB, so the label reads "3.8GB". String.format uses the default locale, so the
		// decimal separator may be a comma.
		float space = availCount * blockSize / 1024;
		float space_GB = space / (1024 * 1024);
		float space_MB = space / 1024;
		String freeSpace = activity.getResources().getString(R.string.elbow_room) + ":";
		if (space_GB > 1)
			freeSpace += String.format("%.1f", space_GB) + "GB";
		else if (space_MB > 1)
			freeSpace += String.format("%.1f", space_MB) + "MB";
		else
			freeSpace += String.format("%.1f", space) + "KB";

		// The same unit choice is applied to the partition's total size.
		space = blockCount * blockSize / 1024;
		space_GB = space / (1024 * 1024);
		space_MB = space / 1024;
		String totalSpace = activity.getResources().getString(R.string.total_space) + ":";
		if (space_GB > 1)
			totalSpace += String.format("%.1f", space_GB) + "GB";
		else if (space_MB > 1)
			totalSpace += String.format("%.1f", space_MB) + "MB";
		else
			totalSpace += String.format("%.1f", space) + "KB";

		availableSpaceText.setText(freeSpace);
		totalSpaceText.setText(totalSpace);

	}

	private void updateTitle() {
		if (titleText == null) {
		}
		// -1 shows the "all projects" title. Any other type is matched against the loaded
		// categories, and if none matches, the title keeps its previous text.
		switch (app.projectList.selectedCategory) {
		case -1:
			titleText.setText(getResources().getString(R.string.all_prj));
			break;
		default:
			for (HashMap category : (ArrayList<HashMap>) categories) {
				if (app.projectList.selectedCategory == (Integer) category.get("category_type")) {
					titleText.setText((String)category.get("category_name")  );
					break;
				}
			}
			break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Mirrors the tablet-only registration in onCreateView.
		if (app.isTablet) {
			app.receivers.unregisterReceiver(receiver);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 12 with RESULT_OK is handled. Here app.pendingPhotoPath holds the full
		// image path.
		switch (requestCode) {
		case 12: 
			if (resultCode == Activity.RESULT_OK) {
				String imgPath = app.pendingPhotoPath;
				// The thumbnail sits beside the image, so ".../IMG_abc.jpg" becomes
				// ".../IMG_minPic_abc.jpg". The old file and its cache entry are removed so
				// displayImage builds a fresh one.
				String filePath = imgPath.substring(0, imgPath.lastIndexOf(File.separator) + 1) + "IMG_minPic_"
				+ imgPath.substring(imgPath.lastIndexOf("IMG_") + 4, imgPath.length());
				File thumbnailFile = new File(filePath);
				if (thumbnailFile.exists()) {
					thumbnailFile.delete();
				}
				app.imageLoader.cache.removeBitmap(filePath);

				// 获取画面元素，换上新图片
				int index = indexOfProject(imgPath);
				if (index != -1) {
					// Converts a row index in projects into a child index of the visible views.
					// For example, row 7 with first visible position 5 and no headers gives child
					// 2.
					index = index - (projectList.getFirstVisiblePosition() - projectList.getHeaderViewsCount());
					// Rows scrolled off screen have no child view, so only the log is written for
					// them.
					if (index >= 0 && index < projectList.getChildCount()) {
						View view = projectList.getChildAt(index);
						ImageView iv = (ImageView) view.findViewById(R.id.playlist_item_img);
						app.imageLoader.displayImage(imgPath, filePath, iv);
					} else {
						Log.w(tag, "Unable to get view for desired position, because it's not being displayed on screen.");
					}
				}
			}
			break;
		default:
			break;
		}
	}

	public void initCategoryGrid() {
		categoryGrid = (GridView) rootView.findViewById(R.id.gridview_categoryIcon);
		categories = loadCategories();
		// The adapter is built over the same categories list that loadCategories refills later.
		categoryAdapter = new CategoryIconAdapter(activity , categories, R.layout.item_category_icon, new int[] { R.id.category_icon });
		// At most 5 columns are set here.
		if (categories.size() >= 5)
			categoryGrid.setNumColumns(5);
		else
			categoryGrid.setNumColumns(categories.size());
		categoryGrid.setAdapter(categoryAdapter);
	}

	public void selectProject(int id) {
		// Nothing happens when switchProject returns false.
		if (app.switchProject(id)) {
			// A tablet redraws the EditFragment found by the tag "EditFragment" and this list,
			// while a phone moves the action bar to navigation item 1.
			if (app.isTablet) {
				EditFragment editFragment = (EditFragment) activity.getFragmentManager().findFragmentByTag("EditFragment");
				editFragment.refreshViews();
				refreshProjects();
			} else {
				ActionBar actionBar = activity.getActionBar();
				actionBar.setSelectedNavigationItem(1);
			}
		}
	}

	/**
	 * 初始化项目列表
	 */
	public void initProjectList() {
		// Clears any old selection before the adapter is created.
		app.projectList.selectedIds.clear();

		projectList = (ListView) rootView.findViewById(R.id.audio_lisetView);
		projectAdapter = new PlaylistAdapter(activity , loadProjects(), R.layout.item_playlist, new int[] { R.id.andio_CheckBox, R.id.playlist_item_img,
				R.id.playlist_item_fileName, R.id.playlist_item_createtime, R.id.playlist_item_audioToCategory,
				R.id.playlist_item_shareMP3 });
		projectList.setAdapter(projectAdapter);
		projectList.setOnItemClickListener(new PlaylistItemClickListener(this));

		// addOnGlobalLayoutListener throws IllegalStateException on a dead observer, hence the
		// isAlive check. The listener refreshes the projects once after the first layout.
		ViewTreeObserver vto = projectList.getViewTreeObserver();
		if (vto.isAlive()) {
			vto.addOnGlobalLayoutListener(new GlobalLayoutRefresher(this));
		}
	}

	/**
	 * 初始化磁盘空间显示框
	 */
	public void initDiskSpace() {
		totalSpaceText = (TextView) rootView.findViewById(R.id.textView_disk_space);
		availableSpaceText = (TextView) rootView.findViewById(R.id.textView_disk_space_available);
		updateDiskSpace();
	}

	public void initDeleteButton() {
		deleteButton = (Button) rootView.findViewById(R.id.button_recorder_delete);

		// Clicks are routed to this fragment's onClick, which calls confirmDelete.
		deleteButton.setOnClickListener(this);
		updateDeleteButton();
	}

	/**
	 * 获得指定项目在分页列表中的索引值
	 * 
	 * @return
	 */
	public int indexOfProject(String photograph) {
		// Scans projects linearly, comparing the given path with each row's "project_photograph".
		// Rows with no photo are skipped. photograph must be non-null because compareTo is called
		// on it, and -1 is returned when projects is not loaded or no row matches.
		if (projects != null) {
			int count = projects.size();
			for (int i = 0; i < count; i++) {
				HashMap map = (HashMap) projects.get(i);
				Object o = map.get("project_photograph");
				if (o != null && photograph.compareTo(o.toString()) == 0) {
					return i;
				}
			}
		}
		return -1;
	}

	private ArrayList loadCategories() {

		if (categories == null) {
			categories = new ArrayList();
		} else {
			categories.clear();
		}

		// The made-up first entry uses type -1, which matches the "all projects" value of
		// selectedCategory.
		HashMap map = new HashMap();
		map.put("category_type", -1);
		map.put("category_iconidx", -1); 
		map.put("category_name",   activity.getResources().getString(R.string.all_prj) );   
		categories.add(map);

		// queryCategories returns only categories that have at least one project.
		Cursor cursor = queryCategories();
		while (cursor.moveToNext()) {
			int type = cursor.getInt(cursor.getColumnIndex("type"));
			int iconidx = cursor.getInt(cursor.getColumnIndex("iconidx"));
			String name =    cursor.getString(cursor.getColumnIndex("name"));
			map = new HashMap();
			map.put("category_type", type);
			map.put("category_iconidx", iconidx);
			map.put("category_name",   name);
			categories.add(map);
		}

		if (cursor != null)
			cursor.close();
		// The helper is closed after each category load.
		app.dbHelper.close();
		return categories;
	}

	/**
	 * 获取项目列表
	 */
	final ArrayList loadProjects() {
		// 清空项目集合
		if (projects != null) {
			projects.clear();
		} else {
			projects = new ArrayList();
		}
		// 查询指定音乐类型的项目
		Cursor cursor = queryProjects(app.projectList.selectedCategory);
		// Counts rows in cursor order, so selectedPosition equals the list index of
		// app.currentProjectId. If that project is outside the chosen category, selectedPosition
		// keeps its old value.
		int position = 0;

		while (cursor.moveToNext()) {
			HashMap map = new HashMap();
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			// 获取当前项目所在
			if (id == app.currentProjectId) {
				selectedPosition = position;
			}
			map.put("project_id", id);
			map.put("prj_length", cursor.getInt(cursor.getColumnIndex("length")));
			// 获取当前项目的照片路径
			String baseName = app.getProjectFileName(id);
			// The photo is looked for at photoFolder/<base>/IMG_<base>.jpg. Its absolute path, or
			// null, is stored, and indexOfProject and onActivityResult match against that path.
			File pictureFolder = new File(app.photoFolder + "/" + baseName);
			File picture = new File(pictureFolder, "IMG_" + baseName + ".jpg");

			if (picture.exists()) {
				map.put("project_photograph", picture.getAbsolutePath());
			} else {
				map.put("project_photograph", null);
			}

			map.put("prjname", cursor.getString(cursor.getColumnIndex("prjname")));
			map.put("prj_type", cursor.getInt(cursor.getColumnIndex("type")));
			map.put("prjfile", cursor.getString(cursor.getColumnIndex("prjfile")));
			map.put("prj_createtime", cursor.getString(cursor.getColumnIndex("createtime")));
			map.put("prj_category_iconidx", cursor.getInt(cursor.getColumnIndex("iconidx")));
			map.put("isneed_creationMP3File", cursor.getInt(cursor.getColumnIndex("isneed_creationMP3File")));

			projects.add(map);
			position++;
		}

		if (cursor != null)
			cursor.close();

		return projects;
	}

	public Cursor queryCategories() {
		// The exists subquery drops categories with no projects.
		return app.dbHelper.query("select c.type, iconidx,name from category c where exists (select 1 from projects p where c.type=p.type)");
	}

	public Cursor queryProjects(int category_type) {
		String sql = "select  p.id,p.prjname,p.prjfile,p.createtime,p.length,p.channel,p.bitrate,p.type,p.isneed_creationMP3File,c.iconidx ";
		// -1 lists every project through a left outer join, keeping projects with no matching
		// category, while a non-negative type lists only that category's projects.
		if (category_type == -1) {
			sql = sql + " from projects p left  outer join category c  on p.type=c.type ";
		} else if (category_type >= 0) {
			sql = sql + " from category c , projects p  where c.type=p.type and c.type=" + category_type;
		}
		return app.dbHelper.query(sql);
	}

	public void deleteProjectRows(ArrayList ids) {
		int affectCount = 0;
		// Removes the projects rows whose id is in ids.
		affectCount = app.dbHelper.deleteByIds("projects", "id=?", ids);
		if (affectCount == app.projectList.selectedIds.size()) {
		}
	}

	public void deleteRecordingRow(String fileName) {
		// Removes recording rows whose filename column equals fileName.
		app.dbHelper.delete("recording", "filename=?", new String[] { fileName });
	}

	/**
	 * 删除文件或目录
	 * 
	 * @param filePath
	 */
	public boolean deleteFileOrDirectory(String filePath) {
		File f = new File(filePath);
		// Returns false when nothing exists at the path. Otherwise it dispatches on file or
		// directory.
		if (f.exists()) {
			return (f.isFile()) ? deleteFile(filePath) : deleteDirectory(filePath);

		}
		return false;
	}

	/**
	 * 删除单个文件
	 * 
	 * @param filePath
	 *            要删除文件的完整路径
	 * @return
	 */
	public boolean deleteFile(String filePath) {
		File file = new File(filePath);
		// Returns false for directories and missing paths, so only regular files are removed.
		if (file.isFile() && file.exists()) {
			return file.delete();
		}
		return false;
	}

	/**
	 * 删除目录（文件夹）以及目录下的文件
	 * 
	 * @param dirPath
	 *            要删除的目录路径
	 * @return
	 */
	public boolean deleteDirectory(String dirPath) {
		// 如果dir不以文件分隔符结尾，自动添加文件分隔符
		if (!dirPath.endsWith(File.separator)) {
			dirPath = dirPath + File.separator;
		}
		File dir = new File(dirPath);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dir.exists() || !dir.isDirectory()) {
			return false;
		}
		boolean flag = true;
		// 删除文件夹下的所有文件(包括子目录)
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			// 删除子文件
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				// 如果删除文件失败，则退出循环
				if (!flag)
					break;
			}
			// 删除子目录
			else {
				flag = deleteDirectory(files[i].getAbsolutePath());
				// 如果删除子目录失败，则退出循环
				if (!flag)
					break;
			}
		}
		if (!flag)
			return false;
		// 删除当前目录
		if (dir.delete()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * After playback stops, the play button is redrawn on tablets. The dialog only lists the
	 * selected names; deletion itself runs later through ProjectDeleteConfirmListener and
	 * PlaylistHandler.
	 */
	public void confirmDelete() {
		// 如果正在播放，先停止播放
		switch (app.audioState) {
		// When audioState is 2, playback is stopped before the dialog opens.
		case 2:
			app.stopPlayback();
			if (app.isTablet) {
				EditFragment editFragment = (EditFragment) activity.getFragmentManager().findFragmentByTag("EditFragment");
				editFragment.updatePlayButton(); // 重绘播放按钮标识
			}
			break;
		}
		String title = getResources().getString(R.string.delete_inquiry);
		String strOk = getResources().getString(R.string.OK);
		String strCancel = getResources().getString(R.string.Cancel);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		// Names are listed in selection order.
		String [] arr = getProjectNames(app.projectList.selectedIds);
		// Items have a null listener, so tapping a name does nothing, and only the buttons act.
		builder.setItems(arr , null);
		builder.setPositiveButton(strOk, new ProjectDeleteConfirmListener(this));
		builder.setNegativeButton(strCancel, new ProjectDeleteCancelListener(this));

		// show() returns at once, and all further work happens in the two listeners.
		builder.show();

		app.sendEvent("onClick", "删除项目", "button_recorder_delete(项目列表页面，点击删除按钮)", -1L);
	}

	/**
	 * 根据给定项目编号获取项目名称
	 * 
	 * @param prjId
	 *            项目编号
	 * @return String
	 */
	public String getProjectName(int prjId) {
		// This fallback text is returned when no loaded row has this id.
		String name = "没有找到ID=" + prjId + "的PrjName";
		for (HashMap map : (ArrayList<HashMap>) projects) {
			// The stored value is an Integer, and prjId is autoboxed, so equals compares values.
			if (map.get("project_id").equals(prjId)) {
				name = (String) map.get("prjname");
				// An empty or null name becomes the "unnamed" text followed by the file name in
				// parentheses.
				if("".equals(name) || name==null) {
					name = getString(R.string.unnamed) + "(" + getProjectFileName(prjId) + ")";
				}
				break;
			}
		}
		return name;
	}

	public String [] getProjectNames(ArrayList prjId) {
		String [] arr = new String[prjId.size()] ;
		for(int x = 0; x < prjId.size() ; x++){
			// Each id must be an Integer, or the cast throws ClassCastException.
			arr[x] = getProjectName ( (Integer)prjId.get(x) ) ; 
		}
		
		return arr;
	}
	
	
	
	/**
	 * 根据给定项目编号获取项目文件名
	 * 
	 * @param prjId
	 *            项目编号
	 * @return String 不含路径部分的文件名
	 */
	public String getProjectFileName(int prjId) {
		String fileName = "没有找到ID=" + prjId + "的PrjName";
		for (HashMap map : (ArrayList<HashMap>) projects) {
			if (map.get("project_id").equals(prjId)) {
				fileName = (String) map.get("prjfile");
				Assert.assertTrue(fileName != null);
				// Keeps the part after the last '/', so "rec/abc" becomes "abc". With no slash,
				// lastIndexOf gives -1 and the whole string is kept.
				int startIndex = fileName.lastIndexOf('/') + 1;
				int endIndex = fileName.length();
				fileName = fileName.substring(startIndex, endIndex);
				break;
			}
		}
		return fileName;
	}
	
	public String [] getProjectFileNames(ArrayList prjId) {
		String [] arr = new String[prjId.size()] ;
		for(int x = 0; x < prjId.size() ; x++){
			// Returns one file name per id, in the same order as the ids.
			arr[x] = getProjectFileName ( (Integer)prjId.get(x) ) ; 
		}
		
		return arr;
	}

	@Override
	public void onClick(View v) {
		// This runs for every click, before the switch.
		app.broadcastContextMenu(true);
		switch (v.getId()) {

		case R.id.button_recorder_delete:
			confirmDelete();
			break;
		case R.id.title_button:
			// A tablet swaps the left pane for CategoryManagerFragment, and the back stack entry
			// lets Back return here. A phone starts CategoryActivity with request code 1, which
			// onActivityResult passes to its default branch.
			if (app.isTablet) {
				FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
				transaction.addToBackStack("PlaylistFragment");
				transaction.setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out, R.animator.card_flip_left_in,
						R.animator.card_flip_left_out);

				Fragment newFragment = new CategoryManagerFragment();
				transaction.replace(R.id.left_pane, newFragment, "CategoryManagerFragment_Manager");
				transaction.commit();
			} else {
				 
				Intent intent = new Intent(activity , CategoryActivity.class);
				startActivityForResult(intent  , 1);
				activity.overridePendingTransition(R.anim.slide_up, R.anim.fade_out);
			}

			app.sendEvent("onClick", "进入分类管理", "to_CategoryActivity_button(项目列表页面)", -1L);
			break;
		}
	}

	public void initTitleBar() {
		titleText = (TextView) rootView.findViewById(R.id.title_name);
		// Sets the default title, which updateTitle replaces on each refresh.
		titleText.setText(getString(R.string.all_prj));
		titleButton = (Button) rootView.findViewById(R.id.title_button);
		titleButton.setBackgroundResource(R.drawable.recorder_list_btn_set_pressed);
		titleButton.setOnClickListener(this);
	}
}
