/*
 * Carries out the follow-up work on the fragment after a list edit. DELETE_PROJECT removes the
 * selected projects, and SELECT_PROJECT opens the project whose id is in arg1. Deletion first
 * notes whether the current project is selected, then saves and closes any open project, removes
 * each selected project's wav file and photo folder, and deletes the database rows. It then clears
 * every recording folder that objCore no longer reports as valid. Afterwards it switches to the
 * surviving current project or the first listed one, or resets everything when no project remains.
 */
package com.talbebex.recorderplus.edit;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;

import com.talbebex.recorderplus.drivesync.RecordingFolderFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 项目列表编辑成功后的后续消息分发处理，注意项目、分类列表的刷新时机
 * 
 */
class PlaylistHandler extends Handler {

	public static final int DELETE_PROJECT = 1;
	public static final int SELECT_PROJECT = 2;
	final PlaylistFragment fragment;

	PlaylistHandler(PlaylistFragment f) {
		fragment = f;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case DELETE_PROJECT:
			// 判断当前项目是否在删除之列
			Boolean currentDeleted = false;

			for (Integer id : (ArrayList<Integer>) fragment.app.projectList.selectedIds) {
				if (id.intValue() == fragment.app.currentProjectId) {
					currentDeleted = true;
					break;
				} else {
					continue;
				}
			}

			// -10 marks that the current project is not kept and a replacement must be chosen.
			int currentProjectId = -10;
			// 当前项目未被删除时保留其编号
			if (!currentDeleted) {
				currentProjectId = fragment.app.currentProjectId;
			}

			// 先保存并关闭当前打开的项目
			if (!fragment.app.objCore.ObjIsNullPrj()) {
				fragment.app.objCore.ObjSavePrj();
				fragment.app.closeProject();
			}

			// 循环删除音频文件
			for (String prjFileName : fragment.getProjectFileNames(fragment.app.projectList.selectedIds)) {
				// Each project is loaded and closed through objCore before its files go, and a
				// failed load skips that step but still deletes the files.
				if (fragment.app.objCore.ObjLoadPrj(prjFileName)) {
					fragment.app.objCore.ObjReleaseCurrentDocRef();
					fragment.app.objCore.ObjClosePrj();
				}
				fragment.deleteFile(fragment.app.externalFolder + "/" + prjFileName + ".wav");
				fragment.deleteFileOrDirectory(fragment.app.photoFolder + "/" + prjFileName);
			}

			// 获取底层仍然有效的项目文件夹列表
			String[] validPrjs = fragment.app.objCore.ObjGetUsefulFolder();

			File baseFolderFile = new File(fragment.app.baseFolder.substring(0, fragment.app.baseFolder.length() - 1));
			// 从应用baseFolder所在目录获取项目文件列表并循环删除所有非validPrjs的目录和文件
			String[] folders = baseFolderFile.list(new RecordingFolderFilter());
			boolean flg = false;

			// 删除projects行
			fragment.deleteProjectRows(fragment.app.projectList.selectedIds);

			// Each folder missing from validPrjs loses its recording row, its folder and its .prj
			// file. For example, folder "x" removes "x.wav" from recording, then baseFolder+"x"
			// and baseFolder+"x.prj".
			for (String folder : folders) {
				flg = false;
				for (String validFolder : validPrjs) {
					if (folder.equals(validFolder)) {
						flg = true;
						break;
					}
				}

				if (flg) {
					continue;
				} else {
					// 删除recording中的对应的行
					fragment.deleteRecordingRow(folder + ".wav");
					flg = fragment.deleteFileOrDirectory(fragment.app.baseFolder + folder);
					flg = fragment.deleteFile(fragment.app.baseFolder + folder + ".prj");
					continue;
				}
			}

			// 当前项目被删除时，自动跳转到有项目的分类
			if (currentDeleted || currentProjectId == -10) {

				// An emptied category falls back to all projects. If that is empty too, the id is
				// reset, and break leaves the switch before switchProject runs.
				if (fragment.loadProjects().size() == 0) {
					fragment.app.projectList.selectedCategory = -1;
					if (fragment.loadProjects().size() <= 0) {
						fragment.app.currentProjectId = -10;

						fragment.refresh();
						// Sets helprec to 1 and the other two flags to 0 in every apphelp row,
						// since the where clause is null, then reloads the help info.
						if (fragment.app.helpInfo.get("helpHeadCursor") == 1
								|| fragment.app.helpInfo.get("helpSelected") == 1) {
							// 重置帮助参数
							ContentValues cv = new ContentValues();
							cv.put("helprec", 1);
							cv.put("helpHeadCursor", 0);
							cv.put("helpSelected", 0);
							fragment.app.dbHelper.update("apphelp", cv, null, null);
							fragment.app.loadHelpInfo();
						}
						if (fragment.app.isTablet) {
							EditFragment editFragment = (EditFragment) fragment.getFragmentManager().findFragmentByTag("EditFragment");
							editFragment.refreshViews();
							// 平板是否启动显示录制help部分
							if (fragment.app.helpInfo.get("helprec") == 1) {
								editFragment.showHelpTip();
							}
						}
						break;
					}
				}
				// Picks the first row of the list just loaded.
				currentProjectId = (Integer) ((HashMap) fragment.projects.get(0)).get("project_id");
			}

			// 能到这的都是有数据的
			fragment.app.switchProject(currentProjectId);

			fragment.refresh();
			if (fragment.app.isTablet) {
				EditFragment editFragment = (EditFragment) fragment.activity.getFragmentManager().findFragmentByTag("EditFragment");
				editFragment.refreshViews();
			}
			break;
		case SELECT_PROJECT:
			// arg1 carries the project id.
			fragment.selectProject(msg.arg1);
			break;
		}
	}
}
