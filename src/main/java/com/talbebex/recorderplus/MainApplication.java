/*
 * Application subclass that holds the app's shared state and helpers, reachable through
 * getInstance() once onCreate has run. onCreate sets up crash reporting, the image loader,
 * ObjCore, the database helper, the folders and broadcasting, then reopens the project whose
 * projects row has iscurrent=1. Most project methods change ObjCore and currentProjectId (-10 when
 * no project is open) together. Those that open or create a project also move the single
 * iscurrent=1 flag in the projects table. The broadcast helpers send local intents whose action is
 * a receiver's class name, matching the filters ReceiverRegistry registers.
 */
package com.talbebex.recorderplus;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.talbebex.recorderplus.activity.RecordReceiver;
import com.talbebex.recorderplus.audio.AudioConfig;
import com.talbebex.recorderplus.customView.GoogleDriveStatusReceiver;
import com.talbebex.recorderplus.database.DatabaseManager;
import com.talbebex.recorderplus.drivesync.DriveClientManager;
import com.talbebex.recorderplus.edit.ContextMenuReceiver;
import com.talbebex.recorderplus.edit.MarkerRefreshReceiver;
import com.talbebex.recorderplus.edit.ProjectChangeReceiver;
import com.talbebex.recorderplus.edit.RefreshReceiver;
import com.talbebex.recorderplus.obj.ImageLoader;
import com.talbebex.recorderplus.obj.ObjCore;
import com.talbebex.recorderplus.services.PlayService;
import com.talbebex.recorderplus.services.RecordService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import junit.framework.Assert;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender.Method;
import org.acra.sender.HttpSender.Type;

/**
 * Crash reports go out as JSON over HTTP PUT with basic authentication to the configured form URI;
 * the annotation only takes effect once ACRA.init(this) runs in onCreate.
 */
@ReportsCrashes(
        formUri = "http://crashreports.example:5984/acra-app/_design/acra-storage/_update/report",
        formUriBasicAuthLogin = "REPORTER_LOGIN",
        formUriBasicAuthPassword = "REPORTER_PASSWORD",
        httpMethod = Method.PUT,
        reportType = Type.JSON
)

public class MainApplication extends Application {
	public static final int sdkVersion = Build.VERSION.SDK_INT;
	/**
	 * Set in onCreate; getInstance() returns null until then.
	 */
	private static MainApplication instance;
	
	public ObjCore objCore; 
	public String baseFolder;
    public ImageLoader imageLoader;
	public DatabaseManager dbHelper;
	public Boolean backPressedOnce;
	public HashMap<String, Integer> helpInfo = new HashMap<String, Integer>();
	/**
	 * -10 marks that no project is open; closeCurrentProject, closeProject and a failed reload in
	 * onCreate all return it to -10.
	 */
	public int currentProjectId = -10;
	/**
	 * Only the value 0 is tested here: broadcastContextMenu sends show requests only while it is
	 * 0, and stopPlayback resets it to 0.
	 */
	public int audioState = 0;
	/**
	 * Holds one of ObjCore's four EDIT_ constants, checked on every get and set; any value but
	 * EDIT_DONE makes saveProject treat the project as edited.
	 */
	private int editState = ObjCore.EDIT_DONE;
	public SelectionHolder projectList = new SelectionHolder( this );
	/**
	 * The three play fields are written by startPlayback just before PlayService is started.
	 */
	public long playCursor;
	public long playRangeStart;
	public long playRangeEnd;
	public Thread exportThread;
	public LocalBroadcastManager broadcastManager;
	public String photoFolder;
	public String externalFolder;
	public String pendingPhotoPath;
	public Boolean isTablet;
	public RecordService recordService;
	public PlayService playService;
	public ReceiverRegistry receivers;
	public ViewGroup.LayoutParams defaultLayoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
	public DriveClientManager cloudSync;
	public AppStateHolder appState = new AppStateHolder( this );
	/**
	 * Built during field initialization, so the handler binds to the looper of the thread that
	 * constructs the application.
	 */
	public KeyboardHandler keyboardHandler = new KeyboardHandler( this );
	public String analyticsId = "UA-00000000-1";
	public volatile boolean running = true;
	public int state = 1;
	
	/**
	 * The fields are assigned before startService is called, so they already hold the new values
	 * when PlayService starts.
	 */
	public void startPlayback(long cursor, long rangeStart, long rangeEnd) {
		playCursor = cursor;
		playRangeStart = rangeStart;
		playRangeEnd = rangeEnd;
		startService(new Intent(this, PlayService.class));
	}
		
	public void stopPlayback() {
		stopService(new Intent(this, PlayService.class));
		// Returning audioState to 0 lets broadcastContextMenu send show requests again.
		audioState = 0;
	}
	
    public static MainApplication getInstance(){
        return instance != null ? instance : null;
    }

	@Override
	public void onCreate(){

		getScreenWidth();
		// instance is assigned before anything else is built, so getInstance() returns this object
		// while fields assigned later in onCreate are still null.
		instance = this;
		super.onCreate();

		ACRA.init(this);

		imageLoader = new ImageLoader(this);
		objCore = new ObjCore();
		// The database helper must exist before loadHelpInfo and loadCurrentProjectId, which both
		// query it below.
		dbHelper = new DatabaseManager(MainApplication.this);

		backPressedOnce = false;
		loadHelpInfo();
		
        // Every broadcast* method sends through this manager, so none of them may run before this
        // point.
        broadcastManager = LocalBroadcastManager.getInstance(MainApplication.this.getBaseContext());
        	
		//create folder
		baseFolder = getFilesDir().getPath();
		// Creates the internal files directory, with any parents, when it is missing.
		File f = new File(baseFolder);
		if(!f.exists()){
			f.mkdirs();
		}
		
        externalFolder = android.os.Environment.getExternalStorageDirectory().getPath() + "/RecorderPlus";
        photoFolder = externalFolder + "/photo";

		// The trailing separator is appended after the directory check, so a base of /x/files
		// becomes /x/files/ and later code joins names directly, as insertRecording does.
		baseFolder += File.separator;
		
		// ObjCore gets both folders, each ending in a separator, before init() is called.
		objCore.ObjSetBaseFolder(baseFolder);
        objCore.ObjSetExternalFolder(externalFolder + "/");
		objCore.init();
		
		// Gives the id of the projects row flagged iscurrent=1, or -10 if there is none.
		currentProjectId = loadCurrentProjectId();
		
		//尝试重新载入最后一次打开的项目
		if(currentProjectId != -10)
		{
			Assert.assertTrue(getProjectFileName(currentProjectId) != "");
			// If the file cannot be loaded, only the in-memory id is reset; the database row keeps
			// its iscurrent flag.
			if (!objCore.ObjLoadPrj(getProjectFileName(currentProjectId)))
				currentProjectId = -10;
		}

		// Both the registry and broadcastManager get LocalBroadcastManager from the same base
		// context, so both use the same app-wide instance.
		MainApplication.this.receivers = new ReceiverRegistry( this, this.getBaseContext() );
	
		cloudSync = new DriveClientManager(MainApplication.this.getBaseContext());
		cloudSync.start();
		
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The sync preference defaults to false; only when it is set is b() called on the
		// apiClient of the cloudSync just started.
		if(Boolean.valueOf(sharedPrefs.getBoolean("catenationGoogleDrivePreference", false)))
			instance.cloudSync.apiClient.b();
		
	}

	@Override
	public void onTerminate(){
		super.onTerminate();
	}
	
	@Override
	public void onLowMemory(){
		super.onLowMemory();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Maps -1 and 1 to 17 to their own drawables; any other value, including 0, falls through to
	 * icon_noname. For example 5 gives icon_05 and 18 gives icon_noname.
	 */
	public int getCategoryIconRes( int category ){
		int res = R.drawable.icon_noname;
		switch( category ){
			case -1:
				res = R.drawable.icon_all;
				break;
			
			case 1 :
				res = R.drawable.icon_01;
				break;
				
			case 2 :
				res = R.drawable.icon_02;
				break;
				
			case 3 :
				res = R.drawable.icon_03;
				break;
				
			case 4 :
				res = R.drawable.icon_04;
				break;
				
			case 5 :
				res = R.drawable.icon_05;
				break;
				
			case 6 :
				res = R.drawable.icon_06;
				break;
				
			case 7 :
				res = R.drawable.icon_07;
				break;
				
			case 8 :
				res = R.drawable.icon_08;
				break;
				
			case 9 :
				res = R.drawable.icon_09;
				break;
				
			case 10 :
				res = R.drawable.icon_10;
				break;
				
			case 11 :
				res = R.drawable.icon_11;
				break;
				
			case 12 :
				res = R.drawable.icon_12;
				break;
				
			case 13 :
				res = R.drawable.icon_13;
				break;
			
			case 14:
				res = R.drawable.icon_14;
				break;
			
			case 15:
				res = R.drawable.icon_15;
				
				break;
			case 16:
				res = R.drawable.icon_16;
				
				break;
			case 17:
				res = R.drawable.icon_17;
				
				break;
								
			default:
				break;
				
		}
		return res;
	}

	/**
	 * junit's assertTrue throws AssertionFailedError whenever the state is not one of the four
	 * EDIT_ constants, whatever the JVM's assertion setting.
	 */
	public int getEditState(){
		Assert.assertTrue(editState == ObjCore.EDIT_CONTINUE || editState == ObjCore.EDIT_DONE || editState == ObjCore.EDIT_SCROLL || editState ==ObjCore.EDIT_WAIT);
		return editState;
	}

	/**
	 * Rejects any mode outside the four EDIT_ constants the same way before storing it.
	 */
	public void setEditState( int mode ){
		Assert.assertTrue(mode == ObjCore.EDIT_CONTINUE || mode == ObjCore.EDIT_DONE || mode == ObjCore.EDIT_SCROLL || mode ==ObjCore.EDIT_WAIT);
		editState = mode;
	}

    /**
     * Does nothing without an open project. A pending edit first flags the project for MP3
     * creation and triggers marker refreshes and a type 3 refresh. Then the edit is committed and
     * the state returns to EDIT_DONE, both before the save. The length update and the
     * project-change broadcast follow the save.
     */
    public void saveProject(){
        if(!objCore.ObjIsNullPrj()){
            if(editState != ObjCore.EDIT_DONE){
                markProjectNeedsMp3(true);
                this.broadcastMarkerRefresh(true, true, true, true, true);
                this.broadcastRefresh( 3 );
            }

            objCore.ObjEditCommit();
            setEditState( ObjCore.EDIT_DONE );
            objCore.ObjSavePrj();
            updateProjectLength();
            this.broadcastProjectChange();
        }
    }

	public void updateProjectLength(){
		if(!objCore.ObjIsNullPrj()){

			// Converts the sample count to milliseconds; the long literal keeps the multiplication
			// out of int arithmetic, and the result is cast back to int. For example, 441000
			// samples at a rate of 44100 give 10000.
			int iTotalTime = (int) (objCore.ObjGetRealPrjLen() * 1000l / AudioConfig.sampleRate);

			ContentValues cv = new ContentValues();
			cv.put("length", iTotalTime);
			// The row is chosen by currentProjectId, so that field must match the loaded project.
			dbHelper.update("projects", cv, "id=?", new String[]{ currentProjectId+"" });
		}
	}

	/**
	 * Asserts that a project is open, then writes the flag into isneed_creationMP3File of the row
	 * for currentProjectId.
	 */
	public void markProjectNeedsMp3(Boolean bIsNeedCreateMp3){
		Assert.assertTrue(!objCore.ObjIsNullPrj());

		ContentValues cv = new ContentValues();
		cv.put("isneed_creationMP3File", bIsNeedCreateMp3);

		dbHelper.update("projects", cv, "id=?", new String[]{ currentProjectId+"" });
	}
	
	/**
	 * Also writes the found id, or -10, into currentProjectId. With several rows flagged
	 * iscurrent=1 the first row returned wins; with none the result is -10.
	 */
	public int loadCurrentProjectId() {
		int iResult = -10;
		currentProjectId = -10;
		String sql = "select id,prjname from projects where iscurrent=1";
		Cursor curSelect = dbHelper.query(sql);
		if (curSelect.getCount() != 0) {
			curSelect.moveToFirst();
			iResult = curSelect.getInt(curSelect.getColumnIndex("id"));
			currentProjectId = iResult;
		}
		if (curSelect != null) {
			curSelect.close();
		}
		return iResult;
	}
	
	/**
	 * Returns the part of prjfile after its last '/'. With no slash, lastIndexOf gives -1, so the
	 * whole value is kept; for example /a/b/song gives song. When no row matches, the result is an
	 * empty string.
	 */
	public String getProjectFileName( int iProjectId ) {
		String sResult = "";		
		String sql = "select prjfile from projects where id = " + iProjectId;
		Cursor curSelect = dbHelper.query(sql);
		if (curSelect.getCount() != 0) {
			curSelect.moveToFirst();

			String temp =curSelect.getString(curSelect.getColumnIndex("prjfile"));
			sResult = temp.substring( temp.lastIndexOf('/')+1 , temp.length());
		}

		if (curSelect != null) {
			curSelect.close();
		}						
		return sResult;
	}	
	
	/**
	 * Returns an empty string when no row matches; a null column value comes back as null.
	 */
	public String getProjectName( int iProjectId ) {
		String sResult = "";		
		String sql = "select prjname from projects where id = " + iProjectId;
		Cursor curSelect = dbHelper.query(sql);
		if (curSelect.getCount() != 0) {
			curSelect.moveToFirst();

			sResult =curSelect.getString(curSelect.getColumnIndex("prjname"));
		}
		if (curSelect != null) {
			curSelect.close();
		}																
		return sResult;
	}
	
	/**
	 * Uses the project name, or the file name when the name is null or blank, and appends .aac.
	 * For example a blank name with prjfile /a/song gives song.aac, and an unknown id gives just
	 * .aac.
	 */
	public String getProjectAacFileName( int iProjectId ) {
		String sResult = "";		
		String sTemp = getProjectName( iProjectId );
		if ( sTemp == null )
		{
			sTemp = getProjectFileName( iProjectId );
		}
		else if ( sTemp.trim().length() == 0 )
		{
			sTemp = getProjectFileName( iProjectId );
		}  
		
		sResult = sTemp + ".aac"; 								
		return sResult;
	}			
	
	/**
	 * Reads only the first apphelp row into helpInfo under its four column names; an empty table
	 * leaves the map untouched.
	 */
	public void loadHelpInfo() {
		//load app help status
		String sql = "select id,helprec,helpHeadCursor,helpSelected  from apphelp";
		Cursor curSelect = dbHelper.query(sql);
		if (curSelect.moveToNext()) {
			helpInfo.put("id", curSelect.getInt(curSelect.getColumnIndex("id")));
			helpInfo.put("helprec", curSelect.getInt(curSelect.getColumnIndex("helprec")));
			helpInfo.put("helpHeadCursor", curSelect.getInt(curSelect.getColumnIndex("helpHeadCursor")));
			helpInfo.put("helpSelected", curSelect.getInt(curSelect.getColumnIndex("helpSelected")));
		}
		if (curSelect != null) {
			curSelect.close();
		}										
	}
	
	/**
	 * Returns whether the requested project's file loaded. When a project is already open, it is
	 * saved and closed first. If the load then fails, the old file is reloaded and its id
	 * restored. The iscurrent flag moves only on success.
	 */
	public boolean switchProject(int iProjectId) {
		boolean bResult = true;
		int iOldProjectId = -10;
		Assert.assertTrue(iProjectId != -10);
		if (!objCore.ObjIsNullPrj())
		{
			//获得当前正在打开项目的Id
			iOldProjectId = currentProjectId;
			//关闭当前项目
			closeCurrentProject();
			//打开选择的项目
			bResult = objCore.ObjLoadPrj(getProjectFileName(iProjectId));
			if (!bResult)
			{
				//打开失败说明原来的文件可能被删除或者已经不存在,就把打开的项目的文件还原到原来打开的项目文件
				objCore.ObjLoadPrj(getProjectFileName(iOldProjectId));
				currentProjectId = iOldProjectId;
			}
			else
			{
				//设置数据库中这个文件的状态为open
				setCurrentProject(iProjectId);
				currentProjectId = iProjectId;
			}
		}
		else
		{
			bResult = objCore.ObjLoadPrj(getProjectFileName(iProjectId));
			if (bResult)
			{
				//设置数据库中这个文件的状态为open
				setCurrentProject(iProjectId);
				currentProjectId = iProjectId;
			}
			else
			{
				// Reaching here means no project was open, which the code expects to go with
				// currentProjectId being -10.
				Assert.assertTrue(currentProjectId == -10);
			}
		}		
		return bResult;
	}
	
	/**
	 * Saves before closing; the database iscurrent flag is left as it is, and a hide request for
	 * the context menu is always broadcast.
	 */
	public void closeCurrentProject() {
		objCore.ObjSavePrj();
		objCore.ObjClosePrj();
		currentProjectId = -10;
		this.broadcastContextMenu(true);
	}

	/**
	 * recordService must be set before this runs, since its channelMode, sampleRate and
	 * audioFormat are read for the new row after the project is created.
	 */
	public void createProject( String prjName ){
		if(objCore.ObjIsNullPrj()){
				objCore.ObjNewPrj(prjName);
		}else{
			//关闭当前项目
			closeCurrentProject();
			//打开新的项目
			objCore.ObjNewPrj(prjName);	
		}
		
		//把新创建的项目录音设置纪录到数据库
		insertProjectRecord(
			recordService.channelMode, 
			recordService.sampleRate, 
			recordService.audioFormat, 
			prjName
			);
	}	

	/**
	 * Keeps a single current project. All rows are first cleared of iscurrent, then the new row is
	 * inserted with iscurrent=1, and loadCurrentProjectId reads its id into currentProjectId. The
	 * bitrate and bitdepth columns take whatever the caller passes, which createProject takes from
	 * sampleRate and audioFormat.
	 */
	public void insertProjectRecord( int channels, int bitrate, int bitdepth, String prjName ){

		//设置以前的项目都不是当前项目
		ContentValues cv0 = new ContentValues();
		cv0.put("iscurrent", 0);
		//项目当前状态设置为默认的关闭状态
		dbHelper.update("projects", cv0, "iscurrent=?", new String[]{1+""});				

		ContentValues cv = new ContentValues();
		//当前录制的文件
		String prjfile = MainApplication.getInstance().baseFolder +"/" + prjName;
		cv.put("prjfile", prjfile);
		// Locale.US keeps the stored timestamp in ASCII digits whatever the device locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		Date date = new Date();
		cv.put("createtime", sdf.format(date));
		//单声道或者双声道
		cv.put("channel", channels);
		cv.put("iscurrent", 1);
		//录音采样频率
		cv.put("bitrate", bitrate);
		//录音位深
		cv.put("bitdepth", bitdepth);
		cv.put("type", 0);
		//默认都设置为需要生成mp3文件
		cv.put("isneed_creationMP3File", true);							
		dbHelper.insert("projects", cv);
		
		//得到当前打开项目Id
		loadCurrentProjectId();		
	}
	
	/**
	 * length holds the size in bytes of baseFolder/name/name.wav; File.length() returns 0 when
	 * that file does not exist.
	 */
	public void insertRecording( String recordName ){
		ContentValues cv = new ContentValues();
		cv.put("prjfile", MainApplication.getInstance().baseFolder + recordName);
		cv.put("filename", recordName + ".wav");
		cv.put("needupload", true);
		long prjSize = new File(MainApplication.getInstance().baseFolder  + recordName + File.separator + recordName +".wav").length();
		cv.put("length", prjSize);
		dbHelper.insert("recording", cv);
	}
	
	/**
	 * Same clear-then-set order as insertProjectRecord, so after both updates only iProjectId has
	 * iscurrent=1.
	 */
	public void setCurrentProject( int iProjectId ) {
		//设置以前的项目都不是当前项目
		ContentValues cv0 = new ContentValues();
		cv0.put("iscurrent", 0);
		//项目当前状态设置为默认的关闭状态
		dbHelper.update("projects", cv0, "iscurrent=?", new String[]{1+""});

		//更新当前项目
		Assert.assertTrue(iProjectId != -10);

		ContentValues cv = new ContentValues();
		cv.put("iscurrent", 1);
		dbHelper.update("projects", cv, "id=?", new String[]{iProjectId+""});						
	}

	/**
	 * Returns the stored flag as an int, 1 or 0 for booleans written through ContentValues, or -1
	 * when no row matches; moveToLast takes the last row if there are several.
	 */
	public int getNeedsMp3( int iProjectId )
	{
        int iResult = -1;
		String sql = "select isneed_creationMP3File from projects where id=" + "'" + iProjectId +"'";
		Cursor curSelect =dbHelper.query(sql);
		if (curSelect.moveToLast()) {
			iResult = curSelect.getInt(curSelect.getColumnIndex("isneed_creationMP3File"));
		}
		if (curSelect != null) {
			curSelect.close();
		}
		return iResult;
	}

	/**
	 * Joins category and projects on type and returns the matching category's iconidx value, or
	 * icon_noname when the join yields no row.
	 */
	public int getProjectIconRes( int iProjectId ){

		int iResult = R.drawable.icon_noname;

		String sql = "select iconidx from " + "category "+"c , " + "projects "+"p where c.type=p.type and p.id=" + "'" + iProjectId+"'";
		
		Cursor curSelect = dbHelper.query(sql);
		if (curSelect.moveToLast()) {
			iResult = curSelect.getInt(curSelect.getColumnIndex("iconidx"));
		}
		if (curSelect != null) {
			curSelect.close();
		}			
		return iResult;
	}

	/**
	 * Returns 0 when no project row matches the id.
	 */
	public int getProjectType( int iProjectId ){
		int iResult = 0;

		String sql = "select type from " + " projects " + " where id=" + "'" + iProjectId+"'";

		Cursor curSelect = dbHelper.query( sql);
		if (curSelect.moveToLast()) {
			iResult = curSelect.getInt( curSelect.getColumnIndex("type"));
		}
		if (curSelect != null) {
			curSelect.close();
		}
		return iResult;
	}
	
	/**
	 * View.setBackground needs API level 16 or higher.
	 */
	public void setBackgroundRes( View view, int res ){
		view.setBackground(getResources().getDrawable(res));
	}

	public void setBackgroundBitmap( View view, Bitmap bm ){
		view.setBackground(new BitmapDrawable(getResources(), bm));
	}

	public void clearBackground( View view ){
		view.setBackground(null);
	}
	
	/**
	 * Unlike closeCurrentProject, this neither saves the project nor broadcasts the context menu
	 * hide request.
	 */
	public void closeProject(){
		instance.objCore.ObjClosePrj();
		currentProjectId = -10;
	}


	//根据手机的分辨率从 dp 的单位 转成为 px(像素)
	public int dpToPx(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest integer: 11 dp at
		// density 1.5 gives 16.5 + 0.5, cast to 17 px.
		return (int) (dpValue * scale + 0.5f);
	}

	//根据手机的分辨率从 px(像素) 的单位 转成为 dp
	public int pxToDp(float pxValue) {
		final float scale = getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 100 px at density 1.5 gives 66.67 + 0.5, cast to 67 dp.
		return (int) (pxValue / scale + 0.5f);
	}

	public int getScreenWidth(){
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		wm.getDefaultDisplay().getSize(size);
		return size.x;
	}

	public boolean isIntentAvailable(String action){
		PackageManager packageManager = getPackageManager();
		Intent intent = new Intent(action);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// True when at least one activity resolves the bare action with MATCH_DEFAULT_ONLY.
		return resolveInfo.size() > 0;
	}

	/**
	 * Scales px by the screen width in dp over 480, subtracting 400 dp first on tablets, and caps
	 * the result at three fifths of fullWidth. For example a 1080 px screen at density 3 is 360
	 * dp, so px 100 gives 75, under the cap of 120 for fullWidth 200. isTablet must be set, since
	 * a null Boolean throws when unboxed.
	 */
	public int computeImageWidth( int px, int fullWidth ){
		int imageWidth;
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);

		int maxWidth = 3*fullWidth / 5;
		if(isTablet){
			imageWidth = (int)((MainApplication.getInstance().pxToDp((float) dm.widthPixels) - 400) * px / (float) 480);
		}else{
			imageWidth = (int)(MainApplication.getInstance().pxToDp((float) dm.widthPixels)*px / (float) 480);
		}

		if(imageWidth <= maxWidth){
			return imageWidth;
		}
		return maxWidth;
	}

	// ANALYTICS

	private Tracker tracker;

	/**
	 * synchronized so concurrent first calls create only one Tracker.
	 */
	synchronized Tracker getTracker(){
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			tracker = analytics.newTracker(R.xml.global_tracker);
		}
		return tracker;
	}

	public void sendScreenView( String screenName ){
		Tracker t = getTracker();
		t.setScreenName(screenName);
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * A null label or a value of -1 is left out of the event.
	 */
	public void sendEvent(String category, String action, String label, long value) {
		Tracker t = getTracker();

		HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
		event.setCategory(category);
		event.setAction(action);

		if (label != null)
			event.setLabel(label);

		if (value != -1)
			event.setValue(value);

		t.send(event.build());
	}


	// BROADCASTS

	public void broadcastUploadState( int state, long prjSize, long prjSizeUploaded ){
		Intent intent = new Intent();
		intent.setAction(GoogleDriveStatusReceiver.class.getName());
		intent.putExtra("GOOGLEAPICLIENTMANAGER_STATE", state);
		if(state == 4){
            intent.putExtra("SRCFILE_SIZE", prjSize);
            intent.putExtra("UPLOADED_SIZE", prjSizeUploaded);
        }
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Sends nothing on non-tablets; isTablet must be non-null here too.
	 */
	public void broadcastProjectChange(){
		if(MainApplication.getInstance().isTablet){
			Intent intent = new Intent();
			intent.setAction(ProjectChangeReceiver.class.getName());
			broadcastManager.sendBroadcast(intent);
		}
	}

	public void broadcastRefresh( int type ){
		Intent intent = new Intent();
		intent.setAction(RefreshReceiver.class.getName());
		intent.putExtra("refreshtype", type);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * The five flags go, in order, under the fixed extra keys below.
	 */
	public void broadcastMarkerRefresh( Boolean b1, Boolean b2, Boolean b3, Boolean b4, Boolean b5 ){

		Intent intent = new Intent();				
		intent.putExtra( "refresh_lisetView_onItemClickmarkers", b1);				
		intent.putExtra( "IS_REFRESH_LISETVIEW_MARKER", b2);				
		intent.putExtra( "IS_CLEAR_CHOOSE_MARKER_IDXS", b3 );				
		intent.putExtra( "IS_REFRESH_BUTTON_MARKER_DELETE", b4 );				
		intent.putExtra( "IS_REFRESH_BUTTON_MARKER_SELECTALLORDESELECTALL", b5 );
		intent.setAction( MarkerRefreshReceiver.class.getName() ); 
		broadcastManager.sendBroadcast(intent);
	}

	public void broadcastContextMenu( Boolean isHide ){

		Log.d( "MainApplication", "sendBroadcast_CustomContextMenu begin" );

		// A hide request is always sent. A show request is sent only when audioState is 0.
		if( isHide || audioState == 0 ){
			Intent intent = new Intent();
			intent.setAction(ContextMenuReceiver.class.getName());
			intent.putExtra("isHide", isHide);
			broadcastManager.sendBroadcast(intent);
			Log.d( "MainApplication", "sendBroadcast_CustomContextMenu end" );
		}
	}

	/**
	 * Like the other broadcasts, the action is the receiver's class name, which is what
	 * ReceiverRegistry registers the receiver for.
	 */
	public void broadcastRecordEvent( int type ){
			Intent intent = new Intent();
			intent.setAction(RecordReceiver.class.getName());
			intent.putExtra("broadcast_type", type);
			broadcastManager.sendBroadcast(intent);
	}

}
